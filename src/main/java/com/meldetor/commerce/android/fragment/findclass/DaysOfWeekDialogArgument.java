/*
 * Declares the bundle key for a days-of-week dialog argument.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.fragment.dialog.DialogArgument;

public class DaysOfWeekDialogArgument extends DialogArgument {

	public static final String DAYS_OF_WEEK = "days of week";

}
