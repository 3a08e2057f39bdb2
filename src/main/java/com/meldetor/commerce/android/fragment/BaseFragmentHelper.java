/*
 * Static lifecycle and error-dialog logic shared by BaseFragment and BaseListFragment, which
 * extend different framework classes. onActivityCreated hides the host's loading spinner and sets
 * the title, onCreate decides whether the instance is retained, and menu selections go to the
 * activity first. Error dialogs are built by AlertDialogFragment.factory, given the calling
 * fragment as host interface, and shown through the activity's support fragment manager. If the
 * fragment has no activity, no dialog is shown.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.api.BaseZumbaApiResponse;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.findclass.FindClassListFragment;
import com.meldetor.commerce.android.fragment.findclass.FindClassMapFragment;
import com.meldetor.commerce.android.fragment.findclass.FindClassNoResultsFragment;

public class BaseFragmentHelper {

    /**
     * onActivityCreated compares against this copy, so it must match the -1 in the fragment
     * classes.
     */
    protected static final int NO_ACTIONBAR_TITLE = -1;

    public static void onActivityCreated(Bundle savedInstanceState,
                                         BaseFragmentActivity activity,
                                         int actionBarTitleRes) {

        if (!(activity instanceof BaseFragmentActivity)) {
            throw new Fragment.InstantiationException("BaseFragment may attach only to BaseFragmentActivity", null);
        }

        // Any loading spinner the activity shows is turned off once a fragment's activity is
        // created.
        activity.setLoadingSpinnerVisible(false);

        // For example, EmptyFragment returns -1 and the title stays as it is, while a real string
        // resource id replaces the title.
        if (actionBarTitleRes != NO_ACTIONBAR_TITLE) {
            activity.setActionBarTitle(actionBarTitleRes);
        }
    }

    public static void onCreate(Bundle savedInstanceState, Fragment fragment) {
        // The three find-class fragments are recreated on a configuration change; every other
        // fragment passing through here keeps its instance and its fields.
        if (!((fragment instanceof FindClassListFragment)
                || (fragment instanceof FindClassMapFragment)
                || (fragment instanceof FindClassNoResultsFragment))) {
            // Retain every fragment except the find-class ones.
            fragment.setRetainInstance(true);
        }
    }

    public static boolean onOptionsItemSelected(MenuItem item, BaseFragmentActivity activity) {
        // The activity's result is returned as is, so callers fall back to their default handling
        // when it is false.
        return activity.onOptionsItemSelected(item);
    }

    public static BaseFragmentActivity getBaseFragmentActivity(Fragment fragment) {
        // Throws ClassCastException if the host is not a BaseFragmentActivity, and returns null
        // before attach.
        return (BaseFragmentActivity) fragment.getActivity();
    }

    public static void showErrorDialog(BaseZumbaApiResponse response, Fragment fragment) {
        // A null response and a response without a message both lead to the generic dialog.
        if (response != null && response.hasErrorMessage()) {
            showKnownErrorDialog(response, fragment);
        } else {
            showUnknownErrorDialog(fragment);
        }
    }

    public static void showKnownErrorDialog(BaseZumbaApiResponse response, Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so in that case the dialog is dropped without
        // notice.
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                // response must be non-null here, because its class is read below; showErrorDialog
                // ensures this, and direct callers must do the same.
                AlertDialogFragment adf =
                        AlertDialogFragment.factory(response, fragment.getActivity());
                // Throws ClassCastException if the fragment does not implement
                // AlertDialogHostInterface.
                adf.setHostInterface((AlertDialogHostInterface) fragment);
                // The tag is the response's simple class name, so each response type gets its own
                // tag.
                adf.show(fm, response.getClass().getSimpleName());
            }
        }
    }

    public static void showUnknownErrorDialog(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                AlertDialogFragment adf = AlertDialogFragment.factory(
                        AlertDialogFragment.Recipe.API_UNKNOWN_ERROR_ONE_BUTTON,
                        fragment.getActivity());
                adf.setHostInterface((AlertDialogHostInterface) fragment);
                // All unknown-error dialogs share this fixed tag.
                adf.show(fm, "tag api unknown error one button");
            }
        }
    }
}
