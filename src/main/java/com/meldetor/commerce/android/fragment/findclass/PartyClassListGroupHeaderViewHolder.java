/*
 * Holds the header row's text view, which the list adapter fills with the response summary for
 * group 0.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.view.View;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.view.CustomTextView;

public class PartyClassListGroupHeaderViewHolder {
    final CustomTextView foundClassesHeader;

    PartyClassListGroupHeaderViewHolder(View view) {
        foundClassesHeader = (CustomTextView) view.findViewById(R.id.found_classes_header);
    }
}
