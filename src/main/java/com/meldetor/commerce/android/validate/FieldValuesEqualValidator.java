/*
 * Passes when this view's text equals the other view's text. On a change between success and
 * failure it runs the base hook for its own view and then the other view's matching hook, so both
 * fields take the same look together. While a state is unknown, after-text-changed requests wait
 * until this text is at least as long as the other.
 */
package com.meldetor.commerce.android.validate;

import com.meldetor.commerce.android.view.ValidatedView;

/**
 * Validator for fields that should have equal values.
 */
public class FieldValuesEqualValidator extends ViewValidator
{
	/**
	 * The compared view; only its view hooks are called here, never its own validators.
	 */
	private ValidatedView _otherView;

	//---------------------------------------------------------------------------------------------
	//	Constructor
	//---------------------------------------------------------------------------------------------

	public FieldValuesEqualValidator(ValidatedView otherView)
	{
		_otherView = otherView;
	}

	//---------------------------------------------------------------------------------------------
	//	Overrides
	//---------------------------------------------------------------------------------------------

	@Override
	protected boolean onValidate()
	{
		String value = _view.getText().toString();
		String otherValue = _otherView.getText().toString();
		return value.equals(otherValue);
	}

	@Override
	protected void onValidationStateChangedToSuccess()
	{
		super.onValidationStateChangedToSuccess();
		_otherView.onValidationStateChangedToSuccess();
	}

	@Override
	protected void onValidationStateChangedToFailure()
	{
		super.onValidationStateChangedToFailure();
		_otherView.onValidationStateChangedToFailure();
	}

	@Override
	public boolean validateAfterTextChanged()
	{
		String value = _view.getText().toString();
		String otherValue = _otherView.getText().toString();

		// While either state is still unknown, only validate once this value is at least as long
		// as the other one.
		boolean validate = true;
		// Example: with the other view holding "secret" (6 chars), typing "sec" (3) returns false,
		// so no validation runs; from 6 chars on it validates. Once both states are known this is
		// always true.
		if (_view.getValidationState() == ValidationState.UNKNOWN
				|| _validationState == ValidationState.UNKNOWN)
			validate = value.length() >= otherValue.length();

		return validate;
	}
}
