package com.meldetor.commerce.android.api;

import java.io.Serializable;
import java.util.List;

public class CheckinHistoryResponse extends CacheableNetworkResponse implements Serializable {

	private static final long serialVersionUID = -1653456345629315398L;
	private Checkin[] checkins;
	
	public Checkin[] getCheckins() {
		return checkins;
	}
	
	public void setCheckins(Checkin[] checkins) {
		this.checkins = checkins;
	}
	
	/**
	 * Set the {@link Checkin} items from a {@link List}, keeping its iteration order.
	 * @param checkins the check-ins to store
	 */
	public void setCheckins(List<Checkin> checkins) {
		// Copies the list into a new array of the same size, in iteration order. Later changes to
		// the list do not reach the array. A null list throws NullPointerException.
		this.checkins = new Checkin[checkins.size()];
		int i = 0;
		for (Checkin checkin : checkins) {
			this.checkins[i++] = checkin;
		}
	}
	
}
