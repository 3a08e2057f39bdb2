package com.meldetor.commerce.android.fragment.findclass.clustering;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;

/**
 * Groups points whose screen positions under the map's current projection are nearer than the join
 * distance to a cluster's seed. Seeds of the previous clusters are placed first, so clusters keep
 * their marker positions across rebuilds where they can.
 */
public class ClustersBuilder {

	private final GoogleMap map;
	private final double joinDistancePx;
	private final ArrayList<ClusterPoint> previousClusters;
	private final ArrayList<InputPoint> inputPoints = new ArrayList<InputPoint>();

	public ClustersBuilder(GoogleMap map, double joinDistancePx, ArrayList<ClusterPoint> previousClusters) {
		this.map = map;
		this.joinDistancePx = joinDistancePx;
		this.previousClusters = previousClusters;
	}

	public void add(InputPoint point) {
		inputPoints.add(point);
	}

	public ArrayList<ClusterPoint> build() {
		Projection projection = map.getProjection();
		ArrayList<ClusterPoint> clusters = new ArrayList<ClusterPoint>();
		for (InputPoint point : getOrderedPoints()) {
			Point position = projection.toScreenLocation(point.getLatLng());
			ClusterPoint nearest = null;
			double nearestDistance = joinDistancePx;
			for (ClusterPoint cluster : clusters) {
				Point seed = cluster.getScreenPosition();
				double distance = Math.hypot(position.x - seed.x, position.y - seed.y);
				if (distance < nearestDistance) {
					nearest = cluster;
					nearestDistance = distance;
				}
			}
			if (nearest != null) {
				nearest.add(point);
			} else {
				clusters.add(new ClusterPoint(point, projection));
			}
		}
		return clusters;
	}

	/**
	 * The input points that were seeds of previous clusters, in their previous order, then all
	 * others in the order added.
	 */
	private ArrayList<InputPoint> getOrderedPoints() {
		ArrayList<InputPoint> ordered = new ArrayList<InputPoint>();
		ArrayList<InputPoint> others = new ArrayList<InputPoint>(inputPoints);
		if (previousClusters != null) {
			for (ClusterPoint cluster : previousClusters) {
				for (InputPoint point : inputPoints) {
					if (point.getLatLng().equals(cluster.getLatLng())) {
						ordered.add(point);
						others.remove(point);
					}
				}
			}
		}
		ordered.addAll(others);
		return ordered;
	}
}
