/*
 * Unchecked exception that only carries a detail message supplied by the caller.
 */
package com.meldetor.commerce.android.exceptions;

public class IllegalLaunchUri extends RuntimeException {
    private static final long serialVersionUID = -1774195171287754022L;
    
    public IllegalLaunchUri(String detailMessage) {
        super(detailMessage);
    }

}
