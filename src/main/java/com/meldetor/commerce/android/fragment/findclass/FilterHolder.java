package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

/**
 * This class holds the {@link FilterInterface} objects and apply them to the {@link PartyLocateInput}
 * This class can also hold extra filters like locations and facilities that we display in the title
 * 
 * Whenever a filter changes, update this class accordingly so that it can be applied later.
 */

public class FilterHolder {
	public LocationFilter locations;
	public FacilitiesFilter facilities;
	public DaysOfWeekFilter daysOfWeek;
	public ClassTypeFilter classType;
	public StartTimeRangeFilter startTimeRange;
	public DistanceFilter distance;

	/**
	 * Applies every non-null filter to the same input and returns that input. A null filter leaves
	 * its field of the input untouched.
	 */
	public PartyLocateInput applyFiltersTo(PartyLocateInput input) {
		if(locations != null){
			locations.applyTo(input);
		}
		if (facilities != null) {
			facilities.applyTo(input);
		}
		if (daysOfWeek != null) {
			daysOfWeek.applyTo(input);
		}
		if (classType != null) {
			classType.applyTo(input);
		}
		if (startTimeRange != null) {
			startTimeRange.applyTo(input);
		}
		if (distance != null) {
			distance.applyTo(input);
		}
		return input;
	}

	/**
	 * Creates the filter on first use, then reuses the same instance.
	 */
	public void setLocation(String locationName) {
		if (locations == null) {
			locations = new LocationFilter(locationName);
		}
		locations.setLocation(locationName);
	}

	/**
	 * Creates the filter on first use, then updates the name in place.
	 */
	public void setFacility(String facilityName) {
		if (facilities == null) {
			facilities = new FacilitiesFilter(facilityName);
		}
		facilities.setFacility(facilityName);
	}
}
