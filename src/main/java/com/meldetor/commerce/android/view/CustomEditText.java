package com.meldetor.commerce.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.validate.ValidationRequestor;
import com.meldetor.commerce.android.validate.ValidationState;
import com.meldetor.commerce.android.validate.Validator;
import com.meldetor.commerce.android.validate.ViewValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that runs its ViewValidators per request type and shows the result in its text and hint
 * colors.
 */
public class CustomEditText extends EditText implements ValidatedView, CustomFontView
{
	/**
	 * Starts empty, so a view without validators always validates true.
	 */
	private List<ViewValidator> _validators = new ArrayList<ViewValidator>();
	private OnPostValidationStateChangedListener _onPostValidationStateChangedListener;
	/**
	 * The view's own state, separate from each validator's; OPTIONAL here makes every validator
	 * pass.
	 */
	private int _validationState = ValidationState.UNKNOWN;

	// ----------------------------------------------------------------------------------------------
	// Initialization
	// ----------------------------------------------------------------------------------------------

	public CustomEditText(Context context)
	{
		this(context, null, 0);
	}

	public CustomEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setFocusableInTouchMode(true);
		CustomFontHelper.setCustomFont(
				this,
				context,
				attrs,
				R.styleable.com_meldetor_commerce_android_view_CustomEditText,
				R.styleable.com_meldetor_commerce_android_view_CustomEditText_customFont,
				R.styleable.com_meldetor_commerce_android_view_CustomEditText_customTypeface);
	}

	// ----------------------------------------------------------------------------------------------
	// Validation logic.
	// ----------------------------------------------------------------------------------------------

	@Override
	public void addValidator(ViewValidator validator)
	{
		if (validator != null)
		{
			// Add the validator.
			if (_validators == null)
				_validators = new ArrayList<ViewValidator>();
			// The validator gets its view before it can ever run.
			validator.setView(this);
			_validators.add(validator);

			// Validate on loss of focus. If a custom OnFocusChangeListener has already been added,
			// we do not override it on add of the validator.
			if (getOnFocusChangeListener() == null)
				setOnFocusChangeListener(new ValidateOnFocusLoss());
		}
	}

	/**
	 * Runs the validators that respond to the given kind of request. If the view is in the optional
	 * state, every validator is marked as successful instead.
	 *
	 * @param validationRequestor
	 *            The method of source by which the request was initiated.
	 *
	 * @see com.meldetor.commerce.android.validate.ValidationRequestor
	 */
	@Override
	public boolean validate(int validationRequestor)
	{
		// For each validator, include only those that conform to the current condition of when to
		// perform validation.
		if (_validators != null)
		{
			// Stops at the first failure; later validators are not run and keep their previous
			// state.
			for (ViewValidator validator : _validators)
			{
				// If we've set the state as optional, pass validation.
				if (this._validationState == ValidationState.OPTIONAL)
				{
					// Set directly, so no hook runs and the colors and listener are untouched.
					validator.setValidationState(ValidationState.SUCCESS);
					continue;
				}

				// Otherwise, perform validation if the method used to initiate request conforms to
				// the current validator's specifications.
				boolean performValidation = false;
				// Any other requestor code runs no validator.
				switch (validationRequestor)
				{
					case ValidationRequestor.FORCED:
						performValidation = true;
						break;
					case ValidationRequestor.ON_FOCUS_LOSS:
						performValidation = validator.validateOnFocusLoss();
						break;
					case ValidationRequestor.AFTER_TEXT_CHANGED:
						performValidation = validator.validateAfterTextChanged();
						break;
				}

				// If the situation warrants it and the validation fails, return false.
				if (performValidation && !validator.validate())
					return false;
			}
		}
		// Also true with no validators, or when every requested one passed or was skipped.
		return true;
	}

	@Override
	public void onValidationStateChangedToSuccess()
	{
		setTextColor(getResources().getColor(R.color.Dark_Grey));
		setHintTextColor(getResources().getColor(R.color.Zumba_Field_Element_Hint));
		// This overwrites OPTIONAL; callers wanting to stay optional must set it again afterwards.
		_validationState = ValidationState.SUCCESS;

		// The listener is optional; with none set only the colors change.
		if (_onPostValidationStateChangedListener != null)
			_onPostValidationStateChangedListener.onPostValidationStateChangedToSuccess(this);
	}

	@Override
	public void onValidationStateChangedToFailure()
	{
		setTextColor(getResources().getColor(R.color.Zumba_Error_Red));
		setHintTextColor(getResources().getColor(R.color.Zumba_Error_Red));
		_validationState = ValidationState.FAILURE;

		if (_onPostValidationStateChangedListener != null)
			_onPostValidationStateChangedListener.onPostValidationStateChangedToFailure(this);
	}

	@Override
	public void setOnPostValidationStateChangedListener(OnPostValidationStateChangedListener listener)
	{
		// Passing null stops post-validation callbacks.
		_onPostValidationStateChangedListener = listener;
	}

	// ----------------------------------------------------------------------------------------------
	// Getters/setters.
	// ----------------------------------------------------------------------------------------------

	@Override
	public int getValidationState()
	{
		return _validationState;
	}

	public void setValidationState(int validationState)
	{
		this._validationState = validationState;
	}

	@Override
	public boolean allValidatorsHaveSuccessState()
	{
		// No validators or an optional state count as success:
		if (_validators == null || _validationState == ValidationState.OPTIONAL)
			return true;

		// If any are not valid, return false:
		for (Validator validator : _validators)
		{
			// UNKNOWN counts as not passed, so a validator that never ran fails this check.
			if (validator.getValidationState() != ValidationState.SUCCESS)
				return false;
		}
		return true;
	}

	// ----------------------------------------------------------------------------------------------
	// Inner classes
	// ----------------------------------------------------------------------------------------------

	// Validates the view when it loses focus.
	private class ValidateOnFocusLoss implements OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// v is this view, since the listener is only installed by addValidator().
			if (!hasFocus)
				((CustomEditText) v).validate(ValidationRequestor.ON_FOCUS_LOSS);
		}
	}
}
