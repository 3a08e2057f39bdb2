package com.meldetor.commerce.android.view;

/**
 * A listener which notifies its users of changes to a
 * {@link ValidatedView}'s {@link ValidatedView#getValidationState() validation
 * state}. It is called after validation, so the change has already happened.
 */
public interface OnPostValidationStateChangedListener {
    
    /** 
     * Called with the given view when the validation state changes to valid. 
     * @param view the view
     */
    void onPostValidationStateChangedToSuccess(ValidatedView view);
    
    /** 
     * Called with the given view when the validation state changes to invalid.
     * @param view the view
     */
    void onPostValidationStateChangedToFailure(ValidatedView view);
}
