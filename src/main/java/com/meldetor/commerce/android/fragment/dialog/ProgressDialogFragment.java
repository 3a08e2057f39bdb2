package com.meldetor.commerce.android.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * An indeterminate progress dialog built from its argument bundle (DialogArgument TITLE and
 * MESSAGE; TAG names it for the caller).
 */
public class ProgressDialogFragment extends DialogFragmentAbstract {

    public static ProgressDialogFragment factory(Bundle args) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        if (_has(DialogArgument.TITLE)) {
            dialog.setTitle(_getString(DialogArgument.TITLE));
        }
        if (_has(DialogArgument.MESSAGE)) {
            dialog.setMessage(_getString(DialogArgument.MESSAGE));
        }
        return dialog;
    }

}
