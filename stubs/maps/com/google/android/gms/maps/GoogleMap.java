// Stand-in for the Google Maps v2 API (not served here with a support-v4 map): a map without tiles that keeps camera, markers and listeners.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera changes reach the camera-change listener on the main looper after the move (the
 * listener set at that time hears it); an animation finishes after its duration on the main
 * looper, and a newer move cancels it. Tests tap a marker with {@link #clickMarker(Marker)}.
 */
public class GoogleMap {
    private static final int DEFAULT_ANIMATION_MS = 300;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final SupportMapFragment mFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private Runnable mAnimation;
    private CancelableCallback mAnimationCallback;
    private int mNextMarkerId;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight());
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        mCamera = update.apply(mCamera, getWidth(), getHeight());
        postCameraChange();
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = update.apply(mCamera, getWidth(), getHeight());
        mAnimationCallback = callback;
        mAnimation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = mAnimationCallback;
                mAnimation = null;
                mAnimationCallback = null;
                mCamera = target;
                notifyCameraChange();
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        mHandler.postDelayed(mAnimation, durationMs);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    /** Test hook: the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Test hook: taps the marker. Unless the marker-click listener consumes the tap, the camera
     * pans to the marker, as a map does.
     *
     * @return whether the marker was on the map
     */
    public boolean clickMarker(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return false;
        }
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), DEFAULT_ANIMATION_MS, null);
        }
        return true;
    }

    void postCameraChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange();
            }
        });
    }

    private void notifyCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    private void cancelAnimation() {
        if (mAnimation != null) {
            CancelableCallback cancelled = mAnimationCallback;
            mHandler.removeCallbacks(mAnimation);
            mAnimation = null;
            mAnimationCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    /** The map view's size, or the display's before the view is laid out. */
    private int getWidth() {
        View view = mFragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getHeight() {
        View view = mFragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
