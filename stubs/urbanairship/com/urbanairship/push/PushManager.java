// Stand-in for the Urban Airship push SDK (not served by any registry): push switch, alias and tags, and delivery of a push.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_REGISTRATION_VALID = "com.urbanairship.push.REGISTRATION_VALID";

    private static PushManager sShared;
    private static UAirship sAirship;

    private boolean mPushEnabled;
    private Class<? extends BroadcastReceiver> mIntentReceiver;
    private BasicPushNotificationBuilder mNotificationBuilder = new BasicPushNotificationBuilder();
    private String mAlias;
    private Set<String> mTags = new HashSet<String>();

    public static void enablePush() {
        shared().mPushEnabled = true;
    }

    public static PushManager shared() {
        // A new takeOff (a new application) starts with a fresh push manager.
        if (sShared == null || sAirship != UAirship.shared()) {
            sShared = new PushManager();
            sAirship = UAirship.shared();
        }
        return sShared;
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        mIntentReceiver = receiver;
    }

    public void setNotificationBuilder(BasicPushNotificationBuilder builder) {
        mNotificationBuilder = builder;
    }

    /** With true, the intent receiver hears at once that this stand-in's registration finished. */
    public void sendRegistrationFinishedBroadcast(boolean send) {
        if (send && mPushEnabled && mIntentReceiver != null) {
            UAirship.shared().getApplicationContext().sendBroadcast(
                    receiverIntent(ACTION_REGISTRATION_FINISHED).putExtra(EXTRA_REGISTRATION_VALID, true));
        }
    }

    public void setAliasAndTags(String alias, Set<String> tags) {
        mAlias = alias;
        setTags(tags);
    }

    public void setTags(Set<String> tags) {
        mTags = new HashSet<String>(tags);
    }

    /** @return a copy that the caller may change */
    public Set<String> getTags() {
        return new HashSet<String>(mTags);
    }

    public String getAlias() {
        return mAlias;
    }

    /**
     * The push service's side: builds the notification with the builder, posts it and tells the
     * intent receiver. Opening the notification broadcasts ACTION_NOTIFICATION_OPENED to the
     * receiver with the same extras.
     *
     * @return the notification id, or -1 when push is disabled
     */
    public int deliverPush(String alert, Map<String, String> extras) {
        if (!mPushEnabled) {
            return -1;
        }
        Context context = UAirship.shared().getApplicationContext();
        int id = mNotificationBuilder.getNextId(alert, extras);
        Notification notification = mNotificationBuilder.buildNotification(alert, extras);
        if (notification != null) {
            if (mIntentReceiver != null) {
                notification.contentIntent = PendingIntent.getBroadcast(context, id,
                        pushIntent(ACTION_NOTIFICATION_OPENED, alert, extras, id),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        }
        if (mIntentReceiver != null) {
            context.sendBroadcast(pushIntent(ACTION_PUSH_RECEIVED, alert, extras, id));
        }
        return id;
    }

    private Intent pushIntent(String action, String alert, Map<String, String> extras, int id) {
        Intent intent = receiverIntent(action).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_NOTIFICATION_ID, id);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        return intent;
    }

    private Intent receiverIntent(String action) {
        return new Intent(action).setClass(UAirship.shared().getApplicationContext(), mIntentReceiver);
    }
}
