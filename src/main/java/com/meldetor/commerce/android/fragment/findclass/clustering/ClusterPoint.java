package com.meldetor.commerce.android.fragment.findclass.clustering;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of input points shown as one marker. The first point is the seed: the marker sits at its
 * location, and other points join while they are near its screen position.
 */
public class ClusterPoint {

	private final ArrayList<InputPoint> points = new ArrayList<InputPoint>();
	private final Point screenPosition;

	public ClusterPoint(InputPoint seed, Projection projection) {
		points.add(seed);
		screenPosition = projection.toScreenLocation(seed.getLatLng());
	}

	void add(InputPoint point) {
		points.add(point);
	}

	/**
	 * Position of the seed on screen, taken with the projection given at construction.
	 */
	Point getScreenPosition() {
		return screenPosition;
	}

	public LatLng getLatLng() {
		return points.get(0).getLatLng();
	}

	public int size() {
		return points.size();
	}

	public List<InputPoint> getPointsInCluster() {
		return points;
	}

	boolean sharesPointWith(ClusterPoint other) {
		for (InputPoint point : other.points) {
			if (contains(point.getLatLng())) {
				return true;
			}
		}
		return false;
	}

	boolean containsAllOf(ClusterPoint other) {
		for (InputPoint point : other.points) {
			if (!contains(point.getLatLng())) {
				return false;
			}
		}
		return true;
	}

	private boolean contains(LatLng latLng) {
		for (InputPoint point : points) {
			if (point.getLatLng().equals(latLng)) {
				return true;
			}
		}
		return false;
	}
}
