/*
 * Passes text containing both "@" and ".", and skips after-text-changed checks while this
 * validator's own state is still unknown.
 */
package com.meldetor.commerce.android.validate;

public class EmailValidator extends ViewValidator
{
	@Override
	protected boolean onValidate()
	{
		String value = _view.getText().toString();
		return value.contains("@") && value.contains(".");
	}

	@Override
	public boolean validateAfterTextChanged()
	{
		if (_validationState == ValidationState.UNKNOWN)
			return false;
		return super.validateAfterTextChanged();
	}
}
