package com.meldetor.commerce.android.api;

import java.io.Serializable;
import java.util.Calendar;

public class FavoriteClassesResponse extends CacheableNetworkResponse implements Serializable {

	private static final long serialVersionUID = -8043195557357050971L;
	private Party[] favorites;
	private Calendar timestamp;
	
	public Party[] getFavorites() {
		// A null array is replaced by an empty one and kept, so callers can always iterate.
		if (favorites == null) {
			favorites = new Party[0];
		}
		return favorites;
	}
	
	public void setFavorites(Party[] favorites) {
		this.favorites = favorites;
	}
	
	public Calendar getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Compares the timestamp on this Response object
	 * to the current time, to see if the data is still fresh.
	 * @param maxAgeHours maximum age of the data in hours
	 * @return true if the timestamp is newer than the maximum age
	 */
	public boolean isFresh(int maxAgeHours) {
		// With maxAgeHours 24 at 12:00, the cutoff is 12:00 the day before. A timestamp of 13:00
		// that day is fresh; one exactly at the cutoff is not. A null timestamp is never fresh. A
		// negative age puts the cutoff in the future, so nothing is fresh.
		boolean fresh;
		if (timestamp == null) {
			fresh = false;
		} else {
			Calendar oldestEligibleDate = Calendar.getInstance();
			oldestEligibleDate.add(Calendar.HOUR_OF_DAY, 0 - maxAgeHours);
			fresh = oldestEligibleDate.before(timestamp);
		}
		return fresh;
	}
	
}
