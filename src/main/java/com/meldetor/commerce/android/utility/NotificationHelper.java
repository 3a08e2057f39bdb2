/*
 * Schedules, shows and cancels reminders for a favorite class. Registering sets a weekly
 * RTC_WAKEUP alarm that broadcasts to FavoriteClassNotificationReceiver a set number of minutes
 * before the class's next start, and unregistering cancels it by rebuilding an equal
 * PendingIntent. notifyFavoriteParty posts the reminder, and tapping it opens CheckInActivity on
 * top of a rebuilt back stack. The class id ties the alarm, the tap intent and the notification
 * tag to each class.
 */
package com.meldetor.commerce.android.utility;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.receiver.FavoriteClassNotificationReceiver;

import java.util.Calendar;

public class NotificationHelper {
  /**
   * This is computed in int arithmetic as 604,800,000, which fits below Integer.MAX_VALUE before
   * it widens to long.
   */
  private static final long WEEK_AS_MILLISECONDS = 1000 * 60 * 60 * 24 * 7; // 1 week in millis

  public static void registerFavoritePartyNotification(Context context, Party party, ZumbaClass zClass) {
    Calendar alarmTriggerAt = zClass.getNextStartTime();
    // Without a next start time nothing is scheduled.
    if (alarmTriggerAt != null) {
      int triggerMinInAdvance = context.getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE).getInt(
              "check_in_time", CheckinHelper.DEFAULT_CHECKIN_TIME_WINDOW);
      // Moves the trigger earlier by the check_in_time preference, or by
      // CheckinHelper.DEFAULT_CHECKIN_TIME_WINDOW when that is unset; a class at 18:00 with a
      // 15-minute window fires at 17:45. The add changes the Calendar object that getNextStartTime
      // returned.
      alarmTriggerAt.add(Calendar.MINUTE, (0 - triggerMinInAdvance));
      long triggerAtMillis = alarmTriggerAt.getTimeInMillis();

      PendingIntent operation = buildFavoritePartyPendingIntent(context, party, zClass);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Registering the same class again builds an equal PendingIntent, which AlarmManager treats
      // as the same alarm and replaces.
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, WEEK_AS_MILLISECONDS, operation);
    }
  }

  public static void notifyFavoriteParty(Context context, Party party, ZumbaClass zClass) {
    if (context != null && party != null && zClass != null) {
      String contentTitle = context.getString(R.string.notification_favorite_content_title_format, zClass.getClassTypeName(), zClass.getInstructor().getName());
      Calendar nextStartTime = zClass.getNextStartTime();
      String contentText = party.getLocationName();

      long when = nextStartTime.getTimeInMillis();
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
              .setAutoCancel(true)
              .setSmallIcon(R.drawable.ic_stat_notify_msg)
              .setContentTitle(contentTitle)
              .setContentText(contentText)
              .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
              .setWhen(when);

      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      // Adds activities to the back stack so the user always land in the first screen even when the user press the back button.
      stackBuilder.addParentStack(CheckInActivity.class);
      // The indexes assume CheckInActivity's declared parent chain has at least three activities:
      // index 0 gets a flag extra, index 1 opens the find-class screen and index 2 receives the
      // party and class.
      stackBuilder.editIntentAt(0).putExtra("bypass register favorite class notifications", true);
      stackBuilder.editIntentAt(1).putExtra("content_screen_id", ContentActivity.SCREEN_FIND_CLASS);
      Intent classDetailIntent = stackBuilder.editIntentAt(2);
      classDetailIntent.putExtra("zumba party", party);
      classDetailIntent.putExtra("zumba class", zClass);
      Intent classCheckinIntent = new Intent(context, CheckInActivity.class);
      classCheckinIntent.putExtra("zumba party", party);
      classCheckinIntent.putExtra("zumba class", zClass);
      // Pushed last, so a tap opens check-in and the back button walks down through the rebuilt
      // parents.
      stackBuilder.addNextIntent(classCheckinIntent);

      // Pending intent when user click on the notification.
      PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(zClass.getId().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
      // The request code from the class id hash keeps each class's tap intent separate, while
      // FLAG_UPDATE_CURRENT refreshes its extras.
      notificationBuilder.setContentIntent(resultPendingIntent);

      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The zumba class id is used as the notification tag.
      notificationManager.notify(zClass.getId(), 0, notificationBuilder.build());
    }
  }

  public static void unregisterFavoritePartyNotification(Context context, Party party, ZumbaClass zClass) {
    if (context != null && party != null && zClass != null) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      PendingIntent operation = buildFavoritePartyPendingIntent(context, party, zClass);
      // Cancelling matches because the rebuilt intent has the same component, action and request
      // code; PendingIntent matching ignores extras.
      alarmManager.cancel(operation);
    }
  }

  /**
   * The request code comes from the class id, so each class has its own PendingIntent, updated
   * with the latest extras.
   */
  private static PendingIntent buildFavoritePartyPendingIntent(Context context, Party party, ZumbaClass zClass) {
    // Alarm receiver broadcast this intent.
    Intent intent = new Intent(context, FavoriteClassNotificationReceiver.class);
    intent.setAction("com.meldetor.commerce.android.action.ShowFavoriteClassNotification");
    intent.putExtra("zumba party", party);
    intent.putExtra("zumba class", zClass);
    return PendingIntent.getBroadcast(context, zClass.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
