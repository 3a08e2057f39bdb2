/*
 * Reads an integer state saved under "gcd_state" in the app's private preferences and interprets
 * it through three constants. The static checks test a value passed in by the caller. isReadWrite
 * reads the preferences on every call, so it always reflects the value saved most recently.
 */
package com.meldetor.commerce.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldetor.commerce.android.model.ReadWriteableState;

public class GcdState implements ReadWriteableState {

    public static final int READ_WRITE_VISIBLE = 1;
    public static final int READ_ONLY_VISIBLE = 2;
    public static final int READ_ONLY_NOT_VISIBLE = 3;

    /**
     * True only for READ_WRITE_VISIBLE. READ_ONLY_VISIBLE (2) also returns false.
     */
    public static boolean isGcdVisible(int gcdState) {
        return gcdState == GcdState.READ_WRITE_VISIBLE;
    }

    public static boolean isCheckinAllowed(int gcdState) {
        return gcdState == GcdState.READ_WRITE_VISIBLE;
    }

    @Override
    public boolean isReadWrite(Context context) {
        return READ_WRITE_VISIBLE == getGcdStateFromPrefs(context);
    }

    public static int getGcdStateFromPrefs(Context context) {
        return getGcdState(context.getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE));
    }

    public static int getGcdState(SharedPreferences prefs) {
        // If no value has been saved, the default is READ_ONLY_NOT_VISIBLE, so both checks return
        // false.
        return prefs.getInt("gcd_state", GcdState.READ_ONLY_NOT_VISIBLE);
    }

}
