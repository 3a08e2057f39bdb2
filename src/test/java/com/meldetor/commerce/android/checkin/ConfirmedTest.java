/*
 * Robolectric tests of the screen that confirms a check-in. Each test opens it through
 * confirmed(), which passes today's class and a count of earlier check-ins. The first test follows
 * the pink button twice: the first tap adds the class to the server-side favorites, and the second
 * tap opens the invite fragment. Done then closes the screen. The second test stores a check-in
 * maximum in preferences that the count reaches.
 */
package com.meldetor.commerce.android.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.CheckInConfirmedActivity;
import com.meldetor.commerce.android.api.Party;
import org.junit.Test;

/** The confirmation that ends a check-in. */
public class ConfirmedTest extends CheckinTestCase {

    /**
     * The intent carries today's party and its first class, so the favorite the first test expects
     * is that class's id; earlierCheckins travels as num_checkins.
     */
    private CheckInConfirmedActivity confirmed(int earlierCheckins) throws Exception {
        Party party = classToday(true);
        return open(CheckInConfirmedActivity.class, new Intent(app, CheckInConfirmedActivity.class)
                .putExtra("num_checkins", earlierCheckins).putExtra("zumba party", party)
                .putExtra("zumba class", party.getClasses()[0]));
    }

    /** Below the maximum: "Add to favorites" adds the class, then the button invites friends; Done closes. */
    @Test
    public void confirmationAddsFavouriteThenInvites() throws Exception {
        signIn("demo", "demo1234", "100001");
        final CheckInConfirmedActivity screen = confirmed(0);
        assertEquals(app.getString(R.string.check_in_confirmed_add_favorite), text(screen, R.id.button_pink));
        screen.findViewById(R.id.button_pink).performClick();
        // The label changes only after the favorite call returns, so await polls until it does
        // before the server's favorites are read.
        await(() -> text(screen, R.id.button_pink).equals(app.getString(R.string.check_in_confirmed_invite_friends)));
        assertEquals("[901]", server.user("demo").favorites.toString());
        screen.findViewById(R.id.button_pink).performClick();
        // Runs the pending fragment transaction, so the invite fragment can be found in the same
        // test step.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("invite fragment"));
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(screen.isFinishing());
    }

    /** At the configured maximum the max-reached view shows in place of the button. */
    @Test
    public void maximumReachedShowsItsView() throws Exception {
        // With a maximum of 2 and one earlier check-in, this check-in makes two, so the
        // max-reached label replaces the pink button.
        prefs().edit().putInt("check_in_maximum", 2).commit();
        CheckInConfirmedActivity screen = confirmed(1);
        assertNull(screen.findViewById(R.id.button_pink));
        assertTrue(hasText(screen.getWindow().getDecorView(), app.getString(R.string.label_checkin_max)));
    }
}
