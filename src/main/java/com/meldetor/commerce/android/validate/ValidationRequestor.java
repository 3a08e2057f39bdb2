/*
 * Int codes for what triggered a validation, switched on by validate().
 */
package com.meldetor.commerce.android.validate;

public class ValidationRequestor
{
	public static final int ON_FOCUS_LOSS = 83;
	public static final int AFTER_TEXT_CHANGED = 234;
	public static final int FORCED = 42;
}
