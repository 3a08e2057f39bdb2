/*
 * Re-validates a ValidatedView after every edit to a watched text, passing AFTER_TEXT_CHANGED as
 * the requestor.
 */
package com.meldetor.commerce.android.validate;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldetor.commerce.android.view.ValidatedView;

/**
 * Validates its view after each change to the view's text.
 */
public class ValidateAsYouTypeTextWatcher implements TextWatcher
{
	/**
	 * The view to validate. It need not be the view whose text is watched, since the subclass
	 * attaches this watcher to another field.
	 */
	private final ValidatedView _view;

	public ValidateAsYouTypeTextWatcher(ValidatedView view)
	{
		_view = view;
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
		// Called once per edit after the text is final, so every keystroke validates again.
		_view.validate(ValidationRequestor.AFTER_TEXT_CHANGED);
	}
}
