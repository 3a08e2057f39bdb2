/*
 * Runs the forgotten-password screen against the test server. A known username yields the app's
 * own success dialog, records the reset on the server and closes the screen after OK. An unknown
 * one yields the server's text in a dialog tagged by the response type and leaves the screen open.
 */
package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ResetPasswordActivity;
import com.meldetor.commerce.android.activity.SignInActivity;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Reset a forgotten password from the sign-in screen. */
public class ResetPasswordTest extends AccountTestCase {

    @Test
    public void resetFromSignInShowsTheSuccessDialogThenCloses() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        tap(signIn, R.id.forgot_password);
        // The reset screen is built from the intent that sign-in started, so the test also covers
        // that the forgot-password link leads here.
        final ResetPasswordActivity reset = AccountTestCase.<ResetPasswordActivity>next(signIn).get();
        type(reset, R.id.username, "demo");
        tap(reset, R.id.button_reset_password);
        // The request answers asynchronously, and polling until the tagged dialog exists is what
        // orders the assertions after the answer.
        await(() -> dialogMessage(reset, "success dialog") != null);

        assertEquals(reset.getString(R.string.reset_password_alert_success_message), dialogMessage(reset, "success dialog"));
        assertEquals(Arrays.asList("demo"), server.passwordResets);
        pressOk(reset, "success dialog");
        assertTrue(reset.isFinishing());
    }

    @Test
    public void anUnknownUsernameShowsTheServersMessage() {
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.username, "nobody");
        tap(reset, R.id.button_reset_password);
        await(() -> dialogMessage(reset, "ResetPasswordResponse") != null);

        assertEquals("No account was found for the username nobody.", dialogMessage(reset, "ResetPasswordResponse"));
        // An empty list shows the server refused the unknown name rather than recording a reset.
        assertEquals(Collections.emptyList(), server.passwordResets);
        pressOk(reset, "ResetPasswordResponse");
        assertFalse(reset.isFinishing());
    }
}
