package com.meldetor.commerce.android.utility;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Calendar;

public class CalendarEventHelper {

  /**
   * Opens the calendar app's new-event screen filled in with the event. Throws
   * ActivityNotFoundException when no calendar app is installed.
   */
  public static void addToCalendar(Activity activity, String title, String location, Calendar begin, Calendar end) {
    Intent intent = new Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.Events.TITLE, title)
        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis())
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
    activity.startActivity(intent);
  }
}
