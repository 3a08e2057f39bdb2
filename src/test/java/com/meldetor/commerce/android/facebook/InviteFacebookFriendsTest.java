/*
 * Tests inviting Facebook friends from the invite screen against the social server stub that the
 * base class resets around each test. Each test opens the invite screen, logs in through that stub
 * and waits for the friend list's adapter before reading rows. Rows are rendered afresh through
 * the adapter, and invitations are read back from the posts the stub recorded. One test swaps the
 * SDK's executor to control the order in which requests are answered, and restores it in a finally
 * block so later tests are unaffected.
 */
package com.meldetor.commerce.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.meldetor.commerce.android.FacebookLogin;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.GcdActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.invitefriend.InviteFromFacebookActivity;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.GcdMenuFragment;
import com.meldetor.commerce.android.fragment.dialog.InviteFriendDialogFragment;
import com.meldetor.commerce.android.utility.FacebookHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Invite Facebook friends from the GCD area's invite menu. */
public class InviteFacebookFriendsTest extends FacebookTestCase {
    /**
     * Walks the whole route from the main menu through the GCD area's invite menu, then checks the
     * ten-friend limit and the publish-permission round trip.
     */
    @Test
    public void chosenFriendsAreInvitedWithTheMessage() {
        // The stored user has the same Facebook id that logs in below.
        User user = User.getInstance();
        user.setFacebookId("100001");
        user.save();
        MainActivity main = startMainMenu();
        clickRow((ListView) main.findViewById(R.id.main_menu), main.getString(R.string.main_menu_gcd));
        GcdActivity gcd = start(GcdActivity.class, nextStarted(main));
        // Lets the GCD screen's pending work run before its menu fragment is looked up.
        idleFor(10);
        clickRow((ListView) gcd.getSupportFragmentManager().findFragmentByTag(GcdMenuFragment.FRAGMENT_KEY_GCD_MENU)
                .getView().findViewById(R.id.gcd_menu), gcd.getString(R.string.gcd_menu_invite_a_friend));
        idleFor(100);
        clickRow((ListView) gcd.findViewById(R.id.invite_menu), gcd.getString(R.string.invite_a_friend_facebook));
        final InviteFromFacebookActivity invite = start(InviteFromFacebookActivity.class, nextStarted(gcd));
        // Logs in with the default scopes only, so publish_actions is missing until the second
        // login below.
        FacebookLogin.login(invite, social.facebookLoginUrl("100001"));

        final ListView friends = (ListView) invite.findViewById(R.id.friend_list);
        await(() -> friends.getAdapter() != null);
        // User 100001 has eleven friends in the stub, one more than the limit.
        assertEquals(11, friends.getAdapter().getCount());
        assertEquals("BEN CARTER", label(friends, 0));
        assertEquals("CARLA MENDES", label(friends, 1));
        // 1 to 10 chosen friends can be invited; the 11th brings a toast.
        View button = invite.findViewById(R.id.button_invite);
        assertFalse(button.isEnabled());
        for (int i = 0; i < 11; i++) {
            // Before click i, i friends are chosen: the button is off at 0, on for 1 to 10, and
            // the toast must not have appeared yet, so only the eleventh click raises it.
            assertEquals(i > 0 && i <= 10, button.isEnabled());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            friends.performItemClick(friends.getChildAt(i), i, i);
        }
        assertEquals(invite.getString(R.string.invite_from_facebook_max_invites), ShadowToast.getTextOfLatestToast());
        // The eleventh choice turns the button off again.
        assertFalse(button.isEnabled());
        // Clicking rows 2 to 10 again unchooses them, leaving rows 0 and 1, so the button comes
        // back on.
        for (int i = 2; i < 11; i++) {
            friends.performItemClick(friends.getChildAt(i), i, i);
        }
        assertTrue(button.isEnabled());

        // The first invitation asks for the publish permission, then the message again.
        button.performClick();
        // The first send fails for lack of publish_actions and leads to a second login that grants
        // it.
        send(invite, "Come dance");
        FacebookLogin.login(invite, social.facebookLoginUrl("100001", "public_profile", "email", "user_friends", "publish_actions"));
        // The message dialog is shown again after the grant, and the message has to be sent a
        // second time.
        await(() -> messageDialog(invite) != null);
        send(invite, "Come dance");
        // A successful invitation finishes the screen.
        await(() -> invite.isFinishing());

        assertEquals("Successfully invited friends", ShadowToast.getTextOfLatestToast());
        Map<String, Object> post = invitation();
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) post.get("params");
        // The two friends left chosen are tagged before the typed text, in list order.
        assertEquals("@[100002], @[100004], Come dance", params.get("message"));
        assertEquals("http://localhost:8095/cause", params.get("cause"));
    }

    @Test
    public void refusingThePublishPermissionPostsNothingAndEndsTheSession() {
        // Starts the invite screen directly, without the menu route.
        final InviteFromFacebookActivity invite = start(InviteFromFacebookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFromFacebookActivity.class));
        FacebookLogin.login(invite, social.facebookLoginUrl("100004"));
        final ListView friends = (ListView) invite.findViewById(R.id.friend_list);
        await(() -> friends.getAdapter() != null);
        assertEquals("ANA RUIZ", label(friends, 0));
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        // Lets the click's redraw run so the check mark can be read.
        idleFor(0);
        assertEquals(View.VISIBLE, friends.getChildAt(0).findViewById(R.id.imgCheck).getVisibility());
        invite.findViewById(R.id.button_invite).performClick();
        send(invite, "Come dance");
        // Answers the permission request with the cancel callback instead of a grant.
        FacebookLogin.login(invite, "fbconnect://cancel");
        await(() -> dialog(invite, FacebookHelper.TAG_FACEBOOK_ACTION_CANCELED_ERROR_DIALOG) != null);

        assertEquals(invite.getString(R.string.permission_not_granted),
                dialogMessage(invite, FacebookHelper.TAG_FACEBOOK_ACTION_CANCELED_ERROR_DIALOG));
        // Refusing closes the active session, no invite is posted, and the screen stays open.
        assertEquals(null, Session.getActiveSession());
        assertEquals(null, invitation());
        assertFalse(invite.isFinishing());
    }

    /** A friend with an empty name is listed under a blank header, before the named ones. */
    @Test
    public void aFriendWithoutANameIsListed() {
        final InviteFromFacebookActivity invite = start(InviteFromFacebookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFromFacebookActivity.class));
        FacebookLogin.login(invite, social.facebookLoginUrl("100002"));
        final ListView friends = (ListView) invite.findViewById(R.id.friend_list);
        await(() -> friends.getAdapter() != null);
        // The first row has an empty label and a header made of a single space.
        assertEquals("", label(friends, 0));
        assertEquals(" ", header(friends, 0));
        assertEquals("ANA RUIZ", label(friends, 1));
    }

    /** With the session open the screen fetches at once; a session change before the list arrives, or leaving first, does no harm. */
    @Test
    public void anOpenSessionFetchesTheFriendsAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFromFacebookActivity.class);
        // A first screen logs in, so the next one starts with a session already open.
        FacebookLogin.login(start(InviteFromFacebookActivity.class, intent), social.facebookLoginUrl("100004"));
        // The SDK's requests wait until the open screen has had a session change and another screen has been left.
        Executor executor = Settings.getExecutor();
        List<Runnable> held = new ArrayList<>();
        // Queues the SDK's requests instead of running them, so their order can be chosen.
        Settings.setExecutor(held::add);
        InviteFromFacebookActivity open;
        try {
            open = start(InviteFromFacebookActivity.class, intent);
            // Reads the SDK fragment's private status callback by reflection, to report a token
            // update as if the SDK had sent it.
            Session.StatusCallback sdk = ReflectionHelpers.getField(open.getSupportFragmentManager().findFragmentById(android.R.id.content), "callback");
            sdk.call(Session.getActiveSession(), SessionState.OPENED_TOKEN_UPDATED, null);
            // A second screen goes through its whole lifecycle and is destroyed while its request
            // is still queued.
            Robolectric.buildActivity(InviteFromFacebookActivity.class, intent).setup().pause().stop().destroy();
            // Answered last first: the left screen's list, the session change's "me", then the open screen's list.
            Collections.reverse(held);
            held.forEach(Runnable::run);
        } finally {
            // Puts the real executor back even when a step above throws.
            Settings.setExecutor(executor);
        }
        final ListView friends = (ListView) open.findViewById(R.id.friend_list);
        await(() -> friends.getAdapter() != null);
        // User 100004 has two friends; the late answers must leave the open screen with exactly
        // that list.
        assertEquals(2, friends.getAdapter().getCount());
    }

    /** A friend list that fails, here on an expired session, shows Facebook's error dialog. */
    @Test
    public void aFailedFriendListShowsTheError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFromFacebookActivity.class);
        InviteFromFacebookActivity first = start(InviteFromFacebookActivity.class, intent);
        FacebookLogin.login(first, social.facebookLoginUrl("100004"));
        // The session expires once the first screen has its list.
        await(() -> ((ListView) first.findViewById(R.id.friend_list)).getAdapter() != null);
        // Expiring the token only after the first list arrived makes the second screen's fetch the
        // one that fails.
        social.expireToken(Session.getActiveSession().getAccessToken());
        final InviteFromFacebookActivity open = start(InviteFromFacebookActivity.class, intent);
        await(() -> dialog(open, FacebookHelper.TAG_FACEBOOK_ERROR_DIALOG) != null);
        assertEquals(open.getString(R.string.error_authentication_reopen), dialogMessage(open, FacebookHelper.TAG_FACEBOOK_ERROR_DIALOG));
    }

    /**
     * Returns the single recorded post to the invite path, or null when there is none; a second
     * matching post fails the test.
     */
    private Map<String, Object> invitation() {
        Map<String, Object> found = null;
        for (Map<String, Object> post : social.posts()) {
            if (post.get("path").equals("me/classfinder:invite")) {
                assertEquals(null, found);
                found = post;
            }
        }
        return found;
    }

    /**
     * Builds a new row view through the adapter instead of taking a child, so the row need not be
     * laid out on screen.
     */
    private static String header(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtHeader)).getText().toString();
    }

    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtLabel)).getText().toString();
    }

    private static DialogFragment messageDialog(InviteFromFacebookActivity invite) {
        return dialog(invite, InviteFriendDialogFragment.TAG);
    }

    /**
     * Idles first so the message dialog is showing, types the message, presses the positive
     * button, then idles again so the send runs before the caller goes on.
     */
    private static void send(InviteFromFacebookActivity invite, String message) {
        idleFor(0);
        AlertDialog dialog = (AlertDialog) messageDialog(invite).getDialog();
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }
}
