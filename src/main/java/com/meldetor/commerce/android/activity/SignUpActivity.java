package com.meldetor.commerce.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.SignUpInput;
import com.meldetor.commerce.android.api.SignUpResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.validate.EmailValidator;
import com.meldetor.commerce.android.validate.FieldValuesEqualValidator;
import com.meldetor.commerce.android.validate.MinLengthValidator;
import com.meldetor.commerce.android.validate.ValidateAsYouTypeHelper;
import com.meldetor.commerce.android.validate.ValidateViewAfterTextChangeWatcher;
import com.meldetor.commerce.android.view.CustomEditText;
import com.meldetor.commerce.android.view.OnPostValidationStateChangedListener;
import com.meldetor.commerce.android.view.ValidatedView;

/**
 * Activity responsible for allowing the user to create a new account on the Zumba server.
 *
 */
public class SignUpActivity extends BaseFragmentActivity implements AlertDialogHostInterface,
    HootActivityHelper.OnHootRequestReconnect, OnPostValidationStateChangedListener {
    /**
     * Created only in _setupValidators, so it stays null while the offline layout is shown.
     * onResume uses it only while the network is connected.
     */
    private ValidateAsYouTypeHelper _validationHelper;
    /**
     * Input of the last submit. It goes into the instance state so a recreated activity can still
     * read the username and email when a reconnected request succeeds. It is null before any
     * submit and after a failure.
     */
    private SignUpInput _signUpInput;

    // instance state
    private static final String TAG_SIGN_UP_INPUT = "SignUpActivity._signUpInput";

    private static final String _TAG = SignUpActivity.class.getSimpleName();

    // fragment tags
    private static final String TAG_ALERT_FRAGMENT = "alert fragment";
    private static final String TAG_PROGRESS_FRAGMENT = "progress fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.sign_up_actionbar_title);

        // The form and its validators exist only when a connection is present. Otherwise the
        // offline layout fills the screen and none of the form views are there.
        if (isNetworkConnectedOrConnecting()) {
            // set the view
            setContentView(R.layout.activity_sign_up);

            // instantiate and add all the validation rules
            _setupValidators();

            // set the account creation button listener
            findViewById(R.id.button_sign_up).setOnClickListener(_createAccountOnClickListener);

            // handle click on virtual return key for last EditText
            EditText edittext = (EditText) findViewById(R.id.repeat_password);
            // Enter on the last field submits only when the button is enabled, so the key follows
            // the same validation state as a click.
            edittext.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // all key handling seems to need to be done on the down press only
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // if the the Create Account button is enabled (meaning the rest of post validation passed), try to create the account
                        if (findViewById(R.id.button_sign_up).isEnabled()) {
                            _createAccount();
                        }
                        // Enter is consumed even when the button is disabled, so the key is not
                        // passed on.
                        return true;
                    }
                    return false;
                }
            });
        }
        else {
            // network is not connected
            setContentView(R.layout.frame_unavailable_offline);
        }

        // Restored whichever layout was chosen, so the input of a pending request survives
        // recreation.
        if (savedInstanceState != null) {
            _signUpInput = (SignUpInput) savedInstanceState.getSerializable(TAG_SIGN_UP_INPUT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resumed count of 1 is the resume straight after onCreate, which needs no revalidation.
        // Later resumes revalidate and then recompute the button, when the form is shown.
        if (isNetworkConnectedOrConnecting() && (getResumedCount() > 1) && findViewById(R.id.button_sign_up) != null) {
            // need to force validate all views when the app is resumed (like from the background)
            _validationHelper.forceValidateAllViewsIfAppropriate();
            _setCreateAccountButtonEnablement();
        }
    }

    /**
     * Each field needs at least one character. The email field also gets an email-specific minimum
     * length and a format check.
     */
    private void _setupValidators() {
        _validationHelper = new ValidateAsYouTypeHelper(this);

        // add validation to bio text views and add to the helper
        CustomEditText et = (CustomEditText) findViewById(R.id.firstname);
        et.addValidator(new MinLengthValidator(1));
        _validationHelper.add(et);

        et = (CustomEditText) findViewById(R.id.lastname);
        et.addValidator(new MinLengthValidator(1));
        _validationHelper.add(et);

        et = (CustomEditText) findViewById(R.id.email);
        et.addValidator(MinLengthValidator.getForEmail());
        et.addValidator(new EmailValidator());
        _validationHelper.add(et);

        et = (CustomEditText) findViewById(R.id.username);
        et.addValidator(new MinLengthValidator(1));
        _validationHelper.add(et);

        // password
        et = (CustomEditText) findViewById(R.id.password);
        et.addValidator(new MinLengthValidator(1));
        _validationHelper.add(et);

        // password check
        CustomEditText repeatPassword = (CustomEditText) findViewById(R.id.repeat_password);
        // The repeat field is valid only when its text equals the password field. The two watchers
        // below make an edit in either password field revalidate the other, so a match or mismatch
        // shows whichever field changed last.
        repeatPassword.addValidator(new FieldValuesEqualValidator(et));
        _validationHelper.add(repeatPassword);

        // hook up the first EditText's change listener to validate the second view
        et.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(repeatPassword));

        // hook up the second EditText's change listener to validate the first view
        repeatPassword.addTextChangedListener(new ValidateViewAfterTextChangeWatcher(et));
    }

    /**
     * Enable or disable the Create Account button depending on if all the views have passed validation.
     */
    private void _setCreateAccountButtonEnablement() {
        // Enabled only when every field registered with the helper has passed.
        findViewById(R.id.button_sign_up).setEnabled(_validationHelper.haveAllViewsPassedValidation());
    }

    private View.OnClickListener _createAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forces validation first so every field shows its current state before the request is
            // built.
            _validationHelper.forceValidateAllViewsIfAppropriate();
            _createAccount();
        }
    };

    /**
     * If the connection is gone at submit time, the offline layout replaces the whole form and
     * nothing is sent.
     */
    private void _createAccount() {
        hideKeyboard();

        if (isNetworkConnected()) {
            // display dialog that something is happening
            Bundle args = new Bundle();
            // The same tag is used with the fragment manager. onRequestCompleted looks the dialog
            // up by it to dismiss it.
            args.putString("Tag", TAG_PROGRESS_FRAGMENT);
            args.putString("Title", getString(R.string.sign_up_progress_title));
            args.putString("Message", getString(R.string.sign_up_progress_message));

            DialogFragment newFragment = ProgressDialogFragment.factory(args);
            newFragment.show(getSupportFragmentManager(), TAG_PROGRESS_FRAGMENT);

            // build a SignUpInput
            _buildSignUpInput();

            // make the API call
            ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
            // If the activity is recreated during the call, onRequestReconnect reattaches this
            // same listener by the request tag.
            HootRequest hootRequest = createHootRequest(apiHelper.getHootInstance(), _signUpListener);
            apiHelper.signUp(hootRequest, _signUpInput);
        }
        else {
            // network is not connected
            setContentView(R.layout.frame_unavailable_offline);
        }
    }

    /**
     * Snapshot of the field text at submit time. The repeat-password field is not sent.
     */
    private void _buildSignUpInput() {
        _signUpInput = new SignUpInput();
        _signUpInput.setFirstName(((EditText) findViewById(R.id.firstname)).getText().toString());
        _signUpInput.setLastName(((EditText) findViewById(R.id.lastname)).getText().toString());
        _signUpInput.setEmailAddress(((EditText) findViewById(R.id.email)).getText().toString());
        _signUpInput.setUsername(((EditText) findViewById(R.id.username)).getText().toString());
        _signUpInput.setPassword(((EditText) findViewById(R.id.password)).getText().toString());
    }

    //region HootRequestListener listeners
    private HootRequest.HootRequestListener _signUpListener = new HootRequest.HootRequestListener() {
        @Override
        public void onSuccess(HootRequest request, HootResult result) {
            Log.v(_TAG, "onSuccess()");

            // get new user's auth token from response
            SignUpResponse resp = (SignUpResponse) result.getDeserializedResult();
            // A null deserialized body leaves the user logged out and the activity open.
            if (resp != null) {
                // user is logged in, so set the user info
                User user = User.getNewInstance();
                user.setLoggedIn(true);
                user.setId(resp.getId());
                user.setUsername(_signUpInput.getUsername());
                user.setEmailAddress(_signUpInput.getEmailAddress());
                user.setAuthToken(resp.getAuthToken());
                user.save();

                // close this activity
                AnimationHelper.finishActivityWithAnimation(getActivity());
            }
        }

        @Override
        public void onRequestStarted(HootRequest request) {
            Log.v(_TAG, "onRequestStarted()");
        }

        @Override
        public void onRequestCompleted(HootRequest request) {
            Log.v(_TAG, "onRequestCompleted()");

            DialogFragment existingProgress = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS_FRAGMENT);
            existingProgress.dismiss();
        }

        @Override
        public void onFailure(HootRequest request, HootResult result) {
            Log.v(_TAG, "onFailure()");

            Log.e(_TAG, "Response code: " + result.getResponseCode());

            Log.e(_TAG, "Response string: " + result.getResponseString());

            if (result.getException() != null) {
                Log.w(_TAG, "Response exception message: " + result.getException().getMessage());
            }

            // attempt to extract and capture the response code and message
            SignUpResponse resp = (SignUpResponse) result.getDeserializedResult();

            // Clearing the input afterwards keeps the failed data out of any later saved state.
            showErrorDialog(resp);

            // clear the sign up data
            _signUpInput = null;
        }

        @Override
        public void onCancelled(HootRequest request) {
            Log.v(_TAG, "onCancelled()");
        }
    };
    //endregion

    //region ValidateAsYouTypeHelper listeners
    @Override
    public void onPostValidationStateChangedToSuccess(ValidatedView view) {
        // enable the Create Account button if all views are post validation success
        _setCreateAccountButtonEnablement();
    }

    /**
     * A single failing field disables the button at once, without checking the others.
     */
    @Override
    public void onPostValidationStateChangedToFailure(ValidatedView view) {
        // disable the Create Account button because a view post validation state has changed to failure
        findViewById(R.id.button_sign_up).setEnabled(false);
    }
    //endregion

    //region AlertDialogHostInterface listeners
    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
        boolean wasHandled = super.onAlertDialogPositiveButtonPressed(tag, dialog, which);

        if (!wasHandled) {
            // Only the generic unknown-error tag and the tag named after SignUpResponse are
            // handled here. Any other tag is returned unhandled.
            if (("tag api unknown error one button".equals(tag)) || (SignUpResponse.class.getSimpleName().equals(tag))) {
                // handle button press here by the activity
                dialog.dismiss();

                wasHandled = true;
            }
        }

        return wasHandled;
    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
        boolean wasHandled = super.onAlertDialogNegativeButtonPressed(tag, dialog, which);

        if (!wasHandled) {
            // Same tags as the positive button. Other tags are returned unhandled.
            if (("tag api unknown error one button".equals(tag)) || (SignUpResponse.class.getSimpleName().equals(tag))) {
                // handle button press here by the activity
                dialog.dismiss();

                wasHandled = true;
            }
        }

        return wasHandled;
    }
    //endregion

    //region OnHootRequestReconnect listeners
    @Override
    public boolean onRequestReconnect(HootRequest hootRequest) {
        boolean reconnect = false;

        // Only a request tagged "user/signup" is reattached to the sign-up listener. Any other
        // request returns false.
        if (hootRequest.getTag().equals("user/signup")) {
            connectHootRequest(hootRequest, _signUpListener);
            reconnect = true;
        }
        return reconnect;
    }
    //endregion

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null, either before any submit or after a failure.
        outState.putSerializable(TAG_SIGN_UP_INPUT, _signUpInput);
    }

    /**
     * Lets the anonymous listeners pass this activity where an Activity is expected.
     */
    private Activity getActivity() { return this; }
}
