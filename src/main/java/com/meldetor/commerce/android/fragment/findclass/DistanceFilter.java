package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;
import com.meldetor.commerce.android.utility.DistanceHelper;
import com.meldetor.commerce.android.utility.MeasurementSystem;

/**
 * Wraps the distance filter for Party Locate API calls.
 * */
public class DistanceFilter implements FilterInterface {
	/**
	 * Search distance. Always stored as kilometers
	 * */
	private final double distance;
	/**
	 * Keeps the distance value as input by the user going by measurement system, so
	 * there is no conversion. This will be returned by {@link DistanceFilter#getDistance()}
	 * */
	private final int originalDistance;

	/**
	 * @param distance - Based on the user's current measurement system, their
	 * distance value. If the user's current {@link com.meldetor.commerce.android.utility.MeasurementSystem}
	 * is imperial (i.e. they use miles), then the value of this parameter
	 * will be in miles.
	 * @see MeasurementSystem
	 * */
	public DistanceFilter(int distance) {
		// Imperial input is converted once, at construction, using the measurement system current
		// at that moment. Metric input is kept unchanged.
		this.distance = MeasurementSystem.getCurrent() == MeasurementSystem.Metric ?
				distance : DistanceHelper.milesToKilometers(distance);
		originalDistance = distance;
	}

	/**
	 * Returns the current distance for this filter, based on the user's
	 * {@link com.meldetor.commerce.android.utility.MeasurementSystem}
	 * @see MeasurementSystem
	 * @return int
	 */
	public int getDistance() {
		// Returns the unconverted value, so the dialog can match it against its option list.
		return originalDistance;
	}

	/**
	 * Applies distance to the PartyLocate call
	 * */
	@Override
	public void applyTo(PartyLocateInput partyLocateInput) {
		// The API always receives kilometers.
		partyLocateInput.setDistance(distance);
	}
}
