/*
 * Holds the three marker views, found once per inflated marker layout: text for a normal and a
 * check-in single marker, and an image for a cluster.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

class MarkerViewHolder {
	final TextView singleNormal;
	final TextView singleCheckin;
	final ImageView cluster;

	MarkerViewHolder(View view) {
		this.singleNormal = (TextView)view.findViewById(R.id.map_marker_normal);
		this.singleCheckin = (TextView)view.findViewById(R.id.map_marker_checkin);
		this.cluster = (ImageView)view.findViewById(R.id.map_marker_cluster);
	}
}
