/*
 * Loads a cached PartyTypeResponse on a background thread and passes it to a weakly held owner on
 * the UI thread. doInBackground reads the singleton from LocalCache unless the task is already
 * cancelled. onPostExecute calls the owner if the task was not cancelled and the owner has not
 * been collected.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.os.Process;
import android.util.Log;

import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

import java.lang.ref.WeakReference;

class DeserializePartyTypeFromCacheTask extends ThreadPoolAsyncTask<Void, Void, PartyTypeResponse> {
	private final String TAG = DeserializePartyTypeFromCacheTask.class.getSimpleName();

	interface OnDeserializePartyTypeFromCacheTaskOwner {
		void onDeserializePartyTypeFromCachePostExecute(PartyTypeResponse partyTypeResponse);
	}

	private final WeakReference<OnDeserializePartyTypeFromCacheTaskOwner>
			ownerRef;

	public DeserializePartyTypeFromCacheTask(OnDeserializePartyTypeFromCacheTaskOwner owner) {
		ownerRef = new WeakReference<>(owner);
	}

	@Override
	protected PartyTypeResponse doInBackground(Void... params) {
		PartyTypeResponse result = null;
		if (!isCancelled()) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
			result = (PartyTypeResponse) LocalCache.deserializeSingleton(PartyTypeResponse.class);
		}
		return result;
	}

	@Override
	protected void onPostExecute(PartyTypeResponse cachedResponse) {
		// Unlike the party locate task, a null result is still passed on, so the owner must handle
		// a missing cache entry.
		if (!isCancelled() && ownerRef.get() != null) {
			Log.v(TAG, "loaded party types from local storage");
			ownerRef.get().onDeserializePartyTypeFromCachePostExecute(cachedResponse);
		}
	}
}
