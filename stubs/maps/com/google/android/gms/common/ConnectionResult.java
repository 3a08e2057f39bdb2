// Stand-in for Google Play services (not served here with a support-v4 map): result codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
