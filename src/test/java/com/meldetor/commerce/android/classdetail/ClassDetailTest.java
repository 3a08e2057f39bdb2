/*
 * Drives the class detail screen as a user reaches it. Each test opens the find list near Miami,
 * taps Lena Park's class row and opens the activity that tap started. It then checks the screen's
 * fields or the intent that a tap sends out. The helpers come from ClassJobTestCase, which records
 * each opened screen and ends them after the test. The favourite case signs in and seeds the
 * server's favourites before the list opens, then waits for its row.
 */
package com.meldetor.commerce.android.classdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.activity.favoriteclasses.FavoriteClassesActivity;

import java.util.Calendar;
import org.junit.Test;

public class ClassDetailTest extends ClassJobTestCase {

    /**
     * Builds on findList, which waits until the row exists; the row's click starts the detail, and
     * openNext opens exactly the intent that click sent.
     */
    private ClassDetailActivity detailFromFindList() {
        ContentActivity list = findList();
        classRow(list, "Lena Park").performClick();
        return openNext(list, ClassDetailActivity.class);
    }

    /** A class tapped in the find list shows its detail; offline, the same screen shows only the offline note. */
    @Test
    public void detailOfAClassFromTheFindList() {
        ClassDetailActivity detail = detailFromFindList();
        assertEquals("STEP UP", detail.getSupportActionBar().getTitle());
        assertEquals("45 BAY RD, MIAMI BEACH, FL 33139", text(detail, R.id.address));
        assertEquals("LENA PARK", text(detail, R.id.instructor));
        assertEquals("BAYFRONT COMMUNITY GYM", text(detail, R.id.facility_name));
        assertEquals("THURSDAY 7:00 AM to 8:00 AM", text(detail, R.id.date));
        assertEquals("Add to Favorites", text(detail, R.id.button_bottom_single));
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar_favorited).getVisibility());

        // With no active network, reopening the same intent builds the screen in its offline
        // state, so the address view is absent and findViewById gives null.
        goOffline();
        ClassDetailActivity offline = open(ClassDetailActivity.class, detail.getIntent());
        assertNull(offline.findViewById(R.id.address));
        assertTrue(hasText(offline.getWindow().getDecorView(), offline.getString(R.string.label_offline)));
    }

    /** The marker opens the place in a maps app. */
    @Test
    public void markerOpensMapsApp() {
        ClassDetailActivity detail = detailFromFindList();
        // The marker is the map's first one. Clicking it makes the screen start a view intent
        // whose geo URI carries the class's coordinates, with its URL-encoded address as the query
        // label.
        GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        map.clickMarker(map.getMarkers().get(0));
        Intent geo = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:0,0?q=25.7907,-80.1401 (45%20Bay%20Rd%2C%20Miami%20Beach%2C%20FL%2033139)", geo.getDataString());
    }

    /** The instructor's name opens the instructor's page. */
    @Test
    public void instructorOpensPage() {
        ClassDetailActivity detail = detailFromFindList();
        detail.findViewById(R.id.instructor).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.com/instructors/lena-park", page.getDataString());
    }

    /** Share sends the class's text to a chosen app. */
    @Test
    public void shareSendsClassText() {
        ClassDetailActivity detail = detailFromFindList();
        shadowOf(detail).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Join me in class", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me at the Step Up class with Lena Park: http://example.com/instructors/lena-park",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A favourite's "add to calendar" sends an insert of its next class; with no calendar app it says so. */
    @Test
    public void addFavouriteToCalendar() throws Exception {
        signIn();
        server.user("demo").favorites.add("202");
        FavoriteClassesActivity favourites = favouritesList();
        // The favourites list fills after its request returns, so the row is waited for rather
        // than read at once.
        await(() -> rows(favourites).size() == 1);
        rows(favourites).get(0).findViewById(R.id.class_info_bg).performClick();
        ClassDetailActivity detail = openNext(favourites, ClassDetailActivity.class);
        // A favourite's detail hides the single Add to Favorites button.
        assertEquals(View.GONE, detail.findViewById(R.id.button_bottom_single).getVisibility());

        detail.findViewById(R.id.button_bottom_add_to_calendar).performClick();
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Step Up with Lena Park", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("45 Bay Rd, Miami Beach, FL 33139", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Thursday 7:00 with a 60-minute length: on a Thursday before 8:00 this is today's 7:00,
        // and from 8:00 on it is the next Thursday's. The end is 3600000 ms, 60 minutes, later.
        long start = nextStart(Calendar.THURSDAY, 7, 0, 60);
        assertEquals(start, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(start + 3600000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the calendar insert has no handler and the screen shows its message instead.
        shadowOf(app).checkActivities(true);
        detail.findViewById(R.id.button_bottom_add_to_calendar).performClick();
        assertEquals("No calendar app is available.", message(dialog()));
    }
}
