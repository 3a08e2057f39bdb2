/*
 * Shows a username and password form, validates both fields as they are typed, and signs in
 * through the shared API helper when the button or Enter is pressed. Sign-in takes two steps.
 * SignInApiListener reports a token to onSignInSuccess, which stores a logged-in User and asks
 * SignInSignUpHelper to fetch the user's info. The user-info owner callbacks then finish the flow.
 * A progress dialog that cannot be cancelled stays up under a fixed tag from the start until a
 * failure callback or user-info success removes it. On success the activity sets RESULT_SIGNED_IN
 * and finishes. The alert callbacks dismiss error dialogs whose tags match the response class
 * names or the unknown-error tag.
 */
package com.meldetor.commerce.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.ChangeAccountInfoInput;
import com.meldetor.commerce.android.api.SignInApiListener;
import com.meldetor.commerce.android.api.SignInInput;
import com.meldetor.commerce.android.api.SignInResponse;
import com.meldetor.commerce.android.api.UserInfoApiListener;
import com.meldetor.commerce.android.api.UserInfoResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.SignInSignUpHelper;
import com.meldetor.commerce.android.validate.MinLengthValidator;
import com.meldetor.commerce.android.validate.ValidateAsYouTypeHelper;
import com.meldetor.commerce.android.view.CustomEditText;
import com.meldetor.commerce.android.view.OnPostValidationStateChangedListener;
import com.meldetor.commerce.android.view.ValidatedView;

public class SignInActivity extends BaseFragmentActivity implements AlertDialogHostInterface, HootActivityHelper.OnHootRequestReconnect, OnPostValidationStateChangedListener, SignInApiListener.SignInRequestOwner, UserInfoApiListener.UserInfoRequestOwner {
	/**
	 * Result code handed back to the starting activity once the user info has been fetched.
	 */
	public static final int RESULT_SIGNED_IN = 950236978;

    private enum PendingAction {
        NONE,
        LOGIN
    }

    // view
    private ValidateAsYouTypeHelper _validationHelper;
    
