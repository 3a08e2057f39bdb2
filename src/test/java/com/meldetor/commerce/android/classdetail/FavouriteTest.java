/*
 * Checks favouriting a class from its detail screen against the server's record, the detail's
 * bottom bar, the find list's row and the alarms the app schedules. Each test reaches the detail
 * through findList and openFromList. The list stays open, so reopening a row from it shows whether
 * the row picked up the change. Signing in and seeding the server's favourites happen before the
 * screens open.
 */
package com.meldetor.commerce.android.classdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.receiver.FavoriteClassNotificationReceiver;
import com.meldetor.commerce.android.service.FavoriteClassNotificationService;

import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class FavouriteTest extends ClassJobTestCase {

    /**
     * Can be called again on the same list, as the tests do to see the updated row.
     */
    private ClassDetailActivity openFromList(ContentActivity list) {
        classRow(list, "Lena Park").performClick();
        return openNext(list, ClassDetailActivity.class);
    }

    /** "Add to Favorites" is recorded, switches the bar, updates the find list's row and sets the weekly reminder. */
    @Test
    public void favouriteAClass() {
        signIn();
        ContentActivity list = findList();
        ClassDetailActivity detail = openFromList(list);
        detail.findViewById(R.id.button_bottom_single).performClick();
        // The favourite request is asynchronous; the favourited bar appearing marks its end.
        await(() -> detail.findViewById(R.id.bottom_bar_favorited).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("202"), Arrays.asList(server.user("demo").favorites.toArray()));
        assertEquals(View.GONE, detail.findViewById(R.id.button_bottom_single).getVisibility());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The reminder fires 20 minutes (1200000 ms) before the next Thursday 7:00 start and
        // repeats every 7 days, 604800000 ms.
        assertEquals(nextStart(Calendar.THURSDAY, 7, 0, 60) - 20 * 60000, alarm.triggerAtTime);
        assertEquals(7 * 24 * 3600000L, alarm.interval);
        assertEquals(FavoriteClassNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The row was updated, so the reopened detail starts in the favourited state.
        assertEquals(View.VISIBLE, openFromList(list).findViewById(R.id.bottom_bar_favorited).getVisibility());
    }

    /** Signed out, "Add to Favorites" leads to My Account over the main menu; offline it asks for a connection. */
    @Test
    public void favouriteNeedsAccountAndConnection() {
        ClassDetailActivity detail = openFromList(findList());
        detail.findViewById(R.id.button_bottom_single).performClick();
        // The shadow hands back the account intent before the main menu intent, so My Account is
        // what the user sees over the menu.
        Intent account = shadowOf(detail).getNextStartedActivity();
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ContentActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(ContentActivity.SCREEN_MY_ACCOUNT, account.getIntExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, -1));

        signIn();
        goOffline();
        // Signed in but with no network, the tap shows the network-required dialog and starts
        // nothing.
        detail.findViewById(R.id.button_bottom_single).performClick();
        assertEquals(detail.getString(R.string.class_detail_add_favorite_network_required), message(dialog()));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Unfavourite from the detail: "Unfavorite" is recorded, switches the bar back, updates the row and cancels only this class's reminder. */
    @Test
    public void unfavouriteFromDetail() {
        signIn();
        server.user("demo").favorites.addAll(Arrays.asList("201", "202"));
        // Running the service with both favourites on the server schedules one alarm per class,
        // two in all, before the detail is opened.
        runReminderService(new Intent(app, FavoriteClassNotificationService.class));
        await(() -> alarms().getScheduledAlarms().size() == 2);
        ContentActivity list = findList();
        ClassDetailActivity detail = openFromList(list);
        detail.findViewById(R.id.button_bottom_unfavorite).performClick();
        await(() -> detail.findViewById(R.id.button_bottom_single).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("201"), Arrays.asList(server.user("demo").favorites.toArray()));
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar_favorited).getVisibility());
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The alarm left is the one whose saved intent carries class 201, so only 202's was
        // cancelled.
        assertEquals("201", classId(shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent()));
        assertEquals(View.VISIBLE, openFromList(list).findViewById(R.id.button_bottom_single).getVisibility());
    }
}
