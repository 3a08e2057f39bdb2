package com.meldetor.commerce.android.utility;

import com.meldetor.commerce.android.ZumbaCommerceApplication;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeHelper {
	
	/**
	 * This method retrieves the formatted time of day using the system's format locale.
	 * @param timeOfDayString is an ISO-8601-like string representing the time of the day (e.g. "10:30", "19:00")
	 * @return the formatted time of day (uses the system's short time format)
	 */
	public static String getFormattedTimeOfDay(String timeOfDayString) {
		
		String formattedTimeOfDay = null;
		
		// Exactly one colon is required, otherwise null is returned. Non-numeric parts throw
		// NumberFormatException.
		if (timeOfDayString != null && timeOfDayString.split(":").length==2) {
			Calendar calendar = Calendar.getInstance();
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(ZumbaCommerceApplication.getInstance());

			int indexOfSeparator = timeOfDayString.indexOf(":");
			int hour = Integer.valueOf(timeOfDayString.substring(0, indexOfSeparator));
			int minute = Integer.valueOf(timeOfDayString.substring(indexOfSeparator+1, timeOfDayString.length()));
			
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			// The device's 12/24-hour preference applies, so "19:00" may show as "7:00 PM".
			formattedTimeOfDay = timeFormat.format(calendar.getTime());
			
		}
		
		return formattedTimeOfDay;
		
	}
	
	/**
	 * This method retrieves a {@link Calendar} instance which time is set to the time of day provided as argument.
	 * @param timeOfDayString is an ISO-8601-like string representing the time of the day (e.g. "10:30", "19:00")
	 * @return a {@link Calendar} set to today at the given time of day, or null if the string is not valid
	 */
	public static Calendar getCalendarFromTimeOfDay(String timeOfDayString) {
		
		Calendar calendar = null;
		
		if (timeOfDayString != null && timeOfDayString.split(":").length==2) {
			// The date stays today; only the clock fields are replaced.
			calendar = Calendar.getInstance();
			
			int indexOfSeparator = timeOfDayString.indexOf(":");
			int hour = Integer.valueOf(timeOfDayString.substring(0, indexOfSeparator));
			int minute = Integer.valueOf(timeOfDayString.substring(indexOfSeparator+1, timeOfDayString.length()));
			
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		
		return calendar;
		
	}
	
	/**
	 * This method retrieves the millis starting at 00:00 up to the time given
	 * @param timeOfDayString the time in string format 10:30
	 * @return the millisecond value
	 */
	public static long getTimeOfDayInMillis(String timeOfDayString) {
		long milliSec = 0l;
		if (timeOfDayString != null && timeOfDayString.split(":").length == 2) {
			int indexOfSeparator = timeOfDayString.indexOf(":");
			int hour = Integer.valueOf(timeOfDayString.substring(0, indexOfSeparator));
			int minute = Integer.valueOf(timeOfDayString.substring(indexOfSeparator + 1, timeOfDayString.length()));
			// "10:30" gives (10*3600 + 30*60)*1000 = 37,800,000. Invalid input returns 0, which
			// cannot be told apart from "00:00".
			milliSec = (hour * 60 * 60 + minute * 60) * 1000;
		}
		return milliSec;
	}
	
	/**
	 * Helper method to parse {@link String} representations of {@link Date} objects under the ISO 8601 format.
	 * @param iso8601string is the formated String representing a present time or time in the past or future.
	 * @return a {@link Date} instance that represents the given iso8601 String
	 * @throws ParseException
	 */
	public static Date toDate(String iso8601string) throws ParseException {
		// Turns "Z" into an explicit offset so both forms share one pattern.
		String s = iso8601string.replace("Z", "+00:00");
		try {
			// This expects "yyyy-MM-ddTHH:mm:ss" (19 chars) followed by "+hh:mm". Index 22 is then
			// the offset colon, so "+00:00" becomes "+0000", which pattern Z accepts. Fractional
			// seconds would shift that index. Shorter input raises ParseException.
			s = s.substring(0, 22) + s.substring(23); // to get rid of the ":"
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Invalid length", 0);
		}
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
	}

	/**
	 * Helps to translate a day of the week (e.g. "Monday") from API responses to create a more
	 * user-friendly representation in the application.
	 * @param dayOfWeekInEnglish is the name of the day given by the API response, in US English (e.g. "Sunday")
	 * @return the translated day of the week based on the user's localization.
	 */
	public static String getTranslatedDayOfWeek(String dayOfWeekInEnglish){
		String translatedString = dayOfWeekInEnglish;
        
		if (!StringHelper.isNullOrEmpty(dayOfWeekInEnglish)) {
			// getWeekdays() is indexed by the Calendar day constants, SUNDAY = 1 to SATURDAY = 7,
			// so the same index picks the day name in the default locale. Names not found are
			// returned unchanged, and matching is case-sensitive.
			List<String> usEnglishWeekDays = Arrays.asList(DateFormatSymbols.getInstance(Locale.US).getWeekdays());
			if (usEnglishWeekDays.contains(dayOfWeekInEnglish)) {
				int calendarDayCode = usEnglishWeekDays.indexOf(dayOfWeekInEnglish);
	            if (calendarDayCode >= 0) {
	                translatedString = DateFormatSymbols.getInstance().getWeekdays()[calendarDayCode];
	            }
            }
		}

		return translatedString;
		
	}

	/**
	 * Returns the English ordinal suffix for a day of the month.
	 * 
	 * @param n is a day of the month formatted in an 1-31 integer format.
	 * @return the {@link String} English suffix to complete the day of the month
	 */
	public static String getDayOfMonthSuffix(final int n) {
		if (n < 1 || n > 31)
			throw new IllegalArgumentException("illegal day of month");

		String suffix;
		// 11, 12 and 13 take "th" although they end in 1, 2 and 3. 21, 22 and 23 give "st", "nd"
		// and "rd".
		if (n >= 11 && n <= 13) {
			suffix = "th";
		} else {
			switch (n % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			default:
				suffix = "th";
				break;
			}
		}

		return suffix;

	}

	/**
	 * Dates are compared in the default time zone. The result is false if either date is null.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		boolean result = false;
		
		if (date1 != null && date2 != null) {
			Calendar cal1=Calendar.getInstance();
			cal1.setTime(date1);
			Calendar cal2=Calendar.getInstance();
			cal2.setTime(date2);
			
			result = cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH)
					&& cal1.get(Calendar.DAY_OF_MONTH)==cal2.get(Calendar.DAY_OF_MONTH)
					&& cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR);
		}
		
		return result;
	}
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		
		// Convert total duration into time
		int hours = (int) ( milliseconds / (1000*60*60));
		int minutes = (int) (milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		
		// Add hours if there, and pad the minutes after them to two digits
		if(hours > 0)
			finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
		
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10)
			secondsString = "0" + seconds;
		else
			secondsString = "" + seconds;
		
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
		
		// Both values are truncated to whole seconds, so 30,500 of 120,000 ms gives 30/120 = 25. A
		// total under 1000 ms makes the divisor zero. The double division then yields NaN or
		// Infinity, which intValue turns into 0 or Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		// calculating percentage
		percentage =(((double) currentSeconds / totalSeconds) * 100);
		
		// return percentage
		return percentage.intValue();
	}
	
	/**
	 * Function to change progress to timer
	 * @param progress - 
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// This works in whole seconds, so the result is a multiple of 1000. Progress 50 of 200,500
		// ms gives 100 s, returned as 100,000.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		
		// return current duration in milliseconds
		return currentDuration * 1000;
	}

}
