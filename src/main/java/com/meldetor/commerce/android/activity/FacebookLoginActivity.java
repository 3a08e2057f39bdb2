/*
 * Lets the user connect a Facebook account and then check in to the party and class passed in the
 * launching intent. Tapping the button reuses an open Facebook session or opens a new read
 * session, then requests the Graph "me" user. With that user, the code refreshes the access token
 * or links the Facebook id on an account that already has an auth token; otherwise it signs in
 * with Facebook and falls back to sign-up when sign-in fails. Each success path fetches user info,
 * after which the activity checks in and finishes. A non-cancelable progress dialog stays up from
 * the "me" request until a failure callback or the user-info callback hides it.
 */
package com.meldetor.commerce.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.ChangeAccountInfoInput;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.SignInInput;
import com.meldetor.commerce.android.api.SignInResponse;
import com.meldetor.commerce.android.api.SignInWithFacebookApiListener;
import com.meldetor.commerce.android.api.SignUpInput;
import com.meldetor.commerce.android.api.SignUpResponse;
import com.meldetor.commerce.android.api.SignUpWithFacebookApiListener;
import com.meldetor.commerce.android.api.UpdateUserFacebookInfoApiListener;
import com.meldetor.commerce.android.api.UpdateUserFacebookInfoInput;
import com.meldetor.commerce.android.api.UpdateUserFacebookInfoResponse;
import com.meldetor.commerce.android.api.UserInfoApiListener;
import com.meldetor.commerce.android.api.UserInfoResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.FacebookHelper;
import com.meldetor.commerce.android.utility.IntentHelper;
import com.meldetor.commerce.android.utility.SignInSignUpHelper;

import java.io.UnsupportedEncodingException;

