/*
 * Int codes for validator and view state; only SUCCESS and FAILURE trigger hooks.
 */
package com.meldetor.commerce.android.validate;

public class ValidationState
{
	public static final int FAILURE = 0;
	public static final int SUCCESS = 1;
	public static final int UNKNOWN = -1;
	public static final int OPTIONAL = -2;
}
