package com.meldetor.commerce.android.fragment.findclass.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * One map location to be clustered, with the caller's data for it.
 */
public class InputPoint {

	private final LatLng latLng;
	private final Object tag;

	public InputPoint(LatLng latLng, Object tag) {
		this.latLng = latLng;
		this.tag = tag;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public Object getTag() {
		return tag;
	}
}
