/*
 * Base for plain fragments hosted by a BaseFragmentActivity. Lifecycle and menu calls are
 * forwarded to BaseFragmentHelper, which hides the host's loading spinner, sets the title from
 * getActionBarTitleRes and retains most instances. The class also counts resumes and offers
 * error-dialog shortcuts that use this fragment as the dialog's host.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.api.BaseZumbaApiResponse;

public abstract class BaseFragment extends SherlockFragment {

    /**
     * For a retained instance this count keeps growing across configuration changes, because the
     * object itself survives them.
     */
    private int mResumedCount = 0;

    /**
     * Returned from getActionBarTitleRes to leave the action bar title unchanged; it must equal
     * the helper's own -1.
     */
    protected static final int NO_ACTIONBAR_TITLE = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BaseFragmentHelper.onActivityCreated(savedInstanceState, getBaseFragmentActivity(),
                getActionBarTitleRes());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseFragmentHelper.onCreate(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        mResumedCount++;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The activity handles the item first, and the default fragment handling runs only when
        // the activity returns false.
        return BaseFragmentHelper.onOptionsItemSelected(item, getBaseFragmentActivity())
                ? true : super.onOptionsItemSelected(item);
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        return BaseFragmentHelper.getBaseFragmentActivity(this);
    }

    public abstract int getActionBarTitleRes();

    /**
     * @return Number of times this fragment has been resumed. May be zero if not yet resumed.
     */
    public int getResumedCount() {
        return mResumedCount;
    }

    protected void showErrorDialog(BaseZumbaApiResponse response) {
        // The helper casts this fragment to AlertDialogHostInterface, so subclasses that show
        // dialogs must implement it.
        BaseFragmentHelper.showErrorDialog(response, this);
    }

    protected void showKnownErrorDialog(BaseZumbaApiResponse response) {
        BaseFragmentHelper.showKnownErrorDialog(response, this);
    }

    protected void showUnknownErrorDialog() {
        BaseFragmentHelper.showUnknownErrorDialog(this);
    }
}
