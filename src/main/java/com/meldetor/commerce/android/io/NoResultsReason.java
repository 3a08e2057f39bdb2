package com.meldetor.commerce.android.io;

/**
 * Why a search or list has nothing to show.
 */
public enum NoResultsReason {

    API_FAILURE, LOCATION_UNAVAILABLE, NO_PARTIES

}
