/*
 * Holds credential constants by service: a partner id and secret key for ZumbaApi calls, and a
 * consumer key and secret for Twitter.
 */
package com.meldetor.commerce.android;

public final class EnvironmentPrivate {
    public static final class ZumbaApi {
        public static final String partnerId = "YOUR_ZUMBA_API_PARTNER_ID";
        public static final String secretKey = "YOUR_ZUMBA_API_SECRET_KEY";
    }

    public static final class Twitter {
        public static final String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
        public static final String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    }
}
