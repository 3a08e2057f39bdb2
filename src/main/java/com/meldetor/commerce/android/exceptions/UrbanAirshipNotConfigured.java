/*
 * Unchecked exception that wraps a cause under a fixed message. The message points the developer
 * to the airship config properties and logcat.
 */
package com.meldetor.commerce.android.exceptions;

public class UrbanAirshipNotConfigured extends RuntimeException {
    private static final long serialVersionUID = 370463494066940311L;

    private static final String DETAIL_MESSAGE = "Need to add or fix airship config properties. Check logcat for details.";

    public UrbanAirshipNotConfigured(Throwable cause) {
        super(DETAIL_MESSAGE, cause);
    }

}
