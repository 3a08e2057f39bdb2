package com.meldetor.commerce.android.validate;

import com.meldetor.commerce.android.view.CustomEditText;

/**
 * Added to one field, it re-validates another field whose validators read this one.
 */
public class ValidateViewAfterTextChangeWatcher extends ValidateAsYouTypeTextWatcher
{
	public ValidateViewAfterTextChangeWatcher(CustomEditText otherView)
	{
		super(otherView);
	}
}
