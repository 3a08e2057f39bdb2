/*
 * Receives the callbacks of a party-locate network request and forwards them to an owner held by
 * weak reference, so a pending request does not keep the screen alive. Each forwarding callback
 * does nothing once the owner is gone or the request was cancelled. A success with no deserialized
 * body is sent down the failure path. A real response is marked as coming from the network before
 * the owner gets it.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.data.DataSourceType;

import java.lang.ref.WeakReference;

class PartyLocateApiListener implements HootRequest.HootRequestListener {
    /**
     * The log tag is the response class's simple name.
     */
    private final String _TAG = PartyLocateResponse.class.getSimpleName();

    /**
     * Callbacks the requesting screen implements: completion, failure, or a parsed response.
     */
    interface PartyLocateRequestOwner {
        void onPartyLocateCompleted();

        void onPartyLocateFailure();

        void onPartyLocateSuccess(PartyLocateResponse response);
    }

    private final WeakReference<PartyLocateRequestOwner> mOwnerReference;

    PartyLocateApiListener(PartyLocateRequestOwner owner) {
        this.mOwnerReference = new WeakReference<PartyLocateRequestOwner>(owner);
    }

    @Override
    public void onRequestStarted(HootRequest hootRequest) {
        Log.v(_TAG, "onRequestStarted()");
    }

    @Override
    public void onRequestCompleted(HootRequest hootRequest) {
        Log.v(_TAG, "onRequestCompleted()");
        // Completion is forwarded separately from success or failure, only while the owner exists
        // and the request is not cancelled.
        if (hasOwner() && !hootRequest.isCancelled()) {
            PartyLocateRequestOwner owner = getOwner();
            owner.onPartyLocateCompleted();
        }
    }

    @Override
    public void onSuccess(HootRequest hootRequest, HootResult hootResult) {
        Log.v(_TAG, "/party/locate onSuccess()");
        if (hasOwner() && !hootRequest.isCancelled()) {
            final PartyLocateResponse response = (PartyLocateResponse) hootResult.getDeserializedResult();
            if (response == null) {
                // A missing body becomes a failure, so the owner gets onPartyLocateFailure and
                // never a null response.
                onFailure(hootRequest, hootResult);
            } else {
                // The response is marked as network data before it reaches the owner.
                response.dataSourceType = DataSourceType.Network;
                getOwner().onPartyLocateSuccess(response);
            }

        }
    }

    @Override
    public void onFailure(HootRequest hootRequest, HootResult hootResult) {
        Log.v(_TAG, "/party/locate onFailure()");
        if (hasOwner() && !hootRequest.isCancelled()) {
            PartyLocateRequestOwner owner = getOwner();
            owner.onPartyLocateFailure();
        }
    }

    @Override
    public void onCancelled(HootRequest hootRequest) {
        Log.v(_TAG, "onCancelled()");
    }

    private boolean hasOwner() {
        // False when no reference exists or the owner has been garbage collected.
        return mOwnerReference != null && mOwnerReference.get() != null;
    }

    private PartyLocateRequestOwner getOwner() {
        return mOwnerReference.get();
    }
}
