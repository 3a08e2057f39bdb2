/*
 * Forwards each lifecycle callback of a fragment activity to the Facebook SDK's UiLifecycleHelper,
 * always after the superclass handling. Session status changes from the SDK go through
 * FacebookHelper and come back to subclasses through onSessionStateChange. onCreate builds the
 * helper with the status callback, so every later forwarding call depends on onCreate having run
 * first. The activity itself is FacebookHelper's handler and gives it the activity and the support
 * fragment manager.
 */
package com.meldetor.commerce.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.meldetor.commerce.android.utility.FacebookHelper;

/**
 * Base for activities that use the Facebook session. The SDK's lifecycle helper follows this
 * activity's life (including login results), and session changes reach onSessionStateChange after
 * FacebookHelper's checks.
 */
public abstract class BaseFacebookFragmentActivity extends BaseFragmentActivity implements FacebookHelper.StatusCallbackHandler {

    /**
     * Created when the object is constructed, so it exists before onCreate hands it to the helper;
     * it passes the activity as the handler, so FacebookHelper can call
     * handleOnSessionStateChange.
     */
    protected Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            FacebookHelper.handleStatusCallback(session, state, exception, BaseFacebookFragmentActivity.this);
        }
    };

    private UiLifecycleHelper mUiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the helper's own onCreate; the other lifecycle methods use this field
        // and would throw if onCreate had not set it.
        mUiHelper = new UiLifecycleHelper(this, callback);
        mUiHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper can complete a Facebook login started from this activity.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the helper keep the session state when the activity is recreated.
        mUiHelper.onSaveInstanceState(outState);
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void handleOnSessionStateChange(Session session, SessionState state, Exception exception) {
        // FacebookHelper calls this; the abstract hook below is where subclasses react.
        onSessionStateChange(session, state, exception);
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }

    protected abstract void onSessionStateChange(Session session, SessionState state, Exception exception);
}
