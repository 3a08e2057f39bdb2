/*
 * Checks two builders. ClustersBuilder groups InputPoints whose screen positions lie within
 * JOIN_PX (50 px) of each other at the camera's zoom. ClusterTransition.Builder pairs each new
 * cluster with the earlier clusters its points came from. pointsAt fixes the camera at zoom 12 and
 * places points along a horizontal line at given pixel offsets from MIAMI. cluster then moves the
 * camera to another zoom, so the same LatLngs lie farther apart or closer together on screen. Each
 * clustering run can take the previous result, which the transition builder compares against.
 */
package com.meldetor.commerce.android.fragment.findclass.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClusteringTest {
    private static final LatLng MIAMI = new LatLng(25.7617, -80.1918);
    private static final double JOIN_PX = 50;

    private final GoogleMap map = new SupportMapFragment().getMap();

    /** Points the given pixels right of the map centre at zoom 12. */
    private InputPoint[] pointsAt(int... dxPx) {
        // Offsets are always measured at zoom 12, whatever zoom the camera was left at.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MIAMI, 12));
        Point centre = map.getProjection().toScreenLocation(MIAMI);
        InputPoint[] points = new InputPoint[dxPx.length];
        for (int i = 0; i < dxPx.length; i++) {
            points[i] = new InputPoint(map.getProjection().fromScreenLocation(new Point(centre.x + dxPx[i], centre.y)), "p" + i);
        }
        return points;
    }

    private ArrayList<ClusterPoint> cluster(float zoom, ArrayList<ClusterPoint> previous, InputPoint... points) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MIAMI, zoom));
        ClustersBuilder builder = new ClustersBuilder(map, JOIN_PX, previous);
        for (InputPoint p : points) {
            builder.add(p);
        }
        return builder.build();
    }

    private static List<Object> tags(ClusterPoint c) {
        List<Object> tags = new ArrayList<>();
        for (InputPoint p : c.getPointsInCluster()) {
            tags.add(p.getTag());
        }
        return tags;
    }

    @Test
    public void pointsJoinWithinTheDistanceAndNotBeyond() {
        // At zoom 12, p0 and p1 are 40 px apart and join. p2 is only 15 px from p1 but 55 px from
        // p0, where the first cluster sits, so it starts a second cluster; p3 joins that one from
        // 40 px away. p4 stays alone.
        InputPoint[] p = pointsAt(0, 40, 55, 95, 400);
        ArrayList<ClusterPoint> clusters = cluster(12, null, p);
        assertEquals(3, clusters.size());
        assertEquals(List.of("p0", "p1"), tags(clusters.get(0)));
        assertEquals(p[0].getLatLng(), clusters.get(0).getLatLng());
        assertEquals(List.of("p2", "p3"), tags(clusters.get(1)));
        assertEquals(List.of("p4"), tags(clusters.get(2)));

        // If scale doubles per zoom level, zoom 16 stretches the 40 px gap to 640 px, so every
        // point stays apart. At zoom 4, 400 px shrinks below 2 px, so all five points join.
        assertEquals(5, cluster(16, null, p).size());
        ArrayList<ClusterPoint> zoomedOut = cluster(4, null, p);
        assertEquals(1, zoomedOut.size());
        assertEquals(5, zoomedOut.get(0).size());
    }

    @Test
    public void transitionPairsEachNewClusterWithTheOldOnesItCameFrom() {
        InputPoint[] p = pointsAt(0, 20, 300);
        ArrayList<ClusterPoint> out = cluster(12, null, p);
        assertEquals(2, out.size());

        ArrayList<ClusterPoint> in = cluster(14, out, p);
        assertEquals(3, in.size());
        // Zoom 14 stretches the 20 px gap to 80 px, so cluster p0+p1 splits. Only the two pieces
        // get transitions; p2's unchanged cluster gets none.
        ArrayList<ClusterTransition> split = transitions(out, in);
        assertEquals(2, split.size());
        for (ClusterTransition t : split) {
            assertEquals(List.of(out.get(0)), t.getOrigins());
            assertTrue(t.getDestination().size() == 1 && out.get(0).getPointsInCluster().containsAll(t.getDestination().getPointsInCluster()));
        }

        ArrayList<ClusterPoint> back = cluster(12, in, p);
        ArrayList<ClusterTransition> merge = transitions(in, back);
        assertEquals(1, merge.size());
        assertEquals(List.of("p0", "p1"), tags(merge.get(0).getDestination()));
        assertEquals(List.of(in.get(0), in.get(2)), merge.get(0).getOrigins());

        InputPoint fresh = pointsAt(600)[0];
        // The fresh point 600 px out has no earlier origin and gets no transition, and p2's
        // cluster is unchanged, so the list is empty.
        assertEquals(0, transitions(back, cluster(12, back, p[2], fresh)).size());
    }

    private ArrayList<ClusterTransition> transitions(ArrayList<ClusterPoint> previous, ArrayList<ClusterPoint> clusters) {
        ClusterTransition.Builder builder = new ClusterTransition.Builder(map, previous);
        for (ClusterPoint c : clusters) {
            builder.add(c);
        }
        return builder.build();
    }
}
