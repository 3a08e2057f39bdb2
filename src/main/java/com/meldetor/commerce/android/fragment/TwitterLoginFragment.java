package com.meldetor.commerce.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.task.twitter.GetAccessTokenTask;
import com.meldetor.commerce.android.task.twitter.GetRequestTokenTask;

import java.lang.ref.WeakReference;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class TwitterLoginFragment extends BaseFragment implements GetAccessTokenTask.GetAccessTokenHostInterface {

    /**
     * The host activity must implement this, because onAttach casts the activity to it and that
     * cast throws otherwise.
     */
    public interface TwitterLoginHostInterface {
        public void onLoginComplete(boolean wasSuccessful);
    }

    /**
     * Catches the OAuth callback redirect, holding the task host only weakly so that this client
     * does not keep the fragment alive.
     */
    static public class TwitterLoginWebViewClient extends WebViewClient {

        private WeakReference<GetAccessTokenTask.GetAccessTokenHostInterface> mTaskHostRef;
        private OAuthService mOAuthService;
        private Token mRequestToken;

        public TwitterLoginWebViewClient(GetAccessTokenTask.GetAccessTokenHostInterface taskHost, OAuthService oAuthService, Token requestToken) {
            mTaskHostRef = new WeakReference<GetAccessTokenTask.GetAccessTokenHostInterface>(taskHost);
            mOAuthService = oAuthService;
            mRequestToken = requestToken;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith(CALLBACK_PREFIX)) {
                webView.setVisibility(View.GONE);
                if (hasTaskHost()) {
                    // The task is stored on the host before it runs, so the host's
                    // getAccessTokenTask returns it and a later onCreateView keeps the WebView
                    // hidden instead of starting a new login.
                    mTaskHostRef.get().setAccessTokenTask(new GetAccessTokenTask(mOAuthService, mRequestToken, mTaskHostRef.get()));
                    mTaskHostRef.get().getAccessTokenTask().executeOnThreadPoolExecutor(url);
                }
                // Returning true stops the WebView from loading the callback URL itself, even when
                // the host is gone and no task was started.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        private boolean hasTaskHost() {
            return mTaskHostRef != null && mTaskHostRef.get() != null;
        }

    }

    /**
     * Mirrors page load progress; both views are held weakly and each is touched only while it
     * still exists.
     */
    static public class TwitterLoginWebChromeClient extends WebChromeClient {

        private WeakReference<WebView> mWebViewRef;
        private WeakReference<ProgressBar> mWebProgressRef;

        public TwitterLoginWebChromeClient(WebView webView, ProgressBar webProgress) {
            mWebViewRef = new WeakReference<WebView>(webView);
            mWebProgressRef = new WeakReference<ProgressBar>(webProgress);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Below 100 the bar follows the progress and the WebView stays hidden; at 100 the bar
            // keeps its last value and the WebView is shown. For example 40 sets the bar to 40
            // with the page hidden.
            if (hasWebProgress() && isStillLoading(newProgress)) {
                mWebProgressRef.get().setProgress(newProgress);
            }
            if (hasWebView()) {
                mWebViewRef.get().setVisibility(isStillLoading(newProgress) ? View.GONE : View.VISIBLE);
            }
            super.onProgressChanged(webView, newProgress);
        }

        private boolean isStillLoading(int newProgress) {
            return newProgress < 100;
        }

        private boolean hasWebProgress() {
            return mWebProgressRef != null && mWebProgressRef.get() != null;
        }

        private boolean hasWebView() {
            return mWebViewRef != null && mWebViewRef.get() != null;
        }

    }

    public static final String CALLBACK_HOST = "twitter";
    public static final String CALLBACK_PREFIX = "oauth";
    public static final String CALLBACK = String.format("%s://%s", CALLBACK_PREFIX, CALLBACK_HOST);
    public static final String PARAM_OAUTH_VERIFIER = "oauth_verifier";

    private View mFragmentView;
    private WebView mWebView;
    private ProgressBar mWebProgress;

    /**
     * Cleared in onDetach, so an access-token result arriving after detachment is dropped.
     */
    private WeakReference<TwitterLoginHostInterface> mHostInterfaceRef;
    private GetRequestTokenTask mGetRequestTokenTask;
    private GetAccessTokenTask mGetAccessTokenTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // get the host interface
        TwitterLoginHostInterface hostInterface = (TwitterLoginHostInterface) getActivity();
        mHostInterfaceRef = new WeakReference<TwitterLoginFragment.TwitterLoginHostInterface>(hostInterface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is reused across calls. On reuse it must first leave its old parent,
        // if it still has one, because a View can have only one parent.
        if (mFragmentView == null) {

            mFragmentView = inflater.inflate(R.layout.fragment_twitter_login, container, false);
            mWebView = (WebView) mFragmentView.findViewById(R.id.webview_twitter_login);
            mWebProgress = (ProgressBar) mFragmentView.findViewById(R.id.progressBar_webview);

            // An access-token task exists only after the callback was intercepted, so a new
            // request-token flow starts only without one.
            if (mGetAccessTokenTask == null) {
                setupOAuth();
            } else {

                // An access token task has already been started, so keep the WebView hidden.
                mWebView.setVisibility(View.GONE);

            }

        } else if (mFragmentView.getParent() != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }

        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHostInterfaceRef = null;
    }

    /**
     * Needs mWebView and mWebProgress set first, as onCreateView does before calling it; each call
     * builds a fresh service and replaces the stored request-token task.
     */
    public void setupOAuth() {

        // instantiate the scribe (OAuth) library
        OAuthService oAuthService = new ServiceBuilder().provider(TwitterApi.class)
                .apiKey("YOUR_TWITTER_API_KEY").apiSecret("YOUR_TWITTER_API_SECRET")
                .callback(CALLBACK).build();

        // setup a WebChromeClient for whatever client events we care about
        mWebView.setWebChromeClient(new TwitterLoginWebChromeClient(mWebView, mWebProgress));

        // start the async task to get the request token from twitter
        mGetRequestTokenTask = new GetRequestTokenTask(oAuthService, mWebView, this);
        mGetRequestTokenTask.executeOnThreadPoolExecutor();

    }

    /**
     * Called when the access-token task finishes; with no attached host the result is dropped.
     */
    @Override
    public void onGetAccessTokenComplete(boolean isSuccessful) {
        if (mHostInterfaceRef != null && mHostInterfaceRef.get() != null) {
            mHostInterfaceRef.get().onLoginComplete(isSuccessful);
        }
    }

    @Override
    public GetAccessTokenTask getAccessTokenTask() {
        return mGetAccessTokenTask;
    }

    @Override
    public void setAccessTokenTask(GetAccessTokenTask getAccessTokenTask) {
        mGetAccessTokenTask = getAccessTokenTask;
    }

    @Override
    public int getActionBarTitleRes() {
        // Not a valid resource id, so the title is left as it is.
        return NO_ACTIONBAR_TITLE;
    }

}
