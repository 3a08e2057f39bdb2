/*
 * Forwards Hoot callbacks for the shipping-address request to a ShippingInfoActivity held through
 * a WeakReference, dropping them if the activity has been collected. onSuccess wraps the
 * deserialized addresses in a ShippingInfoResponse tagged Network; onFailure logs the raw body and
 * reports API_FAILURE; the other callbacks only log.
 */
package com.meldetor.commerce.android.activity.shippinginfo;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.api.Address;
import com.meldetor.commerce.android.api.ShippingInfoResponse;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.NoResultsReason;

import java.lang.ref.WeakReference;

public class ShippingInfoApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = ShippingInfoApiListener.class.getSimpleName();
	
	private WeakReference<ShippingInfoActivity> mRequestOwner;
	
	public ShippingInfoApiListener(ShippingInfoActivity requestOwner) {
		mRequestOwner = new WeakReference<ShippingInfoActivity>(requestOwner);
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
		
		ShippingInfoResponse response = new ShippingInfoResponse();
		// The deserialized body must be an Address array or null; any other type throws
		// ClassCastException here.
		response.setAddresses((Address[])result.getDeserializedResult());
		// The Network tag is what makes showResults save the response to cache, retain it and hide
		// the spinner.
		response.setDataSourceType(DataSourceType.Network);
		
		if ((mRequestOwner != null) && (mRequestOwner.get() != null)) {
			// notify calling activity
			mRequestOwner.get().showResults(response);
		}
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "/user/<username>/shipping_address onFailure()");
		Log.v(TAG, "/user/<username>/shipping_address responseString: " + result.getResponseString());
		
		if ((mRequestOwner != null) && (mRequestOwner.get() != null)) {
			// notify calling activity
			mRequestOwner.get().showNoResults(NoResultsReason.API_FAILURE);
		}
		
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");
	}

}
