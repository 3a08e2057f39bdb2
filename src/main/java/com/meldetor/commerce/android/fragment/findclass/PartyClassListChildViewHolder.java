/*
 * Caches the subviews of one class row, so binding avoids repeated findViewById calls. The list
 * adapter stores it as the row's tag, and the map adapters cast the row tag to this type too.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

public class PartyClassListChildViewHolder {
    final ImageView logo;
    final TextView classTitle;
    final TextView instructor;
    final TextView dayOfWeek;
    final TextView startTime;
    final TextView endTime;
    /**
     * Check-in and delete are plain Views because adapters only set their click listener and
     * visibility.
     */
    final View btnCheckin;
    final View btnDelete;

    PartyClassListChildViewHolder(View view) {
        logo = (ImageView) view.findViewById(R.id.zumba_logo);
        classTitle = (TextView) view.findViewById(R.id.class_title);
        instructor = (TextView) view.findViewById(R.id.instructor);
        dayOfWeek = (TextView) view.findViewById(R.id.day_of_week);
        startTime = (TextView) view.findViewById(R.id.start_time);
        endTime = (TextView) view.findViewById(R.id.end_time);
        btnCheckin = view.findViewById(R.id.button_checkin);
        btnDelete = view.findViewById(R.id.wrapper_button_delete);
    }
}
