package com.meldetor.commerce.android.fragment.findclass.clustering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.meldetor.commerce.android.fragment.findclass.ClusteringOnCameraChangeListener;

/**
 * Holds the map and tells the clustering listener while a finger is on the map, so clusters are
 * rebuilt only once the gesture has ended.
 */
public class MapWrapperLayout extends FrameLayout {

	private ClusteringOnCameraChangeListener clusteringOnCameraChangeListener;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClusteringOnCameraChangeListener(ClusteringOnCameraChangeListener listener) {
		clusteringOnCameraChangeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (clusteringOnCameraChangeListener != null && action == MotionEvent.ACTION_DOWN) {
			clusteringOnCameraChangeListener.setMapTouched(true);
		}
		boolean handled = super.dispatchTouchEvent(event);
		// After the map has seen the release, so a pending re-clustering follows the gesture.
		if (clusteringOnCameraChangeListener != null
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			clusteringOnCameraChangeListener.setMapTouched(false);
		}
		return handled;
	}
}
