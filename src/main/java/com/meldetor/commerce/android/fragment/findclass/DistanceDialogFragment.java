package com.meldetor.commerce.android.fragment.findclass;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.MeasurementSystem;

import java.util.Arrays;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

/**
 * Single-choice distance dialog. Both option arrays must stay sorted ascending, because
 * binarySearch and the "largest is last" default depend on it.
 */
public class DistanceDialogFragment extends FilterDialogFragmentAbstract {
	/** unit: kilometer */
	private final static int[] optionsMetric = {10, 20, 50, 100};
	/** unit: miles */
	private final static int[] optionsImperial = {5, 10, 25, 50};

	/**
	 * This fragment must be constructed using this static method, not its constructor.
	 * 
	 * DistanceDialogArgument.DISTANCE is a required argument.
	 * 
	 * bundle - Must contain DistanceDialogArgument#DISTANCE, the value of this argument
	 * must be one of the distance options of the current measurement system.
	 * 
	 * @return a fresh instance of {@link DistanceDialogFragment} with arguments set from its parameters
	 * */
	static DistanceDialogFragment newInstance(Bundle args) {
		DistanceDialogFragment fragment = new DistanceDialogFragment();
		// Runs before setArguments, so onCreateDialog always finds a value that is one of the
		// current options.
		handleEmptyOrInvalidDistanceArgument(args, fragment);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Handle missing or invalid argument DistanceDialogArgument.DISTANCE.
	 * 
	 * This method handles cases where
	 * 	1. The argument is missing
	 * 	2. The argument has an unexpected or invalid value
	 *
	 * In both cases the largest distance option is used.
	 * 
	 * For the permissible values, see {@link #getDistanceOptions()}.
	 *
	 * @param args - Instance of {@link Bundle} which will be used to contain the arguments for DistanceDialogFragment
	 * */
	private static void handleEmptyOrInvalidDistanceArgument(Bundle args, DistanceDialogFragment fragment) {
		int[] distanceOptions = getDistanceOptions();
		boolean needsDefaultDistance;
		if (!args.containsKey(DistanceDialogArgument.DISTANCE)) {
			needsDefaultDistance = true;
		} else {
			int distance = args.getInt(DistanceDialogArgument.DISTANCE);
			// A negative index means the value is not an option for the current system. For
			// example, 20 under imperial is replaced with 50.
			int index = Arrays.binarySearch(distanceOptions, distance);
			needsDefaultDistance = index < 0;
		}
		if (needsDefaultDistance) {
			// This is the largest option because the arrays are ascending.
			int largestDistance = distanceOptions[distanceOptions.length - 1];
			args.putInt(DistanceDialogArgument.DISTANCE, largestDistance);
		}
	}

	private static int[] getDistanceOptions() {
		// The measurement system is read on every call, so the option set follows whatever system
		// is current at that moment.
		return MeasurementSystem.getCurrent() == MeasurementSystem.Metric ?
				optionsMetric : optionsImperial;
	}

	@Override
	public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
		Resources res = getActivity().getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// set dialogFragment title
		Bundle args = getArguments();
		builder.setTitle(R.string.find_class_filter_distance_title);
		// wire up the OK button
		builder.setPositiveButton(R.string.find_class_filter_positive, new PositiveButtonOnClickListener(this));
		// wire up the Cancel button
		builder.setNegativeButton(R.string.find_class_filter_negative, new NegativeButtonOnClickListener(this));
		/*
		 * build the options and their displays. Assumes that the distance options
		 * will always have at least 1 element
		 */
		int[] distances = getDistanceOptions();
		String[] items = new String[distances.length];
		// get the resource id for the plural string value
		MeasurementSystem measurementSystem = MeasurementSystem.getCurrent();
		int quantityStringId = measurementSystem == MeasurementSystem.Metric ?
				R.plurals.kilometers : R.plurals.miles;
		// create the display text for each distance value
		for (int i = 0; i < distances.length; i++) {
			// The distance is passed twice: once to choose the plural form and once as the format
			// argument.
			items[i] = res.getQuantityString(quantityStringId, distances[i], distances[i]);
		}
		// get the distance value as stored by the DistanceDialogArgument.DISTANCE argument
		int filterDistance = args.getInt(DistanceDialogArgument.DISTANCE);
		// get the index of the initially selected item
		int selectedPosition = Arrays.binarySearch(distances, filterDistance);
		builder.setSingleChoiceItems(items, selectedPosition, null);
		return builder.create();
	}

	private static class PositiveButtonOnClickListener extends ButtonOnClickListener {
		private PositiveButtonOnClickListener(DistanceDialogFragment fragment) {
			super(fragment);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (hasFragment()) {
				DistanceDialogFragment distanceDialogFragment = (DistanceDialogFragment) getFragment();
				FindClassFragment findClassFragment = distanceDialogFragment.getFindClassFragment();
				AlertDialog alert = (AlertDialog)dialog;
				int position = alert.getListView().getCheckedItemPosition();
				if (findClassFragment != null) {
					FilterHolder filterHolder = findClassFragment.getFilterHolder();
					int[] distances = getDistanceOptions();
					// position indexes the same options array the list items were built from.
					int newDistanceValue = distances[position];
					// Compared in the user's own units. The search restarts only when the distance
					// is unset or actually changed.
					if (filterHolder.distance == null || newDistanceValue != filterHolder.distance.getDistance()) {
						filterHolder.distance = new DistanceFilter(newDistanceValue);
						findClassFragment.showLoading();
						findClassFragment.locateParties();
					}
				}
				distanceDialogFragment.dismiss();
			}
		}
	}

	private static class NegativeButtonOnClickListener extends ButtonOnClickListener {
		private NegativeButtonOnClickListener(DistanceDialogFragment fragment) {
			super(fragment);
		}
	}
}
