/*
 * Runs the Facebook paths of the account screens against the test server and a simulated Facebook
 * login. A tap on connect in My Account logs in as a given Facebook id, and the server then signs
 * in the linked user, signs up a new one, or refuses. openAccountInfo chains these steps to land
 * on Account Info signed in. There, email and password changes need a live Facebook session with
 * read permissions before they are sent. Most steps finish asynchronously, so tests await the user
 * name, a dialog fragment by tag, or the screen finishing.
 */
package com.meldetor.commerce.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.meldetor.commerce.android.FacebookLogin;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.AccountInfoActivity;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.utility.FacebookHelper;
import java.net.HttpURLConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Sign in or sign up with Facebook from My Account; the account screen of a Facebook account. */
public class FacebookAccountTest extends FacebookTestCase {
    @Test
    public void facebookUserWithAnAccountIsSignedIn() {
        // Linking demo to this Facebook id on the server makes the login resolve to demo rather
        // than sign up.
        server.user("demo").facebookId = "100001";
        ContentActivity content = openMyAccount();
        connectWithFacebook(content, "100001");
        // The user name is set once the server answers, so it marks the end of the sign-in.
        await(() -> User.getInstance().getUsername() != null);

        User user = User.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals("demo", user.getUsername());
        assertEquals("100001", user.getFacebookId());
        // The server keeps the session's access token on the linked account.
        assertEquals(Session.getActiveSession().getAccessToken(), server.user("demo").facebookAccessToken);
        // My Account reopened: the main menu, then the account screen above it.
        Intent account = nextStarted(content);
        assertEquals(ContentActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(3, account.getIntExtra("content_screen_id", -1));
        assertEquals(MainActivity.class.getName(), nextStarted(content).getComponent().getClassName());
    }

    @Test
    public void newFacebookUserIsSignedUpUnlessItsEmailHasAnAccount() {
        ContentActivity content = openMyAccount();
        connectWithFacebook(content, "100003");
        // Facebook id 100003's email matches an account already on the server, so the sign-up is
        // refused with a dialog.
        String tag = FacebookHelper.TAG_FACEBOOK_EMAIL_ALREADY_EXISTS_DIALOG;
        await(() -> dialog(content, tag) != null);
        assertEquals(content.getString(R.string.facebook_email_already_exists), dialogMessage(content, tag));
        // The refusal closes the session and leaves the user signed out.
        assertNull(Session.getActiveSession());
        assertFalse(User.getInstance().isLoggedIn());

        // The cleared session lets the next tap start a fresh login, here as another Facebook user.
        connectWithFacebook(content, "100002");
        await(() -> User.getInstance().getUsername() != null);
        assertTrue(User.getInstance().isLoggedIn());
        // A sign-up names the account facebook_ plus the Facebook id and stores the email Facebook
        // returned.
        assertEquals("facebook_100002", User.getInstance().getUsername());
        assertEquals("ben.carter@example.com", User.getInstance().getEmailAddress());
        assertEquals("100002", server.user("facebook_100002").facebookId);
    }

    @Test
    public void facebookAccountChangesItsEmailAfterSigningInAgainThroughFacebook() {
        final AccountInfoActivity info = openAccountInfo();
        // A Facebook account sees the disclaimer and no current-password field, so confirm is
        // enabled with only a new email typed.
        assertEquals(View.VISIBLE, info.findViewById(R.id.facebook_disclaimer).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.currentPassword).getVisibility());
        type(info, R.id.newEmail, "ana.ruiz@example.com");
        View confirm = info.findViewById(R.id.button_confirm_change);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        await(() -> info.isFinishing());

        assertEquals("ana.ruiz@example.com", server.user("demo").emailAddress);
        // Changing only the email leaves the server's password as it was.
        assertEquals("demo1234", server.user("demo").password);
        assertEquals("ana.ruiz@example.com", User.getInstance().getEmailAddress());
    }

