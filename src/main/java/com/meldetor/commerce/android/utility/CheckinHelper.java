/*
 * Decides whether the user may check in to a class, opens the check-in flow, and reads check-in
 * counts and stored settings. isCheckinAllowed joins a global override flag, the stored GcdState,
 * a time window and a weekday match; the window test turns "HH:mm" strings into milliseconds since
 * midnight through DateTimeHelper. Several methods share one private preferences file named after
 * the package, under the keys check_in_time, total_calorie_count and check_in_range.
 */
package com.meldetor.commerce.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.FacebookLoginActivity;
import com.meldetor.commerce.android.api.Checkin;
import com.meldetor.commerce.android.api.CheckinHistoryResponse;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.GcdState;
import com.meldetor.commerce.android.data.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckinHelper {

	public static final int DEFAULT_CHECKIN_TIME_WINDOW = 20;

	private static final long ONE_MIN_MS = 60000;

	public static boolean isCheckinAllowed(Context ctx, ZumbaClass zClass) {
		// && binds tighter than ||, so a true override flag skips every other test; otherwise all
		// three checks must pass.
		return ZumbaCommerceApplication.IS_CHECKIN_ALWAYS_ALLOWED
				|| GcdState.isCheckinAllowed(GcdState.getGcdStateFromPrefs(ctx)) && isInCheckinTimeRange(ctx, zClass)
				&& isClassOfferedToday(zClass);
	}

	public static boolean isInCheckinTimeRange(Context ctx, ZumbaClass zClass) {
		boolean result = false;

		if (zClass != null) {
			String startTimeStr = zClass.getStartTime();
			String endTimeStr = zClass.getEndTime();

			if (startTimeStr != null && endTimeStr != null) {
				SharedPreferences prefs = ctx.getSharedPreferences("com.meldetor.commerce.android",
						Context.MODE_PRIVATE);
				// The stored value is in minutes; the default 20 gives 20 * 60000 = 1,200,000 ms
				// on each side of the class.
				long checkinTime = prefs.getInt("check_in_time", DEFAULT_CHECKIN_TIME_WINDOW) * ONE_MIN_MS;

				Calendar cal = Calendar.getInstance();
				// Seconds are dropped, so the current time has the same minute precision as the
				// parsed class times.
				long currentTime = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60) * 1000;

				long startTime = DateTimeHelper.getTimeOfDayInMillis(startTimeStr) - checkinTime;
				long endTime = DateTimeHelper.getTimeOfDayInMillis(endTimeStr) + checkinTime;
				// For a 10:00–11:00 class and a 20-minute window, start is 9:40 (34,800,000 ms)
				// and end is 11:20; 9:40 passes because the start is inclusive, but 11:20 fails
				// because the end is exclusive.
				result = startTime <= currentTime && currentTime < endTime;
			}
		}

		return result;
	}

	public static boolean isClassOfferedToday(ZumbaClass zClass) {
		boolean result = false;

		if (zClass != null) {
			String dayClass = zClass.getDay();
			// Formats today as a full English weekday such as "Monday" and compares it with the
			// class day, ignoring case.
			String dayToday = sdf.format(new Date());
			result = dayToday.equalsIgnoreCase(dayClass);
		}

		return result;
	}

	/**
	 * The Locale.ENGLISH formatter keeps weekday names in English whatever the device language is.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);

	public static void checkinToClass(Activity activity, Party zParty, ZumbaClass zClass) {
		Intent i = new Intent();
		i.putExtra("zumba party", zParty);
		i.putExtra("zumba class", zClass);
		// Both targets get the party and class as extras; users without a Facebook account go to
		// FacebookLoginActivity instead of CheckInActivity.
		if (User.getInstance().hasFacebookAccount()) {
			i.setClass(activity, CheckInActivity.class);
		} else {
			i.setClass(activity, FacebookLoginActivity.class);
		}
		AnimationHelper.startActivityWithAnimation(activity, i);
	}

	public static boolean hasAlreadyCheckedInToday(CheckinHistoryResponse checkinHistory, String classId) {
		boolean result = false;

		if (checkinHistory != null && classId != null) {
			Date today = new Date();
			Checkin[] checkins = checkinHistory.getCheckins();
			if (checkins != null) {
				// The early break below relies on today's check-ins coming first in the array;
				// null entries are skipped.
				for (Checkin checkin : checkins) {
					if (checkin != null) {
						Date checkinDate = checkin.getCheckinTimestamp();
						if (DateTimeHelper.isSameDay(checkinDate, today)) {
							Party party = checkin.getParty();
							if (party != null) {
								ZumbaClass clazz = party.getClazz();
								if (classId.equals(clazz.getId())) {
									result = true;
									break;
								}
							}
						} else {
							// No more checkins for today, we can end loop now
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns 0 when the history or its array is null.
	 */
	public static int getNumCheckins(CheckinHistoryResponse checkinHistory) {
		int result = 0;
		if (checkinHistory != null) {
			Checkin[] checkins = checkinHistory.getCheckins();
			if (checkins != null) {
				result = checkins.length;
			}
		}
		return result;
	}

	public static long getTotalCaloriesDonated() {
		long result = 0;
		SharedPreferences prefs = ZumbaCommerceApplication.getInstance().getSharedPreferences(
				"com.meldetor.commerce.android", Context.MODE_PRIVATE);
		result = prefs.getLong("total_calorie_count", 0);
		return result;
	}

	public static void setTotalCaloriesDonated(long totalCaloriesDonated) {
		SharedPreferences prefs = ZumbaCommerceApplication.getInstance().getSharedPreferences(
				"com.meldetor.commerce.android", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("total_calorie_count", totalCaloriesDonated);
		// apply() saves the value asynchronously, so this call returns before it is written to
		// disk.
		edit.apply();
	}

	public static int getMaxCheckinRange() {
		Context ctx = ZumbaCommerceApplication.getInstance();
		SharedPreferences prefs = ctx.getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE);
		// Returns 1000 when no range has been stored.
		return prefs.getInt("check_in_range", 1000);
	}

}
