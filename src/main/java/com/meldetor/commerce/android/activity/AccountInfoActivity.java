package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.ChangeAccountInfoApiListener;
import com.meldetor.commerce.android.api.ChangeAccountInfoInput;
import com.meldetor.commerce.android.api.ChangeAccountInfoResponse;
import com.meldetor.commerce.android.api.SignInApiListener;
import com.meldetor.commerce.android.api.SignInInput;
import com.meldetor.commerce.android.api.SignInResponse;
import com.meldetor.commerce.android.api.SignInWithFacebookApiListener;
import com.meldetor.commerce.android.api.UserInfoApiListener;
import com.meldetor.commerce.android.api.UserInfoResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.BaseFacebookFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.FacebookHelper;
import com.meldetor.commerce.android.utility.NetworkHelper;
import com.meldetor.commerce.android.utility.SignInSignUpHelper;
import com.meldetor.commerce.android.validate.EmailValidator;
import com.meldetor.commerce.android.validate.FieldValuesEqualValidator;
import com.meldetor.commerce.android.validate.FieldValuesNotEqualValidator;
import com.meldetor.commerce.android.validate.MinLengthValidator;
import com.meldetor.commerce.android.validate.SetFieldsOptionalStatusTextWatcher;
import com.meldetor.commerce.android.validate.ValidateAsYouTypeHelper;
import com.meldetor.commerce.android.validate.ValidateViewAfterTextChangeWatcher;
import com.meldetor.commerce.android.validate.ValidationState;
import com.meldetor.commerce.android.view.CustomEditText;
import com.meldetor.commerce.android.view.OnPostValidationStateChangedListener;
import com.meldetor.commerce.android.view.ValidatedView;

import java.io.UnsupportedEncodingException;

/**
 * Hosts AccountInfoFragment as the activity's whole content.
 */
