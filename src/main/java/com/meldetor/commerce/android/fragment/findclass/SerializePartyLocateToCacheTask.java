/*
 * Writes each given PartyLocateResponse to LocalCache on a background thread. Cancellation is
 * checked only between writes, so a write already under way still finishes.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

class SerializePartyLocateToCacheTask extends ThreadPoolAsyncTask<PartyLocateResponse, Void, Void> {

  @Override
  protected Void doInBackground(PartyLocateResponse... params) {
    for (PartyLocateResponse partyLocateResponse : params) {
      if (isCancelled()) {
        break;
      }
      LocalCache.serializeSingleton(partyLocateResponse);
    }
    return null;
  }

}
