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
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J33: sign in with username and password from My Account. */
public class SignInTest extends AccountTestCase {

    @Test
    public void signInFromMyAccountShowsTheSignedInScreen() {
        ActivityController<ContentActivity> content = openMyAccount();
        tap(content.get(), R.id.actionbar_signin);
        final SignInActivity signIn = AccountTestCase.<SignInActivity>next(content.get()).get();
        content.pause();
        type(signIn, R.id.username, "demo");
        type(signIn, R.id.password, "demo1234");
        tap(signIn, R.id.button_sign_in);
        await(() -> signIn.isFinishing());

        assertEquals(SignInActivity.RESULT_SIGNED_IN, shadowOf(signIn).getResultCode());
        User user = User.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals("demo", user.getUsername());
        assertEquals("demo@example.com", user.getEmailAddress());
        content.resume();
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
        assertFalse(button.isEnabled());
        type(signIn, R.id.password, "wrong");
        assertTrue(button.isEnabled());
        type(signIn, R.id.username, "");
        assertFalse(button.isEnabled());
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(signIn.getSupportFragmentManager().findFragmentByTag("tag progress dialog fragment"));

        type(signIn, R.id.username, "demo");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> dialogMessage(signIn, "SignInResponse") != null);
        assertEquals("The username or password is not correct.", dialogMessage(signIn, "SignInResponse"));
        assertFalse(User.getInstance().isLoggedIn());
        assertFalse(signIn.isFinishing());
    }
}
