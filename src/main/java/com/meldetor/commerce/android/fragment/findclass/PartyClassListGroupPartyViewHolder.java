/*
 * Caches the views of one party group row. The list adapter fills them with the uppercased
 * location name and address, the class count, and the distance with a km or mi unit.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.view.View;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

public class PartyClassListGroupPartyViewHolder {
    final TextView locationName;
    final TextView classCount;
    final TextView address;
    final TextView distance;
    final TextView distanceUnit;

    PartyClassListGroupPartyViewHolder(View view) {
        locationName = (TextView) view.findViewById(R.id.location_name);
        classCount = (TextView) view.findViewById(R.id.class_count);
        address = (TextView) view.findViewById(R.id.address);
        distance = (TextView) view.findViewById(R.id.distance);
        distanceUnit = (TextView) view.findViewById(R.id.distance_unit);
    }
}
