/*
 * Tests the find-class list: classes near a location fix grouped by facility, opening a class's
 * detail, the search starting after a pause or from a worse fix, a restored list taking a
 * favourite before its results, and the no-results reasons for no parties, no fix and server
 * failure. Each test opens the find-class screen from the base class, feeds a fix and waits for
 * the list or the no-results text.
 */
package com.meldetor.commerce.android.findclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.fragment.findclass.FindClassFragment;
import com.meldetor.commerce.android.fragment.findclass.FindClassListFragment;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.model.AddFavoriteClassEvent;
import com.meldetor.commerce.android.model.BusProvider;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Classes near the current location in the list, and the no-results screen. */
public class FindClassListTest extends FindClassTestCase {

    @Test
    public void listsClassesNearTheFixByLocation() {
        openFindClass();
        fixAt(25.7617, -80.1918);
        // Null means no earlier adapter to wait past, since this is the first list.
        ExpandableListView list = awaitList(null);
        assertEquals("5 CLASSES NEAR YOUR LOCATION", header(list));
        assertEquals("SUNRISE FITNESS CENTER: ZUMBA AQUA TONING; BAYFRONT COMMUNITY GYM: ZUMBA STEP UP", results(list));
        // Child 1 is Sunrise, the first facility row; it has three classes, 0.3 miles away.
        View party = list.getChildAt(1);
        assertEquals("3", text(party, R.id.class_count));
        assertEquals("120 OCEAN AVE, MIAMI, FL 33130", text(party, R.id.address));
        assertEquals("0.3 mi", text(party, R.id.distance) + " " + text(party, R.id.distance_unit));

        // Clicking the facility row expands it, so child 2 becomes its first class.
        list.performItemClick(party, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View clazz = list.getChildAt(2);
        assertEquals(R.drawable.ic_find_list_result_zumba,
                shadowOf(((ImageView) clazz.findViewById(R.id.zumba_logo)).getDrawable()).getCreatedFromResId());
        assertEquals("ZUMBA Ana Lopez MONDAY 6:00 PM to 7:00 PM", text(clazz, R.id.class_title) + " " + text(clazz, R.id.instructor)
                + " " + text(clazz, R.id.day_of_week) + " " + text(clazz, R.id.start_time) + " " + text(clazz, R.id.end_time));

        clazz.performClick();
        // The detail screen gets the party and the class as serialized extras.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Sunrise Fitness Center", ((Party) detail.getSerializableExtra("zumba party")).getLocationName());
        assertEquals("101", ((ZumbaClass) detail.getSerializableExtra("zumba class")).getId());
    }

    /** A fix that arrives after a pause, or one no better than the last known, still starts the search. */
    @Test
    public void theSearchStartsAfterAPauseOrFromTheLastKnownFix() {
        openFindClass();
        // A pause and resume before any fix must not stop the search from starting.
        controller.pause().resume();
        fixAt(25.7617, -80.1918);
        assertEquals("5 CLASSES NEAR YOUR LOCATION", header(awaitList(null)));

        // Clears cached results so the second search cannot be served from the cache.
        LocalCache.clearCache();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(25.7617, -80.1918, 10));
        openFindClass();
        // This fix's third value is 500 against 10 for the last known fix, so it is no better, yet
        // the search still starts.
        shadowOf(locationManager).simulateLocation(fix(25.7617, -80.1918, 500));
        assertEquals("5 CLASSES NEAR YOUR LOCATION", header(awaitList(null)));
    }

    /** Restored without its results (the app's process had ended), the list takes a favourite added meanwhile. */
    @Test
    public void aRestoredListTakesAFavouriteBeforeItsResults() {
        openFindClass();
        fixAt(25.7617, -80.1918);
        awaitList(null);
        Bundle saved = new Bundle();
        // Saves state as the system would before ending the process.
        controller.pause().saveInstanceState(saved).stop();
        // Clearing the cache leaves the restored screen without results.
        LocalCache.clearCache();
        ActivityController<ContentActivity> restored = Robolectric.buildActivity(ContentActivity.class, activity.getIntent()).setup(saved);
        find = (FindClassFragment) restored.get().getContentFragment();
        assertTrue(content() instanceof FindClassListFragment);
        // The favourite event arrives before any results; the test passes if handling it throws
        // nothing.
        BusProvider.getInstance().post(new AddFavoriteClassEvent("101"));
        restored.pause().stop().destroy();
    }

    @Test
    public void noClassesNearShowsItsReason() {
        openFindClass();
        // No parties are near 0, 0.
        fixAt(0, 0);
        assertEquals(string(R.string.find_class_no_results_no_parties), awaitNoResults());
    }

    @Test
    public void noFixWithinTheTimeoutShowsItsReason() {
        openFindClass();
        // 31 seconds go by with no fix at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(string(R.string.find_class_no_results_no_location), awaitNoResults());
    }

    @Test
    public void serverFailureShowsItsReason() {
        openFindClass();
        // Waits for the first network load to end so only the search after the fix hits the
        // stopped server.
        await(() -> !find.isLoadingFromNetwork());
        server.stop();
        fixAt(25.7617, -80.1918);
        assertEquals(string(R.string.find_class_no_results_api_failure), awaitNoResults());
    }
}
