package com.meldetor.commerce.android.task.twitter;

import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.TwitterLoginFragment;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * Twitter REST API 1.1 calls made with the user's access token.
 */
final class TwitterService {

    static final String API_URL = "https://api.twitter.com/1.1/";

    private TwitterService() {
    }

    /**
     * The same service as TwitterLoginFragment.setupOAuth builds.
     */
    static OAuthService create() {
        return new ServiceBuilder().provider(TwitterApi.class)
                .apiKey("YOUR_TWITTER_API_KEY").apiSecret("YOUR_TWITTER_API_SECRET")
                .callback(TwitterLoginFragment.CALLBACK).build();
    }

    /**
     * Signs the request with the token and secret saved in User, then sends it.
     */
    static Response send(OAuthRequest request) {
        User user = User.getInstance();
        create().signRequest(new Token(user.getTwitterToken(), user.getTwitterTokenSecret()), request);
        return request.send();
    }
}
