/*
 * Checks on a background thread whether the Twitter account saved in User still authenticates, and
 * reports the answer to an owner on the UI thread. The check is a signed GET to
 * account/verify_credentials.json through TwitterService.send. A user without a Twitter account
 * counts as unverified and makes no request, so the owner gets onVerifyCredentialsFailure both
 * then and when Twitter refuses.
 */
package com.meldetor.commerce.android.task.twitter;

import android.util.Log;

import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

import java.lang.ref.WeakReference;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

/**
 * Checks with Twitter that the saved access token still works.
 */
public class VerifyCredentialsTask extends ThreadPoolAsyncTask<Void, Void, Boolean> {

    public interface VerifyCredentialsTaskOwner {
        public void onVerifyCredentialsSuccess();

        public void onVerifyCredentialsFailure();
    }

    private static final String TAG = VerifyCredentialsTask.class.getSimpleName();

    /**
     * Weak so that the task does not keep its screen alive; once the reference is cleared, no
     * callback is made.
     */
    private final WeakReference<VerifyCredentialsTaskOwner> mOwnerRef;

    public VerifyCredentialsTask(VerifyCredentialsTaskOwner owner) {
        mOwnerRef = new WeakReference<VerifyCredentialsTaskOwner>(owner);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no saved account there is nothing to verify, so the task returns false without a
        // network request.
        if (!User.getInstance().hasTwitterAccount()) {
            return false;
        }
        try {
            return TwitterService.send(new OAuthRequest(Verb.GET, TwitterService.API_URL
                    + "account/verify_credentials.json")).isSuccessful();
        } catch (OAuthException e) {
            Log.e(TAG, "could not verify the Twitter credentials", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean verified) {
        VerifyCredentialsTaskOwner owner = mOwnerRef.get();
        if (!isCancelled() && owner != null) {
            if (verified) {
                owner.onVerifyCredentialsSuccess();
            } else {
                owner.onVerifyCredentialsFailure();
            }
        }
    }
}
