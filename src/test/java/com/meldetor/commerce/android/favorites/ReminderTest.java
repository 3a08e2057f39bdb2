/*
 * Tests favourite-class reminders: launching the app starts the reminder service, which schedules
 * an alarm per favourite, and each alarm posts a notification whose intent stack leads to the
 * class's check-in. When a favourite is open for check-in now, running the service shows a prompt
 * on the screen in front, whose Yes starts the check-in and whose No starts nothing. The launch
 * helper runs the service it finds so the tests continue after its work.
 */
package com.meldetor.commerce.android.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.FacebookLoginActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.SignUpActivity;
import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.classdetail.ClassJobTestCase;
import com.meldetor.commerce.android.service.FavoriteClassNotificationService;

import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class ReminderTest extends ClassJobTestCase {

    /** The app as launched: MainActivity, and the reminder service it starts. */
    private MainActivity launch() {
        // Opens the app through its launcher intent, as the home screen would.
        MainActivity main = open(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The service started by launch is taken from the shadow app and run here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FavoriteClassNotificationService.class.getName(), service.getComponent().getClassName());
        runReminderService(service);
        return main;
    }

    /** An alarm per favourite; each alarm's notification opens its class's check-in over main menu, find list and detail. */
    @Test
    public void reminderPerFavourite() throws Exception {
        signIn();
        server.user("demo").favorites.addAll(Arrays.asList("202", "101"));
        launch();
        // Two favourites give two scheduled alarms.
        await(() -> alarms().getScheduledAlarms().size() == 2);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Firing each alarm's pending intent posts one notification per class.
            alarm.operation.send();
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        await(() -> notifications.size() == 2);
        // Notifications are tagged by class id, with id 0.
        Notification n = notifications.getNotification("202", 0);
        assertEquals("Step Up with Lena Park", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bayfront Community Gym", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        for (String id : Arrays.asList("202", "101")) {
            // Each notification opens a stack of four screens: main menu, find-class content,
            // class detail, check-in.
            Intent[] stack = shadowOf(notifications.getNotification(id, 0).contentIntent).getSavedIntents();
            assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
            // The main-menu intent carries the bypass flag set to true.
            assertTrue(stack[0].getBooleanExtra(MainActivity.KEY_BYPASS_REGISTER_FAVORITE_CLASS_NOTIFICATIONS, false));
            assertEquals(ContentActivity.class.getName(), stack[1].getComponent().getClassName());
            assertEquals(ContentActivity.SCREEN_FIND_CLASS, stack[1].getIntExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, -1));
            assertEquals(ClassDetailActivity.class.getName(), stack[2].getComponent().getClassName());
            assertEquals(CheckInActivity.class.getName(), stack[3].getComponent().getClassName());
            // Both the detail and the check-in intents carry the notification's class id.
            assertEquals(id, classId(stack[2]));
            assertEquals(id, classId(stack[3]));
        }
    }

    /** A favourite open for check-in now is offered on the screen in front; "Yes" opens its check-in, "No" closes. */
    @Test
    public void checkInPrompt() throws Exception {
        signIn();
        addClassNow();
        server.user("demo").favorites.addAll(Arrays.asList("202", "901"));
        MainActivity main = launch();
        await(() -> dialog() != null);
        AlertDialog prompt = dialog();
        assertEquals("Check in to your favorite class now?", shadowOf(prompt).getTitle().toString());
        // Only the start of the message is compared; it goes on with the start time.
        assertTrue(message(prompt), message(prompt).startsWith("Your Zumba class with Ivy Now at Noon Hall starts at "));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent checkIn = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        // Yes opens check-in for class 901, not for 202.
        assertEquals("901", classId(checkIn));

        // Running the service again brings the prompt back, this time to test No.
        runReminderService(new Intent(app, FavoriteClassNotificationService.class));
        await(() -> dialog() != null);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog());
        // No starts no screen at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** "No" on the prompt over the sign-up and Facebook screens starts no check-in either. */
    @Test
    public void noOverSignUpOrFacebookLogin() throws Exception {
        signIn();
        addClassNow();
        server.user("demo").favorites.add("901");
        // The prompt is checked over each of these two screens in turn.
        for (Class<? extends Activity> screen : Arrays.asList(SignUpActivity.class, FacebookLoginActivity.class)) {
            Activity front = open(screen, new Intent(app, screen));
            runReminderService(new Intent(app, FavoriteClassNotificationService.class));
            await(() -> dialog() != null);
            press(dialog(), DialogInterface.BUTTON_NEGATIVE);
            assertNull(dialog());
            assertNull(shadowOf(front).getNextStartedActivity());
            // Each screen is closed before the next one is opened.
            close(front);
        }
    }
}
