/*
 * Shows a dialog with an editable invite message and hands the typed text to a listener when the
 * positive button is pressed. The fragment retains its instance, so two things survive
 * configuration changes: the listener set by newInstance, and the text copied into mMessageText in
 * onSaveInstanceState. onCreateDialog puts that text back when it rebuilds the view.
 */
package com.meldetor.commerce.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;

public class InviteFriendDialogFragment extends DialogFragment {

    public static final String TAG = "invite friend dialog fragment";

    public interface OnMessageEnteredListener {
        public void onMessageEntered(String message);
    }

    private EditText mMessageView;
    private OnMessageEnteredListener mListener;

    private String mMessageText;

    public static InviteFriendDialogFragment newInstance(OnMessageEnteredListener listener) {
        InviteFriendDialogFragment frag = new InviteFriendDialogFragment();
        frag.setOnMessageEnteredListener(listener);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping this instance is what preserves mListener, which is never written to a Bundle.
        setRetainInstance(true);
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) ZumbaCommerceApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_invite_friend, null);
        mMessageView = (EditText) view.findViewById(R.id.txtMessage);
        // Null on first display, which leaves the field empty; afterwards it holds the text saved
        // before recreation.
        mMessageView.setText(mMessageText);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.invite_from_facebook_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.invite_from_facebook_positive_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mListener must be set, as newInstance does, or this press throws a
                        // NullPointerException.
                        mListener.onMessageEntered(mMessageView.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .setCancelable(false)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text goes into a field rather than outState, so it is restored only because the
        // instance is retained.
        mMessageText = mMessageView.getText().toString();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message keeps teardown of a retained instance's view from reporting
        // a dismissal, so the dialog is not closed when only its view goes away.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setOnMessageEnteredListener(OnMessageEnteredListener listener) {
        mListener = listener;
    }

}
