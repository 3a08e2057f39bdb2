/*
 * Ties the Facebook SDK's session handling to a support fragment. A UiLifecycleHelper is built in
 * onCreate, and each overridden lifecycle method, the activity result and the saved state reach it
 * after the superclass has handled them. Session status changes go through FacebookHelper with
 * this fragment as the handler. They come back through handleOnSessionStateChange to the subclass.
 * FacebookHelper can also reach this fragment's FragmentManager.
 */
package com.meldetor.commerce.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.meldetor.commerce.android.utility.FacebookHelper;

/**
 * Base for fragments that use the Facebook session. The SDK's lifecycle helper follows this
 * fragment's life, and session changes reach onSessionStateChange after FacebookHelper's checks.
 * Subclasses build their view in onCreateViewHelper.
 */
public abstract class BaseFacebookFragment extends BaseFragment implements FacebookHelper.StatusCallbackHandler {

    /**
     * A field initializer, so the callback exists before onCreate builds the helper around it.
     * Passing this fragment as the handler is what lets FacebookHelper call
     * handleOnSessionStateChange and getFragmentMgr.
     */
    protected Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            FacebookHelper.handleStatusCallback(session, state, exception, BaseFacebookFragment.this);
        }
    };

    private UiLifecycleHelper mUiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than at construction because it needs the activity. The later
        // overrides dereference mUiHelper, so they rely on onCreate having run first.
        mUiHelper = new UiLifecycleHelper(getActivity(), callback);
        // Gets the saved bundle so the helper can restore what it wrote in onSaveInstanceState.
        mUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever the subclass builds, unchanged.
        return onCreateViewHelper(inflater, container, savedInstanceState);
    }

    public abstract View onCreateViewHelper(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper can finish session requests whose result comes back through an
        // activity result.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mUiHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the helper add its session state to the bundle that onCreate later hands back to
        // it.
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void handleOnSessionStateChange(Session session, SessionState state, Exception exception) {
        // Reached from FacebookHelper through the handler interface; the arguments go to the
        // subclass unchanged.
        onSessionStateChange(session, state, exception);
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return getFragmentManager();
    }

    protected abstract void onSessionStateChange(Session session, SessionState state, Exception exception);
}
