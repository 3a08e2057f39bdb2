/*
 * Branches on the intent action. An opened push notification launches MainActivity, a received
 * push is only logged with its alert text, and any other action is ignored.
 */
package com.meldetor.commerce.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldetor.commerce.android.activity.MainActivity;
import com.urbanairship.push.PushManager;

/**
 * Intent receiver of the push service: opening a push notification opens the app.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

  private static final String TAG = PushNotificationReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
      Intent launch = new Intent(context, MainActivity.class);
      // A receiver's context is not an activity, so starting an activity from it needs a new task.
      launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(launch);
    } else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
      Log.i(TAG, "push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
    }
  }
}
