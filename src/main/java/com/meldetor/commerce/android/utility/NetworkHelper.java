/*
 * Reports the state of the device's active network, looked up through the application singleton's
 * ConnectivityManager; when there is no active network, both checks return false.
 */
package com.meldetor.commerce.android.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldetor.commerce.android.ZumbaCommerceApplication;

public class NetworkHelper {

  private static NetworkInfo getNetworkInfo() {
    ConnectivityManager cm = (ConnectivityManager) ZumbaCommerceApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo();
  }

  public static boolean isNetworkConnected() {
    final NetworkInfo ni = getNetworkInfo();
    // Connected means the network is usable now; the other check also accepts a network that is
    // still being set up.
    return ni != null && ni.isConnected();
  }

  public static boolean isNetworkConnectedOrConnecting() {
    final NetworkInfo ni = getNetworkInfo();
    return ni != null && ni.isConnectedOrConnecting();
  }
}
