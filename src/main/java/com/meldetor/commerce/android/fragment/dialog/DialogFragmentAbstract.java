package com.meldetor.commerce.android.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base for dialogs built from fragment arguments. Every helper assumes setArguments was called
 * before use.
 */
public abstract class DialogFragmentAbstract extends DialogFragment {

    @Override
    public abstract Dialog onCreateDialog(Bundle savedInstanceState);

    /**
     * Get string from fragment arguments
     * 
     * @param key the String {@link DialogArgument} or custom key to return from dialog arguments
     * @param defaultValue value to return if the {@link DialogArgument} or custom key lookup fails
     * @return String {@link DialogArgument} or custom key found in dialog arguments, or
     *         defaultValue if not
     */
    protected String _getString(String key, String defaultValue) {
        String result = defaultValue;
        Bundle args = getArguments();
        // The containsKey check means a key stored with a null value returns null, not
        // defaultValue.
        if (args.containsKey(key)) {
            result = args.getString(key);
        }
        return result;
    }

    /**
     * Get string from fragment arguments
     * 
     * @param key the String {@link DialogArgument} or custom key to return from dialog arguments
     * @return String {@link DialogArgument} or custom key found in dialog arguments
     */
    protected String _getString(String key) {
        // Returns null when the key is absent.
        return getArguments().getString(key);
    }

    /**
     * Get boolean from fragment arguments
     * 
     * @param key the String {@link DialogArgument} or custom key to return from dialog arguments
     * @param defaultValue value to return if the {@link DialogArgument} or custom key lookup fails
     * @return boolean {@link DialogArgument} or custom key found in dialog arguments, or
     *         defaultValue if not
     */
    protected boolean _getBoolean(String key, boolean defaultValue) {
        // Returns defaultValue when the key is absent or holds a non-boolean value.
        return getArguments().getBoolean(key, defaultValue);
    }

    protected boolean _has(String key) {
        return getArguments().containsKey(key);
    }

}
