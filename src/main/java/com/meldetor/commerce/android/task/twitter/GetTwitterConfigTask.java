/*
 * Fetches Twitter's configuration on a background thread and stores it in the local cache. A GET
 * for help/configuration.json goes through TwitterService.send, which signs it with the token
 * saved in User. The JSON body is parsed into a TwitterConfigResponse and handed to
 * LocalCache.serializeSingleton. No result goes back to a caller: every failure is only logged,
 * and the cache is not written.
 */
package com.meldetor.commerce.android.task.twitter;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meldetor.commerce.android.api.TwitterConfigResponse;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;

import java.io.IOException;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

/**
 * Fetches Twitter's configuration (t.co lengths, characters reserved per photo) and caches it as a
 * {@link TwitterConfigResponse}, which expires a day after it was fetched.
 */
public class GetTwitterConfigTask extends ThreadPoolAsyncTask<Void, Void, Void> {

    private static final String TAG = GetTwitterConfigTask.class.getSimpleName();

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Response response = TwitterService.send(new OAuthRequest(Verb.GET, TwitterService.API_URL
                    + "help/configuration.json"));
            if (response.isSuccessful()) {
                // FAIL_ON_UNKNOWN_PROPERTIES is off, so JSON fields that TwitterConfigResponse
                // does not declare are skipped. Otherwise readValue would throw, the IOException
                // catch would run, and nothing would be cached.
                TwitterConfigResponse config = new ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        .readValue(response.getBody(), TwitterConfigResponse.class);
                LocalCache.serializeSingleton(config);
            } else {
                // Only the HTTP status is logged, and the body is not read.
                Log.e(TAG, "Twitter configuration request failed: " + response.getCode());
            }
        } catch (OAuthException | IOException e) {
            // In scribe, OAuthException also covers connection failures while sending, and
            // IOException comes from parsing the body.
            Log.e(TAG, "could not get the Twitter configuration", e);
        }
        return null;
    }
}
