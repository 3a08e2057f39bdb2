/*
 * Builds and launches intents for the web shop and for in-app content screens. The shop URL
 * depends on the signed-in User: with an auth token it is the login URL carrying the token, a
 * seconds timestamp, an API key and a SHA-1 hash of the timestamp joined to a shared secret;
 * without one it is the plain shop URL resource. The account and how-it-works methods first bring
 * MainActivity back to the top and then push a ContentActivity with a screen id extra, so the
 * order of the two launches matters.
 */
package com.meldetor.commerce.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.data.User;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class IntentHelper {

  /**
   * True when at least one activity matches a bare intent for the action under MATCH_DEFAULT_ONLY,
   * so activities lacking the DEFAULT category are not counted.
   */
  public static boolean isIntentAvailable(Context context, String action) {
    final PackageManager packageManager = context.getPackageManager();
    final Intent intent = new Intent(action);
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  /**
   * Unlike isIntentAvailable, this checks a fully built intent, using the application singleton's
   * package manager and no flags; a null result from resolveActivity means nothing can handle it.
   */
  public static boolean resolveIntent(Intent intent) {
    final PackageManager packageManager = ZumbaCommerceApplication.getInstance().getPackageManager();
    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
    return resolveInfo != null;
  }

  public static void showShop(Activity activity) {
    AnimationHelper.startActivityWithAnimation(activity, getShopIntent(activity));
  }

  public static Intent getShopIntent(Context context) {
    return new Intent(Intent.ACTION_VIEW).setData(getShopUri(context));
  }

  public static Uri getShopUri(Context context) {
    String dkeyString, api_key, shopUrl;
    String authToken = User.getInstance().getAuthToken();
    if (!StringHelper.isNullOrEmpty(authToken)) {
      // Current time in whole seconds: integer division drops the milliseconds, so 12,345,999 ms
      // gives a dkey of 12345.
      int dkey = (int) Math.ceil(Calendar.getInstance().getTimeInMillis() / 1000);
      dkeyString = String.valueOf(dkey);
      api_key = "YOUR_API_KEY";
      String hash = dkeyString + "YOUR_SHARED_SECRET";
      // The hash is SHA-1 of the dkey digits followed by the shared secret, hex encoded as 40
      // lowercase characters, so it changes every second along with dkey.
      hash = new String(Hex.encodeHex(DigestUtils.sha(hash)));
      StringBuffer urlBuffer = new StringBuffer();
      urlBuffer
              .append(context.getString(R.string.zumba_shop_login_url))
              .append("?auth_token=").append(authToken)
              .append("&dkey=").append(dkeyString)
              .append("&api_key=").append(api_key)
              .append("&hash=").append(hash);
      shopUrl = urlBuffer.toString();
    } else {
      shopUrl = context.getString(R.string.zumba_shop_url);
    }
    return Uri.parse(shopUrl);
  }

  /**
   * CLEAR_TOP with SINGLE_TOP reuses MainActivity and drops everything above it. The My Account
   * content screen then opens on top, so back returns to the main menu.
   */
  public static void showMyAccount(Activity activity) {
    Intent mainMenuIntent = new Intent(activity, MainActivity.class);
    mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    AnimationHelper.startActivityWithAnimation(activity, mainMenuIntent);

    Intent myAccountIntent = new Intent(activity, ContentActivity.class);
    myAccountIntent.putExtra("content_screen_id", ContentActivity.SCREEN_MY_ACCOUNT);
    AnimationHelper.startActivityWithAnimation(activity, myAccountIntent);
  }

  /**
   * Same pattern as showMyAccount, but it opens the GCD content screen.
   */
  public static void showHowItWorks(Activity activity) {
    Intent mainMenuIntent = new Intent(activity, MainActivity.class);
    mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    AnimationHelper.startActivityWithAnimation(activity, mainMenuIntent);

    Intent gcdIntent = new Intent(activity, ContentActivity.class);
    gcdIntent.putExtra("content_screen_id", ContentActivity.SCREEN_GCD);
    AnimationHelper.startActivityWithAnimation(activity, gcdIntent);
  }
}
