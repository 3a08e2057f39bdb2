/*
 * Turns Urban Airship push payloads into Android notifications with localized text. The payload's
 * localizedKey extra selects string resources from two static tables, one for the body and one for
 * the title. When the key is missing or unknown, the body falls back to the raw alert text and the
 * title falls back to the app name. The public static getLocalizedAlert lets other code reuse the
 * body table.
 */
package com.meldetor.commerce.android.utility;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.BasicPushNotificationBuilder;
import com.meldetor.commerce.android.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationBuilder extends BasicPushNotificationBuilder {
  private static final String TAG = "NotificationBuilder";
  /**
   * Both tables use the same six keys; a key added to only one of them yields either a localized
   * body under the app-name title or the raw alert under a localized title.
   */
  private static final HashMap<String, Integer> alertsMap = new HashMap<String, Integer>();

  static {
    alertsMap.put("pushNotification.notParticipatingInGCD", R.string.notParticipatingInGCD);
    alertsMap.put("pushNotification.notCheckedIntoAnyClasses", R.string.notCheckedIntoAnyClasses);
    alertsMap.put("pushNotification.checkedIntoOneClass", R.string.checkedIntoOneClass);
    alertsMap.put("pushNotification.checkedIntoTwoClasses", R.string.checkedIntoTwoClasses);
    alertsMap.put("pushNotification.checkedIntoThreeClasses", R.string.checkedIntoThreeClasses);
    alertsMap.put("pushNotification.gcdZumbaWear", R.string.gcdZumbaWear);
  }

  private static final HashMap<String, Integer> titlesMap = new HashMap<String, Integer>();
  static {
    titlesMap.put("pushNotification.notParticipatingInGCD", R.string.notParticipatingInGCDTitle);
    titlesMap.put("pushNotification.notCheckedIntoAnyClasses", R.string.notCheckedIntoAnyClassesTitle);
    titlesMap.put("pushNotification.checkedIntoOneClass", R.string.checkedIntoOneClassTitle);
    titlesMap.put("pushNotification.checkedIntoTwoClasses", R.string.checkedIntoTwoClassesTitle);
    titlesMap.put("pushNotification.checkedIntoThreeClasses", R.string.checkedIntoThreeClassesTitle);
    titlesMap.put("pushNotification.gcdZumbaWear", R.string.gcdZumbaWearTitle);
  }

  @Override
  public Notification buildNotification(String alert, Map<String, String> extras) {
    Log.i(TAG, "alert: " + alert);
    Log.i(TAG, "extras: " + extras);

    // The push library calls this overload; it supplies the UAirship application context for
    // resource lookups.
    return buildNotification(UAirship.shared().getApplicationContext(), alert, extras);
  }

  private Notification buildNotification(Context context, String alert, Map<String, String> extras) {
    String text = localizeAlert(context, alert, extras);
    String title = getContentTitle(context, extras);
    // BigTextStyle lets the full body show when the notification is expanded, whereas
    // setContentText alone shows a single line.
    return new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_stat_notify_msg)
        .setContentTitle(title)
        .setContentText(text)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
        .build();
  }

  private String localizeAlert(Context context, String alert, Map<String, String> extras) {
    // Example: extras {localizedKey=pushNotification.checkedIntoOneClass} replace the alert with
    // R.string.checkedIntoOneClass; without the key, null is looked up, the map returns null and
    // the raw alert is kept.
    String alertKey = extras.get("localizedKey");
    String localAlert = getLocalizedAlert(alertKey);
    if (!StringHelper.isNullOrEmpty(localAlert)) {
      alert = localAlert;
    }
    return alert;
  }

  private static String getLocalizedAlert(String localizedKey) {
    return getLocalizedAlert(UAirship.shared().getApplicationContext(), localizedKey);
  }

  public static String getLocalizedAlert(Context context, String localizedKey) {
    // Unknown keys yield null so callers fall back to the raw alert
    Integer alertId = alertsMap.get(localizedKey);
    return alertId != null ? context.getString(alertId) : null;
  }

  private String getContentTitle(Context context, Map<String, String> extras) {
    Integer titleId = titlesMap.get(extras.get("localizedKey"));
    String contentTitle = titleId != null ? context.getString(titleId) : null;
    if (StringHelper.isNullOrEmpty(contentTitle)) {
      contentTitle = context.getString(R.string.app_name);
    }
    return contentTitle;
  }
}
