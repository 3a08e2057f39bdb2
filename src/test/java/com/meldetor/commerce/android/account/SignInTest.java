/*
 * Exercises the sign-in screen through a good login from My Account, field checks with a refused
 * password, the offline frame and an unreachable server. Success is judged by the activity result,
 * the shared User instance and the rebuilt My Account rows. Failures are judged by the tagged
 * dialogs, the absent progress dialog and the screen staying open. My Account is paused while
 * sign-in is in front and resumed afterwards, the lifecycle a device would run.
 */
package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.SignInActivity;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Sign in with username and password from My Account. */
public class SignInTest extends AccountTestCase {

    @Test
    public void signInFromMyAccountShowsTheSignedInScreen() {
        ActivityController<ContentActivity> content = openMyAccount();
        tap(content.get(), R.id.actionbar_signin);
        final SignInActivity signIn = AccountTestCase.<SignInActivity>next(content.get()).get();
        // My Account goes to the background while sign-in is in front, so the later resume plays
        // its return to the front.
        content.pause();
        type(signIn, R.id.username, "demo");
        type(signIn, R.id.password, "demo1234");
        tap(signIn, R.id.button_sign_in);
        // Finishing shows the server has answered and the screen has handled it; the checks on
        // User below depend on coming after this wait.
        await(() -> signIn.isFinishing());

        assertEquals(SignInActivity.RESULT_SIGNED_IN, shadowOf(signIn).getResultCode());
        User user = User.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals("demo", user.getUsername());
        assertEquals("demo@example.com", user.getEmailAddress());
        content.resume();
        // Idling the main looper runs work posted during the resume, so the rows are read after
        // they are rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Account", "Account Info", "My Classes", "Favorite Classes", "Settings", "Notifications"),
                accountRows(content.get()));
        assertNotNull(content.get().findViewById(R.id.actionbar_signout));
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        View button = signIn.findViewById(R.id.button_sign_in);
        View password = signIn.findViewById(R.id.password);
        type(signIn, R.id.username, "demo");
        // The button is enabled only when both fields have text: username only gives disabled,
        // both gives enabled, password only gives disabled again.
        assertFalse(button.isEnabled());
        type(signIn, R.id.password, "wrong");
        assertTrue(button.isEnabled());
        type(signIn, R.id.username, "");
        assertFalse(button.isEnabled());
        // Enter on the password field is a second way to submit, and with an empty username it
        // must not start a request, shown by the missing progress dialog fragment.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(signIn.getSupportFragmentManager().findFragmentByTag("tag progress dialog fragment"));

        type(signIn, R.id.username, "demo");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> dialogMessage(signIn, "SignInResponse") != null);
        assertEquals("The username or password is not correct.", dialogMessage(signIn, "SignInResponse"));
        assertFalse(User.getInstance().isLoggedIn());
        assertFalse(signIn.isFinishing());
    }

    /** Opened offline, or gone offline at the tap: the offline frame stays when the network returns and the screen resumes. */
    @Test
    public void theOfflineFrameOutlivesTheNetworksReturn() {
        // With the network off at setup the screen is built offline, and restoring it before pause
        // and resume checks that the offline frame is not swapped back for the form.
        network(false);
        ActivityController<SignInActivity> openedOffline = Robolectric.buildActivity(SignInActivity.class).setup();
        network(true);
        openedOffline.pause().resume();
        assertNull(openedOffline.get().findViewById(R.id.button_sign_in));

        ActivityController<SignInActivity> wentOffline = Robolectric.buildActivity(SignInActivity.class).setup();
        type(wentOffline.get(), R.id.username, "demo");
        type(wentOffline.get(), R.id.password, "demo1234");
        // Here the form was built online and the network drops only for the tap, so the offline
        // frame comes from the submit path.
        network(false);
        tap(wentOffline.get(), R.id.button_sign_in);
        network(true);
        wentOffline.pause().resume();
        assertNull(wentOffline.get().findViewById(R.id.button_sign_in));
    }

    /** With the server out of reach the unknown error shows, and the screen handles its OK. */
    @Test
    public void anUnreachableServerShowsTheUnknownErrorThatTheScreenHandles() {
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The server stops only after setup, so the screen builds normally and just the sign-in
        // request fails.
        server.stop();
        type(signIn, R.id.username, "demo");
        type(signIn, R.id.password, "demo1234");
        tap(signIn, R.id.button_sign_in);
        String tag = AlertDialogFragment.TAG_API_UNKNOWN_ERROR_ONE_BUTTON;
        await(() -> dialogMessage(signIn, tag) != null);
        assertEquals(signIn.getString(R.string.api_unknown_error), dialogMessage(signIn, tag));
        // Clearing the log right before OK limits the check below to what pressing OK writes.
        ShadowLog.clear();
        pressOk(signIn, tag);
        assertTrue(ShadowLog.getLogsForTag("AlertDialogFragment").isEmpty());
        assertNull(signIn.getSupportFragmentManager().findFragmentByTag("tag progress dialog fragment"));
    }
}
