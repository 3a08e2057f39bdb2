package com.meldetor.commerce.android.validate;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldetor.commerce.android.view.CustomEditText;

/**
 * Added to one field, it re-validates another field whose validators read this one.
 */
public class ValidateViewAfterTextChangeWatcher implements TextWatcher
{
	private final CustomEditText _otherView;

	public ValidateViewAfterTextChangeWatcher(CustomEditText otherView)
	{
		_otherView = otherView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		_otherView.validate(ValidationRequestor.AFTER_TEXT_CHANGED);
	}
}
