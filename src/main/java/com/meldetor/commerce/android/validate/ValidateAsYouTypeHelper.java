/*
 * Gathers validated views so a form can track their validation as a group. add() gives each view
 * the shared post-validation listener and a ValidateAsYouTypeTextWatcher, so views must be added
 * before the counts mean anything. The counting methods only read each view's stored validator
 * states and run no validation. forceValidateAllViewsIfAppropriate runs a forced validation of
 * every view, but only once at least one view holds text.
 */
package com.meldetor.commerce.android.validate;

import com.meldetor.commerce.android.view.OnPostValidationStateChangedListener;
import com.meldetor.commerce.android.view.ValidatedView;

import java.util.ArrayList;
import java.util.List;

public class ValidateAsYouTypeHelper
{
	/**
	 * Views in the order they were added; the counts and forced validation walk this list.
	 */
	private final List<ValidatedView> _validatedViews = new ArrayList<ValidatedView>();
	private final OnPostValidationStateChangedListener _onPostValidationStateChangedListener;

	//---------------------------------------------------------------------------------------------
	//	Constructor
	//---------------------------------------------------------------------------------------------

	public ValidateAsYouTypeHelper(OnPostValidationStateChangedListener onPostValidationStateChangedListener)
	{
		_onPostValidationStateChangedListener = onPostValidationStateChangedListener;
	}

	//---------------------------------------------------------------------------------------------
	//	Public methods.
	//---------------------------------------------------------------------------------------------

	public void add(ValidatedView view)
	{
		_validatedViews.add(view);
		// Every added view reports state changes to this same listener.
		view.setOnPostValidationStateChangedListener(_onPostValidationStateChangedListener);
		view.addTextChangedListener(new ValidateAsYouTypeTextWatcher(view));
	}

	//---------------------------------------------------------------------------------------------
	//	Semi-public methods.
	//---------------------------------------------------------------------------------------------

	public int getViewsPassedValidationCount()
	{
		int viewsPassedValidation = 0;
		for (ValidatedView view : _validatedViews)
		{
			// Example: with three views, two of which report all validators successful, this
			// returns 2.
			if (view.allValidatorsHaveSuccessState())
				viewsPassedValidation++;
		}
		return viewsPassedValidation;
	}

	public boolean haveAllViewsPassedValidation()
	{
		// With no views added both sides are 0, so this returns true.
		return _validatedViews.size() == getViewsPassedValidationCount();
	}

	public void forceValidateAllViewsIfAppropriate()
	{
		// If none of the views have been edited, do nothing.
		int viewsWithContent = 0;
		for (ValidatedView view : _validatedViews)
			if (view.getText().toString().length() > 0)
				viewsWithContent++;
		// When every view is empty no validator runs, so an untouched form keeps all its states.
		if (viewsWithContent <= 0)
			return;

		// Otherwise, validate all views.
		for (ValidatedView view : _validatedViews)
			view.validate(ValidationRequestor.FORCED);
	}
}
