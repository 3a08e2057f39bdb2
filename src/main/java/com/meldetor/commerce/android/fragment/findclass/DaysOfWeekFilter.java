package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Sends the chosen days to the API as lowercase English day names.
 */
public class DaysOfWeekFilter implements FilterInterface {
	/**
	 * The days of the week chosen by the user.
	 * 
	 * This uses the constants from {@link java.util.Calendar} naming convention.
	 * So if the user chose Monday, the element of this array at the corresponding index
	 * will be {@link java.util.Calendar#MONDAY}.
	 * 
	 * @see DaysOfWeekDialogFragment#mapUiDaysOfWeekToCalendarConstant
	 * */
	private final int[] daysOfWeek;

	DaysOfWeekFilter(int[] daysOfWeek) {
		// The array is kept as given and getDaysOfWeek returns the same array, so changes made by
		// a caller are visible here.
		this.daysOfWeek = daysOfWeek;
	}

	@Override
	public void applyTo(PartyLocateInput partyLocateInput) {
		// converts the days of the week to lowercase US English day names for the API
		Locale apiLocale = Locale.US;
		// Locale.US is fixed so the API gets the same names whatever the device language. The
		// array is indexed by Calendar constants.
		String[] apiLocaleWeekSrtings = DateFormatSymbols.getInstance(apiLocale).getWeekdays();
		String[] queryDaysOfWeek = new String[daysOfWeek.length];
		{
			int i = 0;
			for (int dayOfWeek : daysOfWeek) {
				// Example: Calendar.MONDAY becomes "monday". An empty selection sends an empty
				// array.
				queryDaysOfWeek[i++] = apiLocaleWeekSrtings[dayOfWeek].toLowerCase(apiLocale);
			}
		}
		partyLocateInput.setDayOfWeek(queryDaysOfWeek);
	}

	/**
	 * Returns the days of week chosen by the user, in the format of the constants in Java's {@link java.util.Calendar} class.
	 * @return {@code int[]}
	 */
	int[] getDaysOfWeek() {
		return daysOfWeek;
	}
}
