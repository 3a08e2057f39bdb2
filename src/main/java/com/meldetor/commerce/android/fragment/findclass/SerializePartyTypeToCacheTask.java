/*
 * Serializes each given PartyTypeResponse to LocalCache in turn on a background thread, stopping
 * before the next one once the task is cancelled.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

class SerializePartyTypeToCacheTask extends ThreadPoolAsyncTask<PartyTypeResponse, Void, Void> {

  @Override
  protected Void doInBackground(PartyTypeResponse... params) {
    for (PartyTypeResponse partyTypeResponse : params) {
      if (isCancelled()) {
        break;
      }
      LocalCache.serializeSingleton(partyTypeResponse);
    }
    return null;
  }

}
