/*
 * Handles Hoot callbacks for checking in to a class and reports to a weakly held
 * CheckinClassRequestOwner. A success needs a live owner and a deserialized CheckinClassResponse
 * with its success flag set; it then stores the donated calorie total through CheckinHelper before
 * notifying the owner. Any other result goes through onFailure, which passes the owner whatever
 * was deserialized, possibly null. Success, failure and cancellation each unbind the listener.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.utility.CheckinHelper;

import java.lang.ref.WeakReference;

public class CheckinClassApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = CheckinClassApiListener.class.getSimpleName();
	
	private WeakReference<CheckinClassRequestOwner> mRequestOwner;
	
	public CheckinClassApiListener(CheckinClassRequestOwner requestOwner) {
		mRequestOwner = new WeakReference<CheckinClassApiListener.CheckinClassRequestOwner>(requestOwner);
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
		CheckinClassResponse response = (CheckinClassResponse)result.getDeserializedResult();
		if ((mRequestOwner != null) && (mRequestOwner.get() != null) && (response != null) && (response.isSuccess())) {
			// The stored total changes only on this path; failed or cancelled check-ins leave it
			// as it was.
			CheckinHelper.setTotalCaloriesDonated(response.getTotalCaloriesDonated());
			mRequestOwner.get().onCheckinClassSuccess(response);
		} else {
			// If the owner is gone, onFailure also finds none, so only the logs and unbinding
			// happen.
			onFailure(request, result);
		}
		request.unbindListener(false);
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "/party/checkin onFailure()");
		Log.v(TAG, "/party/checkin responseString: " + result.getResponseString());
		
		CheckinClassResponse response = (CheckinClassResponse)result.getDeserializedResult();
		if ((mRequestOwner != null) && (mRequestOwner.get() != null)) {
			// notify calling activity
			mRequestOwner.get().onCheckinClassFailure(response);
		}
		request.unbindListener(false);
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");
		request.unbindListener(false);
	}
	
	
	public interface CheckinClassRequestOwner {
		
		public void onCheckinClassFailure(CheckinClassResponse response);
		
		public void onCheckinClassSuccess(CheckinClassResponse response);
		
		public Context getActivityContext();
		
	}

}
