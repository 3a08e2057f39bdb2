/*
 * Tests the favourite classes screen against the test server: the list fetched online and shown
 * again from the cache offline, the error text on a failed fetch, and unfavouriting with a
 * confirmation dialog. Favourites are put straight into the server's list for the signed-in demo
 * user, and each test waits for the list's rows before checking them. Removals are checked on both
 * the screen and the server's favourites.
 */
package com.meldetor.commerce.android.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.favoriteclasses.FavoriteClassesActivity;
import com.meldetor.commerce.android.classdetail.ClassJobTestCase;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.DialogArgument;

import java.util.Arrays;
import org.junit.Test;

public class FavoriteClassesTest extends ClassJobTestCase {

    /** My Account's "Favorite classes" lists them from the server; reopened offline, from the cache. */
    @Test
    public void favouritesListFetchedThenCached() {
        signIn();
        // Class 202 (Thursday) is added before 101 (Monday), and the first row is 202, so rows
        // keep the server's order rather than weekday order.
        server.user("demo").favorites.addAll(Arrays.asList("202", "101"));
        FavoriteClassesActivity online = favouritesList();
        await(() -> rows(online).size() == 2);
        assertRow(rows(online).get(0));

        // The second screen must show the same rows without the network, so they come from the
        // cache the first fetch filled.
        goOffline();
        FavoriteClassesActivity offline = favouritesList();
        await(() -> rows(offline).size() == 2);
        assertRow(rows(offline).get(0));
    }

    /**
     * Checks the row for class 202; the location line joins facility name and address with a
     * no-break space.
     */
    private static void assertRow(View row) {
        assertEquals("BAYFRONT COMMUNITY GYM\u00a045 Bay Rd, Miami Beach, FL 33139", text(row, R.id.text_class_location));
        assertEquals("STEP UP", text(row, R.id.class_title));
        assertEquals("Lena Park", text(row, R.id.instructor));
        assertEquals("THURSDAY", text(row, R.id.day_of_week));
        assertEquals("7:00 AM", text(row, R.id.start_time));
        assertEquals("to 8:00 AM", text(row, R.id.end_time));
        // The favourites list hides the class date and the check-in button.
        assertEquals(View.GONE, row.findViewById(R.id.text_class_date).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.button_checkin).getVisibility());
    }

    /** A failed fetch (the session ended) shows the unknown-error text. */
    @Test
    public void failedFetchShowsError() {
        // A fresh user marked signed in with a token the server rejects, so the fetch fails.
        User user = User.getNewInstance();
        user.setLoggedIn(true);
        user.setAuthToken("expired");
        FavoriteClassesActivity list = favouritesList();
        // On failure the empty-list text becomes the unknown-error message.
        await(() -> text(list, R.id.empty_text).equals(list.getString(R.string.api_unknown_error)));
    }

    /** Unfavourite from the list: delete asks first, then the server forgets the class and the list is fetched again. */
    @Test
    public void unfavouriteFromList() {
        signIn();
        server.user("demo").favorites.addAll(Arrays.asList("202", "101"));
        FavoriteClassesActivity list = favouritesList();
        await(() -> rows(list).size() == 2);
        // Deletes class 202, the first row.
        rows(list).get(0).findViewById(R.id.wrapper_button_delete).performClick();
        AlertDialog sure = dialog();
        assertEquals(list.getString(R.string.favorite_classes_are_you_sure), message(sure));
        press(sure, DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(list).size() == 1);
        // Only 101 is left at the server, and the list is fetched again down to its one row.
        assertEquals(Arrays.asList("101"), Arrays.asList(server.user("demo").favorites.toArray()));
        assertEquals("Ana Lopez", text(rows(list).get(0), R.id.instructor));
    }

    /** Cancel keeps the favourite; offline, delete only says a connection is needed. */
    @Test
    public void unfavouriteCancelledOrOffline() {
        signIn();
        server.user("demo").favorites.add("202");
        FavoriteClassesActivity list = favouritesList();
        await(() -> rows(list).size() == 1);
        rows(list).get(0).findViewById(R.id.wrapper_button_delete).performClick();
        // The negative button closes the dialog and leaves the favourite in place.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog());

        goOffline();
        rows(list).get(0).findViewById(R.id.wrapper_button_delete).performClick();
        // Offline, delete shows a message instead of the confirmation.
        assertEquals(list.getString(R.string.favorite_classes_remove_offline), message(dialog()));
        DialogFragment offline = dialog(list, AlertDialogFragment.TAG_REMOVE_FAVORITE_OFFLINE);
        // The dialog's tag is also stored in its arguments under the tag key.
        assertEquals(AlertDialogFragment.TAG_REMOVE_FAVORITE_OFFLINE, offline.getArguments().getString(DialogArgument.TAG));
        // Neither the cancel nor the offline attempt removed 202 at the server.
        assertEquals(Arrays.asList("202"), Arrays.asList(server.user("demo").favorites.toArray()));
    }
}
