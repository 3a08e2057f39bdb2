/*
 * Relays the outcome of a party type network request to an owner held by weak reference, so a
 * pending request does not keep the owner alive. The completed, success and failure callbacks each
 * return early when the request was cancelled or the owner has been collected. On success the
 * deserialized array is wrapped in a PartyTypeResponse; on failure the raw response is logged and
 * NoResultsReason.API_FAILURE is reported. The started and cancelled callbacks do nothing.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.io.NoResultsReason;

import java.lang.ref.WeakReference;

class PartyTypeApiListener implements HootRequest.HootRequestListener {

  private final String _TAG = PartyTypeApiListener.class.getSimpleName();

  private final WeakReference<PartyTypeRequestOwner> ownerRef;

  interface PartyTypeRequestOwner {

    void onPartyTypeCompleted();

    void onPartyTypeSuccess(PartyTypeResponse partyTypeResponse);

    void onPartyTypeFailure(NoResultsReason failureReason);

  }

  PartyTypeApiListener(PartyTypeRequestOwner owner) {
    ownerRef = new WeakReference<PartyTypeRequestOwner>(owner);
  }

  @Override
  public void onRequestStarted(HootRequest request) {
  }

  @Override
  public void onRequestCompleted(HootRequest request) {
    if (request.isCancelled() || ownerRef.get() == null) {
      return;
    }
    ownerRef.get().onPartyTypeCompleted();
  }

  @Override
  public void onSuccess(HootRequest request, HootResult result) {
    if (request.isCancelled() || ownerRef.get() == null) {
      return;
    }
    Log.v(_TAG, "loaded party type from network");
    PartyTypeResponse partyTypeResponse
        = new PartyTypeResponse((PartyTypeResponse.PartyType[]) result.getDeserializedResult());
    ownerRef.get().onPartyTypeSuccess(partyTypeResponse);
  }

  @Override
  public void onFailure(HootRequest request, HootResult result) {
    if (request.isCancelled() || ownerRef.get() == null) {
      return;
    }
    Log.v(_TAG, "/party/type onFailure()");
    Log.v(_TAG, "/party/type responseString: " + result.getResponseString());
    ownerRef.get().onPartyTypeFailure(NoResultsReason.API_FAILURE);
  }

  @Override
  public void onCancelled(HootRequest request) {
  }

}