    /**
     * Opens ResetPasswordActivity on top of this screen.
     */
    private View.OnClickListener _forgotPasswordOnClickListener = new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			_startForgotPassword();			
		}
    };
    
	private void _startForgotPassword() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
    	AnimationHelper.startActivityWithAnimation(this, intent);
	}

    private View.OnClickListener _signInOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _signIn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setActionBarTitle(R.string.sign_in_actionbar_title);

        // When offline at creation, the form is never inflated, so none of the listeners or
        // validators below exist.
        if (isNetworkConnectedOrConnecting()) {
	        setContentView(R.layout.activity_sign_in);
	        
	        // now that the layout is set, set up the validators, which depend on layout elements
	        _setupValidators();
        
	        final View forgotPassword = findViewById(R.id.forgot_password);
			forgotPassword.setOnClickListener(_forgotPasswordOnClickListener);
	
	        final View signInButton = findViewById(R.id.button_sign_in);
	        signInButton.setOnClickListener(_signInOnClickListener);
	        
	        final EditText edittext = (EditText) findViewById(R.id.password);
	        // On an Enter key-down, sign-in starts only if the button is enabled, meaning both
	        // fields have passed. The event is consumed either way; other keys and key-up events
	        // are passed on.
	        edittext.setOnKeyListener(new View.OnKeyListener(){

	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	boolean handled = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
							(keyCode == KeyEvent.KEYCODE_ENTER)) {
	    	           	if(findViewById(R.id.button_sign_in).isEnabled()){
							_signIn();
						}
						handled = true;
	    	        }
	            	return handled;
	            }
	        });
        } else {
            setContentView(R.layout.frame_unavailable_offline);
        }
        
    }


    
    /**
     * Hides the keyboard first. When the device is not connected, the form is replaced by the
     * offline layout instead of sending a request.
     */
    private void _signIn() {
		hideKeyboard();
		if (isNetworkConnected()) {
			showProgressDialog();
			SignInInput requestInput = createSignInInput();
			ZumbaApiHelper zumbaApiHelper = ZumbaApiHelper.getInstance();
			// Each sign-in attempt gets a new listener that reports back to this activity as its
			// SignInRequestOwner.
			HootRequest hootRequest = createHootRequest(zumbaApiHelper.getHootInstance(), new SignInApiListener(this, null));
			zumbaApiHelper.signIn(hootRequest, requestInput);
		} else {
			setContentView(R.layout.frame_unavailable_offline);
		}
	}

	/**
	 * Copies both fields exactly as typed, with no trimming.
	 */
	private SignInInput createSignInInput() {
    	SignInInput result = new SignInInput();
    	result.setUsername(((EditText) findViewById(R.id.username)).getText().toString());
    	result.setPassword(((EditText) findViewById(R.id.password)).getText().toString());
    	return result;
	}



	private void _setupValidators() {
        // instantiate the _validationHelper to manage validation

        _validationHelper = new ValidateAsYouTypeHelper(this);

        final CustomEditText username = (CustomEditText) findViewById(R.id.username);

        // A minimum length of 1 on each field means the button enables once both fields are
        // non-empty.
        final MinLengthValidator usernameValidator = new MinLengthValidator(1);
        username.addValidator(usernameValidator);
        _validationHelper.add(username);

        final CustomEditText password = (CustomEditText) findViewById(R.id.password);
        final MinLengthValidator passwordValidator = new MinLengthValidator(1);
        password.addValidator(passwordValidator);
        _validationHelper.add(password);
    }

    private void _setSignInButtonEnablement() {
        final View signInButton = findViewById(R.id.button_sign_in);
        final boolean success = _validationHelper.haveAllViewsPassedValidation();
        signInButton.setEnabled(success);
    }

    // called when a view's validation state changes to SUCCESS
    @Override
    public void onPostValidationStateChangedToSuccess(ValidatedView view) {
        _setSignInButtonEnablement();
    }

    // called when a view's validation state changes to FAILURE
    @Override
    public void onPostValidationStateChangedToFailure(ValidatedView view) {
        // A single failing field disables the button immediately.
        final View signInButton = findViewById(R.id.button_sign_in);
        signInButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
		// The form is absent when the offline frame was shown instead.
		if (isNetworkConnectedOrConnecting() && findViewById(R.id.button_sign_in) != null) {
			// redraw all views that require the user's attention if we aren't at very start
			if (getResumedCount() > 1) {
				// force the validation and then the enablement
				_validationHelper.forceValidateAllViewsIfAppropriate();
				_setSignInButtonEnablement();
			}
		}
    }

    @Override
    public boolean onRequestReconnect(HootRequest request) {

        // Reattaches a pending login request to a new listener owned by this activity; other tags
        // are reported as unhandled.
        if (request.getTag().equals("user/login")) {
            connectHootRequest(request, new SignInApiListener(this, null));
            return true;
        }

        return false;

    }

    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {

        // Starts as handled and becomes false only when neither the base class nor one of the
        // known tags below matched.
        boolean handled = true;
        if (!super.onAlertDialogPositiveButtonPressed(tag, dialog, which)) {
            // These tags cover the unknown-error dialog and the error dialogs shown for sign-in
            // and user-info responses; each is simply dismissed.
            if ("tag api unknown error one button".equals(tag)) {
                dialog.dismiss();
            } else if (SignInResponse.class.getSimpleName().equals(tag)) {
                dialog.dismiss();
            } else if (UserInfoResponse.class.getSimpleName().equals(tag)) {
                dialog.dismiss();
            } else {
                handled = false;
            }
        }
        return handled;

    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {

        boolean handled = true;
        // Mirrors the positive-button handling, so either button closes the same set of dialogs.
        if (!super.onAlertDialogNegativeButtonPressed(tag, dialog, which)) {
            if ("tag api unknown error one button".equals(tag)) {
                dialog.dismiss();
            } else if (SignInResponse.class.getSimpleName().equals(tag)) {
                dialog.dismiss();
            } else if (UserInfoResponse.class.getSimpleName().equals(tag)) {
                dialog.dismiss();
            } else {
                handled = false;
            }
        }
        return handled;
    }
	@Override
	public void onSignInSuccess(ChangeAccountInfoInput pendingInput, String authToken) {

		// The logged-in user and token are saved before the info fetch starts, so they remain
		// stored even if that fetch later fails.
		User newInstance = User.getNewInstance();
		newInstance.setLoggedIn(true);
		newInstance.setAuthToken(authToken);
		newInstance.save();
		
		SignInSignUpHelper.fetchUserInfo(this, authToken);
		
	}
	@Override
	public void onSignInFailure(SignInResponse response) {
		// Both failure callbacks remove the progress dialog before showing the error, so the two
		// dialogs never stack.
		hideProgressDialog();
		showErrorDialog(response);
	}

	protected Activity getActivity() {
		return this;
	}
	@Override
	public void onUserInfoSuccess(User loggedInUser) {
		hideProgressDialog();
		// The result is set before finishing so the starting activity receives RESULT_SIGNED_IN.
		setResult(RESULT_SIGNED_IN);
		AnimationHelper.finishActivityWithAnimation(this);
	}
	@Override
	public void onUserInfoFailure(UserInfoResponse response) {
		hideProgressDialog();
		showErrorDialog(response);		
	}


	private void showProgressDialog() {
		Bundle args = new Bundle();
		args.putString("Tag", "tag progress dialog fragment");
		args.putString("Title", getString(R.string.sign_in_progress_title));
		args.putString("Message", getString(R.string.sign_in_progress_message));
		DialogFragment f = ProgressDialogFragment.factory(args);
		// Not cancellable, so the user cannot dismiss it while the requests run; only
		// hideProgressDialog removes it.
		f.setCancelable(false);
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			f.show(fm, "tag progress dialog fragment");
		}
	}

	private void hideProgressDialog() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			// Finds the dialog by the tag used in showProgressDialog; when no dialog is showing,
			// nothing happens.
			DialogFragment f = (DialogFragment) fm.findFragmentByTag("tag progress dialog fragment");
			if (f != null) {
				f.dismiss();
			}
		}
	}
}
