/*
 * Names the two bundle keys that MapPopupDialogFragment.newInstance requires: the party list and
 * the class-type icon map.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.fragment.dialog.DialogArgument;

public class MapPopupDialogArgument extends DialogArgument {
    public static final String PARTIES = "parties";
    public static final String CLASS_TYPE_ICONS = "class type icons";
}
