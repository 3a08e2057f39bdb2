/*
 * Opens the class finder at a fixed position, adds one more location to the test server, switches
 * to the map and checks the markers and a location's popup. The map comes straight from the
 * SupportMapFragment found by tag. Markers are looked up by exact latitude, and marker positions
 * are compared as LatLng sets, so their order does not matter. ProgressiveEnhancementHelper's
 * static experience field is set to null before the screen opens and again after each test, so no
 * test starts with a value that another test left behind.
 */
package com.meldetor.commerce.android.findclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.fragment.findclass.FindClassMapFragment;
import com.meldetor.commerce.android.utility.ProgressiveEnhancementHelper;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The map view through the maps stand-in. */
public class FindClassMapTest extends FindClassTestCase {

    @Test
    public void mapShowsMarkersClustersAndThePopupOfALocation() throws Exception {
        // Clusters are drawn on devices with the enhanced experience (memory class 64 MB or more).
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryClass(64);
        ReflectionHelpers.setStaticField(ProgressiveEnhancementHelper.class, "experience", null);
        // This location, at latitude 25.7655, is the one that marker(map, 25.7655) later picks
        // out.
        server.addParty("{'id': 7, 'location_name': 'Ocean Annex', 'address': '130 Ocean Ave, Miami, FL 33130', 'latitude': 25.7655,"
                + " 'longitude': -80.1955, 'classes': [{'id': '701', 'class_type': 'aqua', 'day': 'Friday', 'start_time': '08:00',"
                + " 'end_time': '09:00', 'instructor': {'name': 'Ana Lopez'}}]}");
        openFindClass();
        fixAt(25.7617, -80.1918);
        // Passing null accepts the first adapter the list gets, so this only waits until results
        // are shown before the map is opened.
        awaitList(null);
        assertTrue(clickMenuItem(R.id.actionbar_map));
        await(() -> content() instanceof FindClassMapFragment && content().isResumed());
        // Runs one second of queued main-looper work before the summary and the markers are read.
        idle(1000);
        assertEquals("6 CLASSES NEAR YOUR LOCATION", text(content().getView(), R.id.results_summary));
        GoogleMap map = ((SupportMapFragment) content().getChildFragmentManager().findFragmentByTag("support map fragment tag")).getMap();
        // Sunrise and the annex, 75 m apart, crowd into one marker; Bayfront has its own.
        assertEquals(2, map.getMarkers().size());
        // Clicking the shared marker splits it, so three positions show afterwards: the other
        // location's and the two that had been joined.
        map.clickMarker(marker(map, 25.7655));
        idle(1000);
        assertEquals(positions(new LatLng(25.7907, -80.1401), new LatLng(25.7655, -80.1955), new LatLng(25.765, -80.195)), positions(map));

        // Latitude 25.7907 still finds the single marker. Its popup lists two classes, and tapping
        // the first row starts the detail screen with class 201 as a serialized extra.
        map.clickMarker(marker(map, 25.7907));
        idle(1000);
        DialogFragment popup = (DialogFragment) content().getChildFragmentManager().findFragmentByTag("map popup");
        assertEquals("BAYFRONT COMMUNITY GYM", text(popup.getDialog().getWindow().getDecorView(), R.id.popup_title));
        ListView classes = (ListView) popup.getDialog().findViewById(R.id.popup_list);
        assertEquals(2, classes.getAdapter().getCount());
        classes.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("201", ((ZumbaClass) detail.getSerializableExtra("zumba class")).getId());
    }

    @After
    public void forgetExperience() {
        ReflectionHelpers.setStaticField(ProgressiveEnhancementHelper.class, "experience", null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Marker marker(GoogleMap map, double latitude) {
        for (Marker m : map.getMarkers()) {
            // The == comparison is exact, so the latitude must be passed exactly as the marker
            // holds it. A near value fails with the AssertionError below.
            if (m.getPosition().latitude == latitude) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + latitude);
    }

    private static Set<LatLng> positions(LatLng... latLngs) {
        Set<LatLng> set = new HashSet<LatLng>();
        for (LatLng l : latLngs) {
            set.add(l);
        }
        return set;
    }

    /**
     * LatLng compares by value, so this set equals the expected one whatever order the markers
     * come in.
     */
    private static Set<LatLng> positions(GoogleMap map) {
        Set<LatLng> set = new HashSet<LatLng>();
        for (Marker m : map.getMarkers()) {
            set.add(m.getPosition());
        }
        return set;
    }
}
