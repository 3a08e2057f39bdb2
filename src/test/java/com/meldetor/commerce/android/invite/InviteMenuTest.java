/*
 * Checks the invite menu's e-mail and text rows by the intents they start, and provides
 * openInviteMenu and addMessagingApp, which InviteFromContactsTest also calls. The text row is
 * clicked twice. First, with no app registered for ACTION_VIEW, it must start nothing and show a
 * toast. Then, after addMessagingApp, it must start a view intent with the message body but no
 * address.
 */
package com.meldetor.commerce.android.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.GcdActivity;
import com.meldetor.commerce.android.fragment.GcdMenuFragment;
import com.meldetor.commerce.android.fragment.InviteAFriendFragment;
import com.meldetor.commerce.android.gcd.GcdTestCase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InviteMenuTest extends GcdTestCase {
    @Test
    public void inviteMenuSendsTheInvitationByEmailAndText() {
        GcdActivity gcd = openInviteMenu();
        ListView rows = (ListView) gcd.getContentFragment().getView().findViewById(R.id.invite_menu);
        String subject = gcd.getString(R.string.invite_a_friend_message_subject);
        String body = gcd.getString(R.string.invite_a_friend_message_body);

        clickRow(rows, gcd.getString(R.string.invite_a_friend_email));
        Intent email = nextStarted(gcd);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("plain/text", email.getType());
        assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, email.getStringExtra(Intent.EXTRA_TEXT));
        // The menu's e-mail names no recipient, unlike the one sent from a chosen contact.
        assertNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // No app to send texts with: a toast.
        clickRow(rows, gcd.getString(R.string.invite_a_friend_text));
        // Nothing is started when no app takes the text intent; the toast text is the only result.
        assertNull(nextStarted(gcd));
        assertEquals(gcd.getString(R.string.invite_a_friend_no_texting), ShadowToast.getTextOfLatestToast());

        // The registration stays in the package manager for the rest of the test, so the second
        // click can resolve.
        addMessagingApp();
        clickRow(rows, gcd.getString(R.string.invite_a_friend_text));
        Intent text = nextStarted(gcd);
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("vnd.android-dir/mms-sms", text.getType());
        assertEquals(body, text.getStringExtra("sms_body"));
        // No contact has been chosen, so no number is set.
        assertNull(text.getStringExtra("address"));
    }

    /** The GCD menu's "Invite a friend" row. */
    public static GcdActivity openInviteMenu() {
        GcdActivity gcd = start(GcdActivity.class, new Intent(RuntimeEnvironment.getApplication(), GcdActivity.class));
        // The screen gets ten units of idle time before the menu fragment is looked up by its tag.
        idleFor(10);
        ListView menu = (ListView) gcd.getSupportFragmentManager().findFragmentByTag(GcdMenuFragment.FRAGMENT_KEY_GCD_MENU)
                .getView().findViewById(R.id.gcd_menu);
        clickRow(menu, gcd.getString(R.string.gcd_menu_invite_a_friend));
        // After the row click, the content fragment must have become InviteAFriendFragment once
        // the idle time has passed; every caller relies on that screen being shown.
        idleFor(100);
        assertEquals(InviteAFriendFragment.class, gcd.getContentFragment().getClass());
        return gcd;
    }

    /** A messaging app that takes ACTION_VIEW, as on a phone. */
    public static void addMessagingApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.messaging";
        info.activityInfo.name = "Compose";
        // The activity is registered against a bare ACTION_VIEW intent with no data or type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), info);
    }
}
