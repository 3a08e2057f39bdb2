package com.meldetor.commerce.android.validate;

import android.content.res.Resources;

import com.meldetor.commerce.android.view.ValidatedView;

/**
 * Validator bound to one ValidatedView; the success and failure hooks forward to that view's own
 * callbacks.
 */
public abstract class ViewValidator extends Validator
{
	//---------------------------------------------------------------------------------------------
	//	Fields
	//---------------------------------------------------------------------------------------------

	protected ValidatedView _view;
	protected Resources _resources;

	//---------------------------------------------------------------------------------------------
	//	Other
	//---------------------------------------------------------------------------------------------

	public void setView(ValidatedView view)
	{
		// Must run before any validation, since the hooks and subclasses read _view;
		// addValidator() calls it.
		_view = view;
		// The view must be non-null; its Resources are kept for subclasses.
		_resources = view.getContext().getResources();
	}

	//---------------------------------------------------------------------------------------------
	//	Validation result hooks.
	//---------------------------------------------------------------------------------------------

	@Override
	protected void onValidationStateChangedToSuccess()
	{
		_validationState = ValidationState.SUCCESS;
		// Subclasses overriding this must call super, or the view is never told of the change.
		_view.onValidationStateChangedToSuccess();
	}

	@Override
	protected void onValidationStateChangedToFailure()
	{
		_validationState = ValidationState.FAILURE;
		_view.onValidationStateChangedToFailure();
	}

	//---------------------------------------------------------------------------------------------
	//	Validation request logic
	//---------------------------------------------------------------------------------------------

	/**
	 * Indicates whether or not the validator will respond to a request to validate following
	 * an edit text field losing focus. By default, all view validators do this. Override this
	 * method to return FALSE if you don't want it to respond to such a request.
	 *
	 * @return TRUE if the view validator should include a response for TextView losing focus;
	 *         FALSE if not. By default, this returns TRUE.
	 */
	public boolean validateOnFocusLoss()
	{
		return true;
	}

	/**
	 * Indicates whether or not the validator will respond to a request to validate following
	 * a change to the text field's content. By default, all view validators do this. Override this
	 * method to return FALSE if you don't want it to respond to such a request.
	 *
	 * @return TRUE if the view validator should include a response for user input; FALSE if not.
	 *         By default, this returns TRUE.
	 */
	public boolean validateAfterTextChanged()
	{
		// Subclasses return false to stay silent while the user types.
		return true;
	}
}
