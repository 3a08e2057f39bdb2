package com.meldetor.commerce.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.meldetor.commerce.android.validate.ViewValidator;

/**
 * A contract for classes which contain or subclass Android Views, which 
 * provide {@link ValidatedView view} validation.
 */
public interface ValidatedView {
    
    /** Returns the {@link ValidatedView view} validation state. */
    public int getValidationState();
    
    /** Validates the {@link ValidatedView view} for the given {@link com.meldetor.commerce.android.validate.ValidationRequestor ValidationRequestor} code. */
    public boolean validate(int validationRequestor);
    
    /** Returns the context of the view containing this {@link ValidatedView view}. */
    public Context getContext();
    
    /** Adds a {@link ViewValidator view validator} to the {@link ValidatedView view}. */
    public void addValidator(ViewValidator viewValidator);
    
    /** Returns a boolean value indicating all validators the {@link ValidatedView view} holds are in the success state. */
    public boolean allValidatorsHaveSuccessState();
    
    /** Returns the editable text of the {@link ValidatedView view}. */
    public Editable getText();
    
    /** Adds a {@link TextWatcher text watcher} to the {@link ValidatedView view}. */
    public void addTextChangedListener(TextWatcher watcher);
    
    /** Sets a {@link View.OnKeyListener key listener} to the {@link ValidatedView view}. */
    public void setOnKeyListener(View.OnKeyListener listener);
    
    /** Called when the {@link ValidatedView view's} validation state  switches to invalid. */
    public void onValidationStateChangedToFailure();
    
    /** Called when the {@link ValidatedView view's} validation state  switches to valid. */
    public void onValidationStateChangedToSuccess();
    
    /** Sets a {@link OnPostValidationStateChangedListener}. */
    public void setOnPostValidationStateChangedListener(OnPostValidationStateChangedListener listener);
}
