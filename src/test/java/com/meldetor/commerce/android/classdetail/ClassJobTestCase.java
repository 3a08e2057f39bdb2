/*
 * Shared Robolectric plumbing for tests of class details, favourites and reminders. It signs the
 * demo user in through the app's own API helper, opens screens through ActivityControllers it
 * remembers, and feeds the find list a Miami location fix. It also reads back alarms, dialogs,
 * list rows and texts. Each screen opened through open is recorded in started: closeScreens ends
 * them newest first after every test, and close removes one early. Several helpers return null or
 * an empty list until a screen has loaded, so tests pair them with await to poll for the
 * asynchronous result.
 */
package com.meldetor.commerce.android.classdetail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.commerce.android.AppTestCase;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.favoriteclasses.FavoriteClassesActivity;
import com.meldetor.commerce.android.api.SignInInput;
import com.meldetor.commerce.android.api.SignInResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.service.FavoriteClassNotificationService;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for the class, favourite and reminder jobs: sign-in, the find list near Miami, opening a screen. */
public abstract class ClassJobTestCase extends AppTestCase {
    /**
     * Set before each test; alarms, goOffline, findList and the favourites helpers reach system
     * services and strings through it.
     */
    protected Application app;
    /**
     * Controllers in the order open created them; closeScreens walks it backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void signedOut() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Ends the screens a test opened: the app's bus and singletons outlive a test. */
    @After
    public void closeScreens() {
        // Newest first, so a screen is ended before the one that started it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    /** Signs demo in with the server's answer to the app's sign-in call, kept as the app keeps its user. */
    protected void signIn() {
        // A one-slot array, because the anonymous listener can only assign through a final
        // reference; await polls it until onSuccess stores the token.
        final String[] token = new String[1];
        SignInInput input = new SignInInput();
        input.setUsername("demo");
        input.setPassword("demo1234");
        ZumbaApiHelper api = ZumbaApiHelper.getInstance();
        api.signIn(api.createHootRequest().bindListener(new HootRequest.HootRequestListener() {
            public void onRequestStarted(HootRequest r) {}
            public void onSuccess(HootRequest r, HootResult result) {
                token[0] = ((SignInResponse) result.getDeserializedResult()).getAuthToken();
            }
            public void onFailure(HootRequest r, HootResult result) {}
            public void onCancelled(HootRequest r) {}
            public void onRequestCompleted(HootRequest r) {}
        }), input);
        await(() -> token[0] != null);
        // The server's token is stored on a fresh User that is then saved, so screens opened
        // afterwards read a signed-in demo.
        User user = User.getNewInstance();
        user.setLoggedIn(true);
        user.setAuthToken(token[0]);
        user.setUsername("demo");
        user.save();
    }

    /** Adds a class at "Noon Hall" (id 901, Ivy Now) held today from 10 minutes ago, and opens check-ins. */
    protected void addClassNow() throws Exception {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight; start and end are clamped to the same day. At 00:05 (m = 5) the
        // class runs 00:00 to 00:35; at 23:50 (m = 1430) it runs 23:20 to 23:59, because min(1439,
        // 1460) is 1439.
        int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        server.addParty(String.format(Locale.US, "{'id': 9, 'location_name': 'Noon Hall', 'address': '1 Test St, Miami, FL',"
                + " 'latitude': 25.77, 'longitude': -80.19, 'classes': [{'id': '901', 'class_type': 'zumba', 'day': '%s',"
                + " 'start_time': '%02d:%02d', 'end_time': '%02d:%02d', 'instructor': {'name': 'Ivy Now', 'url': 'http://example.com/ivy'}}]}",
                new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime()),
                Math.max(0, m - 10) / 60, Math.max(0, m - 10) % 60, Math.min(1439, m + 30) / 60, Math.min(1439, m + 30) % 60));
        // commit writes synchronously, so the value is stored before the next screen reads it.
        app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0).edit().putInt(ZumbaCommerceApplication.KEY_GCD_STATE, 1).commit();
    }

    /** Runs the reminder service as MainActivity starts it. */
    protected void runReminderService(Intent intent) {
        Robolectric.buildIntentService(FavoriteClassNotificationService.class, intent).create().handleIntent();
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    protected static String classId(Intent intent) {
        // Reads the class that a reminder intent carries under the "zumba class" extra; the cast
        // fails if that extra holds another type.
        return ((ZumbaClass) intent.getSerializableExtra("zumba class")).getId();
    }

    /** The next start of a weekly class, today's counting until it ends. */
    protected static long nextStart(int dayOfWeek, int hour, int minute, int minutes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Starts from today at hour:minute with seconds and milliseconds zeroed, then steps a day
        // at a time until the weekday matches and the class's end (start plus minutes) is still
        // ahead of now. Example: Thursday 7:00 for 60 minutes, asked on a Thursday at 7:30, gives
        // today's 7:00 because 8:00 is later; asked at 8:00, it walks seven days to the next
        // Thursday.
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek || c.getTimeInMillis() + minutes * 60000L <= System.currentTimeMillis()) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    protected void goOffline() {
        // A null active network makes ConnectivityManager report no connection to the app.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The dialog in front, once the main looper has shown it. */
    protected static AlertDialog dialog() {
        // Idling first runs posted work, so a dialog shown from a handler exists; a dialog that is
        // not showing gives null.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses a button of the dialog; its handler runs on the main looper. */
    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // The click's handler is posted, so the looper is idled before the test looks at its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, as a
        // launch would, before the test touches its views.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeScreens can end it even if the test fails first.
        started.add(c);
        return c.get();
    }

    protected void close(Activity a) {
        // Ends only the first controller holding this activity, and stops iterating right after
        // removing it from the list.
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                started.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    /** Opens the activity that the screen started last. */
    protected <T extends Activity> T openNext(Activity from, Class<T> type) {
        // Takes the next intent queued on the screen's shadow and opens its target; the intent is
        // consumed, so it is not opened twice.
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** Find a class (ContentActivity screen 0) with a fix in Miami, once its list shows. */
    protected ContentActivity findList() {
        // The permissions are granted before the screen opens, so its location use is allowed from
        // the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ContentActivity a = open(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, 0));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.7617);
        fix.setLongitude(-80.1918);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix near downtown Miami is what the screen searches from; classRow
        // stays null until results show, so await polls for Lena Park's row.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        await(() -> classRow(a, "Lena Park") != null);
        return a;
    }

    /** My Account (signed in), then its row "Favorite classes". */
    protected FavoriteClassesActivity favouritesList() {
        ContentActivity account = open(ContentActivity.class, new Intent(app, ContentActivity.class)
                .putExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, ContentActivity.SCREEN_MY_ACCOUNT));
        ListView rows = (ListView) account.findViewById(R.id.account_list);
        // Walks every row of the account list, building each with no recycled view, and clicks the
        // one whose texts include the Favorite classes label.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (hasText(row, app.getString(R.string.account_favorite_classes))) {
                rows.performItemClick(row, i, i);
            }
        }
        return openNext(account, FavoriteClassesActivity.class);
    }

    /** The favourites list's rows, as the list shows them. */
    protected static List<View> rows(FavoriteClassesActivity a) {
        ListView list = (ListView) a.findViewById(R.id.favorite_classes_list);
        List<View> rows = new ArrayList<>();
        // A null adapter, before the screen has set one, gives an empty list, so await can poll
        // the size without crashing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    protected static boolean hasText(View v, String s) {
        // A TextView matches only when its whole text equals s; a group is searched depth first
        // and stops at the first match; any other view gives false.
        if (v instanceof TextView) {
            return s.equals(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), s)) {
                return true;
            }
        }
        return false;
    }

    /** The find list's row of the class with the instructor (the first one), or null. */
    protected static View classRow(Activity a, String instructor) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.party_class_list);
        // A missing list or adapter counts as no rows and returns null, which lets findList poll
        // before the screen has loaded.
        ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Child views are built fresh from the adapter in group order, so the first class
                // with that instructor name wins.
                View row = adapter.getChildView(g, c, false, null, list);
                if (instructor.equals(((TextView) row.findViewById(R.id.instructor)).getText().toString())) {
                    return row;
                }
            }
        }
        return null;
    }
}
