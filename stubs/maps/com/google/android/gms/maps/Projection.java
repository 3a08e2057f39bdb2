// Stand-in for the Google Maps v2 API (not served here with a support-v4 map): Web-Mercator screen arithmetic.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The world is 256 px * 2^zoom wide; the camera target sits at the centre of the map view.
 * Taken from the camera at the time of {@link GoogleMap#getProjection()}.
 */
public class Projection {
    static final double TILE_SIZE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = worldSize(mCamera.zoom);
        double x = (x(location.longitude) - x(mCamera.target.longitude)) * scale + mWidth / 2.0;
        double y = (y(location.latitude) - y(mCamera.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize(mCamera.zoom);
        double x = x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / scale;
        double y = y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return (x - 0.5) * 360;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
