package com.meldetor.commerce.android.fragment.findclass;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.ref.WeakReference;

/**
 * Installed for the camera jump over the results; when that change arrives the host installs the
 * clustering listener, so the jump itself does not re-cluster.
 */
class RegisterClusteringOnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

	private final WeakReference<Host> hostRef;

	RegisterClusteringOnCameraChangeListener(Host host) {
		hostRef = new WeakReference<Host>(host);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		Host host = hostRef.get();
		if (host != null) {
			host.onRegisterClusteringOnCameraChange();
		}
	}

	static interface Host {
		void onRegisterClusteringOnCameraChange();
	}
}
