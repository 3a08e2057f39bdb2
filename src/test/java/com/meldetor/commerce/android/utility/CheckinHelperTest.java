/*
 * Moves the device clock to 12:00 today by swapping the default time zone, then checks which
 * classes allow check-in and when a class next starts and ends. Classes are given as an English
 * weekday name and HH:mm times, so "today" here means noon's weekday. Before each test, gcd_state
 * 1 and a 20-minute check_in_time are stored, and the original zone is restored after.
 */
package com.meldetor.commerce.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Check-in window and next start of a class, on a device clock set to 12:00 today. */
@RunWith(RobolectricTestRunner.class)
public class CheckinHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone original = TimeZone.getDefault();
    private String today, tomorrow, yesterday;

    @Before
    public void setClockToNoon() {
        // This must run before TimeZone.setDefault below.
        CheckinHelper.isClassOfferedToday(null); // loads its day format in the device's own zone
        Calendar now = Calendar.getInstance();
        // Milliseconds since local midnight: at 09:30:00.000 this is (9*60+30)*60*1000 =
        // 34,200,000.
        long sinceMidnight = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60
                + now.get(Calendar.SECOND)) * 1000L + now.get(Calendar.MILLISECOND);
        // The zone's offset is shifted by noon minus that time. From UTC at 09:30, the offset
        // becomes +9,000,000 ms (2.5 h), so local time reads 12:00 on the same date. A
        // SimpleTimeZone built this way has no daylight-saving rule.
        TimeZone.setDefault(new SimpleTimeZone(original.getOffset(now.getTimeInMillis())
                + (int) (12 * 3600000L - sinceMidnight), "Noon"));
        // Day names are taken after the zone change, so they follow the noon clock and not the
        // device's original one.
        today = dayName(0);
        tomorrow = dayName(1);
        yesterday = dayName(-1);
        prefs().edit().putInt("gcd_state", 1).putInt("check_in_time", 20).commit();
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(original);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String dayName(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
    }

    private static ZumbaClass zClass(String id, String day, String start, String end) {
        ZumbaClass c = new ZumbaClass();
        c.setId(id);
        c.setDay(day);
        c.setStartTime(start);
        c.setEndTime(end);
        return c;
    }

    /**
     * Epoch milliseconds of the given wall time, days from today, in the noon zone, for comparing
     * with next start and end times.
     */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void checkinOpensWindowMinutesAroundTodaysClassWhileGcdIsReadWrite() {
        ZumbaClass startsSoon = zClass("1", today, "12:10", "13:10");
        ZumbaClass endedJustNow = zClass("2", today, "11:00", "11:50");
        // With the 20-minute setting, a class starting at 12:10 (10 minutes ahead) and one that
        // ended at 11:50 (10 minutes ago) are both open.
        assertTrue(startsSoon.isCheckinAllowed());
        assertTrue(endedJustNow.isCheckinAllowed());
        // Classes at 12:30 and ending 11:30 lie 30 minutes out, and the one named for tomorrow is
        // closed although its clock times span noon.
        assertFalse(zClass("3", today, "12:30", "13:30").isCheckinAllowed());
        assertFalse(zClass("4", today, "10:30", "11:30").isCheckinAllowed());
        assertFalse(zClass("5", tomorrow, "11:50", "12:50").isCheckinAllowed());

        Party party = new Party();
        party.setClasses(new ZumbaClass[] {zClass("6", today, "15:00", "16:00"), startsSoon, endedJustNow});
        // The 15:00 class is closed, so the first open class in array order is startsSoon. A
        // favorite party with a single class is searched the same way.
        assertSame(startsSoon, party.findFirstZumbaClassCheckin().zClass);
        Party favorite = new Party();
        favorite.setClazz(endedJustNow);
        assertSame(endedJustNow, favorite.findFirstZumbaClassCheckin().zClass);

        prefs().edit().putInt("check_in_time", 5).commit();
        // A 5-minute window no longer reaches the class 10 minutes ahead.
        assertFalse(CheckinHelper.isCheckinAllowed(app, startsSoon));
        prefs().edit().putInt("check_in_time", 20).putInt("gcd_state", 2).commit();
        // With gcd_state 2, check-in is refused even inside the window, and the party search finds
        // nothing.
        assertFalse(startsSoon.isCheckinAllowed());
        assertNull(party.findFirstZumbaClassCheckin());
    }

    @Test
    public void nextStartIsTodaysClassUntilItEndsElseTheNextWeekday() {
        ZumbaClass later = zClass("1", today, "13:00", "14:00");
        assertEquals(at(0, 13, 0), later.getNextStartTime().getTimeInMillis());
        assertEquals(at(0, 14, 0), later.getNextEndTime().getTimeInMillis());
        // 11:30–12:30 has started but not ended at noon, so its next start is today's 11:30, half
        // an hour in the past.
        assertEquals(at(0, 11, 30), zClass("2", today, "11:30", "12:30").getNextStartTime().getTimeInMillis());
        // 10:00–11:00 already ended today, so the next start is the same weekday seven days on.
        assertEquals(at(7, 10, 0), zClass("3", today, "10:00", "11:00").getNextStartTime().getTimeInMillis());
        assertEquals(at(1, 9, 0), zClass("4", tomorrow, "09:00", "10:00").getNextStartTime().getTimeInMillis());
        ZumbaClass overnight = zClass("5", yesterday, "23:00", "01:00");
        // Yesterday's 23:00 class ended at 01:00 today, so its next run starts in six days and
        // ends at 01:00 seven days from today.
        assertEquals(at(6, 23, 0), overnight.getNextStartTime().getTimeInMillis());
        assertEquals(at(7, 1, 0), overnight.getNextEndTime().getTimeInMillis());
        // A day name that is not a weekday gives null, not an exception.
        assertNull(zClass("6", "Someday", "09:00", "10:00").getNextStartTime());
    }
}
