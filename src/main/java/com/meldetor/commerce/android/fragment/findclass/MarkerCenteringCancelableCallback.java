package com.meldetor.commerce.android.fragment.findclass;

import com.google.android.gms.maps.GoogleMap;
import com.meldetor.commerce.android.api.Party;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A special cancel-able callback which will trigger some new events after the map has been centered on some marker.
 */
class MarkerCenteringCancelableCallback implements GoogleMap.CancelableCallback {
	private static final String TAG = MarkerCenteringCancelableCallback.class.getSimpleName();

	private final ArrayList<Party> partiesAtMarker; // These are the parties in view
	/**
	 * Weak so a pending camera animation does not hold the host. If the host is gone, both
	 * callbacks do nothing.
	 */
	private final WeakReference<Host> hostRef;

	MarkerCenteringCancelableCallback(ArrayList<Party> partiesAtMarker, Host host) {
		this.partiesAtMarker = partiesAtMarker;
		this.hostRef = new WeakReference<Host>(host);
	}

	/**
	 * The map calls either this or onFinish for one animation, never both.
	 */
	@Override
	public void onCancel() {
		Host host = this.hostRef.get();
		if (host != null) {
			host.onMarkerCenteringCancelableCallbackCancel();
		}
	}

	@Override
	public void onFinish() {
		Host host = this.hostRef.get();
		if (host != null) {
			// Hands over the same list given at construction.
			host.onMarkerCenteringCancelableCallbackFinish(this.partiesAtMarker);
		}
	}

	public static interface Host {
		void onMarkerCenteringCancelableCallbackCancel();
		void onMarkerCenteringCancelableCallbackFinish(ArrayList<Party> partiesAtMarker);
	}
}
