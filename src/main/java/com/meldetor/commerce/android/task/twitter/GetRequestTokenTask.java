/*
 * First step of the Twitter OAuth login. A request token is fetched in the background. On the main
 * thread the task either reports failure to the host, or installs a TwitterLoginWebViewClient that
 * carries the token and loads the authorization URL. That client then catches the callback for the
 * access-token step.
 */
package com.meldetor.commerce.android.task.twitter;

import android.util.Log;
import android.webkit.WebView;

import com.meldetor.commerce.android.fragment.TwitterLoginFragment;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

import java.lang.ref.WeakReference;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * Gets a request token, then shows Twitter's authorization page in the WebView, whose client
 * catches the callback. Without a request token the host is told that the login failed.
 */
public class GetRequestTokenTask extends ThreadPoolAsyncTask<Void, Void, Token> {

    private static final String TAG = GetRequestTokenTask.class.getSimpleName();

    private final OAuthService mOAuthService;
    private final WeakReference<WebView> mWebViewRef;
    /**
     * Both the WebView and the host are held weakly, so the task does not keep a closed screen in
     * memory.
     */
    private final WeakReference<GetAccessTokenTask.GetAccessTokenHostInterface> mHostRef;

    public GetRequestTokenTask(OAuthService oAuthService, WebView webView, GetAccessTokenTask.GetAccessTokenHostInterface host) {
        mOAuthService = oAuthService;
        mWebViewRef = new WeakReference<WebView>(webView);
        mHostRef = new WeakReference<GetAccessTokenTask.GetAccessTokenHostInterface>(host);
    }

    @Override
    protected Token doInBackground(Void... params) {
        try {
            return mOAuthService.getRequestToken();
        } catch (OAuthException e) {
            Log.e(TAG, "could not get a Twitter request token", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Token requestToken) {
        GetAccessTokenTask.GetAccessTokenHostInterface host = mHostRef.get();
        WebView webView = mWebViewRef.get();
        // A cancelled task, or a host or WebView already collected, ends here with no callback at
        // all, not even a failure report.
        if (isCancelled() || host == null || webView == null) {
            return;
        }
        if (requestToken == null) {
            host.onGetAccessTokenComplete(false);
        } else {
            // The client is installed before the page loads, so it is in place when authorization
            // redirects to the callback; it gets the same service and request token that the
            // access-token exchange needs.
            webView.setWebViewClient(new TwitterLoginFragment.TwitterLoginWebViewClient(host, mOAuthService, requestToken));
            webView.loadUrl(mOAuthService.getAuthorizationUrl(requestToken));
        }
    }
}
