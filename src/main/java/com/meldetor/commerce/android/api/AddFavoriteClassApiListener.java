/*
 * Handles Hoot callbacks for adding a favorite class and reports the outcome to an
 * AddFavoriteRequestOwner held weakly. Success needs a live owner and a deserialized
 * SuccessOrFailResponse whose success flag is set; any other result goes through onFailure, which
 * hands the owner whatever was deserialized, possibly null. Success, failure and cancellation each
 * unbind the listener from the request.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.lang.ref.WeakReference;

public class AddFavoriteClassApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = AddFavoriteClassApiListener.class.getSimpleName();
	
	private WeakReference<AddFavoriteRequestOwner> mRequestOwner;
	
	public AddFavoriteClassApiListener(AddFavoriteRequestOwner requestOwner) {
		mRequestOwner = new WeakReference<AddFavoriteClassApiListener.AddFavoriteRequestOwner>(requestOwner);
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
		SuccessOrFailResponse response = (SuccessOrFailResponse)result.getDeserializedResult();
		if ((mRequestOwner != null) && (mRequestOwner.get() != null) && (response != null) && (response.isSuccess())) {
			mRequestOwner.get().onAddFavoriteSuccess();
		} else {
			// When the owner is gone, onFailure also finds none and only logs and unbinds.
			onFailure(request, result);
		}
		request.unbindListener(false);
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "/party/favorites onFailure()");
		Log.v(TAG, "/party/favorites responseString: " + result.getResponseString());
		
		// Failures are cast the same way, so a non-null body of another type throws
		// ClassCastException.
		SuccessOrFailResponse response = (SuccessOrFailResponse)result.getDeserializedResult();
		if ((mRequestOwner != null) && (mRequestOwner.get() != null)) {
			// notify calling activity
			mRequestOwner.get().onAddFavoriteFailure(response);
		}
		
		request.unbindListener(false);
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");
		request.unbindListener(false);
	}
	
	
	/**
	 * getActivityContext is not called by this listener.
	 */
	public interface AddFavoriteRequestOwner {
		
		public void onAddFavoriteFailure(SuccessOrFailResponse response);
		
		public void onAddFavoriteSuccess();
		
		public Context getActivityContext();
		
	}

}
