/*
 * Acts as the app's Application object: the constructor stores it in a static field for
 * getInstance, and onCreate starts Urban Airship push at once. Push setup enables push, then
 * applies tags from private shared preferences plus a per-user alias when the current user has an
 * id. Development and internal builds are detected separately, by a "-dev" version name or by the
 * debuggable flag.
 */
package com.meldetor.commerce.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.exceptions.UrbanAirshipNotConfigured;
import com.meldetor.commerce.android.receiver.PushNotificationReceiver;
import com.meldetor.commerce.android.utility.NotificationBuilder;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.HashSet;
import java.util.Set;

import org.scribe.utils.Preconditions;

public class ZumbaCommerceApplication extends Application {
    public static boolean IS_CHECKIN_ALWAYS_ALLOWED = false;

    public static final boolean IS_NATIVE_SHOP_ENABLED = false;

    public static final String PREFS_NAME = "com.meldetor.commerce.android";
    public static final String KEY_TOTAL_CALORIE_COUNT = "total_calorie_count";
    public static final String KEY_GCD_STATE = "gcd_state";
    public static final String KEY_CHECKIN_TIME = "check_in_time";
    public static final String KEY_CHECKIN_RANGE = "check_in_range";
    public static final String KEY_CHECKIN_MAXIMUM = "check_in_maximum";

    private static final String TAG = "ZCA";
    /**
     * Set in the constructor rather than onCreate, so getInstance returns null only before the
     * framework constructs the application.
     */
    private static ZumbaCommerceApplication _instance;

    public static ZumbaCommerceApplication getInstance() {
        return _instance;
    }

    public ZumbaCommerceApplication() {
        _instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setupPushNotifications();

        if (isDevelopmentBuild()) {
        }
    }

    public void setupPushNotifications() {
        try {
            // takeOff comes first because the PushManager calls below depend on the library it
            // starts.
            UAirship.takeOff(this);
            PushManager.enablePush();
            initPushPreferences(PushManager.shared());
            PushManager.shared().setIntentReceiver(PushNotificationReceiver.class);
            PushManager.shared().sendRegistrationFinishedBroadcast(true);

            PushManager.shared().setNotificationBuilder(new NotificationBuilder());
        } catch (IllegalArgumentException e) {
            // UrbanAirship is not configured; rethrow as a RuntimeException
            throw new UrbanAirshipNotConfigured(e);
        } catch (NullPointerException e) {
            // Ignored.
        }
    }

    /**
     * Uses the shared User instance and this app's private preferences file, so callers only
     * supply the manager.
     */
    public void initPushPreferences(PushManager pushManager) {
        initPushPreferences(pushManager, User.getInstance(), getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Initialize the push manager based on the given user and preferences
     *
     * @return the tags that were set
     */
    public Set<String> initPushPreferences(PushManager pushManager, User user, SharedPreferences sharedPreferences) {
        String currentUserId = user.getId();
        Set<String> tags = getTags(sharedPreferences);
        // A user with a non-empty id gets alias and tags in one call, e.g. id "42" with both
        // preferences unset yields alias "user_42" and tags alerts and special_offers; a null or
        // empty id sets tags only.
        if (!StringHelper.isNullOrEmpty(currentUserId)) {
            pushManager.setAliasAndTags(getUserAlias(currentUserId), tags);
        }
        else {
            pushManager.setTags(tags);
        }
        return tags;
    }

    private Set<String> getTags(SharedPreferences sharedPreferences) {
        Set<String> tags = new HashSet<String>();
        // Both preferences default to true, so with neither key saved both tags are added; the set
        // holds zero to two entries.
        if (sharedPreferences.getBoolean("is_notify_alerts", true)) {
            Log.v(TAG, "Enabling alerts tag");
            tags.add("alerts");
        }
        if (sharedPreferences.getBoolean("is_notify_offers", true)) {
            Log.v(TAG, "Enabling offers tag");
            tags.add("special_offers");
        }
        return tags;
    }

    public String getUserAlias(String currentUserId) {
        // Rejects a null id up front; an empty id would still yield the bare prefix, so the caller
        // checks emptiness first.
        Preconditions.checkNotNull(currentUserId, "Programmer must provide a user id");
        return "user_" + currentUserId;
    }

    public boolean isDevelopmentBuild() {
        boolean isDevelopmentBuild = false;
        PackageInfo info;
        try {
            // Flags 0 asks for no extra package details, since only versionName is read; if the
            // lookup fails the result stays false. A version name such as "2.3-dev" counts as
            // development.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            isDevelopmentBuild = info.versionName.contains("-dev");
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return isDevelopmentBuild;
    }

    @SuppressLint("NewApi")
    private void setupStrictMode() {
        // Detect all thread and VM policy violations and log them.
        StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder() //
                .detectAll() //
                .penaltyLog() //
                .penaltyDropBox(); //
        // penaltyFlashScreen only exists from Honeycomb on, hence this check under the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            threadPolicyBuilder.penaltyFlashScreen();
        }
        StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder() //
                .detectAll() //
                .penaltyLog() //
                .penaltyDropBox(); //
        StrictMode.setVmPolicy(builder.build());
    }

    public boolean isInternalBuild() {
        // Reads the debuggable bit from the application flags, independent of the version-name
        // test in isDevelopmentBuild.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
