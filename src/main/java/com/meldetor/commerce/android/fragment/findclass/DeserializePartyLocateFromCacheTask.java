/*
 * Loads a cached PartyLocateResponse on a background thread and passes it to an owner callback on
 * the UI thread. doInBackground reads the singleton from LocalCache and marks it as coming from
 * the local cache. onPostExecute calls the owner only if the task was not cancelled, the owner is
 * still reachable and a response was found.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.os.Process;
import android.util.Log;

import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

import java.lang.ref.WeakReference;

/**
 * Loads the party locate from cache
 * */
class DeserializePartyLocateFromCacheTask extends ThreadPoolAsyncTask<Void, Void, PartyLocateResponse> {
	private final String TAG = DeserializePartyLocateFromCacheTask.class.getSimpleName();

	interface OnDeserializePartyLocateFromCacheTaskOwner {
		void onDeserializePartyLocateFromCachePostExecute(PartyLocateResponse partyLocateResponse);
	}

	/**
	 * Held weakly so a pending task does not keep its owner alive; a collected owner simply gets
	 * no callback.
	 */
	private final WeakReference<OnDeserializePartyLocateFromCacheTaskOwner>
			ownerReference;

	public DeserializePartyLocateFromCacheTask(OnDeserializePartyLocateFromCacheTaskOwner owner) {
		this.ownerReference = new WeakReference<>(owner);
	}

	@Override
	protected PartyLocateResponse doInBackground(Void... params) {
		if (!isCancelled()) {
			// Background priority made one step more favorable.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
			PartyLocateResponse response = (PartyLocateResponse) LocalCache.deserializeSingleton(PartyLocateResponse.class);
			if (response != null) {
				// Tags the response so later code can tell cached data from data fetched
				// elsewhere.
				response.dataSourceType = DataSourceType.LocalCache;
				return response;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(PartyLocateResponse partyLocateResponse) {
		if (!isCancelled()) {
			OnDeserializePartyLocateFromCacheTaskOwner owner =
					ownerReference != null ? ownerReference.get() : null;

			// A null response, from an empty cache or a cancelled task, is dropped without calling
			// the owner.
			if (owner != null && partyLocateResponse != null) {
				Log.v(TAG, "loaded parties from cache");
				owner.onDeserializePartyLocateFromCachePostExecute(partyLocateResponse);
			}
		}
	}
}
