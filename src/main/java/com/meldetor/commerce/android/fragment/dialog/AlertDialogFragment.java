/*
 * Builds alert dialogs from a Bundle of DialogArgument keys and reports button presses back by
 * tag. A factory fills the arguments from a fixed Recipe, from a caller's Bundle, or from an API
 * response's title, message and validation errors. onCreateDialog reads those arguments and adds a
 * button only when both its text and a tag are present. Clicks go, with the tag, to an
 * AlertDialogHostInterface that is either set explicitly or taken from the activity on attach, so
 * one host can serve many dialogs.
 */
package com.meldetor.commerce.android.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.BaseZumbaApiResponse;

public class AlertDialogFragment extends DialogFragmentAbstract {

    private static final String TAG = AlertDialogFragment.class.getSimpleName();

    public static enum Recipe {
        API_UNKNOWN_ERROR,
        API_UNKNOWN_ERROR_ONE_BUTTON,
        REMOVE_FAVORITE_OFFLINE,
    }

    /**
     * Tag values passed back to the host so that it can tell which dialog a press came from.
     */
    public static final String TAG_REMOVE_FAVORITE_OFFLINE = "tag remove favorite offline";

    public static final String TAG_PROGRESS_DIALOG = "tag progress dialog fragment";
    public static final String TAG_API_UNKNOWN_ERROR_ONE_BUTTON = "tag api unknown error one button";
    public static final String TAG_API_UNKNOWN_ERROR = "tag api unknown error";

    /**
     * Each recipe sets a message, a tag and a positive button; only API_UNKNOWN_ERROR adds a
     * negative button, giving cancel and retry. No recipe sets a title, and the strings are
     * resolved now with the given context.
     */
    public static AlertDialogFragment factory(Recipe recipe, Context context) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        switch (recipe) {
            case API_UNKNOWN_ERROR:
                args.putString(DialogArgument.MESSAGE, context.getString(R.string.api_unknown_error));
                args.putString(DialogArgument.NEGATIVE_BUTTON_TEXT, context.getString(R.string.api_unknown_error_cancel));
                args.putString(DialogArgument.POSITIVE_BUTTON_TEXT, context.getString(R.string.api_unknown_error_retry));
                args.putString(DialogArgument.TAG, TAG_API_UNKNOWN_ERROR);
                break;
            case API_UNKNOWN_ERROR_ONE_BUTTON:
                args.putString(DialogArgument.MESSAGE, context.getString(R.string.api_unknown_error));
                args.putString(DialogArgument.POSITIVE_BUTTON_TEXT, context.getString(R.string.dialog_ok));
                args.putString(DialogArgument.TAG, TAG_API_UNKNOWN_ERROR_ONE_BUTTON);
                break;
            case REMOVE_FAVORITE_OFFLINE:
                args.putString(DialogArgument.MESSAGE, context.getString(R.string.favorite_classes_remove_offline));
                args.putString(DialogArgument.POSITIVE_BUTTON_TEXT, context.getString(R.string.dialog_ok));
                args.putString(DialogArgument.TAG, TAG_REMOVE_FAVORITE_OFFLINE);
                break;
        }
        adf.setArguments(args);
        return adf;
    }

    /**
     * The bundle is used as given; without a TAG entry the dialog shows no buttons.
     */
    public static AlertDialogFragment factory(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The message is followed by one bullet line per validation value. For example, message
     * Invalid input with values Email required and Zip invalid gives three lines: Invalid input, •
     * Email required and • Zip invalid. getMessage must not be null, since the StringBuffer
     * constructor throws on null.
     */
    public static AlertDialogFragment factory(BaseZumbaApiResponse response, Context context) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        StringBuffer buffer = new StringBuffer(response.getMessage());
        if (response.hasValidationErrors()) {
            for (String msg : response.getValidation().values()) {
                buffer.append("\n \u2022 ").append(msg);
            }
        }
        args.putString(DialogArgument.TITLE, response.getTitle());
        args.putString(DialogArgument.MESSAGE, buffer.toString());
        args.putString(DialogArgument.POSITIVE_BUTTON_TEXT, context.getString(R.string.dialog_ok));
        // The tag is the response's class name, so the host tells these dialogs apart by response
        // type.
        args.putString(DialogArgument.TAG, response.getClass().getSimpleName());
        adf.setArguments(args);
        return adf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // build the dialog from the fragment arguments

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (_has(DialogArgument.TITLE)) {
            builder.setTitle(_getString(DialogArgument.TITLE));
        }

        if (_has(DialogArgument.MESSAGE)) {
            builder.setMessage(_getString(DialogArgument.MESSAGE));
        }

        // Both text and tag are required; a missing tag leaves the button out even when its text
        // is set.
        if (_has(DialogArgument.POSITIVE_BUTTON_TEXT) && _has(DialogArgument.TAG)) {
            builder.setPositiveButton(_getString(DialogArgument.POSITIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no host the press does nothing beyond the dialog's own dismissal; a
                    // host that returns false only causes a warning in the log.
                    if (getHostInterface() != null) {
                        boolean isHandled = getHostInterface().onAlertDialogPositiveButtonPressed(_getString(DialogArgument.TAG), dialog, which);
                        if (!isHandled) {
                            Log.w(TAG, "host reported positive button press was not handled. did you handle it, and return true?");
                        }
                    }
                }
            });
        }

        if (_has(DialogArgument.NEGATIVE_BUTTON_TEXT) && _has(DialogArgument.TAG)) {
            builder.setNegativeButton(_getString(DialogArgument.NEGATIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getHostInterface() != null) {
                        boolean isHandled = getHostInterface().onAlertDialogNegativeButtonPressed(_getString(DialogArgument.TAG), dialog, which);
                        if (!isHandled) {
                            Log.w(TAG, "host reported negative button press was not handled. did you handle it, and return true?");
                        }
                    }
                }
            });
        }

        return builder.create();

    }

    /**
     * Stays null if setHostInterface was never called and the activity does not implement the
     * interface.
     */
    AlertDialogHostInterface _host;

    private AlertDialogHostInterface getHostInterface() {
        return _host;
    }

    public void setHostInterface(AlertDialogHostInterface host) {
        _host = host;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host set through setHostInterface before attaching takes precedence over the activity.
        if (_host == null) {
            if (activity instanceof AlertDialogHostInterface) {
                _host = (AlertDialogHostInterface) activity;
            }
        }
    }

}
