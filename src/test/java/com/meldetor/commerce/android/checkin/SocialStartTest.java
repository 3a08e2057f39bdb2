/*
 * Robolectric tests of what MainActivity's start does for social services. It caches Twitter's
 * configuration in LocalCache only when the user has Twitter and the cache is missing or expired.
 * It also posts the app-install event to Facebook. Each test opens the screen and then polls the
 * cache, the preferences or the fixture's posts, because this work finishes asynchronously.
 */
package com.meldetor.commerce.android.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.api.TwitterConfigResponse;
import com.meldetor.commerce.android.io.LocalCache;
import java.util.Map;
import org.junit.Test;

/** What the app's start asks of Twitter and Facebook. */
public class SocialStartTest extends CheckinTestCase {

    /** A Twitter user's start caches Twitter's configuration, for a day. */
    @Test
    public void startCachesTwitterConfiguration() {
        twitterSignedInBefore();
        open(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> LocalCache.hasSerializedSingleton(TwitterConfigResponse.class));
        TwitterConfigResponse config = (TwitterConfigResponse) LocalCache.deserializeSingleton(TwitterConfigResponse.class);
        // Both limits must come from the fixture's answer, not from defaults.
        assertEquals(23, config.getCharactersReservedPerMedia());
        assertEquals(23, config.getShortUrlLengthHttps());
        // 23 * 3600000 ms is 23 hours, so the expiry must lie close to a day ahead.
        assertTrue(config.getExpiresTimestamp() > System.currentTimeMillis() + 23 * 3600000L);
    }

    /** No fetch without a Twitter account; a cached configuration is fetched again only once expired. */
    @Test
    public void twitterConfigurationFetchedOnlyWhenMissingOrExpired() {
        // With preferences cleared there is no Twitter account; once the start writes gcd_state,
        // no configuration may have been cached.
        prefs().edit().clear().commit();
        open(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> prefs().contains("gcd_state"));
        assertFalse(LocalCache.hasSerializedSingleton(TwitterConfigResponse.class));

        twitterSignedInBefore();
        TwitterConfigResponse cached = new TwitterConfigResponse();
        cached.setCharactersReservedPerMedia(5);
        // A cached configuration reserving 5 characters must survive the next start untouched,
        // proving that no fetch replaced it.
        LocalCache.serializeSingleton(cached);
        prefs().edit().clear().commit();
        open(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> prefs().contains("gcd_state"));
        assertEquals(5, ((TwitterConfigResponse) LocalCache.deserializeSingleton(TwitterConfigResponse.class)).getCharactersReservedPerMedia());
        // An expiry one millisecond in the past makes the next start fetch again, replacing 5 with
        // the fixture's 23.
        cached.setExpiresTimestamp(System.currentTimeMillis() - 1);
        LocalCache.serializeSingleton(cached);
        open(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> ((TwitterConfigResponse) LocalCache.deserializeSingleton(TwitterConfigResponse.class)).getCharactersReservedPerMedia() == 23);
    }

    /** A resumed screen publishes the app's install to Facebook, with the attribution id of the Facebook app. */
    @Test
    public void resumePublishesInstall() {
        // The cursor answers the Facebook app's attribution provider with one row: aid "aid-1", no
        // android id and tracking not limited.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                new RowCursor(new String[] {"aid", "androidid", "limit_tracking"}, "aid-1", null, "false"));
        open(MainActivity.class, new Intent(app, MainActivity.class));
        final String path = app.getString(R.string.facebook_application_id) + "/activities";
        // Polls the recorded posts for one to the app id's activities path, with event
        // MOBILE_APP_INSTALL and the attribution taken from the cursor.
        await(() -> {
            for (Map<String, Object> post : social.posts()) {
                if (path.equals(post.get("path")) 
                        && "MOBILE_APP_INSTALL".equals(((Map<?, ?>) post.get("params")).get("event"))
                        && "aid-1".equals(((Map<?, ?>) post.get("params")).get("attribution"))) {
                    return true;
                }
            }
            return false;
        });
    }
}
