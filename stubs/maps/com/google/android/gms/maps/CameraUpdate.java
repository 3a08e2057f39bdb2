// Stand-in for the Google Maps v2 API (not served here with a support-v4 map): a camera move, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final LatLng mTarget;
    /** NaN keeps the current zoom. */
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds == null) {
            return CameraPosition.fromLatLngZoom(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
        }
        double west = Projection.x(mBounds.southwest.longitude);
        double east = Projection.x(mBounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(mBounds.northeast.latitude);
        double south = Projection.y(mBounds.southwest.latitude);
        // The largest zoom at which the bounds fit inside the view less the padding.
        double zoomX = log2(Math.max(1, width - 2 * mPadding) / ((east - west) * Projection.TILE_SIZE));
        double zoomY = log2(Math.max(1, height - 2 * mPadding) / ((south - north) * Projection.TILE_SIZE));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng target = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return CameraPosition.fromLatLngZoom(target, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
