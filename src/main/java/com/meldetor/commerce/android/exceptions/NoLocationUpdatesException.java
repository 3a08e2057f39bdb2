package com.meldetor.commerce.android.exceptions;

/**
 * Thrown when location updates are not available.
 *
 */
public class NoLocationUpdatesException extends RuntimeException {
    /**
     * A fixed serial ID keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1573230336268579495L;
}