public class FacebookLoginActivity extends BaseFacebookFragmentActivity implements
    HootActivityHelper.OnHootRequestReconnect, UpdateUserFacebookInfoApiListener.UpdateUserRequestOwner,
    SignInWithFacebookApiListener.SignInWithFacebookRequestOwner,
    SignUpWithFacebookApiListener.SignUpWithFacebookRequestOwner, UserInfoApiListener.UserInfoRequestOwner,
    FacebookHelper.FacebookMeRequestOwner {

    /**
     * LOGIN means a session open was requested from this screen and the "me" request is still
     * owed; NONE means it has already been issued.
     */
    private static enum PendingAction {
        NONE, LOGIN, SHOW_CHECK_IN, SHOW_MY_ACCOUNT
    }

    private Party mParty;
    private ZumbaClass mClazz;

    /**
     * Null until a login starts or a saved state restores it; written to the saved state so the
     * flow survives activity recreation.
     */
    private PendingAction mPendingAction;
    private static final String KEY_PENDING_ACTION = "pending_action";

    /**
     * Each listener is replaced whenever its request is created and kept in a field so
     * onRequestReconnect can reattach an in-flight request to it.
     */
    private UpdateUserFacebookInfoApiListener mUpdateUserApiListener;
    private SignInWithFacebookApiListener mSignInWithFacebookApiListener;
    private SignUpWithFacebookApiListener mSignUpWithFacebookApiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.facebook_login_actionbar_title);
        setContentView(R.layout.activity_facebook_login);

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be null; both are handed unchanged to the check-in step in
            // proceedToCheckin.
            mParty = (Party) intent.getSerializableExtra("zumba party");
            mClazz = (ZumbaClass) intent.getSerializableExtra("zumba class");
        }

        ((TextView) findViewById(R.id.txtConnectWithFacebook)).setText(Html.fromHtml(getString(R.string.facebook_connect_to_checkin_message)));
        ((TextView) findViewById(R.id.txtFindOutMore)).setText(Html.fromHtml(getString(R.string.facebook_find_out_more_message)));

        findViewById(R.id.button_facebook).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing false skips the installed-app check, so a tap always goes straight to
                // the session path.
                onClickLogin(false);
            }
        });
        findViewById(R.id.button_learn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentHelper.showHowItWorks(getActivity());
            }
        });

        // Restoring LOGIN here lets a session that opens after recreation still trigger the "me"
        // request in onSessionStateChange.
        if (savedInstanceState != null) {
            mPendingAction = (PendingAction) savedInstanceState.getSerializable(KEY_PENDING_ACTION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_PENDING_ACTION, mPendingAction);
    }

    @Override
    public boolean onRequestReconnect(HootRequest request) {

        // Request tags map to the listener that owns each request type; an unknown tag returns
        // false so the request is reported as not handled.
        boolean handled = true;
        if ("update_user".equals(request.getTag())) {
            connectHootRequest(request, mUpdateUserApiListener);
        }
        else if ("user/login".equals(request.getTag())) {
            connectHootRequest(request, mSignInWithFacebookApiListener);
        }
        else if ("user/signup".equals(request.getTag())) {
            connectHootRequest(request, mSignUpWithFacebookApiListener);
        }
        else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // The LOGIN check makes only the first opened-state change after a login tap issue the
        // request, because makeMeRequest resets the action to NONE.
        if (mPendingAction == PendingAction.LOGIN && state.isOpened()) {
            makeMeRequest(session);
        }
    }

    private void onClickLogin(boolean dontPromptLoginIfAppNotInstalled) {

        // With the flag set and no Facebook app present, the not-installed dialog is shown
        // instead, and its positive button leads to Google Play.
        if (dontPromptLoginIfAppNotInstalled && !FacebookHelper.isAppInstalled(getPackageManager())) {
            FacebookHelper.showAppNotInstalledDialog(getSupportFragmentManager(), this);
        }
        else {

            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                makeMeRequest(session);
            }
            else {
                // Set before opening the session so the session callback knows it must continue
                // with the "me" request.
                mPendingAction = PendingAction.LOGIN;
                FacebookHelper.openForRead(this, this, null, callback);
            }
        }
    }

    private void makeMeRequest(Session session) {
        // The action is cleared as the asynchronous request starts, so repeated session callbacks
        // cannot start a second request.
        showProgressDialog();
        mPendingAction = PendingAction.NONE;
        FacebookHelper.makeMeRequest(session, this);
    }

    @Override
    public void onFacebookMeRequestComplete(Session session, GraphUser user, Response response) {

        // On error the progress dialog is hidden here because no later callback in this flow will
        // run.
        if (!FacebookHelper.hasError(response)) {
            signInOrSignUp(session, user);
        }
        else {
            hideProgressDialog();
            FacebookHelper.handleError(getActivity(), response.getError());
        }
    }

    private void signInOrSignUp(Session session, GraphUser user) {

        // Decision by the stored user: a non-empty auth token with Facebook already attached
        // refreshes the token, a non-empty token without Facebook links the id, and a null or
        // empty token signs in with Facebook.
        if (user != null) {

            User me = User.getInstance();
            boolean isLoggedIn = me.getAuthToken() != null && me.getAuthToken().length() > 0;
            boolean hasFacebookAcct = me.hasFacebookAccount();

            if (isLoggedIn) {
                if (hasFacebookAcct) {
                    updateFacebookAccessToken(session, user);
                }
                else {
                    linkFacebookToAccount(session, user);
                }
            }
            else {
                signInWithFacebook(session, user);
            }
        }
    }

    private void linkFacebookToAccount(Session session, GraphUser user) {
        updateUserFacebookInfo(session, user, false);
    }

    private void updateFacebookAccessToken(Session session, GraphUser user) {
        updateUserFacebookInfo(session, user, true);
    }

    private void updateUserFacebookInfo(Session session, GraphUser user, boolean updateTokenOnly) {

        UpdateUserFacebookInfoInput input = new UpdateUserFacebookInfoInput();
        input.setAuthToken(User.getInstance().getAuthToken());
        input.setFacebookAccessToken(session != null ? session.getAccessToken() : null);

        // Linking also sends the Facebook id; a token refresh sends only the auth token and the
        // new Facebook access token.
        if (!updateTokenOnly) {
            input.setFacebookId(user != null ? user.getId() : null);
        }

        mUpdateUserApiListener = new UpdateUserFacebookInfoApiListener(this);
        ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
        HootRequest request = createHootRequest(apiHelper.getHootInstance(), mUpdateUserApiListener);
        try {
            apiHelper.updateUserFacebookInfo(request, input, updateTokenOnly);
        }
        catch (UnsupportedEncodingException e) {
            hideProgressDialog();
            showUnknownErrorDialog();
        }
    }

    @Override
    public void onUpdateUserSuccess(UpdateUserFacebookInfoResponse response) {

        User me = User.getInstance();

        // The progress dialog stays open; it is hidden in onUserInfoSuccess or onUserInfoFailure.
        SignInSignUpHelper.fetchUserInfo(this, me.getAuthToken());
    }

    @Override
    public void onUpdateUserFailure(UpdateUserFacebookInfoResponse response) {

        hideProgressDialog();

        showErrorDialog(response);

        FacebookHelper.closeAndClearSession(Session.getActiveSession());
    }

    private void signInWithFacebook(Session session, GraphUser user) {

        SignInInput input = new SignInInput();
        input.setFacebookId(user != null ? user.getId() : null);
        input.setFacebookAccessToken(session != null ? session.getAccessToken() : null);

        // The session and user are handed to the listener so the failure callback can pass them on
        // to sign-up.
        mSignInWithFacebookApiListener = new SignInWithFacebookApiListener(this, session, user, null);
        ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
        HootRequest request = createHootRequest(apiHelper.getHootInstance(), mSignInWithFacebookApiListener);
        apiHelper.signIn(request, input);
    }

    @Override
    public void onSignInWithFacebookSuccess(ChangeAccountInfoInput input, String authToken) {

        // A fresh stored user is marked logged in and its token saved before user info is fetched
        // with that token.
        User user = User.getNewInstance();
        user.setLoggedIn(true);
        user.setAuthToken(authToken);
        user.save();

        SignInSignUpHelper.fetchUserInfo(this, authToken);
    }

    @Override
    public void onSignInWithFacebookFailure(SignInResponse response, Session session, GraphUser user) {
        // Any sign-in failure is treated as "no account yet" and retried as a sign-up with the
        // same session and Graph user.
        signUpWithFacebook(session, user);
    }

    private void signUpWithFacebook(Session session, GraphUser user) {

        SignUpInput input = new SignUpInput();
        input.setFacebookId(user != null ? user.getId() : null);
        input.setFacebookAccessToken(session != null ? session.getAccessToken() : null);

        mSignUpWithFacebookApiListener = new SignUpWithFacebookApiListener(this, input);
        ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
        HootRequest request = createHootRequest(apiHelper.getHootInstance(), mSignUpWithFacebookApiListener);
        apiHelper.signUp(request, input);
    }

    @Override
    public void onSignUpWithFacebookSuccess(String authToken) {
        SignInSignUpHelper.fetchUserInfo(this, authToken);
    }

    @Override
    public void onSignUpWithFacebookFailure(SignUpResponse response, SignUpInput input) {

        // An invalid-email response is reported with the email-already-exists dialog; any other
        // failure, including a null response, gets the generic error dialog.
        if (response != null && response.hasInvalidEmail()) {
            hideProgressDialog();
            FacebookHelper.showEmailAlreadyExistsDialog(getSupportFragmentManager());
        }
        else {
            hideProgressDialog();
            showErrorDialog(response);
        }
        FacebookHelper.closeAndClearSession(Session.getActiveSession());
    }

    @Override
    public void onUserInfoSuccess(User user) {
        hideProgressDialog();
        // Check-in happens only after user info has loaded, whichever path produced the auth
        // token.
        proceedToCheckin();
    }

    @Override
    public void onUserInfoFailure(UserInfoResponse response) {

        hideProgressDialog();
        showErrorDialog(response);
    }

    private void showProgressDialog() {

        Bundle args = new Bundle();
        // The same tag string is used to show the dialog and to look it up in hideProgressDialog,
        // so the two must stay identical.
        args.putString("Tag", "tag progress dialog fragment");
        args.putString("Title", getString(R.string.facebook_connecting));
        args.putString("Message", getString(R.string.sign_in_progress_message));
        DialogFragment fragment = ProgressDialogFragment.factory(args);
        // Not cancelable, so the user cannot dismiss it while a request is still running.
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "tag progress dialog fragment");
    }

    private void hideProgressDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // Finding no fragment is allowed, which makes hiding safe to call when no dialog is
            // showing.
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("tag progress dialog fragment");
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {

        // The base class gets the first chance to handle the button; its result wins.
        boolean superHandled = super.onAlertDialogPositiveButtonPressed(tag, dialog, which);

        if (superHandled) {
            return true;
        }

        boolean handled = true;
        // API error dialogs are matched by the simple names of the response classes, plus the
        // generic unknown-error tag, and are simply dismissed.
        if ("tag api unknown error one button".equals(tag)
            || SignInResponse.class.getSimpleName().equals(tag)
            || SignUpResponse.class.getSimpleName().equals(tag)
            || UpdateUserFacebookInfoResponse.class.getSimpleName().equals(tag)
            || UserInfoResponse.class.getSimpleName().equals(tag)) {
            dialog.dismiss();
        }
        else if ("facebook not installed alertdialogfragment".equals(tag)) {
            dialog.dismiss();
            // Only the positive button on the not-installed dialog sends the user to install the
            // app.
            FacebookHelper.installFromGooglePlay(this);
        }
        else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {

        boolean superHandled = super.onAlertDialogNegativeButtonPressed(tag, dialog, which);

        if (superHandled) {
            return true;
        }

        boolean handled = true;
        // Same tags as the positive handler, but here every match only dismisses, including the
        // not-installed dialog.
        if ("tag api unknown error one button".equals(tag)
            || SignInResponse.class.getSimpleName().equals(tag)
            || SignUpResponse.class.getSimpleName().equals(tag)
            || UpdateUserFacebookInfoResponse.class.getSimpleName().equals(tag)
            || UserInfoResponse.class.getSimpleName().equals(tag)) {
            dialog.dismiss();
        }
        else if ("facebook not installed alertdialogfragment".equals(tag)) {
            dialog.dismiss();
        }
        else {
            handled = false;
        }
        return handled;
    }

    private void proceedToCheckin() {
        // The activity finishes after the check-in call, so returning from check-in does not show
        // this login screen again.
        CheckinHelper.checkinToClass(getActivity(), mParty, mClazz);
        AnimationHelper.finishActivityWithAnimation(getActivity());
    }

}
