/*
 * Bundle keys shared by the class type dialog, its arguments and its saved state.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.fragment.dialog.DialogArgument;

public class ClassTypeDialogArgument extends DialogArgument {

	public static final String SELECTED_CLASS_TYPES = "selected class types";
	public static final String ALL_CLASS_TYPES = "all class types";

}
