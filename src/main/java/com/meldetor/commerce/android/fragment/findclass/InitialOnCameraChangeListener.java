package com.meldetor.commerce.android.fragment.findclass;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.ref.WeakReference;

/**
 * Installed until the map reports its first camera position; the host then centres the map and
 * replaces this listener.
 */
class InitialOnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

	private final WeakReference<Host> hostRef;

	InitialOnCameraChangeListener(Host host) {
		hostRef = new WeakReference<Host>(host);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		Host host = hostRef.get();
		if (host != null) {
			host.onInitialCameraChange();
		}
	}

	static interface Host {
		void onInitialCameraChange();
	}
}
