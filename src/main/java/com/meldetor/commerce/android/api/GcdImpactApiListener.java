/*
 * Handles the callbacks of a Hoot request whose result deserializes to a GcdImpactResponse. On
 * success it pushes the total calories donated into CheckinHelper, hands the response to a
 * SaveToCacheTask, and then notifies the owner if it is still reachable. The owner is held only
 * through a weak reference, so a pending request does not keep it alive. Success and failure both
 * unbind the listener from the request, while start, completion and cancel only log.
 */
package com.meldetor.commerce.android.api;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.task.SaveToCacheTask;
import com.meldetor.commerce.android.utility.CheckinHelper;

import java.lang.ref.WeakReference;

public class GcdImpactApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = GcdImpactApiListener.class.getSimpleName();

	private WeakReference<GcdImpactRequestOwner> mRequestOwnerRef;

	public GcdImpactApiListener(GcdImpactRequestOwner requestOwner) {
		mRequestOwnerRef = new WeakReference<GcdImpactApiListener.GcdImpactRequestOwner>(requestOwner);
	}

	@Override
	public void onSuccess(HootRequest request, HootResult result) {
		Log.v(TAG, "onSuccess()");
		// The cast assumes the request was set up to deserialize into GcdImpactResponse. A null
		// result skips the helper, the cache and the owner, but the unbind below still runs.
		GcdImpactResponse response = (GcdImpactResponse) result.getDeserializedResult();
		if (response != null) {
			CheckinHelper.setTotalCaloriesDonated(response.getTotalCaloriesDonated());
			//cache
			new SaveToCacheTask().executeOnThreadPoolExecutor(response);
			// Only the owner depends on this check; the helper update and caching happen even
			// after the owner has been collected.
			if (hasRequestOwner()) {
				mRequestOwnerRef.get().onGcdImpactSuccess(response);
			}
		}
		request.unbindListener(false);
	}

	@Override
	public void onRequestStarted(HootRequest request) {
		Log.v(TAG, "onRequestStarted()");
	}

	@Override
	public void onRequestCompleted(HootRequest request) {
		Log.v(TAG, "onRequestCompleted()");
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "onFailure()");
		Log.e(TAG, "Response code: " + result.getResponseCode());
		Log.e(TAG, "Response string: " + result.getResponseString());
		if (result.getException() != null) {
			Log.w(TAG, "Response exception message: " + result.getException().getMessage());
		}

		request.unbindListener(false);
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");
	}

	/**
	 * False when no reference was made or the referent has already been garbage collected.
	 */
	private boolean hasRequestOwner() {
		return mRequestOwnerRef != null && mRequestOwnerRef.get() != null;
	}

	public interface GcdImpactRequestOwner {
		public void onGcdImpactSuccess(GcdImpactResponse response);
	}
}
