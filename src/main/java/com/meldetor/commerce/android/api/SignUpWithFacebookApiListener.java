package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.data.User;

import java.lang.ref.WeakReference;

/**
 * Listener for the sign-up Facebook API endpoint.
 */
public class SignUpWithFacebookApiListener implements HootRequest.HootRequestListener {

    /**
     * Log tag.
     */
    private static final String TAG = SignUpWithFacebookApiListener.class.getSimpleName();

    /**
     * Request owner.
     */
    private WeakReference<SignUpWithFacebookRequestOwner> mRequestOwner;

    /**
     * Input with which the user is trying to sign up. 
     */
    private SignUpInput mInput;
    
    /**
     * Constructor.
     * 
     * @param requestOwner
     * @param input
     */
    public SignUpWithFacebookApiListener(SignUpWithFacebookRequestOwner requestOwner, SignUpInput input) {
        mRequestOwner = new WeakReference<SignUpWithFacebookRequestOwner>(requestOwner);
        // The owner is weak; the sign-up input is held strongly so it can be returned if the
        // request fails.
        mInput = input;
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
        SignUpResponse response = (SignUpResponse) hootResult.getDeserializedResult();
        if (hasRequestOwner() && isValidResponse(response)) {
            // Runs only with a live owner and a non-null token. The new user is marked logged in,
            // given the token and saved before the owner is told, so the owner sees the persisted
            // state.
            User user = User.getNewInstance();
            user.setLoggedIn(true);
            user.setAuthToken(response.getAuthToken());
            user.save();
            mRequestOwner.get().onSignUpWithFacebookSuccess(response.getAuthToken());
        } else {
            onFailure(hootRequest, hootResult);
        }

        hootRequest.unbindListener(false);
    }
    
    @Override
    public void onFailure(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "post /user/signup onFailure()");
        Log.v(TAG, "post /user/signup responseString: " + hootResult.getResponseString());

        SignUpResponse response = (SignUpResponse) hootResult.getDeserializedResult();
        if (mRequestOwner != null && mRequestOwner.get() != null) {
            // Hands back the exact input the user tried to sign up with, together with the
            // deserialized result, which may be null.
            mRequestOwner.get().onSignUpWithFacebookFailure(response, mInput);
        }

        hootRequest.unbindListener(false);
    }

    @Override
    public void onCancelled(HootRequest hootRequest) {
        Log.v(TAG, "onCancelled()");
        // Cancellation releases the listener without notifying the owner.
        hootRequest.unbindListener(false);
    }

    /**
     * Determines if there is a request owner to return data to.
     * 
     * @return boolean
     */
    private boolean hasRequestOwner() {
        return mRequestOwner != null && mRequestOwner.get() != null;
    }

    /**
     * Determines if the sign-up response is valid.
     * 
     * @return boolean
     */
    private boolean isValidResponse(SignUpResponse response) {
        return response != null && response.getAuthToken() != null;
    }

    /**
     * Request owner interface.
     */
    public interface SignUpWithFacebookRequestOwner {
        /**
         * Gets the Activity context.
         * 
         * @return Context
         */
        public Context getActivityContext();
        
        /**
         * Handles the result if the sign-up is successful.
         * 
         * @param authToken
         */
        public void onSignUpWithFacebookSuccess(String authToken);
        
        /**
         * Handles the result if the sign-up fails.
         * 
         * @param facebookFailedResponse
         * @param pendingUserInput
         */
        public void onSignUpWithFacebookFailure(SignUpResponse facebookFailedResponse,
                SignUpInput pendingUserInput);
    }

}
