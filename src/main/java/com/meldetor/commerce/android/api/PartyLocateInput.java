/*
 * Collects the search criteria for locating classes. Each criterion has a has* check that counts
 * null, empty strings and empty arrays as unset. Coordinates are stored as strings derived from an
 * android Location, and they count as present only when both parts are set.
 */
package com.meldetor.commerce.android.api;

import android.location.Location;

import com.meldetor.commerce.android.utility.StringHelper;

import java.io.Serializable;

public class PartyLocateInput implements Serializable {

	private static final long serialVersionUID = 313723837447372059L;

	private String location;
	private String facilityName;
	private String[] classType;
	private String[] dayOfWeek;
	private String startTime;
	private String startTimeEndOfRange;
	private double distance;

	private String latitude;
	private String longitude;

	/**
	 * A null location leaves both coordinates null, so hasCoordinates() returns false.
	 */
	public PartyLocateInput(Location location) {
		if (location != null) {
			setCoordinates(location);
		}
	}

	public String getLocation() {
		return location;
	}

	public boolean hasLocation() {
		return !StringHelper.isNullOrEmpty(location);
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFacilityName() {
		return facilityName;
	}

	public boolean hasFacilityName() {
		return !StringHelper.isNullOrEmpty(facilityName);
	}

	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}

	public String[] getClassType() {
		return classType;
	}

	public boolean hasClassType() {
		return classType != null && classType.length > 0;
	}

	public void setClassType(String[] classType) {
		this.classType = classType;
	}

	public String[] getDayOfWeek() {
		return dayOfWeek;
	}

	public boolean hasDayOfWeek() {
		return dayOfWeek != null && dayOfWeek.length > 0;
	}

	public void setDayOfWeek(String[] dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean hasStartTime() {
		return !StringHelper.isNullOrEmpty(startTime);
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTimeEndOfRange() {
		return startTimeEndOfRange;
	}

	public boolean hasStartTimeEndOfRange() {
		return !StringHelper.isNullOrEmpty(startTimeEndOfRange);
	}

	public void setStartTimeEndOfRange(String startTimeEndOfRange) {
		this.startTimeEndOfRange = startTimeEndOfRange;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Zero means no distance was chosen, so a distance of exactly 0 cannot be expressed as a
	 * criterion.
	 */
	public boolean hasDistance() {
		return distance != 0;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public boolean hasLatitude() {
		return !StringHelper.isNullOrEmpty(latitude);
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean hasLongitude() {
		return !StringHelper.isNullOrEmpty(longitude);
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * String.valueOf of the doubles, so a latitude of 40.5 is stored as "40.5". A null location
	 * here throws NullPointerException, which the constructor avoids by checking first.
	 */
	public void setCoordinates(Location location) {
		setLatitude(String.valueOf(location.getLatitude()));
		setLongitude(String.valueOf(location.getLongitude()));
	}

	/**
	 * After this call hasCoordinates() is false until setCoordinates runs again.
	 */
	public void clearCoordinates() {
		setLatitude(null);
		setLongitude(null);
	}

	public boolean hasCoordinates() {
		return hasLatitude() && hasLongitude();
	}
}
