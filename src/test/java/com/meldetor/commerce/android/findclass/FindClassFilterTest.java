/*
 * Tests the find-class search by typed place and facility name, and the class-type, day,
 * start-time and distance filters. Each test opens the list near a fixed Miami point, keeps the
 * adapter on screen in the field, opens a filter dialog, confirms it and waits for the new list.
 * One test switches the default locale to Arabic (Egypt), and the after-method restores the locale
 * saved when the class loaded.
 */
package com.meldetor.commerce.android.findclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import java.util.Locale;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.TimePickerDialog;
import org.junit.After;
import org.junit.Test;

/** Search by a typed place or facility name; the filters of the bottom bar. */
public class FindClassFilterTest extends FindClassTestCase {

    /**
     * Taken once when the class loads, before any test changes the default.
     */
    private static final Locale LOCALE = Locale.getDefault();

    /**
     * The adapter on screen before the latest search, handed to awaitList for the next wait.
     */
    private ExpandableListAdapter shown;

    private ExpandableListView openNearMiami() {
        openFindClass();
        fixAt(25.7617, -80.1918);
        ExpandableListView list = awaitList(null);
        shown = list.getExpandableListAdapter();
        return list;
    }

    /**
     * Idles the main looper after the click so the dialog's search runs before the caller checks
     * results.
     */
    private static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(ListView choices, int position) {
        choices.performItemClick(choices.getChildAt(position), position, position);
    }

    @Test
    public void searchesByTypedPlaceThenFacility() throws Exception {
        ExpandableListView list = openNearMiami();
        MenuItem search = menu().findItem(R.id.actionbar_search);
        search.expandActionView();
        EditText place = (EditText) search.getActionView().findViewById(R.id.search_locations);
        place.setText("Austin");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Austin, TX has five classes at two facilities.
        list = awaitList(shown);
        assertEquals("5 CLASSES NEAR AUSTIN, TX, USA", header(list));
        assertEquals("CONGRESS DANCE STUDIO: ZUMBA ZUMBA TONING; EASTSIDE REC CENTER: AQUA STEP UP", results(list));

        shown = list.getExpandableListAdapter();
        search = menu().findItem(R.id.actionbar_search);
        search.expandActionView();
        EditText facility = (EditText) search.getActionView().findViewById(R.id.search_facilities);
        ((EditText) search.getActionView().findViewById(R.id.search_locations)).setText("Austin");
        facility.setText("eastside");
        facility.onEditorAction(EditorInfo.IME_ACTION_DONE);
        list = awaitList(shown);
        assertEquals("2 CLASSES AT EASTSIDE NEAR AUSTIN, TX, USA", header(list));
        assertEquals("EASTSIDE REC CENTER: AQUA STEP UP", results(list));
    }

    @Test
    public void classTypeFilterNarrowsTheResults() {
        // The party-type request carries its own tag.
        assertEquals(ZumbaApiHelper.TAG_PARTY_TYPE, ZumbaApiHelper.getInstance().partyType(ZumbaApiHelper.getInstance().createHootRequest()).getTag());
        openNearMiami();
        DialogFragment dialog = openFilter(R.id.filter_button_classtype, "class types");
        // Choosing class type 1 leaves only the aqua class at Sunrise.
        check((ListView) dialog.getDialog().findViewById(R.id.dialog_find_class_type), 1);
        ok(dialog);
        assertEquals("SUNRISE FITNESS CENTER: AQUA", results(awaitList(shown)));
    }

    @Test
    public void daysOfWeekFilterNarrowsTheResults() {
        openNearMiami();
        DialogFragment dialog = openFilter(R.id.filter_button_days, "days of week");
        ListView days = ((AlertDialog) dialog.getDialog()).getListView();
        // Days 1 and 3 leave only Bayfront's classes.
        check(days, 1);
        check(days, 3);
        ok(dialog);
        assertEquals("BAYFRONT COMMUNITY GYM: ZUMBA STEP UP", results(awaitList(shown)));
    }

    /** On a device whose digits are not ASCII (Arabic, Egypt) the times still go to the server as HH:MM. */
    @Test
    public void startTimeRangeFilterNarrowsTheResults() {
        // Changed globally, so restoreLocale puts the saved locale back after each test.
        Locale.setDefault(new Locale("ar", "EG"));
        openNearMiami();
        DialogFragment range = openFilter(R.id.filter_button_starttime, "timerange");
        range.getDialog().findViewById(R.id.filter_start_after_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment boundary = dialog(activity, "time boundary");
        ((TimePickerDialog) boundary.getDialog()).updateTime(18, 0);
        ok(boundary);
        ok(dialog(activity, "time range"));
        assertEquals("SUNRISE FITNESS CENTER: ZUMBA; BAYFRONT COMMUNITY GYM: ZUMBA", results(awaitList(shown)));
        // The locate input keeps ASCII digits despite the Arabic locale.
        assertEquals("18:00", find.getPartyLocateInput().getStartTime());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    @Test
    public void distanceFilterNarrowsTheResults() throws Exception {
        // An extra party farther north than the fix, present before the filter and gone after it.
        server.addParty("{'id': 8, 'location_name': 'North Shore Studio', 'address': '9 Shore Dr, Miami, FL 33138', 'latitude': 25.9,"
                + " 'longitude': -80.19, 'classes': [{'id': '801', 'class_type': 'zumba', 'day': 'Friday', 'start_time': '08:00',"
                + " 'end_time': '09:00', 'instructor': {'name': 'Lena Park'}}]}");
        assertEquals(4, openNearMiami().getExpandableListAdapter().getGroupCount());
        DialogFragment dialog = openFilter(R.id.filter_button_distance, "distance");
        // The first distance choice removes the North Shore party, leaving the two nearer
        // facilities.
        check(((AlertDialog) dialog.getDialog()).getListView(), 0);
        ok(dialog);
        assertEquals("SUNRISE FITNESS CENTER: ZUMBA AQUA TONING; BAYFRONT COMMUNITY GYM: ZUMBA STEP UP",
                results(awaitList(shown)));
    }
}
