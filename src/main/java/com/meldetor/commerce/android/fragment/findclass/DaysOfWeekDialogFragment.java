package com.meldetor.commerce.android.fragment.findclass;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.SparseBooleanArrayHelper;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

import org.holoeverywhere.app.AlertDialog;

/**
 * Multi-choice dialog listing the seven weekdays from Monday to Sunday. The selection is stored as
 * a sorted array of Calendar day constants.
 */
public class DaysOfWeekDialogFragment extends FilterDialogFragmentAbstract {
	/**
	 * Maps the UI days of week constants to Java's {@link java.util.Calendar} constants.
	 *
	 * The UI is expected to display a list of days of week starting with Monday.
	 *
	 * So index 0 contains {@link java.util.Calendar#MONDAY}, index 1 contains {@link java.util.Calendar#TUESDAY}, etc.
	 * 
	 * Definitions.
	 * <ul>
	 * 	<li><i>UI Days of Week Constant</i>: used to display the days of week from Monday to Sunday</li>
	 * 	<li><i>Calendar Days of Week Constant</i>: used internally by Java Calendar API's to represent days of the week from Sunday to Saturday.</li>
	 * </ul>
	 * */
	private final int[] mapUiDaysOfWeekToCalendarConstant = new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

	/**
	 * This fragment must be constructed using this static method, not its constructor.
	 * 
	 * "days of week" is a required argument.
	 * 
	 * bundle - Must contain "days of week", the value of this argument
	 * must be an array of the user's chosen days of the week, built with {@link java.util.Calendar}'s constants.
	 * 
	 * @return a fresh instance of {@link DaysOfWeekDialogFragment} with arguments set from its parameters
	 * */
	static DaysOfWeekDialogFragment newInstance(Bundle args) {
		DaysOfWeekDialogFragment fragment = new DaysOfWeekDialogFragment();
		// Normalised before setArguments, so buildSelectedItems always gets a non-null array of at
		// most seven entries.
		handleMissingOrInvalidDaysOfWeekArgument(args);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Handle missing or invalid argument "days of week".
	 * 
	 * This method handles cases where
	 * 	1. The argument is missing
	 * 	2. The argument has more than 7 elements
	 *
	 * For the permissible value, see {@link DaysOfWeekFilter#daysOfWeek}.
	 * 
	 * @param args - Instance of {@link Bundle} which will be used to contain the arguments for DaysOfWeekDialogFragment
	 * */
	private static void handleMissingOrInvalidDaysOfWeekArgument(Bundle args) {
		int[] daysOfWeek = args.getIntArray("days of week");
		// Only a null array or one longer than seven is replaced. The replacement is an empty
		// array, which means no day starts checked.
		if (daysOfWeek == null || daysOfWeek.length > 7) {
			args.putIntArray("days of week", new int[] {});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// set dialog title
		builder.setTitle(R.string.find_class_filter_daysofweek_title);
		// wire up the OK and Cancel buttons up
		builder.setPositiveButton(R.string.find_class_filter_positive, new PositiveButtonOnClickListener(this));
		builder.setNegativeButton(R.string.find_class_filter_negative, new NegativeButtonOnClickListener(this));
		// set items to choose from and their initial selection status
		String[] optionLabels = buildOptionLabels();
		boolean[] selectedItems = buildSelectedItems();
		// individual clicks need no handling; the checked items are read when OK is clicked
		DialogInterface.OnMultiChoiceClickListener onEachChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {}
		};
		builder.setMultiChoiceItems(optionLabels, selectedItems, onEachChoiceClickListener);
		// create dialog
		return builder.create();
	}

	/**
	 * Builds the user interface {@code String} representations of the options that the user can choose from.
	 * Ordered from Monday to Sunday.
	 *
	 * @return {@code String[]}
	 */
	private String[] buildOptionLabels() {
		/*
		 * Day names come from the default locale
		 */
		String[] daysOfWeek = DateFormatSymbols.getInstance().getWeekdays();
		String[] optionLabels = new String[7];
		int i = 0;
		/*
		 * For each calendar representation of a day of the week, indexed from the user's perspective
		 * (i.e. Monday starts at index 0, Tuesday is at index 1, etc...)
		 */
		for (int calendarDayOfWeekConstant : mapUiDaysOfWeekToCalendarConstant) {
			// getWeekdays() is indexed by the Calendar constants themselves, with index 0 unused.
			// So the constant works directly as an index: Calendar.MONDAY is 2, so daysOfWeek[2]
			// is the Monday label.
			optionLabels[i++] = daysOfWeek[calendarDayOfWeekConstant];
		}
		return optionLabels;
	}

	/**
	 * Builds the an array that indicates whether to show a corresponding index from {@link #buildOptionLabels()} as initially selected.
	 * Refer to {@link #mapUiDaysOfWeekToCalendarConstant}
	 * for the order in which these items are arranged (i.e. the order in which the items appear
	 * on the UI)
	 *
	 * @return {@code boolean[]}
	 */
	private boolean[] buildSelectedItems() {
		// get days of week arg, which are Calendar constants
		int[] daysOfWeekArg = getArguments().getIntArray("days of week");
		boolean[] selectedItems = new boolean[7];
		/*
		 * For each day of the week in the UI representation. In this case, the UI contains 0 to 6 which
		 * dynamically translates to Monday to Sunday as its display text (see this::buildOptionLabels() and
		 * this.mapUiDaysOfWeekToCalendarConstant
		 */
		for (int i = 0; i < 7; i++) {
			// Arrays.binarySearch needs the argument sorted ascending, which the OK button does
			// before storing. An empty argument leaves every item unchecked.
			selectedItems[i] = Arrays.binarySearch(daysOfWeekArg, mapUiDaysOfWeekToCalendarConstant[i]) >= 0;
		}
		return selectedItems;
	}

	/**
	 * Encapsulates the behavior of the OK button on this dialog.
	 * */
	private class PositiveButtonOnClickListener extends ButtonOnClickListener {
		/**
		 * @param fragment - The owning {@link DaysOfWeekDialogFragment}, which can be <code>null</code>
		 * */
		PositiveButtonOnClickListener(FilterDialogFragmentAbstract fragment) {
			super(fragment);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (hasFragment()) {
				DaysOfWeekDialogFragment daysOfWeekDialogFragment = (DaysOfWeekDialogFragment) getFragment();
				FindClassFragment findClassFragment = daysOfWeekDialogFragment.getFindClassFragment();
				if (findClassFragment != null) {
					// get chosen items
					SparseBooleanArray checkedItemPositions = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
					// Sized to the number of checked positions, so the loop below fills it
					// exactly.
					int countOfTruesIn = SparseBooleanArrayHelper.getCountOfTruesIn(checkedItemPositions);
					int[] chosenDaysOfWeek = new int[countOfTruesIn];
					{
						int j = 0;
						/*
						 * For each day of the week in the UI representation. In this case, the UI contains 0 to 6 which
						 * dynamically translates to Monday to Sunday as its display text (see this::buildOptionLabels() and
						 * this.mapUiDaysOfWeekToCalendarConstant
						 */
						for (int i = 0; i < 7; i++) {
							// A position missing from the SparseBooleanArray counts as unchecked.
							// An unchecked position may also be present with a false value.
							if (checkedItemPositions.get(i, false)) {
								// This fills in UI order, so Sunday (constant 1) ends up after
								// Monday (constant 2).
								chosenDaysOfWeek[j++] = mapUiDaysOfWeekToCalendarConstant[i];
							}
						}
					}
					// update the shared filter holder
					FilterHolder filterHolder = findClassFragment.getFilterHolder();
					// Puts the constants in ascending order, e.g. {MONDAY, SUNDAY} = {2, 1}
					// becomes {1, 2}. buildSelectedItems depends on this order when the dialog is
					// reopened with these days.
					Arrays.sort(chosenDaysOfWeek);
					filterHolder.daysOfWeek = new DaysOfWeekFilter(chosenDaysOfWeek);
					// restart the search
					findClassFragment.showLoading();
					// The search restarts on every OK, even if the selection did not change.
					findClassFragment.locateParties();
				}
				// Dismissed even when no FindClassFragment was found, so the dialog never stays
				// open after OK.
				daysOfWeekDialogFragment.dismiss();
			}
		}
	}

	/**
	 * Encapsulates the behavior of the Cancel button on this dialog.
	 * */
	private class NegativeButtonOnClickListener extends ButtonOnClickListener {
		/**
		 * @param fragment - The owning {@link DaysOfWeekDialogFragment}, which can be <code>null</code>
		 * */
		NegativeButtonOnClickListener(FilterDialogFragmentAbstract fragment) {
			// Cancel uses the inherited onClick, which only dismisses and leaves the filter
			// unchanged.
			super(fragment);
		}
	}
}
