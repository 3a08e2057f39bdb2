/*
 * Runs the check-in flow against the test API and social servers. It covers a confirmed check-in
 * from class details, three refusals (time, distance, repeat) with their reason on the error
 * screen, and the error screen's support mail. Each test builds its setting through
 * facebookUserAtNoonHall: a signed-in demo user linked to Facebook, a GPS fix, and a class today
 * that is held now or not. Outcomes are read from the intents the screens start, the server's
 * stored check-ins, preferences and the social server's posts.
 */
package com.meldetor.commerce.android.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.CheckInConfirmedActivity;
import com.meldetor.commerce.android.activity.CheckInErrorActivity;
import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.io.CheckInErrorReason;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Checking in, and the error screen with its support e-mail. */
public class CheckInTest extends CheckinTestCase {

    /**
     * Supplies three default scopes, publish_actions among them, for tests that pass none of their
     * own.
     */
    private Party facebookUserAtNoonHall(boolean classNow) throws Exception {
        return facebookUserAtNoonHall(classNow, "public_profile", "email", "publish_actions");
    }

    /** "Check in now" on a class held now, within range: confirm checks in, keeps the calories, posts, confirms. */
    @Test
    public void confirmChecksInThenConfirms() throws Exception {
        Party party = facebookUserAtNoonHall(true);
        // The details screen gets the party and its only class under the same extra keys that
        // checkInIntent uses.
        ClassDetailActivity detail = open(ClassDetailActivity.class, new Intent(app, ClassDetailActivity.class)
                .putExtra("zumba party", party).putExtra("zumba class", party.getClasses()[0]));
        detail.findViewById(R.id.button_bottom_single).performClick();
        final CheckInActivity screen = openNext(detail, CheckInActivity.class);
        // The test waits for the Facebook checkbox to show before touching confirm, and expects
        // the button enabled by then.
        await(() -> screen.findViewById(R.id.checkFacebook).getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.button_confirm_checkin).isEnabled());
        screen.findViewById(R.id.button_confirm_checkin).performClick();
        // awaitStarted drops any intents started earlier, so only the confirmation screen's intent
        // is read.
        Intent confirmed = awaitStarted(screen, CheckInConfirmedActivity.class.getName());
        assertEquals(0, confirmed.getIntExtra("num_checkins", -1));
        assertTrue(screen.isFinishing());
        assertEquals(1, server.user("demo").checkins.size());
        // The calorie total stored locally must equal the server's configured total.
        assertEquals(server.config().totalCaloriesDonated,
                prefs().getLong(ZumbaCommerceApplication.KEY_TOTAL_CALORIE_COUNT, 0));
        assertEquals(1, posts("me/feed").size());
    }

    /** A class outside its window, a fix too far, a check-in made earlier today: the error screen with the reason. */
    @Test
    public void failedChecksShowTheirReason() throws Exception {
        Party party = facebookUserAtNoonHall(false);
        CheckInActivity screen = open(CheckInActivity.class, checkInIntent(party));
        // With the class twelve hours away the error screen starts with INVALID_TIME, and confirm
        // stays disabled.
        assertEquals(CheckInErrorReason.INVALID_TIME, reason(screen));
        assertFalse(screen.findViewById(R.id.button_confirm_checkin).isEnabled());

        party = classToday(true);
        // 5000 m north of the hall, far beyond range, with 20 m accuracy.
        fixAt(5000, 20);
        screen = open(CheckInActivity.class, checkInIntent(party));
        // Sends each scheduled alarm whose saved action ends in ACTION_LOCATION_LISTENER_TIMEOUT,
        // so the screen's location timeout runs now instead of at its set time; other alarms are
        // left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith("ACTION_LOCATION_LISTENER_TIMEOUT")) {
                alarm.operation.send();
            }
        }
        Intent error = awaitStarted(screen, CheckInErrorActivity.class.getName());
        assertEquals(CheckInErrorReason.INVALID_LOCATION, error.getSerializableExtra("check_in_error_reason"));
        // The distance extra is text with a trailing "m"; once the unit is stripped it must lie
        // within 30 of 5000.
        assertEquals(5000, Float.parseFloat(error.getStringExtra("check_in_error_distance").replace("m", "")), 30);

        fixAt(300, 20);
        // Class 901 is checked in through the API first, so the attempt from the screen below is
        // the second today.
        call(r -> ZumbaApiHelper.getInstance().checkinClass(r, "901"));
        final CheckInActivity again = open(CheckInActivity.class, checkInIntent(party));
        await(() -> again.findViewById(R.id.button_confirm_checkin).isEnabled());
        again.findViewById(R.id.button_confirm_checkin).performClick();
        error = awaitStarted(again, CheckInErrorActivity.class.getName());
        assertEquals(CheckInErrorReason.DUPLICATE_CHECKIN, error.getSerializableExtra("check_in_error_reason"));
        // Still one stored check-in, so the refused attempt added none.
        assertEquals(1, server.user("demo").checkins.size());
    }

    /** The error screen shows the reason and mails support the check-in's details; leaving it closes the check-in. */
    @Test
    public void errorScreenMailsSupport() throws Exception {
        Party party = facebookUserAtNoonHall(false);
        CheckInActivity screen = open(CheckInActivity.class, checkInIntent(party));
        // The error screen is opened from the very intent the check-in screen started.
        Intent errorIntent = awaitStarted(screen, CheckInErrorActivity.class.getName());
        CheckInErrorActivity error = open(CheckInErrorActivity.class, errorIntent);
        assertEquals(app.getString(R.string.check_in_class_time_invalid), text(error, R.id.txtReason));
        error.findViewById(R.id.btnContactSupport).performClick();
        Intent mail = awaitStarted(error, Intent.ACTION_SEND);
        assertEquals("support@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.check_in_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold the username, class id, instructor, class type, the class coordinates
        // as LAT and LNG, and "unknown" for the check-in location.
        assertTrue(body, body.contains("Username: demo\n") && body.contains("Class ID: 901\nInstructor: Ivy Now\nClass type: Zumba\n")
                && body.contains("Class location: 25.77, -80.19\n") && body.contains("Check-in location: unknown\n"));
        // Delivering RESULT_CANCELED from the error screen back to the check-in screen must finish
        // the check-in screen.
        shadowOf(screen).receiveResult(errorIntent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());

        // putExtra changes errorIntent in place, so the second error screen differs from the first
        // only in its reason.
        error = open(CheckInErrorActivity.class, errorIntent.putExtra("check_in_error_reason", CheckInErrorReason.INVALID_LOCATION));
        // With INVALID_LOCATION the reason names the 1000 meter range, and the bottom bar is
        // hidden.
        assertEquals("You must be within 1000 meters of the class to check in.", text(error, R.id.txtReason));
        assertEquals(View.GONE, error.findViewById(R.id.bottom_bar).getVisibility());
    }

    /**
     * Consumes started intents until the error screen's and returns its reason extra.
     */
    private static CheckInErrorReason reason(Activity screen) {
        return (CheckInErrorReason) awaitStarted(screen, CheckInErrorActivity.class.getName()).getSerializableExtra("check_in_error_reason");
    }
}
