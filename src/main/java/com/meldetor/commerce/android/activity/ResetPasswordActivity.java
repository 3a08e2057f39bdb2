/*
 * Shows a one-field form where the user enters a username, checks it as they type, and sends a
 * reset-password request through the shared API helper when the button is pressed. Before the
 * request goes out, a progress dialog is shown under a fixed tag. The request listener finds that
 * dialog by the same tag and dismisses it when the request completes. On success it shows an alert
 * whose OK button closes the activity; on failure it shows an error dialog. The built input is
 * kept in a field and saved with the instance state, and the reconnect callback reattaches the
 * same listener to a pending reset request. Validation callbacks turn the reset button on or off.
 */
package com.meldetor.commerce.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.ResetPasswordInput;
import com.meldetor.commerce.android.api.ResetPasswordResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.validate.MinLengthValidator;
import com.meldetor.commerce.android.validate.ValidateAsYouTypeHelper;
import com.meldetor.commerce.android.validate.ValidationRequestor;
import com.meldetor.commerce.android.view.OnPostValidationStateChangedListener;
import com.meldetor.commerce.android.view.ValidatedView;

public class ResetPasswordActivity extends BaseFragmentActivity implements OnPostValidationStateChangedListener, AlertDialogHostInterface, HootActivityHelper.OnHootRequestReconnect {

    private static final String _TAG = ResetPasswordActivity.class.getSimpleName();

    /**
     * Bundle key under which _resetPasswordInput is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String TAG_RESET_PASSWORD_INPUT = "reset password input";

    /**
     * Rebuilt from the username field on each reset attempt; stays null until the first attempt or
     * a restore from saved state.
     */
    private ResetPasswordInput _resetPasswordInput;

    /**
     * Created only in _setupValidators, which runs only when the online layout is set.
     */
    private ValidateAsYouTypeHelper _validationHelper;

    /**
     * Used both in the dialog args and as the fragment-manager tag, so onRequestCompleted can look
     * the dialog up again.
     */
    private final String TAG_PROGRESS_DIALOG_RESET_PASSWORD = "progress dialog reset password";
    /**
     * onAlertDialogPositiveButtonPressed compares the tag it receives against this value to decide
     * whether to close the activity.
     */
    private final String TAG_ALERT_DIALOG_SUCCESS = "success dialog";
    private final String TAG_ALERT_DIALOG_FAILURE = "failure dialog";

