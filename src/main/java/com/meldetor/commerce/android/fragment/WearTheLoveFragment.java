package com.meldetor.commerce.android.fragment;

import android.support.v4.app.Fragment;

/**
 * Placeholder content for the GCD "Wear the love" screen; it shows nothing.
 */
public class WearTheLoveFragment extends Fragment {
}
