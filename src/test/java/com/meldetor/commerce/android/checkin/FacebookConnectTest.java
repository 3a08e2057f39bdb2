/*
 * Robolectric tests of linking or signing in with Facebook on the way to a check-in, against the
 * test server and the social fixture. login() taps the Facebook button, feeds a login URL for the
 * given Facebook id, and waits until the screen finishes or shows the e-mail-taken dialog.
 * assertCheckInOpens() then checks that the next started activity is the check-in for class 901.
 * The signed-out test reuses one intent across three runs. The server user and Facebook session
 * that each run leaves decide what the next run does.
 */
package com.meldetor.commerce.android.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.facebook.Session;
import com.meldetor.commerce.android.FacebookLogin;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.FacebookLoginActivity;
import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.SignUpInput;
import com.meldetor.commerce.android.api.SignUpWithFacebookApiListener;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.utility.FacebookHelper;
import com.twotoasters.android.hoot.HootResult;
import org.junit.Test;

/** A user without a Facebook account connects one before checking in. */
public class FacebookConnectTest extends CheckinTestCase {

    /** Signed in: "Check in now" leads to the Facebook screen; the login links the account, then the check-in opens. */
    @Test
    public void signedInUserLinksFacebookThenChecksIn() throws Exception {
        // Signing in with a null Facebook id leaves an account with no Facebook link, which is
        // what routes "Check in now" to the Facebook screen.
        signIn("demo", "demo1234", null);
        Party party = classToday(true);
        ClassDetailActivity detail = open(ClassDetailActivity.class, new Intent(app, ClassDetailActivity.class)
                .putExtra("zumba party", party).putExtra("zumba class", party.getClasses()[0]));
        detail.findViewById(R.id.button_bottom_single).performClick();
        // The bottom button must have started FacebookLoginActivity rather than the check-in
        // itself.
        FacebookLoginActivity connect = openNext(detail, FacebookLoginActivity.class);
        login(connect, "100001");
        assertEquals("100001", server.user("demo").facebookId);
        // Linking stores on the server both the Facebook id and the token of the session that is
        // active now.
        assertEquals(Session.getActiveSession().getAccessToken(), server.user("demo").facebookAccessToken);
        assertEquals("100001", User.getInstance().getFacebookId());
        assertCheckInOpens(connect);
    }

    /** Signed out: sign in with Facebook, else sign up with its data; an e-mail taken by an account shows its dialog. */
    @Test
    public void signedOutUserSignsInOrUpWithFacebook() throws Exception {
        Party party = classToday(true);
        Intent intent = new Intent(app, FacebookLoginActivity.class).putExtra("zumba party", party)
                .putExtra("zumba class", party.getClasses()[0]);
        FacebookLoginActivity connect = open(FacebookLoginActivity.class, intent);
        // For id 100003 the e-mail-taken dialog must show; the screen stays open and no Facebook
        // session is left active.
        login(connect, "100003");
        assertNotNull(dialogMessage(connect, FacebookHelper.TAG_FACEBOOK_EMAIL_ALREADY_EXISTS_DIALOG));
        assertFalse(connect.isFinishing());
        assertNull(Session.getActiveSession());

        // Giving demo the Facebook id 100004 turns the next login into a sign-in as demo instead
        // of a sign-up.
        server.user("demo").facebookId = "100004";
        connect = open(FacebookLoginActivity.class, intent);
        login(connect, "100004");
        assertEquals("demo", User.getInstance().getUsername());
        assertCheckInOpens(connect);

        // Replacing the stored user and clearing the session token starts the third run signed
        // out. Id 100002 matches no account, so a new user named facebook_100002 is created.
        User.getNewInstance().save();
        Session.getActiveSession().closeAndClearTokenInformation();
        connect = open(FacebookLoginActivity.class, intent);
        login(connect, "100002");
        assertEquals("100002", server.user("facebook_100002").facebookId);
        assertEquals("facebook_100002", User.getInstance().getUsername());
        assertCheckInOpens(connect);
    }

    /** A sign-up that fails for another reason than the e-mail, or answers without a token, shows the error in place of the progress. */
    @Test
    public void aFailedSignUpShowsItsErrorInPlaceOfTheProgress() throws Exception {
        Party party = classToday(true);
        final FacebookLoginActivity connect = open(FacebookLoginActivity.class, new Intent(app, FacebookLoginActivity.class)
                .putExtra("zumba party", party).putExtra("zumba class", party.getClasses()[0]));
        // With the server stopped, the sign-up request fails for another reason than the e-mail,
        // so the one-button unknown-error dialog is expected.
        server.stop();
        connect.findViewById(R.id.button_facebook).performClick();
        FacebookLogin.login(connect, social.facebookLoginUrl("100002"));
        String tag = AlertDialogFragment.TAG_API_UNKNOWN_ERROR_ONE_BUTTON;
        await(() -> dialogMessage(connect, tag) != null);
        // The progress dialog must already be removed once the error shows, and nobody is signed
        // in.
        assertNull(connect.getSupportFragmentManager().findFragmentByTag("tag progress dialog fragment"));
        assertFalse(User.getInstance().isLoggedIn());

        // Dismissing the first error first means the next await waits for the dialog to be shown
        // again.
        dialog(connect, tag).dismiss();
        // Drives the listener's success path directly with an empty HootResult, an answer carrying
        // no token. It must show the same error and still leave the user signed out.
        new SignUpWithFacebookApiListener(connect, new SignUpInput()).onSuccess(ZumbaApiHelper.getInstance().createHootRequest(), new HootResult());
        await(() -> dialogMessage(connect, tag) != null);
        assertFalse(User.getInstance().isLoggedIn());
    }

    private void login(final FacebookLoginActivity connect, String facebookId) throws Exception {
        connect.findViewById(R.id.button_facebook).performClick();
        FacebookLogin.login(connect, social.facebookLoginUrl(facebookId));
        // Either end counts: finishing after a sign-in, link or sign-up, or the e-mail-taken
        // dialog, so the same helper serves the run that fails.
        await(() -> connect.isFinishing() || dialogMessage(connect, FacebookHelper.TAG_FACEBOOK_EMAIL_ALREADY_EXISTS_DIALOG) != null);
    }

    private static void assertCheckInOpens(FacebookLoginActivity connect) {
        // Reads the last intent the login screen started; its class extra must be 901, the class
        // classToday set up.
        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("901", ((ZumbaClass) next.getSerializableExtra("zumba class")).getId());
    }
}
