package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldetor.commerce.android.data.CheckinPartyClassPair;
import com.meldetor.commerce.android.utility.DistanceHelper;
import com.meldetor.commerce.android.utility.MeasurementSystem;

import java.io.Serializable;

/**
 * A place where classes are held. Search results carry its classes; favorites and check-ins
 * carry a single class (clazz).
 */
public class Party implements Serializable {

	private static final long serialVersionUID = -5190583305627465810L;
	private String locationName;
	private String address;
	private double latitude;
	private double longitude;
	/**
	 * Kilometers.
	 */
	private double distance;
	private ZumbaClass[] classes;
	private ZumbaClass clazz;

	public String getLocationName() {
		return locationName;
	}

	@JsonProperty("location_name")
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getAddress() {
		return address;
	}

	@JsonProperty("address")
	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	@JsonProperty("latitude")
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@JsonProperty("longitude")
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	@JsonProperty("distance")
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * The distance as a number in the given system's unit (km or miles), without the unit.
	 */
	public String getFormattedDistance(MeasurementSystem measurementSystem) {
		double value = measurementSystem == MeasurementSystem.Metric ? distance
				: DistanceHelper.kilometersToMiles(distance);
		return DistanceHelper.getFormattedDistance(value);
	}

	public ZumbaClass[] getClasses() {
		return classes;
	}

	/**
	 * The classes; in the single-class form (favorites, check-ins) the single class alone.
	 */
	public ZumbaClass[] getZumbaClasses() {
		return classes != null || clazz == null ? classes : new ZumbaClass[] { clazz };
	}

	@JsonProperty("classes")
	public void setClasses(ZumbaClass[] classes) {
		this.classes = classes;
	}

	public ZumbaClass getClazz() {
		return clazz;
	}

	@JsonProperty("class")
	public void setClazz(ZumbaClass clazz) {
		this.clazz = clazz;
	}

	/**
	 * Looks in the classes, then in the single class. Null when no class has the id.
	 */
	public ZumbaClass findZumbaClassById(String id) {
		if (classes != null) {
			for (ZumbaClass zClass : classes) {
				if (zClass != null && id != null && id.equals(zClass.getId())) {
					return zClass;
				}
			}
		}
		if (clazz != null && id != null && id.equals(clazz.getId())) {
			return clazz;
		}
		return null;
	}

	/**
	 * The first class open for check-in now (the classes, then the single class), paired with
	 * this party, or null.
	 */
	public CheckinPartyClassPair findFirstZumbaClassCheckin() {
		if (classes != null) {
			for (ZumbaClass zClass : classes) {
				if (zClass != null && zClass.isCheckinAllowed()) {
					return new CheckinPartyClassPair(this, zClass);
				}
			}
		}
		if (clazz != null && clazz.isCheckinAllowed()) {
			return new CheckinPartyClassPair(this, clazz);
		}
		return null;
	}

	/**
	 * A copy of this party without its classes.
	 */
	public Party clonePartyAttributes() {
		Party party = new Party();
		party.locationName = locationName;
		party.address = address;
		party.latitude = latitude;
		party.longitude = longitude;
		party.distance = distance;
		return party;
	}
}
