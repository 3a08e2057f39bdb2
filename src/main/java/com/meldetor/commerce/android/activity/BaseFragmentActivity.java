/*
 * Abstract base for the app's ActionBarSherlock fragment activities, bundling shared plumbing. On
 * create it requests the indeterminate-progress window feature and restores the resume counter and
 * any pending party/class pair. It builds a HootActivityHelper only when the subclass implements
 * OnHootRequestReconnect. onPause and onResume detach and reattach that helper's requests and
 * unregister and register a local-broadcast receiver for favorite-class check-in. When that
 * receiver reports a class, a confirmation dialog appears, and its button callbacks either open
 * CheckInActivity or drop the stored pair; there are also helpers for cache tasks, error dialogs,
 * network checks and action-bar title styling.
 */
package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.twotoasters.android.hoot.Hoot;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.BaseZumbaApiResponse;
import com.meldetor.commerce.android.data.CheckinPartyClassPair;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.receiver.FavoriteClassCheckinAvailableReceiver;
import com.meldetor.commerce.android.task.LoadFromCacheTask;
import com.meldetor.commerce.android.task.SaveToCacheTask;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.view.CustomFontHelper;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity implements FavoriteClassCheckinAvailableReceiver.Owner, AlertDialogHostInterface {

    protected static final String TAG = BaseFacebookFragmentActivity.class.getSimpleName();

    /**
     * The same constant is both the fragment tag and the "Tag" argument of the check-in prompt,
     * which is what the button callbacks compare against.
     */
    private static final String TAG_ACTIVE_FRAGMENT = "Active Fragment";
    private static final String TAG_CONFIRM_CHECKIN_FAVORITE_CLASS = "dialog prompt to check in to favorite class";
    private static final String KEY_PARTY_CLASS_CHECKIN_PAIR = "party/class pair to use for dialog prompt opt to check in";

    private String KEY_RESUMED_COUNT = "resumed count";

    private HootActivityHelper mHootActivityHelper;
    /**
     * Counts onResume calls over the activity's whole life, including across recreation, because
     * it is saved and restored.
     */
    private int mResumedCount = 0;

    /**
     * Built with this activity as owner so the receiver can call
     * onReceivePartyClassAvailableForCheckin; it is registered only between onResume and onPause.
     */
    private FavoriteClassCheckinAvailableReceiver mFavoriteClassCheckinAvailableReceiver = new FavoriteClassCheckinAvailableReceiver(this);
    /**
     * Pair awaiting the user's answer to the check-in prompt; kept in saved state so a rotation
     * while the dialog is up still lets the positive button open CheckInActivity.
     */
    private CheckinPartyClassPair mPartyClassCheckinPair;

    /**
     * Hold the most recently started tasks; each new load overwrites the reference, so
     * cancelLoadFromCache only reaches the latest one.
     */
    protected LoadFromCacheTask mLoadFromCacheTask;
    protected SaveToCacheTask mSaveToCacheTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the long overload is ActionBarSherlock's, not Activity's
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        // Activities start with the spinner hidden; subclasses turn it on around their requests.
        setLoadingSpinnerVisible(false);

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, so the count restarts at 0 in that case.
            mResumedCount = savedInstanceState.getInt(KEY_RESUMED_COUNT);

            if (savedInstanceState.containsKey(KEY_PARTY_CLASS_CHECKIN_PAIR)) {
                mPartyClassCheckinPair = (CheckinPartyClassPair)savedInstanceState.getSerializable(KEY_PARTY_CLASS_CHECKIN_PAIR);
            }
        }

        // Subclasses that don't implement OnHootRequestReconnect get no helper, and the guarded
        // non-configuration helpers below then return null or do nothing.
        if (this instanceof HootActivityHelper.OnHootRequestReconnect) {
            mHootActivityHelper = new HootActivityHelper(this, (HootActivityHelper.OnHootRequestReconnect) this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RESUMED_COUNT, mResumedCount);

        if (mPartyClassCheckinPair != null) {
            outState.putSerializable(KEY_PARTY_CLASS_CHECKIN_PAIR, mPartyClassCheckinPair);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mHootActivityHelper != null) {
            // Passes true to detachAll only when the activity is finishing, and then drops the
            // helper; on a plain pause it passes false and keeps the helper so onResume can call
            // reattachAll.
            if (isFinishing()) {
                mHootActivityHelper.detachAll(true);
                mHootActivityHelper = null;
            } else {
                mHootActivityHelper.detachAll(false);
            }
        }

        // Paired with registration in onResume, so the check-in prompt can only be triggered while
        // the activity is in the foreground.
        unregisterFavoriteClassCheckinAvailableReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Incremented first, so the first onResume after a fresh start yields 1.
        mResumedCount++;

        if (mHootActivityHelper != null) {
            mHootActivityHelper.reattachAll();
        }

        registerFavoriteClassCheckinAvailableReceiver();
        // Logs an app activation event to the Facebook SDK on every resume, using the app id from
        // resources.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_application_id));
    }

    /**
     * Hook for subclasses to store data via {@link #addDataToNonConfigurationInstance(String, Object)}
     * before the non-configuration instance is retained.
     */
    protected void onAddNonConfigurationData() {}

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns null when there is no helper, so nothing is retained. Otherwise the subclass
        // hook runs first, so the data it adds is part of the helper's retained object.
        Object object = null;
        if (mHootActivityHelper != null) {
            onAddNonConfigurationData();
            object = mHootActivityHelper.onRetainNonConfigurationInstance();
        }
        return object;
    }

    /**
     * Add non config data to the underlying {@link HootActivityHelper}, which will persist through configuration changes.
     */
    protected final void addDataToNonConfigurationInstance(String key, Object object) {
        if (mHootActivityHelper != null) {
            mHootActivityHelper.addDataToNonConfigurationInstance(key, object);
        }
    }

    /**
     * Get non config data that was stored in the underlying {@link HootActivityHelper}, which is persisted through configuration changes.
     */
    protected final Object fetchDataFromNonConfigurationInstance(String key) {
        Object object = null;
        if (mHootActivityHelper != null) {
            object = mHootActivityHelper.fetchDataFromNonConfigurationInstance(key);
        }
        return object;
    }

    /**
     * Create a {@link HootRequest} to be attached by the underlying {@link HootActivityHelper}
     */
    public <T> HootRequest createHootRequest(final Hoot kit, final HootRequest.HootRequestListener listener) {
        // Delegates straight to the helper, so callers depend on the subclass implementing
        // OnHootRequestReconnect, the only case in which onCreate builds one.
        return mHootActivityHelper.createRequest(kit, listener);
    }


    /**
     * Connect a {@link HootRequest} to the given listener via the underlying {@link HootActivityHelper}.
     */
    protected HootRequest connectHootRequest(HootRequest request, HootRequest.HootRequestListener listener) {
        // Used from onRequestReconnect to bind a fresh listener to a request that outlived the
        // previous activity instance.
        return getHootHelper().connectToRequest(request, listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home, the up arrow enabled by setActionBarTitle, finishes the activity with the app's
        // exit animation; all other items go to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                handled = true;
                AnimationHelper.finishActivityWithAnimation(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the app's finish transition replaces the default
        // one.
        AnimationHelper.overrideFinishAnimation(this);
    }

    public void setLoadingSpinnerVisible(boolean visible) {
        // Skipped when there is no action bar, since the indeterminate progress indicator is shown
        // there.
        if (getSupportActionBar() != null) {
            setSupportProgressBarIndeterminateVisibility(visible);
        }
    }

    @SuppressWarnings("unchecked")
    protected void loadFromCache(LoadFromCacheTask.LoadFromCacheTaskOwner taskOwner, Class<?> clazz) {
        // Each call creates a new task and overwrites mLoadFromCacheTask; results reach the caller
        // through taskOwner.
        mLoadFromCacheTask = new LoadFromCacheTask(taskOwner);
        mLoadFromCacheTask.executeOnThreadPoolExecutor(clazz);
    }

    protected void cancelLoadFromCache() {
        if (mLoadFromCacheTask != null) {
            // cancel(true) allows the running background work to be interrupted; nothing happens
            // if no load was ever started.
            mLoadFromCacheTask.cancel(true);
        }
    }

    @SuppressWarnings("unchecked")
    protected void saveToCache(Serializable response) {
        // No owner is passed, so the caller gets no callback when the save completes.
        mSaveToCacheTask = new SaveToCacheTask();
        mSaveToCacheTask.executeOnThreadPoolExecutor(response);
    }

    /**
     * Helper method to hide the soft keyboard for this activity's window.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Helper to get String value from the arguments of a fragment identified by the passed in tag.
     */
    public String getStringFromDialogArgs(String tag, String key) {
        // Returns null if no fragment has the tag, the fragment has no arguments, or the key is
        // missing.
        FragmentManager fm = getSupportFragmentManager();
        String data = null;

        if (fm != null) {
            Fragment adf = fm.findFragmentByTag(tag);

            if (adf != null) {
                Bundle bundle = adf.getArguments();
                if (bundle != null) {
                    data = bundle.getString(key);
                }
            }
        }

        return data;
    }

    /**
     * Helper to easily set the Activity's ActionBar title.
     * @param resId the String resource id of the title to be set.
     */
    public void setActionBarTitle(int resId) {
        // Resolves the string and reuses the String overload, so both overloads get the same
        // up-button and font styling.
        setActionBarTitle(this.getString(resId));
    }

    /**
     * Helper to easily set the Activity's ActionBar title.
     * @param title the title to be set.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            actionBar.setTitle(title);
            // Every activity that sets a title shows the up arrow, which onOptionsItemSelected
            // turns into a finish.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.show();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // On Ice Cream Sandwich and above, look up the native ActionBar title id via reflection,
                    // then find the title view in the window, adjust its top padding
                    // and set the title to a custom font.

                    float SCALE = this.getResources().getDisplayMetrics().density;
                    // Converts 2dp to pixels, rounding to nearest: at density 1.5, 2*1.5+0.5 = 3.5
                    // truncates to 3 px; at density 2.0, 4.5 gives 4 px.
                    final int pxPaddingTop = (int) (2 * SCALE + 0.5f);

                    // The framework's title id is not public, so it is read by reflection; any
                    // failure lands in the catch below, leaving the title set but without the
                    // padding and font.
                    Integer actionBarTitleId = (Integer) Class.forName("com.android.internal.R$id").getField("action_bar_title").get(null);
                    TextView titleView = (TextView) getWindow().findViewById(actionBarTitleId);
                    if (titleView != null) {
                        titleView.setPadding(0, pxPaddingTop, 0, 0);

                        String font = getString(R.string.font_garage_gothic_regular);
                        String typeface = getString(R.string.typeface_normal);
                        CustomFontHelper.setCustomFont(titleView, this, font, typeface);
                    }
                } catch (Exception e) {
                    //we wouldn't expect this to happen, but just in case
                }
            }
        }
    }

    /**
     * @return the underlying {@link HootActivityHelper}
     */
    public HootActivityHelper getHootHelper() {
        return mHootActivityHelper;
    }

    /**
     * Clears the underlying {@link HootActivityHelper}.
     */
    void setHootHelperToNull() {
        mHootActivityHelper = null;
    }

    private NetworkInfo getNetworkInfo() {
        // getActiveNetworkInfo returns null when no network is active, which both checks below
        // treat as disconnected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Are we connected to network?
     * @return True if we are connected. False otherwise.
     */
    public boolean isNetworkConnected() {
        NetworkInfo ni = getNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Is device currently connected or connecting
     * @return True if we are connected or connecting. False otherwise.
     */
    public boolean isNetworkConnectedOrConnecting() {
        NetworkInfo ni = getNetworkInfo();
        // Unlike isNetworkConnected, this also returns true while a connection is still being set
        // up.
        return ni != null && ni.isConnectedOrConnecting();
    }

    public int getResumedCount() {
        return mResumedCount;
    }

    public Context getActivityContext() {
        return this;
    }

    private void registerFavoriteClassCheckinAvailableReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        if (lbm != null) {
            // Listens only for this action, delivered through the in-process LocalBroadcastManager
            // rather than system-wide broadcasts.
            IntentFilter intentFilter = new IntentFilter("com.meldetor.commerce.android.intent.action.FAVORITE_CLASSES_DONE");

            lbm.registerReceiver(mFavoriteClassCheckinAvailableReceiver, intentFilter);
        }
    }

    private void unregisterFavoriteClassCheckinAvailableReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        if (lbm != null) {
            lbm.unregisterReceiver(mFavoriteClassCheckinAvailableReceiver);
        }
    }

    @Override
    public void onReceivePartyClassAvailableForCheckin(CheckinPartyClassPair partyClassPair) {
        Log.v(TAG, "onReceivePartyClassAvailableForCheckin()");
        // Stored before the dialog is shown so the positive-button handler and onSaveInstanceState
        // can use it.
        mPartyClassCheckinPair = partyClassPair;

        String format = getString(R.string.check_in_favorite_class_prompt_message);
        String startTime = partyClassPair.zClass.getFormattedStartTime();
        String classType = partyClassPair.zClass.getClassTypeName();
        String instructor = partyClassPair.zClass.getInstructor().getName();
        String location = partyClassPair.party.getLocationName();
        // Fills the prompt's format string in this order: start time, class type, instructor name,
        // location name.
        String message = String.format(format, startTime, classType, instructor, location);

        Bundle args = new Bundle();
        args.putString("Tag", TAG_CONFIRM_CHECKIN_FAVORITE_CLASS);
        args.putString("Title", getString(R.string.check_in_favorite_class_prompt_title));
        args.putString("Message", message);
        args.putString("Positive Button Text", getString(R.string.check_in_favorite_class_prompt_positive_button));
        args.putString("Negative Button Text", getString(R.string.check_in_favorite_class_prompt_negative_button));

        AlertDialogFragment adf = AlertDialogFragment.factory( args );
        adf.setHostInterface(this);
        adf.show(getSupportFragmentManager(), TAG_CONFIRM_CHECKIN_FAVORITE_CLASS);
    }

    protected void showErrorDialog(BaseZumbaApiResponse response) {
        // Pass the API response to an AlertDialogFragment when it carries an error message
        if( response != null && response.hasErrorMessage() ) {
            // A response that carries its own message gets it shown; a null response or one
            // without a message gets the generic one-button error.
            showKnownErrorDialog( response );
        } else {
            showUnknownErrorDialog();
        }
    }

    protected void showKnownErrorDialog(BaseZumbaApiResponse response) {
        FragmentManager fm = getSupportFragmentManager();
        String tag;
        AlertDialogFragment adf;

        if( fm != null ) {
            // Tagged by the response's class name, so each response type gets its own tag.
            tag = response.getClass().getSimpleName();
            adf = AlertDialogFragment.factory( response, this );
            adf.setHostInterface(this);
            adf.show(fm, tag);
        }
    }

    protected void showUnknownErrorDialog() {
        FragmentManager fm = getSupportFragmentManager();
        String tag;
        AlertDialogFragment adf;

        if( fm != null ) {
            tag = "tag api unknown error one button";
            adf = AlertDialogFragment.factory( AlertDialogFragment.Recipe.API_UNKNOWN_ERROR_ONE_BUTTON, this);
            adf.setHostInterface(this);
            adf.show(fm, tag);
        }
    }

    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
        boolean handled = false;
        // A stored pair is required as well; without one the tap is reported as unhandled, leaving
        // the subclass to dismiss the dialog.
        if (TAG_CONFIRM_CHECKIN_FAVORITE_CLASS.equals(tag) && mPartyClassCheckinPair != null ) {
            // Opens check-in for the stored party and class with the app's start animation, then
            // clears the pair so it is not reused.
            AnimationHelper.startActivityWithAnimation(this,
                new Intent( this, CheckInActivity.class )
                        .putExtra( "zumba party", mPartyClassCheckinPair.party )
                        .putExtra( "zumba class", mPartyClassCheckinPair.zClass ) );

            dialog.dismiss();
            mPartyClassCheckinPair = null;
            handled = true;

        }
        return handled;
    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
        boolean handled = false;

        // Declining only dismisses the dialog and forgets the pair; the prompt appears again only
        // if the receiver fires again.
        if (TAG_CONFIRM_CHECKIN_FAVORITE_CLASS.equals(tag)) {
            dialog.dismiss();
            mPartyClassCheckinPair = null;
            handled = true;
        }

        return handled;
    }

}
