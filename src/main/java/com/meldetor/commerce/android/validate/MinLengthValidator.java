package com.meldetor.commerce.android.validate;

public class MinLengthValidator extends ViewValidator
{
	private final int _minLength;

	public MinLengthValidator(int minLength)
	{
		_minLength = minLength;
	}

	@Override
	protected boolean onValidate()
	{
		return _view.getText().toString().length() >= _minLength;
	}

	public static MinLengthValidator getForEmail()
	{
		// An email is treated as too short below five characters.
		return new MinLengthValidator(5);
	}

	/**
	 * While unknown, nothing is validated until the minimum length is first reached, so no error
	 * shows early.
	 */
	@Override
	public boolean validateAfterTextChanged()
	{
		// While the state is still unknown, check minimum text length.
		if (_validationState == ValidationState.UNKNOWN)
			return _view.getText().toString().length() >= _minLength;

		// Otherwise, perform super's normal logic.
		return super.validateAfterTextChanged();
	}
}
