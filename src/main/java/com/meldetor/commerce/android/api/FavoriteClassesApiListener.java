/*
 * Handles Hoot callbacks for loading favorite classes, wrapping the deserialized Party array in a
 * FavoriteClassesResponse tagged Network and stamped with the current time. The owner comes either
 * as a caller-held WeakReference or as a strong reference, one per constructor; the weak one is
 * tried first. The strong one serves a single success or failure and is then cleared, so a later
 * callback only logs a warning. Cancellation only logs.
 */
package com.meldetor.commerce.android.api;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.NoResultsReason;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class FavoriteClassesApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = FavoriteClassesApiListener.class.getSimpleName();
	
	private WeakReference<FavoriteClassesRequestOwner> ownerRef;
	private FavoriteClassesRequestOwner owner;
	
	/**
	 * If the referenced owner is collected, callbacks are dropped with a warning, since the strong
	 * field stays null.
	 */
	public FavoriteClassesApiListener(WeakReference<FavoriteClassesRequestOwner> requestOwnerRef) {
		ownerRef = requestOwnerRef;
	}
	
	public FavoriteClassesApiListener(FavoriteClassesRequestOwner requestOwner) {
		owner = requestOwner;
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
		
		// The current-time stamp lets isFresh judge age; for example isFresh(24) is true only
		// while this time is within the last 24 hours.
		FavoriteClassesResponse response = new FavoriteClassesResponse();
		// set list of favorites
		response.setFavorites((Party[])result.getDeserializedResult());
		// set source of data
		response.setDataSourceType(DataSourceType.Network);
		// set retrieved timestamp
		response.setTimestamp(Calendar.getInstance());

		if ((ownerRef != null) && (ownerRef.get() != null)) {
			// notify calling activity
			ownerRef.get().onFavoriteClassesSuccess(response);
		} else {
			// fall back to the strong reference, which is used only once
			if (owner != null) {
				owner.onFavoriteClassesSuccess(response);
				// Clearing the field releases the owner after one delivery.
				owner = null;
			} else {
				Log.w(TAG, "lost reference to owner");
			}
		}
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "/party/favorites onFailure()");
		Log.v(TAG, "/party/favorites responseString: " + result.getResponseString());
		if ((ownerRef != null) && (ownerRef.get() != null)) {
			// notify calling activity
			ownerRef.get().onFavoriteClassesFailure(NoResultsReason.API_FAILURE);
		} else {
			// fall back to the strong reference, which is used only once
			if (owner != null) {
				owner.onFavoriteClassesFailure(NoResultsReason.API_FAILURE);
				owner = null;
			} else {
				Log.w(TAG, "lost reference to owner");
			}
		}
	}

	@Override
	public void onCancelled(HootRequest request) {
		Log.v(TAG, "onCancelled()");
	}
	
	public interface FavoriteClassesRequestOwner {
		/**
		 * Tells the owner that the favorite classes were retrieved.
		 */
		public void onFavoriteClassesSuccess(FavoriteClassesResponse response);
		
		/**
		 * Called with API_FAILURE for every failure reported here.
		 */
		public void onFavoriteClassesFailure(NoResultsReason reason);
		
	}

}
