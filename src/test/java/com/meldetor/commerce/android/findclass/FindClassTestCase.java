/*
 * Base for the class-finder tests. openFindClass grants both location permissions, enables the GPS
 * and network providers, builds the main menu, clicks its second row and builds ContentActivity
 * from the intent that click recorded. The fields it fills (controller, activity, find,
 * locationManager) are what the other helpers read, so it must run first. fixAt then feeds a
 * position through the shadow location manager. content() goes through find's child fragment
 * manager, so it looks at whichever fragment currently fills content_fragment: the list, the map
 * or the no-results screen. menu() and clickMenuItem drive the options menu the way a window does.
 */
package com.meldetor.commerce.android.findclass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.meldetor.commerce.android.AppTestCase;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.fragment.findclass.FindClassFragment;
import com.meldetor.commerce.android.fragment.findclass.FindClassListFragment;
import com.meldetor.commerce.android.fragment.findclass.FindClassNoResultsFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Opens "Find a class" from the main menu with the device's location given through the location manager. */
public abstract class FindClassTestCase extends AppTestCase {
    protected ActivityController<ContentActivity> controller;
    protected ContentActivity activity;
    protected FindClassFragment find;
    protected LocationManager locationManager;

    protected void openFindClass() {
        Application app = RuntimeEnvironment.getApplication();
        // This runs before any activity is built, so the permissions and providers are already in
        // place when the screens first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.main_menu);
        // getView with a null convertView builds a fresh row for the click. Position and id are
        // both 1, the second row.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // The click only records the intent. The content screen is built from it by hand, and
        // setup takes it through to resumed.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        activity = controller.get();
        // The cast fails with a ClassCastException if the content screen holds a different
        // fragment.
        find = (FindClassFragment) activity.getContentFragment();
    }

    protected void fixAt(double latitude, double longitude) {
        // The fix has an accuracy of 10 m and claims the GPS provider.
        shadowOf(locationManager).simulateLocation(fix(latitude, longitude, 10));
    }

    protected static Location fix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    protected Fragment content() {
        // This is null until a fragment has been added to content_fragment.
        return find.getChildFragmentManager().findFragmentById(R.id.content_fragment);
    }

    protected ExpandableListView list() {
        // Returns null, instead of throwing, while another fragment or no view is showing, so
        // await conditions can poll it safely.
        return content() instanceof FindClassListFragment && content().getView() != null
                ? (ExpandableListView) content().getView().findViewById(R.id.party_class_list) : null;
    }

    /** Waits for results other than the given adapter's and returns the list showing them. */
    protected ExpandableListView awaitList(final ExpandableListAdapter old) {
        // When old is null, any adapter counts. Passing an adapter the list showed earlier waits
        // until a different one replaces it.
        await(() -> list() != null && list().getExpandableListAdapter() != null && list().getExpandableListAdapter() != old);
        return list();
    }

    /** What the list shows per location: name, then the class titles, e.g. "SUNRISE FITNESS CENTER: AQUA". */
    protected String results(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        // Group 0 is the header that header() reads, so locations start at 1. The "; " separator
        // goes before every location after the first, giving for example "A: X Y; B: Z".
        for (int g = 1; g < a.getGroupCount(); g++) {
            out.append(g > 1 ? "; " : "").append(text(a.getGroupView(g, false, null, list), R.id.location_name)).append(":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.append(" ").append(text(a.getChildView(g, c, false, null, list), R.id.class_title));
            }
        }
        return out.toString();
    }

    protected String header(ExpandableListView list) {
        return text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.found_classes_header);
    }

    /** The reason the no-results screen shows, once it shows. */
    protected String awaitNoResults() {
        await(() -> content() instanceof FindClassNoResultsFragment && content().isResumed());
        return text(content().getView(), R.id.reason);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The options menu as the window has the activity build it. */
    protected Menu menu() throws Exception {
        // MenuBuilder is a hidden platform class, so it is built by reflection, with the activity
        // as its Context.
        Menu menu = ReflectionHelpers.callConstructor(Class.forName("com.android.internal.view.menu.MenuBuilder").asSubclass(Menu.class),
                ClassParameter.from(Context.class, activity));
        // The menu is created and then prepared, in the same order a window uses, so changes the
        // activity makes while preparing are in the menu returned.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    protected boolean clickMenuItem(int id) throws Exception {
        MenuItem item = menu().findItem(id);
        // Returns false when the menu lacks the item or the activity does not handle it. For a
        // missing item, && skips the call.
        return item != null && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Taps a filter button of the bottom bar and returns the dialog it opens. */
    protected DialogFragment openFilter(int buttonId, String tag) {
        find.getView().findViewById(buttonId).performClick();
        // Runs the work the click posted, so the dialog has been added before it is looked up by
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog(activity, tag);
    }
}
