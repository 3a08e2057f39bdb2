/*
 * Tests the sign-up form in three ways: a new account from My Account that ends signed in with the
 * server's id, the enabling rules for the submit button with the server's refusal of a taken
 * username, and the offline frame that outlives the network's return. fillForm gives every field a
 * value, so each test changes only the fields it checks.
 */
package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.SignUpActivity;
import com.meldetor.commerce.android.data.User;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sign up with e-mail from My Account. */
public class SignUpTest extends AccountTestCase {

    /**
     * The names and the password "secret1" are fixed and only e-mail, username and the repeat
     * vary, so passing "secret1" as repeat makes the passwords match and any other value makes
     * them differ.
     */
    static void fillForm(SignUpActivity signUp, String email, String username, String repeat) {
        fill(signUp, R.id.firstname, "Nora");
        fill(signUp, R.id.lastname, "Reyes");
        fill(signUp, R.id.email, email);
        fill(signUp, R.id.username, username);
        fill(signUp, R.id.password, "secret1");
        fill(signUp, R.id.repeat_password, repeat);
    }

    @Test
    public void aNewAccountEndsSignedIn() {
        ActivityController<ContentActivity> content = openMyAccount();
        tap(content.get(), R.id.button_sign_up);
        final SignUpActivity signUp = AccountTestCase.<SignUpActivity>next(content.get()).get();
        // My Account is paused while sign-up is in front and resumed at the end, as on a device.
        content.pause();
        fillForm(signUp, "nora@example.com", "nora", "secret1");
        tap(signUp, R.id.button_sign_up);
        await(() -> signUp.isFinishing());

        User user = User.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals("nora", user.getUsername());
        // The signed-in user's id must be the one the server assigned to the new account.
        assertEquals(server.user("nora").id, user.getId());
        assertEquals("Reyes", server.user("nora").lastName);
        content.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accountRows(content.get()).contains("Account Info"));
    }

    @Test
    public void theFormChecksItsFieldsAndShowsTheServersAnswer() {
        final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View button = signUp.findViewById(R.id.button_sign_up);
        fillForm(signUp, "nora@example", "demo", "secret1");
        // Each step below breaks one field of an otherwise valid form: an address with no dot
        // after the at sign, a differing repeat, an empty first name. Each one alone keeps the
        // button disabled.
        assertFalse("e-mail without a dot", button.isEnabled());
        fill(signUp, R.id.email, "nora@example.com");
        fill(signUp, R.id.repeat_password, "secret2");
        assertFalse("passwords differ", button.isEnabled());
        fill(signUp, R.id.repeat_password, "secret1");
        assertTrue(button.isEnabled());
        fill(signUp, R.id.firstname, "");
        assertFalse("no first name", button.isEnabled());
        fill(signUp, R.id.firstname, "Nora");

        // The form is valid here, but "demo" is already a username on the server, so the answer is
        // a validation failure listed with its bullet.
        tap(signUp, R.id.button_sign_up);
        await(() -> dialogMessage(signUp, "SignUpResponse") != null);
        assertEquals("Please correct the following:\n \u2022 This username is already taken.", dialogMessage(signUp, "SignUpResponse"));
        assertFalse(User.getInstance().isLoggedIn());
        assertNull(server.user("nora"));
    }

    /** Opened offline: the offline frame stays when the network returns and the screen resumes. */
    @Test
    public void theOfflineFrameOutlivesTheNetworksReturn() {
        network(false);
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        network(true);
        signUp.pause().resume();
        assertNull(signUp.get().findViewById(R.id.button_sign_up));
    }
}
