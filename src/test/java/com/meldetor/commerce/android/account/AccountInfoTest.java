/*
 * Drives the account-info screen as a signed-in user against the ApiServer started for each test.
 * Each test signs in through the sign-in screen, fills fields by focusing and typing, and taps
 * confirm. It then checks the server's stored user and the app's User. The await helper runs the
 * main looper until the background requests have finished.
 */
package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.AccountInfoActivity;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.data.User;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Change the e-mail address and password of an own (non-Facebook) account. */
public class AccountInfoTest extends AccountTestCase {

    @Test
    public void changeEmailAndPasswordFromMyAccount() {
        signIn("demo", "demo1234");
        ContentActivity content = openMyAccount().get();
        clickAccountRow(content, "Account Info");
        // The row tap only records the started intent, and next builds that activity, so the test
        // follows the same path as a user from the menu.
        final FragmentActivity info = AccountTestCase.<AccountInfoActivity>next(content).get();
        fill(info, R.id.newEmail, "demo2@example.com");
        fill(info, R.id.newPassword, "newpass1");
        fill(info, R.id.confirmPassword, "newpass1");
        // fill moves the focus into each field, so every earlier field is left, and so validated,
        // before confirm is tapped.
        fill(info, R.id.currentPassword, "demo1234");
        tap(info, R.id.button_confirm_change);
        // The screen finishing marks that the change request completed, and only then are the
        // server and the local User read.
        await(() -> info.isFinishing());

        assertEquals("demo2@example.com", server.user("demo").emailAddress);
        assertEquals("newpass1", server.user("demo").password);
        assertEquals("demo2@example.com", User.getInstance().getEmailAddress());
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndNoChangeJustCloses() {
        signIn("demo", "demo1234");
        final FragmentActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        fill(info, R.id.newEmail, "demo2@example.com");
        fill(info, R.id.currentPassword, "wrong");
        tap(info, R.id.button_confirm_change);
        // A wrong current password brings up the error dialog tagged SignInResponse. Pressing OK
        // closes it and leaves the form open for another try.
        await(() -> dialogMessage(info, "SignInResponse") != null);
        assertEquals("The username or password is not correct.", dialogMessage(info, "SignInResponse"));
        pressOk(info, "SignInResponse");

        // Entering the e-mail the account already has, with the right password, leaves nothing to
        // change.
        fill(info, R.id.newEmail, "demo@example.com");
        fill(info, R.id.currentPassword, "demo1234");
        tap(info, R.id.button_confirm_change);
        // No await is needed here: the screen finishes at once, no progress dialog is left, and
        // the server still holds the old values.
        assertTrue(info.isFinishing());
        assertEquals("demo@example.com", server.user("demo").emailAddress);
        assertEquals("demo1234", server.user("demo").password);
        assertNull(info.getSupportFragmentManager().findFragmentByTag("tag progress dialog fragment"));
    }

    /** Opened offline: the offline layout stays when the network returns and the screen resumes. */
    @Test
    public void theOfflineLayoutOutlivesTheNetworksReturn() {
        signIn("demo", "demo1234");
        // Offline while the screen is created, so it inflates its offline layout, which has no
        // confirm button.
        network(false);
        ActivityController<AccountInfoActivity> info = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        network(true);
        // Pausing and resuming after the network returns must keep the offline layout, and the
        // missing confirm button shows that it did.
        info.pause().resume();
        assertNull(info.get().findViewById(R.id.button_confirm_change));
    }
}
