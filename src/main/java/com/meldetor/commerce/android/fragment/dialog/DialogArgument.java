package com.meldetor.commerce.android.fragment.dialog;

/**
 * Helper class for managing common (i.e., coming from a {@link BaseZumbaApiResponse}) data
 * to allow the consumption of their properties in an easy and consistent manner to display in an
 * {@link AlertDialog}.
 */
public abstract class DialogArgument {

    /** Title of the {@link AlertDialog}. Type String. */
    public static final String TITLE = "Title";

    /** Message to be displayed in the {@link AlertDialog}. Type String. */
    public static final String MESSAGE = "Message";

    /**
     * String bundle key to decide if the progress dialog will be cancelable or not.
     */
    public static final String CANCELABLE = "Cancelable";

    /**
     * String bundle key to decide if the progress dialog will be indeterminate or not.
     */
    public static final String INDETERMINATE = "Indeterminate";

    /** Positive button text to be displayed in the {@link AlertDialog}. Type String. */
    public static final String POSITIVE_BUTTON_TEXT = "Positive Button Text";

    /** Negative button text to be displayed in the {@link AlertDialog}. Type String. */
    public static final String NEGATIVE_BUTTON_TEXT = "Negative Button Text";

    /**
     * A tag which identifies whom the message belongs to. Useful for caller processing when
     * receiving the result. Type String.
     */
    public static final String TAG = "Tag";

}
