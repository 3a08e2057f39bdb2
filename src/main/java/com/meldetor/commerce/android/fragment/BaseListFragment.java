/*
 * List-fragment counterpart of BaseFragment, using the same helper calls for title, spinner,
 * retention, menu forwarding and error dialogs on a SherlockListFragment. It keeps no resume
 * count.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.api.BaseZumbaApiResponse;

public abstract class BaseListFragment extends SherlockListFragment {

    /**
     * Same -1 value as BaseFragmentHelper; subclasses return it to keep the current title.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The activity handles the item first; only if it returns false does the list fragment's
        // default run.
        return BaseFragmentHelper.onOptionsItemSelected(item, getBaseFragmentActivity())
                ? true : super.onOptionsItemSelected(item);
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        return BaseFragmentHelper.getBaseFragmentActivity(this);
    }

    protected void showErrorDialog(BaseZumbaApiResponse response) {
        BaseFragmentHelper.showErrorDialog(response, this);
    }

    protected void showKnownErrorDialog(BaseZumbaApiResponse response) {
        BaseFragmentHelper.showKnownErrorDialog(response, this);
    }

    protected void showUnknownErrorDialog() {
        // Like the other dialog shortcuts, this needs the fragment to implement
        // AlertDialogHostInterface.
        BaseFragmentHelper.showUnknownErrorDialog(this);
    }

    public abstract int getActionBarTitleRes();

}
