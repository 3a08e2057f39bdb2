/*
 * Receives the result of the check-in history request and passes it on to the owning screen. On
 * success it wraps the deserialized Checkin array in a CheckinHistoryResponse marked as network
 * data. On failure it reports NoResultsReason.API_FAILURE. The owner is held weakly, so a
 * destroyed activity is not kept alive and late callbacks are dropped. The start, completion and
 * cancel callbacks only log.
 */
package com.meldetor.commerce.android.activity.checkinhistory;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.api.Checkin;
import com.meldetor.commerce.android.api.CheckinHistoryResponse;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.NoResultsReason;

import java.lang.ref.WeakReference;

public class CheckinHistoryApiListener implements HootRequest.HootRequestListener 
{
	
	private static final String TAG = CheckinHistoryApiListener.class.getSimpleName();
	
	public interface CheckinHistoryRequestOwner
	{
		public void onCheckinHistorySuccess(CheckinHistoryResponse response);
		public void onCheckinHistoryFailure(NoResultsReason reason);
	}
	
	private WeakReference<CheckinHistoryRequestOwner> mRequestOwnerRef;
	
	public CheckinHistoryApiListener(CheckinHistoryRequestOwner requestOwner) 
	{
		mRequestOwnerRef = new WeakReference<CheckinHistoryApiListener.CheckinHistoryRequestOwner>(requestOwner);
	}
	
	@Override
	public void onRequestStarted(HootRequest request) 
	{
		Log.v(TAG, "onRequestStarted()");
	}
	@Override
	public void onRequestCompleted(HootRequest request) 
	{
		Log.v(TAG, "onRequestCompleted()");
	}
	@Override
	public void onSuccess(HootRequest request, HootResult result) 
	{
		Log.v(TAG, "onSuccess()");
		CheckinHistoryResponse response = new CheckinHistoryResponse();
		// Assumes the deserializer produced a Checkin array; a null array passes through and is
		// replaced by an empty one in showResults.
		response.setCheckins((Checkin[])result.getDeserializedResult());
		if (response != null)
		{
			// The Network tag makes the owner cancel its cache load and save this response to
			// cache.
			response.setDataSourceType(DataSourceType.Network);
		}
		// If the owner has been collected, the result is discarded.
		if (mRequestOwnerRef != null && mRequestOwnerRef.get() != null)
		{
			mRequestOwnerRef.get().onCheckinHistorySuccess(response);
		}
	}
	@Override
	public void onFailure(HootRequest request, HootResult result) 
	{
		Log.v(TAG, "get /party/check-in/history onFailure()");
		// Logs the raw response body to help diagnose the failure.
		Log.v(TAG, "get /party/check-in/history responseString: " + result.getResponseString());
		if (mRequestOwnerRef != null && mRequestOwnerRef.get() != null)
		{
			mRequestOwnerRef.get().onCheckinHistoryFailure(NoResultsReason.API_FAILURE);
		}
	}
	@Override
	public void onCancelled(HootRequest request) 
	{
		Log.v(TAG, "onCancelled()");
	}

	
	
}
