package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.lang.ref.WeakReference;

/**
 * Listener that handles the response from the endpoints that update the user's Facebook info.
 */
public class UpdateUserFacebookInfoApiListener implements HootRequest.HootRequestListener {

    /**
     * Log tag.
     */
    private static final String TAG = UpdateUserFacebookInfoApiListener.class.getSimpleName();

    /**
     * Weak reference to the request owner, so that he can be notified when something has gone south.
     */
    private WeakReference<UpdateUserRequestOwner> mRequestOwnerRef;

    /**
     * Constructor.
     * 
     * @param requestOwner
     */
    public UpdateUserFacebookInfoApiListener(UpdateUserRequestOwner requestOwner) {
        // The owner is weak so a closed screen is not kept alive while the update is in flight.
        mRequestOwnerRef = new WeakReference<UpdateUserRequestOwner>(requestOwner);
    }

    @Override
    public void onRequestStarted(HootRequest hootRequest) {
        Log.v(TAG, "onRequestStarted()");
    }

    @Override
    public void onRequestCompleted(HootRequest hootRequest) {
        Log.v(TAG, "onRequestCompleted()");
    }

    @Override
    public void onSuccess(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "onSuccess()");
        UpdateUserFacebookInfoResponse response = (UpdateUserFacebookInfoResponse) hootResult
                .getDeserializedResult();
        // Success is assumed unless the raw body contains "success" in any case. Only then is the
        // parsed status consulted, through response.isSuccess(). A null parse still passes this
        // step and is rejected by isValidResponse below.
        boolean isSuccess = true;
        String responseString = hootResult.getResponseString();
        if (responseString != null 
                && responseString.toLowerCase().contains("success")) {
            // Sometimes the API returns a successful code with a failed status!
            isSuccess = response == null || response.isSuccess();
        }
        // All three must hold: status not reported as failed, owner still alive, response parsed.
        // Otherwise the owner, if alive, gets onUpdateUserFailure.
        if (isSuccess && hasRequestOwner() && isValidResponse(response)) {
            // sweet, that user is updated.
            mRequestOwnerRef.get().onUpdateUserSuccess(response);
        } else {
            onFailure(hootRequest, hootResult);
        }
    }

    @Override
    public void onFailure(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "/user onFailure()");
        Log.v(TAG, "/user responseString: " + hootResult.getResponseString());
        UpdateUserFacebookInfoResponse errorResponse = (UpdateUserFacebookInfoResponse) hootResult
                .getDeserializedResult();
        // The error response may be null, or partly filled with error fields only.
        if (mRequestOwnerRef != null && mRequestOwnerRef.get() != null) {
            mRequestOwnerRef.get().onUpdateUserFailure(errorResponse);
        }
    }

    @Override
    public void onCancelled(HootRequest hootRequest) {
        // Cancellation is only logged; the owner is not told.
        Log.v(TAG, "onCancelled()");
    }

    /**
     * Determines if the weak reference's request owner is still intact.
     * 
     * @return boolean
     */
    private boolean hasRequestOwner() {
        return mRequestOwnerRef != null && mRequestOwnerRef.get() != null;
    }

    /**
     * Determines if an {@link UpdateUserFacebookInfoResponse} is valid.
     * 
     * @param userFacebookResponse
     *        User Facebook response to validate.
     * @return boolean
     */
    private boolean isValidResponse(UpdateUserFacebookInfoResponse userFacebookResponse) {
        // Only checks for null; the fields' contents are left to the owner.
        return userFacebookResponse != null;
    }

    /**
     * Interface that must be implemented by any request owner in order to use this request listener.
     */
    public interface UpdateUserRequestOwner {
        /**
         * Gets the non-system Activity context from the request owner. This method SHOULD NOT return an application
         * context.
         * 
         * @return Context
         */
        public Context getActivityContext();

        /**
         * Tells the request owner that the attempt to update user info succeeded.
         * 
         * @param response
         *        Deserialized response.
         */
        public void onUpdateUserSuccess(UpdateUserFacebookInfoResponse response);

        /**
         * Tells the request owner that the attempt to update user info was unsuccessful.
         * 
         * @param errorResponse
         *        Deserialized error response (may have error fields filled while the user's information may not be
         *        filled).
         */
        public void onUpdateUserFailure(UpdateUserFacebookInfoResponse errorResponse);
    }

}
