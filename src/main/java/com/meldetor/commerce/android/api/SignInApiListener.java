package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.lang.ref.WeakReference;

/**
 * Listener for logging in with username and password. Once the user signs in, we send the pending input and the
 * auth token to the request owner.
 */
public class SignInApiListener implements HootRequest.HootRequestListener {

    /**
     * Log tag.
     */
    private static final String TAG = SignInApiListener.class.getSimpleName();
    
    /**
     * Request owner that needs to know if this request is successful or not.
     */
    private WeakReference<SignInRequestOwner> mRequestOwnerRef;
    
    /**
     * Pending input.
     */
    private ChangeAccountInfoInput mPendingInput;
    
    /**
     * Constructor.
     * 
     * @param requestOwner
     *        Request owner to return success or failure of the request to.
     * @param pendingUserInput
     */
    public SignInApiListener(SignInRequestOwner requestOwner, ChangeAccountInfoInput pendingUserInput) {
        // The owner is weak so a finished screen can be collected. The pending input is held
        // strongly and handed back unchanged on success.
        mRequestOwnerRef = new WeakReference<SignInRequestOwner>(requestOwner);
        mPendingInput = pendingUserInput;
    }

    @Override
    public void onRequestCompleted(HootRequest hootRequest) {
        Log.v(TAG, "onRequestCompleted()");
    }

    @Override
    public void onSuccess(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "onSuccess()");
        SignInResponse response = (SignInResponse) hootResult.getDeserializedResult();
        // Success needs both a live owner and a non-null auth token. Anything else, including an
        // owner that is gone, goes through onFailure, which notifies only if an owner still
        // exists.
        if (hasRequestOwner() && isValidResponse(response)) {
            // yay, we received the auth token.
            mRequestOwnerRef.get().onSignInSuccess(mPendingInput, response.getAuthToken());
        } else {
            onFailure(hootRequest, hootResult);
        }
        hootRequest.unbindListener(false);
    }

    @Override
    public void onRequestStarted(HootRequest hootRequest) {
        Log.v(TAG, "onRequestStarted()");
    }

    @Override
    public void onFailure(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "post /user/login onFailure()");
        Log.v(TAG, "post /user/login responseString: " + hootResult.getResponseString());
        if (hootResult.getException() != null) {
            Log.w(TAG, "Response exception message: " + hootResult.getException().getMessage());
        }
        // May be null or an error body; it is passed to the owner as is.
        SignInResponse response = (SignInResponse) hootResult.getDeserializedResult();
        if (mRequestOwnerRef != null && mRequestOwnerRef.get() != null) {
            mRequestOwnerRef.get().onSignInFailure(response);
        }
        hootRequest.unbindListener(false);
    }

    @Override
    public void onCancelled(HootRequest hootRequest) {
        Log.v(TAG, "onCancelled()");
        // Cancellation releases the listener without telling the owner.
        hootRequest.unbindListener(false);

    }
    
    /**
     * Determines if there is still a valid request owner to which we should return this information.
     * 
     * @return boolean 
     */
    private boolean hasRequestOwner() {
        return mRequestOwnerRef != null && mRequestOwnerRef.get() != null;
    }
    
    /**
     * Determines if the response is valid.
     * 
     * @param response
     *        SignInResponse to validate.
     * @return boolean 
     */
    private boolean isValidResponse(SignInResponse response) {
        // A response without an auth token counts as a failure even when the HTTP request
        // succeeded.
        return response != null && response.getAuthToken() != null;
    }
    
    /**
     * Request owner interface.
     */
    public interface SignInRequestOwner {
        
        /**
         * Gets the Activity context.
         * 
         * @return Context
         */
        public Context getActivityContext();
        
        /**
         * Handles what to do when a sign-in request fails.
         * 
         * @param failedResponse
         */
        public void onSignInFailure(SignInResponse failedResponse);
        
        /**
         * Handles what to do when a sign-in request succeeds.
         * 
         * @param pendingInput
         * @param authToken
         */
        public void onSignInSuccess(ChangeAccountInfoInput pendingInput, String authToken);
        
    }

}
