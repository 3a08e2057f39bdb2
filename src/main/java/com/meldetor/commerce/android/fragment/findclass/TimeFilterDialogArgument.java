/*
 * Declares the bundle keys for both boundaries of the start time range, each stored as an int hour
 * and an int minute.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.fragment.dialog.DialogArgument;

abstract class TimeFilterDialogArgument extends DialogArgument {

  static final String START_AFTER_HOUR = "start after hour";
  static final String START_AFTER_MINUTE = "start after minute";
  static final String START_BEFORE_HOUR = "start before hour";
  static final String START_BEFORE_MINUTE = "start before minute";

}
