/*
 * Handles the callbacks of the request that removes a favorite class. It reports success to the
 * weakly held owner only when the owner is alive and the response is present and marks success.
 * Any other successful transport result is routed through onFailure. Failure and cancellation
 * unbind the listener too.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.lang.ref.WeakReference;

public class RemoveFavoriteClassApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = RemoveFavoriteClassApiListener.class.getSimpleName();

	private final WeakReference<RemoveFavoriteRequestOwner> mRequestOwner;

	public RemoveFavoriteClassApiListener(RemoveFavoriteRequestOwner owner) {
		mRequestOwner = new WeakReference<RemoveFavoriteRequestOwner>(owner);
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
	public void onSuccess(HootRequest request, HootResult result) {
		Log.v(TAG, "onSuccess()");
		final SuccessOrFailResponse response = (SuccessOrFailResponse)result.getDeserializedResult();
		// A missing owner also routes to onFailure, which then finds no owner and only logs.
		if (mRequestOwner != null
			&& mRequestOwner.get() != null
			&& response != null
			&& response.isSuccess()) {
			mRequestOwner.get().onRemoveFavoriteSuccess();
		} else {
			onFailure(request, result);
		}

		request.unbindListener(false);
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "/party/favorites onFailure()");
		Log.v(TAG, "/party/favorites responseString: " + result.getResponseString());
		// May be null when the body did not deserialize, so onRemoveFavoriteFailure must accept a
		// null response.
		final SuccessOrFailResponse response = (SuccessOrFailResponse)result.getDeserializedResult();

		if (mRequestOwner != null
			&& mRequestOwner.get() != null) {
			mRequestOwner.get().onRemoveFavoriteFailure(response);
		}

		request.unbindListener(false);
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");
		request.unbindListener(false);
	}

	public interface RemoveFavoriteRequestOwner {
		void onRemoveFavoriteSuccess();
		void onRemoveFavoriteFailure(SuccessOrFailResponse response);
		Context getActivityContext();
	}
}
