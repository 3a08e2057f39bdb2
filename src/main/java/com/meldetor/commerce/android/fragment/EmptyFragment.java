/*
 * Fragment that adds no view of its own and leaves the action bar title unchanged.
 */
package com.meldetor.commerce.android.fragment;

public class EmptyFragment extends BaseFragment {

    @Override
    public int getActionBarTitleRes() {
        return NO_ACTIONBAR_TITLE;
    }

}
