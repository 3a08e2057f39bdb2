package com.meldetor.commerce.android.api;

import android.content.Context;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.data.User;

import java.lang.ref.WeakReference;

/**
 * Callback for the user info API service request.
 */
public class UserInfoApiListener implements HootRequest.HootRequestListener {

    /**
     * Log tag.
     */
    private static final String TAG = UserInfoApiListener.class.getSimpleName();
    
    /**
     * Request owner.
     */
    private WeakReference<UserInfoRequestOwner> mRequestOwner;

    /**
     * Constructor.
     * 
     * @param requestOwner
     */
    public UserInfoApiListener(UserInfoRequestOwner requestOwner) {
        // The owner is weak so the Fragment or Activity can be collected while the request runs.
        mRequestOwner = new WeakReference<UserInfoRequestOwner>(requestOwner);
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
        UserInfoResponse response = (UserInfoResponse) hootResult.getDeserializedResult();
        // A null parse or a missing owner takes the failure path. When the owner is gone,
        // onFailure finds no one to notify and only logs.
        if (response == null 
                || mRequestOwner == null
                || mRequestOwner.get() == null
                || response == null) {
            onFailure(hootRequest, hootResult);
        } else {
            // Copies the profile fields onto User.getInstance() and saves before notifying, so the
            // owner receives the already saved user.
            User userToSave = User.getInstance();
            userToSave.setUsername(response.getUsername());
            userToSave.setEmailAddress(response.getEmailAddress());
            userToSave.setFirstName(response.getFirstName());
            userToSave.setLastName(response.getLastName());
            userToSave.setGender(response.getGender());
            userToSave.setFacebookId(response.getFacebookId());
            userToSave.setFacebookAccessToken(response.getFacebookAccessToken());
            userToSave.save();
            mRequestOwner.get().onUserInfoSuccess(userToSave);
        }
        
        // Releases the listener on both branches.
        hootRequest.unbindListener(false);
    }

    @Override
    public void onFailure(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "get /user onFailure()");
        Log.v(TAG, "get /user responseString: " + hootResult.getResponseString());
        UserInfoResponse response = (UserInfoResponse) hootResult.getDeserializedResult();
        if (mRequestOwner != null && mRequestOwner.get() != null) {
            mRequestOwner.get().onUserInfoFailure(response);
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
     * Interface for the request owner. This interface should be implemented by the Fragment or FragmentActivity which
     * wants to use this callback instance.
     */
    public interface UserInfoRequestOwner {
        
        /**
         * Gets the Activity context.
         * 
         * @return Context
         */
        public Context getActivityContext();
        
        /**
         * Method called when the API ends up returning a failed response.
         * 
         * @param response
         *        Deserialized response from the failed request.
         */
        public void onUserInfoFailure(UserInfoResponse response);
        
        /**
         * Method called when the API ends up returning a successful response.
         * 
         * @param user
         *        User with data from the API and saved to the local DB.
         */
        public void onUserInfoSuccess(User user);
        
    }

}
