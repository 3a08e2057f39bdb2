/*
 * Account screen for a signed-out user. It shows a header with sign-up and Facebook buttons above
 * a list that holds only notification settings, plus a sign-in menu action. The Facebook button
 * starts a chain of callbacks. The session is opened or reused, then a "me" request runs. Facebook
 * sign-in follows, and if it fails, Facebook sign-up. Either success fetches the user info and
 * then shows My Account. A progress dialog is shown when the "me" request starts and is hidden at
 * each end of the chain. Alert dialog buttons are matched by tag in the two onAlertDialog
 * handlers.
 */
package com.meldetor.commerce.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.NotificationSettingsActivity;
import com.meldetor.commerce.android.activity.SignInActivity;
import com.meldetor.commerce.android.activity.SignUpActivity;
import com.meldetor.commerce.android.api.ChangeAccountInfoInput;
import com.meldetor.commerce.android.api.SignInResponse;
import com.meldetor.commerce.android.api.SignInWithFacebookApiListener;
import com.meldetor.commerce.android.api.SignUpInput;
import com.meldetor.commerce.android.api.SignUpResponse;
import com.meldetor.commerce.android.api.SignUpWithFacebookApiListener;
import com.meldetor.commerce.android.api.UserInfoApiListener;
import com.meldetor.commerce.android.api.UserInfoResponse;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.FacebookHelper;
import com.meldetor.commerce.android.utility.IntentHelper;
import com.meldetor.commerce.android.utility.SignInSignUpHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountSignedOutFragment extends BaseAccountFragment implements SignInWithFacebookApiListener.SignInWithFacebookRequestOwner,
        SignUpWithFacebookApiListener.SignUpWithFacebookRequestOwner, UserInfoApiListener.UserInfoRequestOwner,
        AlertDialogHostInterface, FacebookHelper.FacebookMeRequestOwner {

	/**
	 * Records whether a session open was started from the Facebook button, so onSessionStateChange
	 * continues the flow only in that case.
	 */
	private  enum PendingAction {
	    NONE,
	    SIGN_UP
	}
	
	/**
	 * Starts as NONE. It is set to SIGN_UP only just before a session is opened, and makeMeRequest
	 * resets it so a later state change cannot start a second request.
	 */
	private PendingAction mPendingAction = PendingAction.NONE;
	
    @Override
    protected View onCreateView(View v) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.view_account_signed_out_header, null);
        header.findViewById(R.id.button_sign_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	signUp();
            }
        });
        header.findViewById(R.id.button_facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Passing false skips the Facebook-app-installed check, so login goes ahead even
            	// without the app.
            	handleClickConnectWithFacebook(false);
            }
        });
        ListView accountRowList = (ListView) v.findViewById(R.id.account_list);
        // With the header added, the ListView counts it as position 0, so row positions passed to
        // onRowClick are shifted by one.
        accountRowList.addHeaderView(header);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_account_signed_out, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Only sign-in is handled here. Other items fall through to the base class.
            case R.id.actionbar_signin:
                signIn();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected void setupAccountList(View v) {
        ListView accountRowList = (ListView) v.findViewById(R.id.account_list);
        List<AccountRow> accountRows = new ArrayList<AccountRow>();
        // Signed-out users get only the settings section, which holds notification settings.
        accountRows.add(new AccountHeader(R.string.account_settings_header));
        accountRows.add(new AccountDetail(R.string.account_notifications, NotificationSettingsActivity.class));
        ListAdapter adapter = new AccountRowAdapter(accountRows);
        accountRowList.setAdapter(adapter);
        accountRowList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(parent, position);
            }

        });
    }

    private void signUp() {
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        AnimationHelper.startActivityWithAnimation(getActivity(), intent);
    }

    private void signIn() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        AnimationHelper.startActivityWithAnimation(getActivity(), intent);
    }

    // *****************************************************************
	// Facebook Stuff
	// *****************************************************************
    @Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception){
    	// Continues only when this fragment asked for the session to be opened (SIGN_UP) and the
    	// session is now open. Other transitions, or opens started elsewhere, are ignored.
    	if (mPendingAction == PendingAction.SIGN_UP &&
                state.isOpened()) {
            makeMeRequest(session, this);
        }
    }

    private void handleClickConnectWithFacebook(boolean skipLoginIfAppNotInstalled) {
    	// When the flag is true and the Facebook app is missing, an install dialog is shown
    	// instead of logging in. This fragment is passed in to receive the dialog's button
    	// callbacks.
    	if(skipLoginIfAppNotInstalled && !FacebookHelper.isAppInstalled(getActivity().getPackageManager())) {
    		FacebookHelper.showAppNotInstalledDialog(getFragmentManager(), this);
    	} else {
            Session session = Session.getActiveSession();
            // An already open session is reused. Without read permissions, only permissions are
            // requested here; mPendingAction stays NONE, so the later state change does not
            // trigger the "me" request.
            if (session != null && session.isOpened()) {
                if (FacebookHelper.hasReadPermissions()) {
                    makeMeRequest(session, this);
                } else {
                    FacebookHelper.requestReadPermissions(getBaseFragmentActivity(), session);
                }
            } else {
                // No open session: SIGN_UP is set before the open so the session callback, through
                // onSessionStateChange, can resume with the "me" request.
                this.mPendingAction = PendingAction.SIGN_UP;
                FacebookHelper.openForRead(getBaseFragmentActivity(), this, null, callback);
            }
    	}
    }
    
    private void makeMeRequest(Session session, SignUpWithFacebookApiListener.SignUpWithFacebookRequestOwner owner) {
        // The progress dialog stays up across the whole async chain. Each success or failure end
        // point calls hideProgressDialog.
        showProgressDialog();
        mPendingAction = PendingAction.NONE;
        FacebookHelper.makeMeRequest(session, this);
    }
    
    @Override
    public void onFacebookMeRequestComplete(Session session, GraphUser user, Response response){
    	// On success, the returned GraphUser is used to sign in. On error, the dialog is hidden
    	// and the error is reported, which ends the flow.
    	if (!FacebookHelper.hasError(response)){
    		FacebookHelper.signInWithFacebook(session, user, this, null);
        } else {
            hideProgressDialog();
        	FacebookHelper.handleError(getActivity(), response.getError());
        }
    }

    @Override
    public void onSignInWithFacebookSuccess(ChangeAccountInfoInput changeAcctInfoInput, String authToken) {
        // login
        User user = User.getNewInstance();
        // The logged-in user and auth token are saved before the profile fetch. If the fetch then
        // fails, onUserInfoFailure only hides the dialog and shows an error; the saved sign-in
        // stays.
        user.setLoggedIn(true);
        user.setAuthToken(authToken);
        user.save();
        // get profile info
        SignInSignUpHelper.fetchUserInfo(this, authToken);
    }

    @Override
    public void onSignInWithFacebookFailure(SignInResponse response, Session session, GraphUser user) {
        // couldnt sign in, try sign up
        FacebookHelper.signUpWithFacebook(session, user, this);
    }

    @Override
    public void onSignUpWithFacebookSuccess(String authToken) {
        // get profile info
        SignInSignUpHelper.fetchUserInfo(this, authToken);
    }

    @Override
    public void onSignUpWithFacebookFailure(SignUpResponse response, SignUpInput input) {
        // A null response goes to the generic branch. Both branches close and clear the active
        // session, so the next button press opens a new session instead of reusing this one.
        if (response != null && response.hasInvalidEmail()) {
            hideProgressDialog();
            // email already in use
            FacebookHelper.showEmailAlreadyExistsDialog(getFragmentManager());
            FacebookHelper.closeAndClearSession(Session.getActiveSession());
        } else {
            FacebookHelper.closeAndClearSession(Session.getActiveSession());
            hideProgressDialog();
            // show unknown error dialog
            showErrorDialog(response);
        }
    }

    @Override
    public void onUserInfoSuccess(User user) {
        // The user info fetch is the last step, so the dialog is closed and My Account is shown.
        hideProgressDialog();
        IntentHelper.showMyAccount(getActivity());
    }

    @Override
    public void onUserInfoFailure(UserInfoResponse response) {
        hideProgressDialog();
        // show unknown error dialog
        showErrorDialog(response);
    }

    private void showProgressDialog() {
        Bundle args = new Bundle();
        // The dialog is built from a Bundle of tag, title and message. It is not cancelable, so it
        // cannot be dismissed while requests are pending. It is shown under the same tag that
        // hideProgressDialog looks up; with no FragmentManager it is not shown.
        args.putString("Tag", "tag progress dialog fragment");
        args.putString("Title", getString(R.string.account_facebook_progress_title));
        args.putString("Message", getString(R.string.account_facebook_progress_message));
        DialogFragment pdf = ProgressDialogFragment.factory(args);
        pdf.setCancelable(false);
        FragmentManager fm = getFragmentManager();
        if (fm != null)
            pdf.show(fm, "tag progress dialog fragment");
        return;
    }

    private void hideProgressDialog() {
        // Returns quietly if the fragment has no activity, the manager is null, or no dialog with
        // that tag exists. Calling it when nothing is showing does nothing.
        FragmentActivity fa = getBaseFragmentActivity();
        if (fa == null)
            return;
        FragmentManager fm = fa.getSupportFragmentManager();
        if (fm == null)
            return;
        DialogFragment pdf = (DialogFragment) fm.findFragmentByTag("tag progress dialog fragment");
        if (pdf != null)
            pdf.dismiss();
    }

    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
        // Matches the generic API error tag and the simple class names of the two response types
        // used as dialog tags. For the not-installed dialog, the positive button dismisses it and
        // starts installing from Google Play. Unknown tags return false and are left unhandled.
        if ("tag api unknown error one button".equals(tag) || UserInfoResponse.class.getSimpleName().equals(tag)
                || SignUpResponse.class.getSimpleName().equals(tag)) {
            dialog.dismiss();
        } else if ("facebook not installed alertdialogfragment".equals(tag)) {
        	dialog.dismiss();
            FacebookHelper.installFromGooglePlay(getActivity());
        } else  {
            return false;
        }
        return true;
    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
        // Same tags as the positive handler, but every matched tag is only dismissed.
        if ("tag api unknown error one button".equals(tag) || UserInfoResponse.class.getSimpleName().equals(tag)
                || SignUpResponse.class.getSimpleName().equals(tag)) {
            dialog.dismiss();
        } else if ("facebook not installed alertdialogfragment".equals(tag)) {
        	dialog.dismiss();
        } else {
            return false;
        }
        return true;
    }

	@Override
	public Context getActivityContext() {
		// Returns the hosting activity, which is null while the fragment is not attached.
		return getActivity();
	}
}
