package com.meldetor.commerce.android.validate;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldetor.commerce.android.view.CustomEditText;

/**
 * TextWatcher that links inter-related fields such that if the primary field contains text, all
 * fields become required, but if neither the primary field nor any other field is filled in, all
 * fields become optional.
 */
public class SetFieldsOptionalStatusTextWatcher implements TextWatcher
{
	// Fields.
	private final CustomEditText mView;
	/**
	 * May be empty or null; every loop below checks for null first.
	 */
	private final CustomEditText[] mOtherViews;

	// Constructors.
	public SetFieldsOptionalStatusTextWatcher(CustomEditText view, CustomEditText... otherViews)
	{
		mView = view;
		mOtherViews = otherViews;
	}

	// TextWatcher implementation.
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
		if (s != null && s.toString().length() > 0)
		{
			// If this field contains text, all fields become required.
			setStateAndValidate(mView, false);
			if (mOtherViews != null)
			{
				for (CustomEditText view : mOtherViews)
					setStateAndValidate(view, false);
			}
		}
		else
		{
			boolean areViewsEmpty = true;

			// Check whether every other field is empty too.
			if (mOtherViews != null)
			{
				for (CustomEditText view : mOtherViews)
				{
					String text = view.getText().toString();
					// One other field with text is enough to leave every state as it is.
					areViewsEmpty &= text == null || text.length() == 0;
				}
			}

			// If all other fields are empty as well, restore all fields to an optional state.
			if (areViewsEmpty)
			{
				setStateAndValidate(mView, true);
				if (mOtherViews != null)
				{
					for (CustomEditText view : mOtherViews)
						setStateAndValidate(view, true);
				}
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	//	Helpers.
	//-----------------------------------------------------------------------------------------

	private void setStateAndValidate(CustomEditText view, boolean isOptional)
	{
		// For required fields UNKNOWN clears OPTIONAL so the forced validate() runs the
		// validators; for optional ones it just marks them successful.
		view.setValidationState(isOptional ? ValidationState.OPTIONAL : ValidationState.UNKNOWN);
		view.validate(ValidationRequestor.FORCED);
		if (isOptional)
		{
			// This repaints the field and notifies its listener but sets the view's state to
			// SUCCESS, so OPTIONAL is put back.
			view.onValidationStateChangedToSuccess();
			view.setValidationState(ValidationState.OPTIONAL);
		}
	}
}
