/*
 * Drives the notification settings screen under Robolectric and checks two behaviours. The alerts
 * switch writes its preference and adds or drops the "alerts" push tag. Opening the screen with no
 * connection shows the offline toast. The first test reaches the screen through the My Account
 * list, so it relies on the base class helpers that open that list and follow the activity it
 * starts.
 */
package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.NotificationSettingsActivity;
import com.urbanairship.push.PushManager;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Notification settings from My Account. */
public class NotificationSettingsTest extends AccountTestCase {

    @Test
    public void theAlertsSwitchKeepsItsPreferenceAndTheAlertsTag() {
        ContentActivity content = openMyAccount().get();
        clickAccountRow(content, "Notifications");
        NotificationSettingsActivity settings = AccountTestCase.<NotificationSettingsActivity>next(content).get();
        CompoundButton alerts = (CompoundButton) settings.findViewById(R.id.switch_alerts);
        // The preferences come from the same file the screen writes, so each click can be checked
        // right after it without reopening the screen.
        SharedPreferences prefs = settings.getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE);
        assertTrue(alerts.isChecked());

        alerts.performClick();
        // The default passed here is the opposite of the expected value, so a missing key fails
        // the check just as a wrong value does. The call with false below works the same way.
        assertFalse(prefs.getBoolean("is_notify_alerts", true));
        // With alerts off the tag set is exactly {"special_offers"}, and turning them back on must
        // restore {"alerts", "special_offers"}, so only the alerts tag moves.
        assertEquals(new HashSet<String>(Arrays.asList("special_offers")), PushManager.shared().getTags());
        alerts.performClick();
        assertTrue(prefs.getBoolean("is_notify_alerts", false));
        assertEquals(new HashSet<String>(Arrays.asList("alerts", "special_offers")), PushManager.shared().getTags());
    }

    @Test
    public void offlineShowsItsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is replaced before the activity is built, so the screen sees a
        // disconnected Wi-Fi network from its first check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.notifications_offline_message), ShadowToast.getTextOfLatestToast());
    }
}
