package com.meldetor.commerce.android.exceptions;

/**
 * Thrown when no location providers are available.
 *
 */
public class NoLocationProvidersException extends RuntimeException {
    /**
     * A fixed serial ID keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = -6227865599874293452L;
}
