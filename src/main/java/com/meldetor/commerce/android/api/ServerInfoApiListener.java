/*
 * Compares the device clock with the server's clock after a server info request and asks the main
 * activity to show a warning when they differ too much. The request library calls onSuccess,
 * onFailure or onCancelled, and each of these unbinds the listener at its end. The activity is
 * held only weakly, so once it is gone no dialog is shown.
 */
package com.meldetor.commerce.android.api;

import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.activity.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class ServerInfoApiListener implements HootRequest.HootRequestListener {
    
    /**
     * Log tag.
     */
    private static final String TAG = ServerInfoApiListener.class.getSimpleName();

    /**
     * Amount, in seconds, allowed for the Android device's clock to mismatch the server's before warning the user
     * (since the device's clock is probably wrong).
     */
    private static final long MAX_ALLOWABLE_TIME_MISMATCH = 1500L;
    
    /**
     * Activity weak reference.
     */
    private WeakReference<MainActivity> mActivityRef;
    
    /**
     * Constructor.
     * 
     * @param fragmentActivity
     */
    public ServerInfoApiListener(MainActivity fragmentActivity) {
        // A weak reference lets the activity be garbage collected while the request is pending;
        // hasActivity checks it before each use.
        mActivityRef = new WeakReference<MainActivity>(fragmentActivity);
    }

    @Override
    public void onSuccess(HootRequest hootRequest, HootResult hootResult) {
        Log.v(TAG, "onSuccess()");
        // A null deserialized result skips the clock check, but the listener is still unbound
        // below.
        ServerInfoResponse response = (ServerInfoResponse) hootResult.getDeserializedResult();
        if (response != null) {
            if (hasActivity()) {
                // Epoch milliseconds do not depend on the time zone; dividing by 1000 truncates to
                // seconds to match the server's value, e.g. 5999 ms becomes 5 s.
                long currentTimestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
                        .getTimeInMillis() / 1000;
                // The absolute value catches both fast and slow clocks. For example, server 1000
                // and device 2600 give 1600, which reaches the 1500-second limit, so the dialog is
                // shown.
                long timestampDiff = Math.abs(currentTimestamp - response.getServerTimestamp());
                if (timestampDiff >= MAX_ALLOWABLE_TIME_MISMATCH) {
                    // whoops, show a dialog to fix their clock
                    mActivityRef.get().showTimeMismatchDialog();
                }
            }
        }
        
        hootRequest.unbindListener(false);
    }

    @Override
    public void onRequestStarted(HootRequest request) {
        Log.v(TAG, "onRequestStarted()");
    }

    @Override
    public void onRequestCompleted(HootRequest request) {
        Log.v(TAG, "onRequestCompleted()");
    }

    @Override
    public void onFailure(HootRequest request, HootResult result) {
        Log.v(TAG, "onFailure()");
        Log.e(TAG, "get /server_info Response code: " + result.getResponseCode());
        Log.e(TAG, "get /server_info Response string: " + result.getResponseString());
        // The exception message is logged only when an exception is attached to the result.
        if (result.getException() != null) {
            Log.w(TAG, "get /server_info Response exception message: " + result.getException().getMessage());
        }

        request.unbindListener(false);
    }

    @Override
    public void onCancelled(HootRequest request) {
        Log.v(TAG, "onCancelled()");
        request.unbindListener(false);
    }

    /**
     * Determines if the WeakReference to the Activity is fresh.
     * 
     * @return boolean
     */
    private boolean hasActivity() {
        return mActivityRef != null && mActivityRef.get() != null;
    }

}
