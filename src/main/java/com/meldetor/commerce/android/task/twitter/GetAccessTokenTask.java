/*
 * Second step of the Twitter OAuth login. The callback URL passed to execute is parsed in the
 * background, and its verifier is exchanged through scribe for an access token. Back on the main
 * thread, a token is written to the User singleton before the weakly held host hears the result.
 * Any failure becomes a null token, which leaves User unchanged and reports false.
 */
package com.meldetor.commerce.android.task.twitter;

import android.net.Uri;
import android.util.Log;

import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.TwitterLoginFragment;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

import java.lang.ref.WeakReference;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Exchanges the request token and the oauth_verifier of the callback URL for an access token,
 * saves it in {@link User} and reports the outcome to the host. A callback without a verifier
 * (the user denied access) fails.
 */
public class GetAccessTokenTask extends ThreadPoolAsyncTask<String, Void, Token> {

    /**
     * Host contract. This task itself only calls onGetAccessTokenComplete; the getter and setter
     * let the host keep hold of the running task.
     */
    public interface GetAccessTokenHostInterface {
        public void onGetAccessTokenComplete(boolean isSuccessful);

        public GetAccessTokenTask getAccessTokenTask();

        public void setAccessTokenTask(GetAccessTokenTask getAccessTokenTask);
    }

    private static final String TAG = GetAccessTokenTask.class.getSimpleName();

    private final OAuthService mOAuthService;
    private final Token mRequestToken;
    private final WeakReference<GetAccessTokenHostInterface> mHostRef;

    public GetAccessTokenTask(OAuthService oAuthService, Token requestToken, GetAccessTokenHostInterface host) {
        mOAuthService = oAuthService;
        mRequestToken = requestToken;
        // Held weakly so a pending task does not keep a destroyed host alive. If the host is gone,
        // no result is reported, although a token is still saved.
        mHostRef = new WeakReference<GetAccessTokenHostInterface>(host);
    }

    @Override
    protected Token doInBackground(String... params) {
        // Expects the callback URL as the first parameter. If its query has no verifier key,
        // getQueryParameter gives null.
        String verifier = Uri.parse(params[0]).getQueryParameter(TwitterLoginFragment.PARAM_OAUTH_VERIFIER);
        if (verifier == null) {
            return null;
        }
        try {
            return mOAuthService.getAccessToken(mRequestToken, new Verifier(verifier));
        } catch (OAuthException e) {
            Log.e(TAG, "could not get a Twitter access token", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Token accessToken) {
        // Token and secret are both stored, and save is called after them, so the persisted user
        // gets the pair together.
        if (accessToken != null) {
            User user = User.getInstance();
            user.setTwitterToken(accessToken.getToken());
            user.setTwitterTokenSecret(accessToken.getSecret());
            user.save();
        }
        if (mHostRef.get() != null) {
            mHostRef.get().onGetAccessTokenComplete(accessToken != null);
        }
    }
}
