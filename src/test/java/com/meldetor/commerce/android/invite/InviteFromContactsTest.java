/*
 * Drives the invite flow from the invite menu into the contacts screen, with reads of the contacts
 * authority answered by the Contacts provider below and its five fixed people. The test checks the
 * listed names and their section letters, narrows the list with the search view, then opens the
 * one remaining contact. That contact's dialog is checked: its e-mail row must start a send intent
 * addressed to that e-mail, and its number row must start a view intent carrying the number and
 * the invitation text. openContact and rows read the lists through their adapters, building each
 * row view fresh rather than reading what is on screen.
 */
package com.meldetor.commerce.android.invite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.GcdActivity;
import com.meldetor.commerce.android.activity.invitefriend.InviteFromContactsActivity;
import com.meldetor.commerce.android.gcd.GcdTestCase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InviteFromContactsTest extends GcdTestCase {
    /** The device's contacts: id, name, e-mail, phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * An empty string means the person has no e-mail or no number. Dan Dial has neither, so no
         * query ever returns him, and he is missing from every list below. "bob" is lowercase here
         * although the expected list row reads "B BOB BAKER".
         */
        static final String[][] PEOPLE = {{"1", "bob Baker", "bob@example.com", ""},
                {"2", "Carl Clark", "carl@example.com", "555-0101"}, {"3", "Anna Adams", "", "555-0102"},
                {"4", "Alice Archer", "alice@example.com", ""}, {"5", "Dan Dial", "", ""}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // e-mail rows, phone rows, or the contacts that have a phone number
            int column = uri.getPath().endsWith("emails") ? 2 : 3;
            // A null projection gives a cursor with the single column data1, so only the e-mail or
            // number is returned.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"data1"});
            for (String[] person : PEOPLE) {
                // The selection string is never read. Any call with arguments is taken as a lookup
                // by contact id, so args {"2"} on the e-mail path yields only Carl's row. The sort
                // argument is ignored too, so rows always come back in array order.
                if (!person[column].isEmpty() && (args == null || args[0].equals(person[0]))) {
                    // Answers by column name (a column not asked for is skipped); others (the e-mail's label) are empty.
                    cursor.newRow().add("_id", person[0]).add("contact_id", person[0]).add("display_name", person[1])
                            .add("data1", person[column]);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Only query answers anything: writes insert nothing, and delete and update report zero
         * rows changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsAreListedFilteredAndInvited() {
        // The permission is granted before the screen opens, so its contacts query is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // InviteMenuTest shows that, with no app taking ACTION_VIEW, the menu's text row starts
        // nothing. The number row's intent at the end relies on this registration.
        InviteMenuTest.addMessagingApp();
        GcdActivity gcd = InviteMenuTest.openInviteMenu();
        clickRow((ListView) gcd.getContentFragment().getView().findViewById(R.id.invite_menu),
                gcd.getString(R.string.invite_a_friend_contacts));
        // The contacts screen is started from the intent the menu row just started, not from a
        // fresh one.
        final InviteFromContactsActivity contacts = start(InviteFromContactsActivity.class, nextStarted(gcd));
        final ListView list = ((ListFragment) contacts.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // Rows are read only once the adapter holds at least one row.
        await(() -> list.getAdapter().getCount() > 0);
        // Four rows from five people: Dan has no e-mail or number, and Carl, with both, is listed
        // once. Only the first name under each letter shows its header, so Anna has no "A". The
        // rows come out sorted although the provider returns array order.
        assertArrayEquals(new String[] {"A ALICE ARCHER", "ANNA ADAMS", "B BOB BAKER", "C CARL CLARK"}, rows(list));

        SearchView search = find(contacts.getWindow().getDecorView(), SearchView.class);
        // Passing false sets the query text without submitting it. "car" leaves only Carl Clark.
        search.setQuery("car", false);
        await(() -> list.getAdapter().getCount() == 1);
        assertArrayEquals(new String[] {"C CARL CLARK"}, rows(list));

        // The contact's e-mail and number, each to its invitation.
        AlertDialog dialog = openContact(list, 0);
        assertEquals(contacts.getString(R.string.invite_from_contacts_dialog_title, "Carl Clark"), shadowOf(dialog).getTitle());
        // Carl's e-mail comes first and his number second, which is what the item indexes 0 and 1
        // below rely on.
        assertArrayEquals(new String[] {"CARL@EXAMPLE.COM", "555-0101"}, rows(dialog.getListView()));
        shadowOf(dialog).clickOnItem(0);
        Intent email = nextStarted(contacts);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"carl@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A fresh dialog is opened for the second choice; item 1 is the phone number.
        shadowOf(openContact(list, 0)).clickOnItem(1);
        Intent text = nextStarted(contacts);
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        // The number travels in the "address" extra and the invitation text in "sms_body", as in
        // the menu's text intent but with an address filled in.
        assertEquals("555-0101", text.getStringExtra("address"));
        assertEquals(contacts.getString(R.string.invite_a_friend_message_body), text.getStringExtra("sms_body"));
    }

    private static AlertDialog openContact(ListView list, int position) {
        // The row view is built fresh, and the position is passed again as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idleFor(0);
        // The click is assumed to have opened the most recent dialog, so an older dialog still
        // showing would be picked up only if no new one appeared.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Each row's header letter (when shown) and label. */
    private static String[] rows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.txtHeader);
            View text = row.findViewById(R.id.txtLabel);
            // A row without txtLabel is read from label instead. If it has neither, the cast
            // yields null and getText throws a NullPointerException.
            String label = ((TextView) (text != null ? text : row.findViewById(R.id.label))).getText().toString();
            // A visible header is prefixed with one space, as in "A ALICE ARCHER". A gone or
            // missing header leaves the label alone, as in "ANNA ADAMS".
            rows[i] = header != null && header.getVisibility() == View.VISIBLE ? header.getText() + " " + label : label;
        }
        return rows;
    }
}
