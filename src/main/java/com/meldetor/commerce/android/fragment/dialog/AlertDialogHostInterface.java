/*
 * Receives an AlertDialogFragment's button presses with its tag and returns true once the press
 * has been handled.
 */
package com.meldetor.commerce.android.fragment.dialog;

import android.content.DialogInterface;

public interface AlertDialogHostInterface {

    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which);
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which);

}
