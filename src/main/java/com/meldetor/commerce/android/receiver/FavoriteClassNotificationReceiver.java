/*
 * Reads the party and the class that the alarm intent carries under fixed extra keys. Both are
 * passed to NotificationHelper, which builds the notification.
 */
package com.meldetor.commerce.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.utility.NotificationHelper;

/**
 * Receives the favorite-class alarm set by NotificationHelper and shows the reminder notification.
 */
public class FavoriteClassNotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // These keys must match the ones the alarm's sender used; a missing extra arrives here as
    // null.
    Party party = (Party) intent.getSerializableExtra("zumba party");
    ZumbaClass zClass = (ZumbaClass) intent.getSerializableExtra("zumba class");
    NotificationHelper.notifyFavoriteParty(context, party, zClass);
  }
}
