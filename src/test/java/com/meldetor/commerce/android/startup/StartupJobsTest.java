/*
 * Launches MainActivity with the launcher intent and checks its startup work against the test
 * server's configuration: the update prompt, the stored gcd_state and the GCD menu row, the
 * clock-mismatch dialog, the impact total, and push registration and notifications. Each test sets
 * server.config() fields first, then launches and waits for a visible effect. That effect is a
 * dialog fragment found by tag, a preference value, a cache entry or a log line.
 */
package com.meldetor.commerce.android.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;
import com.meldetor.commerce.android.AppTestCase;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.api.GcdImpactResponse;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.io.LocalCache;
import com.urbanairship.push.PushManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the app does when it starts, against the server stand-in. */
public class StartupJobsTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> launch() {
        // The package manager's launch intent starts MainActivity as the launcher would, and
        // setup() takes it through creation to resumed and visible.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static AlertDialog dialog(MainActivity activity, String tag) {
        DialogFragment f = AppTestCase.dialog(activity, tag);
        // Gives null while no fragment has that tag, so it can serve as a polling condition.
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static List<String> menuRows(MainActivity activity) {
        ListView menu = (ListView) activity.findViewById(R.id.main_menu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView label = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.label);
            // A row without a label counts as an empty string, so it never matches the GCD row's
            // text.
            rows.add(label == null ? "" : label.getText().toString());
        }
        return rows;
    }

    @Test
    public void appStatusOffersUpdateAndShowsOrHidesGcdRow() {
        // 1.0.1 is newer than the app's own 1.0, so the update prompt is expected.
        server.config().latestVersion = "1.0.1";
        server.config().updateMessage = "Version 2 is out.";
        server.config().updateUrl = "http://example.com/get-app";
        server.config().updateAffirmativeButtonTitle = "Update";
        server.config().updateNegativeButtonTitle = "Later";
        String gcd = app.getString(R.string.main_menu_gcd);
        MainActivity activity = launch().get();

        await(() -> dialog(activity, "alert fragment") != null);
        AlertDialog update = dialog(activity, "alert fragment");
        assertEquals("Version 2 is out.", shadowOf(update).getMessage().toString());
        // This launch leaves gcdState at its configured default, and the stored state reads 1 with
        // the GCD row shown.
        assertEquals(1, app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0).getInt("gcd_state", 0));
        assertTrue(menuRows(activity).contains(gcd));
        assertEquals("Later", update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the click, so the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://example.com/get-app", store.getDataString());

        // The app's own version (1.0) is the latest: no prompt.
        server.config().latestVersion = "1.0";
        // A state of 3 must hide the GCD row.
        server.config().gcdState = 3;
        MainActivity next = launch().get();
        // The wait is on the stored value changing to 3 because the preferences still hold 1 from
        // the first launch. Checking the menu earlier could still find the row.
        await(() -> app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0).getInt("gcd_state", 0) == 3);
        assertFalse(menuRows(next).contains(gcd));
        // An equal version gives no prompt.
        assertNull(dialog(next, "alert fragment"));
    }

    @Test
    public void clockFarFromServersShowsMismatchDialogOnResume() {
        server.config().clockOffset = 1400;
        ActivityController<MainActivity> controller = launch();
        // The wait is for the server-info request to finish, so the missing dialog is checked only
        // after the clock answer arrived.
        await(() -> ShadowLog.getLogsForTag("ServerInfoApiListener").stream().anyMatch(l -> l.msg.equals("onRequestCompleted()")));
        assertNull(dialog(controller.get(), "time mismatch alert fragment"));

        server.config().clockOffset = -1600;
        // With the new offset, the dialog appears only after pause and resume, so the clock check
        // runs again on resume, not only at launch.
        controller.pause().resume();
        await(() -> dialog(controller.get(), "time mismatch alert fragment") != null);
        AlertDialog mismatch = dialog(controller.get(), "time mismatch alert fragment");
        assertEquals(app.getString(R.string.time_mismatch_alert_message), shadowOf(mismatch).getMessage().toString());
        assertEquals(app.getString(R.string.time_mismatch_alert_title), shadowOf(mismatch).getTitle().toString());
    }

    @Test
    public void visibleGcdFetchesImpactTotalIntoPrefs() {
        server.config().totalCaloriesDonated = 987654;
        launch();
        // The impact total is waited for twice: as a long preference and as the cached
        // GcdImpactResponse.
        await(() -> app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0).getLong("total_calorie_count", 0) == 987654);
        await(() -> LocalCache.hasSerializedSingleton(GcdImpactResponse.class));
        assertEquals(987654, ((GcdImpactResponse) LocalCache.deserializeSingleton(GcdImpactResponse.class)).getTotalCaloriesDonated());
    }

    @Test
    public void pushRegistersUserAndShowsLocalizedOrRawNotificationThatOpensApp() throws Exception {
        User user = User.getNewInstance();
        user.setId("42");
        user.save();
        // The user id and the offers choice are written before app.onCreate runs again, since
        // registration reads them then.
        app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0).edit().putBoolean("is_notify_offers", false).commit();
        app.onCreate();
        PushManager push = PushManager.shared();
        assertEquals("user_42", push.getAlias());
        // With offers turned off, "alerts" is the only tag.
        assertEquals(Set.of("alerts"), push.getTags());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A localizedKey of "pushNotification.checkedIntoOneClass" replaces both text and title
        // with the app's strings. The unknown key "other" below keeps the pushed text and takes
        // the app name as title.
        int id = push.deliverPush("You checked in.", Map.of("localizedKey", "pushNotification.checkedIntoOneClass"));
        Notification localized = shadowOf(nm).getNotification(id);
        assertEquals(app.getString(R.string.checkedIntoOneClass), localized.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.checkedIntoOneClassTitle), localized.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notification raw = shadowOf(nm).getNotification(push.deliverPush("Free class today!", Map.of("localizedKey", "other")));
        assertEquals("Free class today!", raw.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), raw.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Earlier starts are cleared, so the next started activity can only come from the
        // notification's intent.
        shadowOf(app).clearNextStartedActivities();
        raw.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
