// Stand-in for the Urban Airship push SDK (not served by any registry): builds the notification shown for a push.
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.UAirship;

import java.util.Map;

public class BasicPushNotificationBuilder {
    private static int sNextId = 1000;

    public Notification buildNotification(String alert, Map<String, String> extras) {
        Context context = UAirship.shared().getApplicationContext();
        return new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setContentText(alert)
                .build();
    }

    /** Each push gets its own notification id. */
    public int getNextId(String alert, Map<String, String> extras) {
        return sNextId++;
    }
}
