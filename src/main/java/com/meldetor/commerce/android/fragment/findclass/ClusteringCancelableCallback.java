/*
 * Forwards a GoogleMap animation's finish and cancel events to a Host. The host is held weakly, so
 * the pending callback does not keep it alive, and the events are dropped once it has been
 * collected.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;

class ClusteringCancelableCallback implements GoogleMap.CancelableCallback {

	private static final String TAG = ClusteringCancelableCallback.class.getSimpleName();

	private final WeakReference<Host> hostRef;

	ClusteringCancelableCallback(Host host) {
		hostRef = new WeakReference<Host>(host);
	}

	@Override
	public void onFinish() {
		Host host = hostRef.get();
		if (host != null) {
			host.onClusteringCancelableCallbackFinish();
		}
	}

	@Override
	public void onCancel() {
		Host host = hostRef.get();
		if (host != null) {
			host.onClusteringCancelableCallbackCancel();
		}
	}

	/**
	 * Implemented by whatever started the map animation, to learn whether it ran to the end or was
	 * interrupted.
	 */
	static interface Host {

		void onClusteringCancelableCallbackFinish();

		void onClusteringCancelableCallbackCancel();

	}

}
