package com.meldetor.commerce.android.validate;

/**
 * Base for all validators: onValidate() decides, and the hooks run only when the result differs
 * from the stored state.
 */
public abstract class Validator
{
	//---------------------------------------------------------------------------------------------
	//	Fields
	//---------------------------------------------------------------------------------------------

	// Whether-or-not validate() should call onValidationStateChanged with the result.
	private boolean _callOnValidationStateChanged = true;

	/**
	 * Starts UNKNOWN so the first SUCCESS or FAILURE always differs and fires a hook.
	 */
	protected int _validationState = ValidationState.UNKNOWN;

	//---------------------------------------------------------------------------------------------
	//	Validate logic
	//---------------------------------------------------------------------------------------------

	public boolean validate()
	{
		// onValidate() always runs; turning the flag off only skips the state update and hooks.
		boolean result = onValidate();
		if (_callOnValidationStateChanged)
			onValidationStateChanged(result ? ValidationState.SUCCESS : ValidationState.FAILURE);
		return result;
	}

	/**
	 * Called internally when the validation state changes between success or failure. Concrete
	 * classes can override the {@link #onValidationStateChangedToSuccess()} or
	 * {@link #onValidationStateChangedToFailure()} methods to adjust their view appropriately. If
	 * the success/failure state does not change, none of these methods will be called.
	 *
	 * @param newState
	 *            The new validation state.
	 */
	protected final void onValidationStateChanged(int newState)
	{
		// Abort if the state does not change.
		if (this._validationState == newState)
			return;
		// Stored before the hooks run, so they already see the new state.
		this._validationState = newState;

		// Allow the concrete class to respond appropriately to a success/failure state change.
		if (newState == ValidationState.SUCCESS)
		{
			onValidationStateChangedToSuccess();
		}
		else if (newState == ValidationState.FAILURE)
		{
			onValidationStateChangedToFailure();
		}
	}

	/**
	 * Must be implemented by concrete classes. Gives the validator a chance to react to hitting the
	 * validation failure state.
	 *
	 * @see #onValidationStateChanged(int)
	 * @see #onValidationStateChangedToSuccess()
	 */
	protected abstract void onValidationStateChangedToFailure();

	/**
	 * Must be implemented by concrete classes. Gives the validator a chance to react to changing
	 * to a validation success state.
	 *
	 * @see #onValidationStateChanged(int)
	 * @see #onValidationStateChangedToFailure()
	 */
	protected abstract void onValidationStateChangedToSuccess();

	/**
	 * This method contains this validator's logic for determining whether or not the target is
	 * valid.
	 *
	 * @return TRUE if the target is valid; FALSE otherwise.
	 */
	protected abstract boolean onValidate();

	//---------------------------------------------------------------------------------------------
	//	Getters and setters
	//---------------------------------------------------------------------------------------------

	public int getValidationState()
	{
		return _validationState;
	}

	public void setValidationState(int validationState)
	{
		// No hook runs here; if a later validate() returns the same state, it stays silent too.
		this._validationState = validationState;
	}

	public void setCallOnValidationStateChanged(boolean callOnValidationStateChanged)
	{
		// With false, validate() still returns the result but the stored state stays unchanged.
		this._callOnValidationStateChanged = callOnValidationStateChanged;
	}

	public boolean getCallOnValidationStateChanged()
	{
		return _callOnValidationStateChanged;
	}
}