public class AccountInfoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // After a rotation the fragment manager restores the existing fragment; adding another
        // here would stack a second copy.
        if (fragment == null) {
            fragment = new AccountInfoFragment();
            fm.beginTransaction()
                .add(android.R.id.content, fragment)
                .commit();
        }
    }

    /**
     * The fragment asks Facebook for read permission through this activity, so that result is
     * handed on to the fragment, which passes it to the session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (requestCode == FacebookHelper.REAUTH_ACTIVITY_CODE && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class AccountInfoFragment extends BaseFacebookFragment
                    implements AlertDialogHostInterface,
                               OnPostValidationStateChangedListener,
                               SignInApiListener.SignInRequestOwner,
                               SignInWithFacebookApiListener.SignInWithFacebookRequestOwner,
                               ChangeAccountInfoApiListener.ChangeAccountInfoRequestOwner,
                               UserInfoApiListener.UserInfoRequestOwner,
                               FacebookHelper.FacebookMeRequestOwner {
        /**
         * LOGIN marks that this fragment opened the Facebook session itself or asked it for read
         * permission, so the next opened state should continue with the me request.
         */
        private enum PendingAction {
            NONE,
            LOGIN
        }

        private boolean mHasFacebookAcct;
        private CustomEditText mCurrentEmailView;
        private CustomEditText mNewEmailView;
        private CustomEditText mNewPasswordView;
        private CustomEditText mConfirmPasswordView;
        private CustomEditText mCurrentPasswordView;    // only used by non-FB acct
        ValidateAsYouTypeHelper _validationHelper;
        private PendingAction mPendingAction = PendingAction.NONE;
        /**
         * Change request held across the asynchronous Facebook sign-in steps; cleared once handed
         * to FacebookHelper.
         */
        private ChangeAccountInfoInput mPendingInput;

        @Override
        public View onCreateViewHelper(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView;
            // The layout is chosen once here; the offline layout has none of the fields, so the
            // field members stay null.
            if(NetworkHelper.isNetworkConnectedOrConnecting()) {
                rootView = inflater.inflate(R.layout.fragment_account_info, null);
                // Facebook accounts have no current password, which drives field visibility,
                // validators and which sign-in path runs.
                mHasFacebookAcct = User.getInstance().hasFacebookAccount();
                mCurrentPasswordView = (CustomEditText) rootView.findViewById(R.id.currentPassword);
                mCurrentEmailView = (CustomEditText) rootView.findViewById(R.id.curEmail);
                mNewEmailView = (CustomEditText) rootView.findViewById(R.id.newEmail);
                mNewPasswordView = (CustomEditText) rootView.findViewById(R.id.newPassword);
                mConfirmPasswordView = (CustomEditText) rootView.findViewById(R.id.confirmPassword);

                rootView.findViewById(R.id.facebook_disclaimer).setVisibility(mHasFacebookAcct ? View.VISIBLE : View.GONE);

                View button = rootView.findViewById(R.id.button_confirm_change);
                button.setOnClickListener(_confirmChangeOnClickListener);
            }
            else {
                //draw the offline version
                rootView = inflater.inflate(R.layout.frame_unavailable_offline, null);
            }

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if(NetworkHelper.isNetworkConnectedOrConnecting()) {
                // Null when the offline layout was inflated but the network came back before this
                // call.
                if (mCurrentEmailView != null) {
                    setupValidators();
                    if (mHasFacebookAcct) {
                        mCurrentPasswordView.setVisibility(View.GONE);
                        getView().findViewById(R.id.currentPasswordHeader).setVisibility(View.GONE);
                        getView().findViewById(R.id.currentPasswordHeaderDiv).setVisibility(View.GONE);
                    }
                    else {
                        mCurrentPasswordView.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.currentPasswordHeader).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.currentPasswordHeaderDiv).setVisibility(View.VISIBLE);
                    }
                    // Because of the blank strings for these 2 views, they need to be marked as optional so that they don't keep
                    // the user from pressing their save button. Once they type in some text they'll be re-evaluated by the validator.
                    mNewPasswordView.setValidationState(ValidationState.OPTIONAL);
                    mConfirmPasswordView.setValidationState(ValidationState.OPTIONAL);

                    // setText fires the text watchers already attached in setupValidators.
                    String emailAddress = User.getInstance().getEmailAddress();
                    mCurrentEmailView.setText(emailAddress);
                    mNewEmailView.setText(emailAddress);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The validation helper is null when the offline layout was built.
            if(NetworkHelper.isNetworkConnectedOrConnecting() && _validationHelper != null) {
                if (getResumedCount() > 1) {
                    // Do this after any possible rotate, in order to properly setup the save button
                    _validationHelper.forceValidateAllViewsIfAppropriate();
                    setSaveButtonEnablement();
                }
            }
        }

        /**
         * Save stays clickable only while every view passes; setSaveButtonEnablement and the
         * failure callback keep it in sync.
         */
        private View.OnClickListener _confirmChangeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is what will kick off our server validation
                _validationHelper.forceValidateAllViewsIfAppropriate();
                changeAccountInfo();
            }
        };

        private void setupValidators() {
            // Only views added to the helper count toward haveAllViewsPassedValidation and forced
            // validation.
            _validationHelper = new ValidateAsYouTypeHelper(this);

            // current password is the only field that requires the user to supply a value
            if (!mHasFacebookAcct) {
                // Minimum length 1 means the field must be non-empty.
                mCurrentPasswordView.addValidator(new MinLengthValidator(1));
                _validationHelper.add(mCurrentPasswordView);
            }

            // current email is constrained to existing email, so it doesn't require any special validation here
            mNewEmailView.addValidator(MinLengthValidator.getForEmail());
            mNewEmailView.addValidator(new EmailValidator());
            _validationHelper.add(mNewEmailView);

            mNewPasswordView.addValidator(new MinLengthValidator(1));
            if (!mHasFacebookAcct) {
                // The new password must differ from the current one; skipped for Facebook
                // accounts, whose current password field is hidden.
                mNewPasswordView.addValidator(new FieldValuesNotEqualValidator(mCurrentPasswordView));
            }

            _validationHelper.add(mNewPasswordView);

            if (!mHasFacebookAcct) {
                mConfirmPasswordView.addValidator(new FieldValuesNotEqualValidator(mCurrentPasswordView));
            }

            // Confirmation must equal the new password.
            mConfirmPasswordView.addValidator(new FieldValuesEqualValidator(mNewPasswordView));
            _validationHelper.add(mConfirmPasswordView);

            // add all of the listeners that will trigger validation events for fields upon changing text contents

            // if the user changes any of the three password fields' contents, or the current password field,
            // immediately revalidate the other three password fields in order to notify them if something is wrong
            // with their validation.
            if (!mHasFacebookAcct) {
                // The equal and not-equal validators read the other field, so each edit
                // revalidates its partners; otherwise a stale error or pass would remain.
                mCurrentPasswordView.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(mNewPasswordView));
                mNewPasswordView.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(mCurrentPasswordView));
                mCurrentPasswordView.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(mConfirmPasswordView));
                mConfirmPasswordView.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(mCurrentPasswordView));
            }
            mNewPasswordView.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(mConfirmPasswordView));
            mConfirmPasswordView.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(mNewPasswordView));

            // leaving a field blank means the user has no intention of changing its value, so allow them to leave it blank.
            // Also, if the user leaves a field blank, but then changes their mind and supplies something of suitable length,
            // go ahead and mark that field as mandatory again.
            mNewEmailView.addTextChangedListener(new SetFieldsOptionalStatusTextWatcher(mNewEmailView));
            // Both password fields are passed, so clearing or filling one changes the optional
            // status of the pair together.
            mNewPasswordView.addTextChangedListener(new SetFieldsOptionalStatusTextWatcher(mNewPasswordView, mConfirmPasswordView));
            mConfirmPasswordView.addTextChangedListener(new SetFieldsOptionalStatusTextWatcher(mConfirmPasswordView, mNewPasswordView));
        }

        // All of the inputs for this start both valid and optional, so make sure to only change the button enablement if appropriate!
        private void setSaveButtonEnablement() {
            View rootView = getView();
            if(rootView != null) {
                View button = rootView.findViewById(R.id.button_confirm_change);
                button.setEnabled(_validationHelper.haveAllViewsPassedValidation());
            }
        }

        /**
         * Flow: build the input; if nothing changed, finish the activity. Otherwise sign in again,
         * by password or Facebook, to get a fresh token, send the change, refetch user info, then
         * finish.
         */
        final void changeAccountInfo() {
            // Stricter than the connected-or-connecting check used when building the view.
            if (NetworkHelper.isNetworkConnected()) {
                ChangeAccountInfoInput chgAcctInfo = buildAccountInfoInput();

                if (chgAcctInfo != null) {
                    showProgressDialog();

                    if (mHasFacebookAcct) {
                        signInWithFacebook(chgAcctInfo);
                    } else {
                        signIn(chgAcctInfo);
                    }
                } else {
                    AnimationHelper.finishActivityWithAnimation(getActivity()); // no change
                }
            } else {
                View rootView = getView();
                // The offline frame is added on top, inside the current view's parent; the form
                // view is left in place.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frame_unavailable_offline, null);
                parent.addView(rootView);
            }
        }

        /**
         * Called after either sign-in path succeeds, with that sign-in's token.
         */
        private void sendChangeAccountInfoRequest(final ChangeAccountInfoInput chgAcctInfo, String authToken) {
            ZumbaApiHelper zumbaApiHelper = ZumbaApiHelper.getInstance();
            HootRequest chgAcctInfoRequest = zumbaApiHelper.getHootInstance().createRequest();
            // The token travels with the listener and comes back in onChangeAccountInfoSuccess for
            // the user info refetch.
            ChangeAccountInfoApiListener listener = new ChangeAccountInfoApiListener(this, authToken);
            chgAcctInfoRequest.bindListener(listener);

            try {
                zumbaApiHelper.changeAccountInfo(chgAcctInfoRequest, chgAcctInfo);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure never reaches the server; the user sees the generic error.
                showUnknownErrorDialog();
            }
        }

        /**
         * Build a new input object containing only whatever the user has changed from the values in the database.
         * Values that aren't being updated will be null.
         * @return the user's change request input, or null if nothing changed
         */
        private ChangeAccountInfoInput buildAccountInfoInput() {
            boolean anyChangeExists = false;
            User user = User.getInstance();

            ChangeAccountInfoInput chgAcctInfo = new ChangeAccountInfoInput();

            // The auth token is always set; the current password only for non-Facebook accounts.
            chgAcctInfo.setAuthToken(user.getAuthToken());
            String curPwVal = mCurrentPasswordView.getText().toString();
            if (!mHasFacebookAcct) {
                chgAcctInfo.setCurrentPassword(curPwVal);
            }

            // mCurrentEmailView is constrained to have already have the same value as User.getEmailAddress, so we can just use that
            // instead of current view's value.
            String uCurEmail = user.getEmailAddress();
            String cNewEmailValue = mNewEmailView.getText().toString();
            if (cNewEmailValue != null && cNewEmailValue.length() > 0 && !cNewEmailValue.equals(uCurEmail)) {
                chgAcctInfo.setNewEmailAddress(cNewEmailValue);
                anyChangeExists = true;
            }

            // Facebook accounts always send the new password.
            String cPasswdValue = mNewPasswordView.getText().toString();
            // Facebook accounts always send the new password, even an empty one, so for them this
            // method never returns null. Otherwise it must be non-empty and differ from the
            // current password.
            if (mHasFacebookAcct || (cPasswdValue != null && cPasswdValue.length() > 0 && curPwVal != null && !cPasswdValue.equals(curPwVal))) {
                chgAcctInfo.setNewPassword(cPasswdValue);
                anyChangeExists = true;
            }

            // Null tells changeAccountInfo to finish without any request.
            if (!anyChangeExists) {
                chgAcctInfo = null;
            }
            return chgAcctInfo;
        }

        private void signIn(ChangeAccountInfoInput chgAcctInfo) {
            ZumbaApiHelper zumbaApiHelper = ZumbaApiHelper.getInstance();
            HootRequest signInRequest = zumbaApiHelper.getHootInstance().createRequest();
            SignInApiListener listener = new SignInApiListener(this, chgAcctInfo);
            signInRequest.bindListener(listener);

            SignInInput signIn = new SignInInput();
            signIn.setUsername(User.getInstance().getUsername());
            // Only reached for non-Facebook accounts, so the current password was set in
            // buildAccountInfoInput.
            signIn.setPassword(chgAcctInfo.getCurrentPassword());
            zumbaApiHelper.signIn(signInRequest, signIn);
        }

        @Override
        public void onPostValidationStateChangedToSuccess(ValidatedView view) {
            setSaveButtonEnablement();
        }

        @Override
        public void onPostValidationStateChangedToFailure(ValidatedView view) {
            View rootView = getView();
            View button = rootView.findViewById(R.id.button_confirm_change);
            button.setEnabled(false);
        }

        @Override
        public Context getActivityContext() {
            return getActivity();
        }

        @Override
        public boolean onAlertDialogPositiveButtonPressed(String dialogTag, DialogInterface dialog, int which) {
            boolean handled = false;
            // Handles the unknown-error tag and the simple class names of the three response
            // types; any other tag returns false and is left to the caller.
            if ("tag api unknown error one button".equals(dialogTag) // unknown
                || (dialogTag != null // change acct info
                && dialogTag.equals(ChangeAccountInfoResponse.class.getSimpleName()))
                || (dialogTag != null // get user info
                && dialogTag.equals(UserInfoResponse.class.getSimpleName()))
                || (dialogTag != null // sign in
                && dialogTag.equals(SignInResponse.class.getSimpleName()))) {
                handled = true;
                dialog.dismiss();
            }

            return handled;
        }

        @Override
        public boolean onAlertDialogNegativeButtonPressed(String dialogTag, DialogInterface dialog, int which) {
            boolean handled = false;
            // Same tags as the positive button; both buttons only dismiss.
            if ("tag api unknown error one button".equals(dialogTag) // unknown
                || (dialogTag != null // change acct info
                && dialogTag.equals(ChangeAccountInfoResponse.class.getSimpleName()))
                || (dialogTag != null // get user info
                && dialogTag.equals(UserInfoResponse.class.getSimpleName()))
                || (dialogTag != null // sign in
                && dialogTag.equals(SignInResponse.class.getSimpleName()))) {
                dialog.dismiss();
                handled = true;
            }

            return handled;
        }


        @Override
        public void onSignInSuccess(ChangeAccountInfoInput chgAcctInfo, String authToken) {
            // Success with input set. Send a request to change the acct info.
            sendChangeAccountInfoRequest(chgAcctInfo, authToken);
        }

        @Override
        public void onSignInFailure(SignInResponse failureResponse) {
            hideProgressDialog();
            showErrorDialog(failureResponse);
        }

        @Override
        protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
            // When the helper reports true, this fragment only hides the progress dialog.
            if(!FacebookHelper.onSessionStateChange(getActivity(), session, state, exception, getFragmentManager())) {
                if (state.isOpened()) {
                    // The me request runs only when this fragment started the login.
                    if (mPendingAction == PendingAction.LOGIN) {
                        makeMeRequest(session);
                    }
                }
                else if (state.isClosed()) {
                    // A closed session ends the flow, so the progress dialog is hidden.
                    hideProgressDialog();
                }
            }
            else {
                hideProgressDialog();
            }
        }

        private void signInWithFacebook(ChangeAccountInfoInput chgAcctInfo) {
            // Stored before any branch, because both the direct me request and the session
            // callback reach onFacebookMeRequestComplete, which reads it.
            mPendingInput = chgAcctInfo;
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                // if we have an open session, but our permissions do not include read access, request read access
                if (FacebookHelper.hasReadPermissions()) {
                    makeMeRequest(session);
                } else {
                    mPendingAction = PendingAction.LOGIN;
                    FacebookHelper.requestReadPermissions(getActivity(), session);
                }
            } else {
                // if there is no open session, we need to open one for reading
                mPendingAction = PendingAction.LOGIN;
                FacebookHelper.openForRead(getActivity(), this, null, callback);
            }
        }

        private void makeMeRequest(Session session) {
            // resetting to NONE so that we can start a new action at any time.
            // the app has done what it needs to here.
            mPendingAction = PendingAction.NONE;
            FacebookHelper.makeMeRequest(session, this);
        }

        @Override
        public void onFacebookMeRequestComplete(final Session session, final GraphUser user, final Response response) {
            if (!FacebookHelper.hasError(response)) {
                FacebookHelper.signInWithFacebook(session, user, this, mPendingInput);
                // Cleared after handoff so a later me request cannot resend this change.
                mPendingInput = null;
            } else {
                // Hidden first since the user cannot cancel the progress dialog.
                hideProgressDialog();
                FacebookHelper.handleError(getActivity(), response.getError());
            }
        }

        @Override
        public void onSignInWithFacebookSuccess(ChangeAccountInfoInput chgAcctInfo, String authToken) {
            // Success with input set. Send a request to change the acct info.
            sendChangeAccountInfoRequest(chgAcctInfo, authToken);
        }

        @Override
        public void onSignInWithFacebookFailure(SignInResponse signInResponse, Session session, GraphUser user) {
            hideProgressDialog();
            showErrorDialog(signInResponse);
        }

        @Override
        public void onChangeAccountInfoSuccess(String authToken) {
            // Refetches user info with the token returned by the change; the activity finishes
            // only after that succeeds.
            SignInSignUpHelper.fetchUserInfo(this, authToken);
        }

        @Override
        public void onChangeAccountInfoFailure(ChangeAccountInfoResponse chgAcctFailureResponse) {
            hideProgressDialog();
            showErrorDialog(chgAcctFailureResponse);
        }

        @Override
        public void onUserInfoSuccess(User user) {
            hideProgressDialog();
            AnimationHelper.finishActivityWithAnimation(getActivity());
        }

        @Override
        public void onUserInfoFailure(UserInfoResponse response) {
            hideProgressDialog();
            showErrorDialog(response);
        }

        private void showProgressDialog() {
            DialogFragment progress;
            Bundle args = new Bundle();
            // This tag must match the one hideProgressDialog looks up; a mismatch leaves the
            // dialog showing.
            args.putString("Tag", "tag progress dialog fragment");
            args.putString("Title", getString(R.string.account_info_progress_title));
            args.putString("Message", getString(R.string.account_info_progress_message));
            progress = ProgressDialogFragment.factory(args);
            // Not cancelable, so each failure callback must call hideProgressDialog.
            progress.setCancelable(false);
            FragmentActivity activity = getActivity();
            // getActivity is null when the fragment is detached, e.g. after the user leaves
            // mid-request.
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    progress.show(fragmentManager, "tag progress dialog fragment");
                }
            }
        }

        private void hideProgressDialog() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) { // safe guard against NPEs
                DialogFragment progress = (DialogFragment) fm.findFragmentByTag("tag progress dialog fragment");
                // Absent when the dialog was never shown, so there is nothing to dismiss.
                if (progress != null) {
                    progress.dismiss();
                }
            }
        }

        @Override
        public int getActionBarTitleRes() {
            return R.string.account_info_actionbar_title;
        }

    }
}
