/*
 * Base for the check-in tests. Before each test it takes the application, resets the social
 * server, grants network and location permissions, stores the GCD state and clears the Facebook
 * SDK's static session. After each test it destroys every activity it opened, newest first, and
 * clears the SDK again. Helpers build the setting: sign in through the app's own API helper, seed
 * a Facebook token cache or a Twitter token, place a GPS fix and add a class today, all around
 * Noon Hall at LAT and LNG. awaitStarted and openNext both consume the started-intent queue of the
 * screen they read, so intents taken by one are gone for the other.
 */
package com.meldetor.commerce.android.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.meldetor.commerce.android.AppTestCase;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.api.JacksonHootGlobalStringDeserializer;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.SignInInput;
import com.meldetor.commerce.android.api.SignInResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.User;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import stubs.social.SocialServer;

/** The check-in jobs' setting: the Facebook/Twitter stand-in, a class held now at Noon Hall, a fix, the screens. */
public abstract class CheckinTestCase extends AppTestCase {
    /**
     * Noon Hall's coordinates; fixAt offsets from them and classToday writes them into the party.
     */
    static final double LAT = 25.77, LNG = -80.19;
    protected Application app;
    protected SocialServer social;
    /**
     * Every controller opened through open, in order, so teardown can destroy them in reverse.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpSocial() throws Exception {
        app = RuntimeEnvironment.getApplication();
        social = SocialServer.startOnce();
        social.reset();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Stored as 1, the same value the status body reports in the deserializer test; commit
        // writes it before any screen is opened.
        prefs().edit().putInt(ZumbaCommerceApplication.KEY_GCD_STATE, 1).commit();
        resetFacebookSdk();
    }

    @After
    public void tearDownSocial() throws Exception {
        // Newest first, so a screen is destroyed before the one that opened it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        resetFacebookSdk();
    }

    /** The Facebook SDK's statics outlive a test: no active session, and this test's context for late callbacks. */
    private void resetFacebookSdk() throws Exception {
        // Reflection sets activeSession to null and staticContext to this test's app; both are
        // static, so they would otherwise keep the previous test's values.
        for (String name : new String[] {"activeSession", "staticContext"}) {
            Field f = Session.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("staticContext") ? app : null);
        }
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0);
    }

    /** Makes an app API call with its own helper and waits for the server's answer. */
    static HootResult call(Consumer<HootRequest> call) {
        // A one-slot array, because the anonymous listener can only write through a captured
        // effectively final reference.
        final HootResult[] answer = new HootResult[1];
        call.accept(ZumbaApiHelper.getInstance().createHootRequest().bindListener(new HootRequest.HootRequestListener() {
            public void onRequestStarted(HootRequest r) {}
            // Success and failure both store the result, so call returns on either and the caller
            // must read which one it got.
            public void onSuccess(HootRequest r, HootResult result) {
                answer[0] = result;
            }
            public void onFailure(HootRequest r, HootResult result) {
                answer[0] = result;
            }
            public void onCancelled(HootRequest r) {}
            public void onRequestCompleted(HootRequest r) {}
        }));
        // Blocks until either callback has run; a cancelled request stores nothing.
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Signs in through the app's call and keeps the user as the app does; links the Facebook id on the server. */
    void signIn(String username, String password, String facebookId) {
        final SignInInput input = new SignInInput();
        input.setUsername(username);
        input.setPassword(password);
        // The token comes from the deserialized SignInResponse; the cast assumes the answer was
        // one.
        String token = ((SignInResponse) call(r -> ZumbaApiHelper.getInstance().signIn(r, input)).getDeserializedResult()).getAuthToken();
        // A fresh User is filled in and saved directly, without going through the sign-in screen.
        User user = User.getNewInstance();
        user.setLoggedIn(true);
        user.setAuthToken(token);
        user.setUsername(username);
        user.setFacebookId(facebookId);
        // With no Facebook id the server record is left as it is.
        if (facebookId != null) {
            server.user(username).facebookId = facebookId;
        }
        user.save();
    }

    /** Adds Noon Hall with class 901 today, from 10 minutes ago or 12 hours away; the party as the app reads it. */
    Party classToday(boolean now) throws Exception {
        Calendar c = Calendar.getInstance();
        // Minutes since midnight, so at 14:05 m is 845.
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // Held now: from m-10 to m+30, clamped to the day, so 14:05 gives 13:55 to 14:35. Not now:
        // starts 720 minutes later mod 1440 and runs 40 minutes, so 14:05 gives 02:05 to 02:45,
        // with the end clamped at 23:59.
        int start = now ? Math.max(0, m - 10) : (m + 720) % 1440, end = now ? Math.min(1439, m + 30) : Math.min(1439, start + 40);
        String json = String.format(Locale.US, "{\"id\": 9, \"location_name\": \"Noon Hall\", \"address\": \"1 Test St, Miami, FL\","
                + " \"latitude\": %s, \"longitude\": %s, \"classes\": [{\"id\": \"901\", \"class_type\": \"zumba\", \"class_type_name\": \"Zumba\","
                + " \"day\": \"%s\", \"start_time\": \"%02d:%02d\", \"end_time\": \"%02d:%02d\","
                + " \"instructor\": {\"name\": \"Ivy Now\", \"url\": \"http://example.com/ivy\"}}]}", LAT, LNG,
                new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime()), start / 60, start % 60, end / 60, end % 60);
        // The same JSON goes to the server and to the deserializer, so the returned party matches
        // what the server serves.
        server.addParty(json);
        return new JacksonHootGlobalStringDeserializer().deserialize(json, Party.class);
    }

    /** Demo with Facebook 100001, signed in to Facebook before with the scopes, 300 m from Noon Hall. */
    Party facebookUserAtNoonHall(boolean classNow, String... facebookScopes) throws Exception {
        // The Facebook id linked on the server here is the same user id the cached token below is
        // issued for.
        signIn("demo", "demo1234", "100001");
        facebookSignedInBefore("100001", facebookScopes);
        fixAt(300, 20);
        return classToday(classNow);
    }

    /** A fresh GPS fix, metres north of Noon Hall. */
    void fixAt(double metresNorth, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // About 111195 metres per degree of latitude, so 300 m north adds roughly 0.0027 degrees;
        // longitude is unchanged.
        fix.setLatitude(LAT + metresNorth / 111195);
        fix.setLongitude(LNG);
        fix.setAccuracy(accuracy);
        // Stamped with the current time, so the fix is not an old one.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked enabled and the fix becomes its last known location; nothing is delivered
        // through location listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Plays the user's earlier Facebook login: the SDK's token cache holds a token with the scopes. */
    void facebookSignedInBefore(String userId, String... scopes) {
        Bundle b = new Bundle();
        // The token is issued by the social server for this user and these scopes.
        TokenCachingStrategy.putToken(b, social.issueToken(userId, scopes));
        // The token expires one hour from now and counts as refreshed now.
        TokenCachingStrategy.putExpirationMilliseconds(b, System.currentTimeMillis() + 3600000);
        TokenCachingStrategy.putLastRefreshMilliseconds(b, System.currentTimeMillis());
        TokenCachingStrategy.putPermissions(b, Arrays.asList(scopes));
        TokenCachingStrategy.putSource(b, AccessTokenSource.WEB_VIEW);
        // Saving through the SDK's own SharedPreferences strategy puts the token where that
        // strategy loads it from.
        new SharedPreferencesTokenCachingStrategy(app).save(b);
    }

    void twitterSignedInBefore() {
        // token[0] is the token and token[1] its secret, in the order stored on the user below.
        String[] token = social.twitterToken();
        User user = User.getInstance();
        user.setTwitterToken(token[0]);
        user.setTwitterTokenSecret(token[1]);
        user.save();
    }

    /**
     * Depth-first search for a TextView whose text equals s exactly; returns true at the first
     * match.
     */
    static boolean hasText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof test in the loop condition makes a view that is not a group skip the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), s)) {
                return true;
            }
        }
        return false;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Opens the activity that the screen started last, checking its class. */
    <T extends Activity> T openNext(Activity from, Class<T> type) {
        // Idling first runs any startActivity the screen posted, so the intent is in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails on a different class; the intent is consumed either way.
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Waits for the screen to start an activity of the class name or action; consumes those started before it. */
    static Intent awaitStarted(final Activity screen, final String classOrAction) {
        final Intent[] found = new Intent[1];
        await(() -> {
            // Each poll takes one intent off the queue, so non-matching intents started earlier
            // are dropped.
            Intent i = shadowOf(screen).getNextStartedActivity();
            // An intent without a component, such as an implicit ACTION_SEND, can match only by
            // its action.
            if (i != null && (classOrAction.equals(i.getAction()) || i.getComponent() != null
                    && classOrAction.equals(i.getComponent().getClassName()))) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The check-in screen as CheckinHelper starts it for Noon Hall's class. */
    Intent checkInIntent(Party party) {
        return new Intent(app, CheckInActivity.class).putExtra("zumba party", party).putExtra("zumba class", party.getClasses()[0]);
    }

    /** Facebook posts to the path. */
    List<Map<String, Object>> posts(String path) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> post : social.posts()) {
            // Keeps only the posts whose path entry equals the argument, in the order the social
            // server lists them.
            if (path.equals(post.get("path"))) {
                found.add(post);
            }
        }
        return found;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A one-row cursor, as a content provider of the device answers. */
    static class RowCursor extends BaseCursor {
        /**
         * Column names, matched by position with values.
         */
        private final List<String> columns;
        private final String[] values;

        RowCursor(String[] columns, String... values) {
            this.columns = Arrays.asList(columns);
            this.values = values;
        }

        @Override
        public boolean moveToFirst() {
            // There is a single row, so the cursor is always on it.
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            // Returns -1 for a name not among the columns, as List.indexOf does.
            return columns.indexOf(column);
        }

        @Override
        public String getString(int i) {
            return values[i];
        }

        /**
         * Nothing to release.
         */
        @Override
        public void close() {
        }
    }

}
