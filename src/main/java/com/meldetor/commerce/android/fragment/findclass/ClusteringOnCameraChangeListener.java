package com.meldetor.commerce.android.fragment.findclass;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.ref.WeakReference;

/**
 * Asks the host to re-cluster when the zoom has changed. While MapWrapperLayout reports a finger
 * on the map, the request waits until the finger is lifted.
 */
public class ClusteringOnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

	private final WeakReference<Host> hostRef;
	private float lastZoom = -1f;
	private boolean mapTouched;
	private boolean pending;

	ClusteringOnCameraChangeListener(Host host) {
		hostRef = new WeakReference<Host>(host);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (position.zoom != lastZoom) {
			lastZoom = position.zoom;
			pending = true;
		}
		notifyHostIfReady();
	}

	public void setMapTouched(boolean touched) {
		mapTouched = touched;
		notifyHostIfReady();
	}

	private void notifyHostIfReady() {
		if (pending && !mapTouched) {
			pending = false;
			Host host = hostRef.get();
			if (host != null) {
				host.onClusteringCameraChange();
			}
		}
	}

	static interface Host {
		void onClusteringCameraChange();
	}
}