    @Test
    public void withoutAFacebookSessionTheUserLogsInAgainAsTheSameFacebookUser() {
        final AccountInfoActivity info = openAccountInfo();
        // With the session closed and cleared, confirm has to log in to Facebook again before
        // sending the change.
        FacebookHelper.closeAndClearSession(Session.getActiveSession());
        type(info, R.id.newEmail, "ana.ruiz@example.com");
        type(info, R.id.newPassword, "salsa123");
        type(info, R.id.confirmPassword, "salsa123");
        View confirm = info.findViewById(R.id.button_confirm_change);
        confirm.performClick();
        // A login as a Facebook user other than the linked 100001 is refused: the SDK's alert
        // fragment shows, the session is cleared and the server's email is unchanged.
        FacebookLogin.login(info, social.facebookLoginUrl("100002"));
        await(() -> dialog(info, "facebook sdk alertdialogfragment") != null);
        assertEquals(info.getString(R.string.facebook_different_account), dialogMessage(info, "facebook sdk alertdialogfragment"));
        assertNull(Session.getActiveSession());
        assertEquals("demo@example.com", server.user("demo").emailAddress);

        // A second confirm starts a fresh login, this time as the linked user, and the change goes
        // through with both email and password.
        confirm.performClick();
        FacebookLogin.login(info, social.facebookLoginUrl("100001"));
        await(() -> info.isFinishing());
        assertEquals("ana.ruiz@example.com", server.user("demo").emailAddress);
        assertEquals("salsa123", server.user("demo").password);
    }

    /** A session without the read permissions asks Facebook for them, then sends the change. */
    @Test
    public void aSessionWithoutReadPermissionsGetsThemAndThenSendsTheChange() {
        // Only public_profile is granted, so confirm first asks for the read permissions through
        // another login.
        final AccountInfoActivity info = openAccountInfo("public_profile");
        type(info, R.id.newEmail, "ana.ruiz@example.com");
        info.findViewById(R.id.button_confirm_change).performClick();
        FacebookLogin.login(info, social.facebookLoginUrl("100001"));
        await(() -> info.isFinishing());
        assertEquals("ana.ruiz@example.com", server.user("demo").emailAddress);
    }

    /** An error the user can mend at Facebook (a checkpoint) opens Facebook's mobile site from its dialog's button. */
    @Test
    public void aRetryErrorOpensFacebooksMobileSite() {
        // The error is built by reflection with these codes and no body or connection; the next
        // line checks that they give the category AUTHENTICATION_RETRY.
        FacebookRequestError checkpoint = ReflectionHelpers.callConstructor(FacebookRequestError.class,
                ClassParameter.from(int.class, 400), ClassParameter.from(int.class, 190), ClassParameter.from(int.class, 459),
                ClassParameter.from(String.class, "OAuthException"), ClassParameter.from(String.class, "Checkpoint"),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, null), ClassParameter.from(boolean.class, false),
                ClassParameter.from(JSONObject.class, null), ClassParameter.from(JSONObject.class, null),
                ClassParameter.from(Object.class, null), ClassParameter.from(HttpURLConnection.class, null));
        assertEquals(FacebookRequestError.Category.AUTHENTICATION_RETRY, checkpoint.getCategory());
        ContentActivity content = openMyAccount();
        FacebookHelper.handleError(content, checkpoint);
        // Lets the posted dialog fragment show before it is looked up by tag.
        idleFor(0);
        ((AlertDialog) dialog(content, FacebookHelper.TAG_FACEBOOK_ERROR_DIALOG).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The site is started through the application, so the intent is read from the
        // application's shadow and carries FLAG_ACTIVITY_NEW_TASK.
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(content.getString(R.string.facebook_mobile_url), site.getDataString());
        assertTrue((site.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Signed in with Facebook from My Account (granting the scopes, default all), then the account screen's "Account Info" row. */
    private AccountInfoActivity openAccountInfo(String... scopes) {
        server.user("demo").facebookId = "100001";
        ContentActivity content = openMyAccount();
        connectWithFacebook(content, "100001", scopes);
        await(() -> User.getInstance().getUsername() != null);
        // Opens the account screen that My Account started after sign-in, then clicks the row
        // whose label is Account Info; rows with no txtLabel view are skipped.
        ContentActivity account = start(ContentActivity.class, nextStarted(content));
        ListView rows = (ListView) account.findViewById(R.id.account_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView label = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.txtLabel);
            if (label != null && label.getText().toString().equals(account.getString(R.string.account_info))) {
                rows.performItemClick(label, i, i);
            }
        }
        // The row click starts Account Info, which is opened from that intent.
        return start(AccountInfoActivity.class, nextStarted(account));
    }

    /**
     * Sets the field's text directly, with no key events, before confirm reads it.
     */
    private static void type(AccountInfoActivity info, int id, String text) {
        ((TextView) info.findViewById(id)).setText(text);
    }

}
