package com.meldetor.commerce.android.io;

/**
 * Why a check-in failed; shown by the check-in error screen.
 */
public enum CheckInErrorReason {

    DUPLICATE_CHECKIN, INVALID_TIME, INVALID_LOCATION, OFFLINE, LOCATION_ERROR, UNKNOWN

}
