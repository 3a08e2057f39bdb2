/*
 * Handles Hoot callbacks for changing account info and reports to a weakly held
 * ChangeAccountInfoRequestOwner, giving it back the auth token passed at construction when the
 * change succeeds. A result fails if there is no live owner, or if its raw body mentions success
 * in any case while the deserialized flag is false. Failures pass the deserialized
 * ChangeAccountInfoResponse to the owner; the other callbacks only log.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.lang.ref.WeakReference;

public class ChangeAccountInfoApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = ChangeAccountInfoApiListener.class.getSimpleName();
	
	/**
	 * Handed back unchanged to the owner on success.
	 */
	private String mAuthToken;
	private WeakReference<ChangeAccountInfoRequestOwner> mRequestOwnerRef;
	
	public ChangeAccountInfoApiListener(ChangeAccountInfoRequestOwner requestOwner, String authToken) {
		mRequestOwnerRef = new WeakReference<ChangeAccountInfoApiListener.ChangeAccountInfoRequestOwner>(requestOwner);
		mAuthToken = authToken;
	}

	@Override
	public void onSuccess(HootRequest request, HootResult result) {
		Log.v(TAG, "onSuccess()");
		ChangeAccountInfoResponse response = (ChangeAccountInfoResponse)result.getDeserializedResult();
		boolean success = true;
		
		// a response that carries a success flag must have it set
		String responseString = result.getResponseString();
		// For example a body of {"success":false} contains the word and its flag is false, so it
		// fails, while a body without the word skips the check and counts as success.
		if ((responseString != null) && (responseString.toLowerCase().contains("success"))) {
			if (!response.isSuccess()) {
				success = false;
			}
		}
		
		// With no live owner, onFailure runs but also finds no owner, so only the logs remain.
		if (success && hasRequestOwner()) {
			mRequestOwnerRef.get().onChangeAccountInfoSuccess(mAuthToken);
		} else {
			onFailure(request, result);
		}
		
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
		Log.v(TAG, "put /user onFailure()");
		Log.v(TAG, "put /user responseString: " + result.getResponseString());
		ChangeAccountInfoResponse response = (ChangeAccountInfoResponse)result.getDeserializedResult();
		if ((mRequestOwnerRef != null) && (mRequestOwnerRef.get() != null)) {
			// notify calling activity
			mRequestOwnerRef.get().onChangeAccountInfoFailure(response);
		}
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");	
	}

	
	private boolean hasRequestOwner() {
		return ((mRequestOwnerRef != null) && (mRequestOwnerRef.get() != null));
	}
	
	
	public interface ChangeAccountInfoRequestOwner {
		
		public void onChangeAccountInfoFailure(ChangeAccountInfoResponse response);
		
		public void onChangeAccountInfoSuccess(String authToken);
		
		public Context getActivityContext();
		
	}
	
}
