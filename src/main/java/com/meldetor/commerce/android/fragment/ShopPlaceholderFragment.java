/*
 * Shows a centered text view with a fixed shop message and supplies the shop menu string as its
 * action bar title.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

public class ShopPlaceholderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_centered_text, null);
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText("SHOP WILL GO HERE");
        return v;
    }

    /**
     * Casts the current activity, so it throws ClassCastException if that activity does not
     * implement AccountHostInterface, and returns null while detached.
     */
    public AccountHostInterface getHostInterface() {
        return (AccountHostInterface) getActivity();
    }

    @Override
    public int getActionBarTitleRes() {
        return R.string.main_menu_shop;
    }

}