    private View.OnClickListener _resetPasswordButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _resetPassword();
        }
    };

    /**
     * One listener instance serves both new requests and reconnected ones, so a reconnected
     * request reports to the same callbacks.
     */
    private HootRequest.HootRequestListener _resetPasswordApiListener = new HootRequest.HootRequestListener() {

        @Override
        public void onSuccess(HootRequest request, HootResult result) {
            Log.v(_TAG, "onSuccess()");
            Log.v(_TAG, "responseString: " + result.getResponseString());
            // The "Tag" entry carries the same value as the fragment tag, so the button callbacks
            // see TAG_ALERT_DIALOG_SUCCESS for this dialog.
            Bundle alertDialogArgs = new Bundle();
            alertDialogArgs.putString("Title",   getString(R.string.reset_password_alert_success_title));
            alertDialogArgs.putString("Message", getString(R.string.reset_password_alert_success_message));
            alertDialogArgs.putString("Tag", TAG_ALERT_DIALOG_SUCCESS);
            alertDialogArgs.putString("Positive Button Text", getString(android.R.string.ok));
            AlertDialogFragment alertDialog = AlertDialogFragment.factory(alertDialogArgs);
            alertDialog.show(getSupportFragmentManager(), TAG_ALERT_DIALOG_SUCCESS);
        }

        @Override
        public void onRequestStarted(HootRequest request) {
            Log.v(_TAG, "onRequestStarted()");
        }

        @Override
        public void onRequestCompleted(HootRequest request) {
            Log.v(_TAG, "onRequestCompleted()");
            // Removes the progress dialog that _resetPassword showed, whatever the outcome of the
            // request.
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG_RESET_PASSWORD);
            dialog.dismiss();
        }

        @Override
        public void onFailure(HootRequest request, HootResult result) {
            Log.v(_TAG, "onFailure()");
            // When a result is present, its deserialized body is cast to ResetPasswordResponse for
            // the error dialog; otherwise a generic error dialog is shown.
            if (result != null) {
                ResetPasswordResponse response = (ResetPasswordResponse) result.getDeserializedResult();
                showErrorDialog(response);
            } else {
                showUnknownErrorDialog();
            }
        }

        @Override
        public void onCancelled(HootRequest request) {
            Log.v(_TAG, "onCancelled()");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.reset_password_actionbar_title);

        // When offline at creation, only the unavailable layout is shown, and the validators and
        // button listener are not set up.
        if (isNetworkConnectedOrConnecting()) {
            setContentView(R.layout.activity_reset_password);

            // now that the layout is set, set up the validators, which depend on layout elements
            _setupValidators();

            final View resetPasswordButton = findViewById(R.id.button_reset_password);
            resetPasswordButton.setOnClickListener(_resetPasswordButtonListener);
        } else {
            setContentView(R.layout.frame_unavailable_offline);
        }

        // Restores the input built before the activity was recreated, so it is not lost across a
        // configuration change.
        if (savedInstanceState != null) {
            // we previously had a reset password input that needs to be retained
            _resetPasswordInput = (ResetPasswordInput) savedInstanceState.getSerializable(TAG_RESET_PASSWORD_INPUT);
        }
    }

    protected void _resetPassword() {
        // Requires an actual connection rather than connected-or-connecting; when not connected,
        // no dialog appears and no request is sent.
        if (isNetworkConnected()) {
            Bundle progressDialogArgs = new Bundle();
            progressDialogArgs.putString("Title",   getString(R.string.reset_password_progress_title));
            progressDialogArgs.putString("Message", getString(R.string.reset_password_progress_message));
            progressDialogArgs.putString("Tag", TAG_PROGRESS_DIALOG_RESET_PASSWORD);
            ProgressDialogFragment progressDialog = ProgressDialogFragment.factory(progressDialogArgs);
            progressDialog.show(getSupportFragmentManager(), TAG_PROGRESS_DIALOG_RESET_PASSWORD);

            // Builds the input before the call so the field holds what was sent, and is what
            // onSaveInstanceState stores.
            _buildResetPasswordInput();

            // make the call
            ZumbaApiHelper zumbaApiHelper = ZumbaApiHelper.getInstance();
            // Binds the shared listener to the new request before the helper sends it.
            HootRequest hootRequest = createHootRequest(zumbaApiHelper.getHootInstance(), _resetPasswordApiListener);
            zumbaApiHelper.resetPassword(hootRequest, _resetPasswordInput);
        }
    }

    private void _buildResetPasswordInput() {
        _resetPasswordInput = new ResetPasswordInput();

        // population of input fields

        _resetPasswordInput.setUsername(((EditText) findViewById(R.id.username)).getText().toString());
    }

    // called when a view's validation state changes to SUCCESS
    @Override
    public void onPostValidationStateChangedToSuccess(ValidatedView view) {
        _setResetPasswordButtonEnablement();
    }

    // called when a view's validation state changes to FAILURE
    @Override
    public void onPostValidationStateChangedToFailure(ValidatedView view) {
        // A single failing view is enough to disable the button, so the other views are not
        // checked here.
        final View resetPasswordButton = findViewById(R.id.button_reset_password);
        resetPasswordButton.setEnabled(false);
    }

    private void _setupValidators() {
        // instantiate the _validationHelper to manage validation

        _validationHelper = new ValidateAsYouTypeHelper(this);

        final ValidatedView username = (ValidatedView) findViewById(R.id.username);
        // A minimum length of 1 means any non-empty username passes.
        final MinLengthValidator usernameValidator = new MinLengthValidator(1);
        username.addValidator(usernameValidator);

        // revalidate the username as soon as the entered text becomes long enough
        username.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Runs only while the field has not fully passed validation. A separate validator,
            // with state-change callbacks off, first checks the length silently. Only if that
            // passes is the view's own validation forced. For example, typing the first character
            // into an empty field forces validation, which lets the view's validators reach
            // success.
            @Override public void afterTextChanged(Editable s) {
                final ValidatedView username = (ValidatedView) findViewById(R.id.username);
                if (!username.allValidatorsHaveSuccessState()) {
                    // check the length silently first, then run the view's full validation
                    final MinLengthValidator usernameValidator = new MinLengthValidator(1);
                    usernameValidator.setCallOnValidationStateChanged(false);
                    usernameValidator.setView(username);
                    if (usernameValidator.validate()) {
                        username.validate(ValidationRequestor.FORCED);
                    }
                }
            }
        });

        // Registering the view makes haveAllViewsPassedValidation take it into account.
        _validationHelper.add(username);
    }

    private void _setResetPasswordButtonEnablement() {
        final View resetPasswordButton = findViewById(R.id.button_reset_password);
        // The button is enabled only when every registered view has passed.
        final boolean success = _validationHelper.haveAllViewsPassedValidation();
        resetPasswordButton.setEnabled(success);
    }

    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {

        // The base class gets the first chance; this class acts only when the base did not handle
        // the press, and it reports the press as handled either way.
        if (!super.onAlertDialogPositiveButtonPressed(tag, dialog, which)) {
            if (tag.equals(TAG_ALERT_DIALOG_SUCCESS)) {
                // OK on the success dialog ends the screen, returning to whichever activity
                // started it.
                AnimationHelper.finishActivityWithAnimation(this);
            }
            dialog.dismiss();
        }
        return true;

    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {

        if (!super.onAlertDialogNegativeButtonPressed(tag, dialog, which)) {
            dialog.dismiss();
        }
        return true;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves null when no reset has been attempted yet.
        outState.putSerializable(TAG_RESET_PASSWORD_INPUT, _resetPasswordInput);
    }

    @Override
    public boolean onRequestReconnect(HootRequest request) {
        // Only a request carrying this tag is reattached to this screen's listener; any other
        // request is left for the caller to handle.
        if (request.getTag().equals("user/reset_password")) {
            connectHootRequest(request, _resetPasswordApiListener);
            return true;
        }
        return false;
    }

}
