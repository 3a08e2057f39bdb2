package com.meldetor.commerce.android.fragment.findclass.clustering;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * How one new cluster came from the previous clusters: its origins are the previous clusters that
 * share a point with it (several when clusters merged, one bigger one when a cluster split).
 */
public class ClusterTransition {

	private final ClusterPoint destination;
	private final ArrayList<ClusterPoint> origins;
	private final ArrayList<Point> originScreenPositions = new ArrayList<Point>();

	private ClusterTransition(ClusterPoint destination, ArrayList<ClusterPoint> origins, Projection projection) {
		this.destination = destination;
		this.origins = origins;
		// Old markers moved with the camera, so their start is where the current projection puts them.
		for (ClusterPoint origin : origins) {
			originScreenPositions.add(projection.toScreenLocation(origin.getLatLng()));
		}
	}

	public ClusterPoint getDestination() {
		return destination;
	}

	public List<ClusterPoint> getOrigins() {
		return origins;
	}

	Point getOriginScreenPosition(int index) {
		return originScreenPositions.get(index);
	}

	public static class Builder {

		private final GoogleMap map;
		private final ArrayList<ClusterPoint> previousClusters;
		private final ArrayList<ClusterPoint> clusters = new ArrayList<ClusterPoint>();

		public Builder(GoogleMap map, ArrayList<ClusterPoint> previousClusters) {
			this.map = map;
			this.previousClusters = previousClusters;
		}

		public void add(ClusterPoint cluster) {
			clusters.add(cluster);
		}

		/**
		 * One transition per added cluster that changed; a cluster equal to a single previous one
		 * gets none, so an unchanged grouping gives an empty list.
		 */
		public ArrayList<ClusterTransition> build() {
			Projection projection = map.getProjection();
			ArrayList<ClusterTransition> transitions = new ArrayList<ClusterTransition>();
			for (ClusterPoint cluster : clusters) {
				ArrayList<ClusterPoint> origins = new ArrayList<ClusterPoint>();
				for (ClusterPoint previous : previousClusters) {
					if (previous.sharesPointWith(cluster)) {
						origins.add(previous);
					}
				}
				boolean unchanged = origins.size() == 1 && origins.get(0).size() == cluster.size()
						&& origins.get(0).containsAllOf(cluster);
				if (!origins.isEmpty() && !unchanged) {
					transitions.add(new ClusterTransition(cluster, origins, projection));
				}
			}
			return transitions;
		}
	}
}
