package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;

import java.lang.ref.WeakReference;

/**
 * Listener for the sign-in with Facebook endpoint.
 */
public class SignInWithFacebookApiListener implements HootRequest.HootRequestListener {

    /**
     * Log tag.
     */
    private static final String TAG = SignInWithFacebookApiListener.class.getSimpleName();
    
    /**
     * Session used in the Facebook connect operation; in case we need to try to sign up the user instead.
     */
    private Session mSession;

    /**
     * Facebook user who is logging in; used in case the API needs to try to sign up the user instead.
     */
    private GraphUser mGraphUser;
    
    /**
     * Request owner.
     */
    private WeakReference<SignInWithFacebookRequestOwner> mRequestOwner;

    /**
     * Pending input.
     */
    private ChangeAccountInfoInput mPendingInput;
    
    /**
     * Constructor.
     * 
     * @param requestOwner
     *        Request owner.
     * @param session
     *        Session used in the Facebook connect operation; in case we need to try to sign up the user instead.
     * @param graphUser
     *        Facebook user who is logging in; used in case the API needs to try to sign up the user instead.
     * @param pendingInput
     *        Pending user input.
     */
    public SignInWithFacebookApiListener(SignInWithFacebookRequestOwner requestOwner, Session session,
            GraphUser graphUser, ChangeAccountInfoInput pendingInput) {
        // The owner is weak. The session and graph user are kept strongly because the failure path
        // must hand them to the owner so it can try sign-up instead.
        mRequestOwner = new WeakReference<SignInWithFacebookRequestOwner>(requestOwner);
        mSession = session;
        mGraphUser = graphUser;
        mPendingInput = pendingInput;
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
        SignInResponse response = (SignInResponse) hootResult.getDeserializedResult();
        
        // Needs a live owner and a non-null auth token. Otherwise the failure path runs, which
        // also carries the session and graph user.
        if (hasRequestOwner() && isValidResponse(response)) {
            mRequestOwner.get().onSignInWithFacebookSuccess(mPendingInput, response.getAuthToken());
        } else {
            onFailure(hootRequest, hootResult);
        }
        
        hootRequest.unbindListener(false);
    }
    
    @Override
    public void onFailure(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "post /user/login onFailure()");
        Log.v(TAG, "post /user/login responseString: " + hootResult.getResponseString());

        // May be null or an error body; the owner receives it unchanged.
        SignInResponse response = (SignInResponse) hootResult.getDeserializedResult();
        if (mRequestOwner != null && mRequestOwner.get() != null) {
            // The session and graph user from construction go back with the failure, so the owner
            // has what it needs to sign the user up.
            mRequestOwner.get().onSignInWithFacebookFailure(response, mSession, mGraphUser);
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
     * Determines if the sign-in response is valid.
     * 
     * @return boolean
     */
    private boolean isValidResponse(SignInResponse response) {
        return response != null && response.getAuthToken() != null;
    }

    /**
     * Request owner interface.
     */
    public interface SignInWithFacebookRequestOwner {
        /**
         * Gets the Activity context.
         * 
         * @return Context
         */
        public Context getActivityContext();

        /**
         * Handles the successful sign-in with Facebook case.
         * 
         * @param pendingInput
         *        Pending user input.
         * @param authToken
         *        Auth token.
         */
        public void onSignInWithFacebookSuccess(ChangeAccountInfoInput pendingInput, String authToken);
        /**
         * Handles the failed sign-in with Facebook case.
         * 
         * @param response
         * @param session
         *        Session in case we need to sign up the user.
         * @param graphUser
         *        Graph user in case we need to sign up the user.
         */
        public void onSignInWithFacebookFailure(SignInResponse response, Session session, GraphUser graphUser);
    }

}
