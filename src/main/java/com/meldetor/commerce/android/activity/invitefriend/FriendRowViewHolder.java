/*
 * Looks up the header divider, header letter, name label and check mark of an inflated item_friend
 * row once, so the adapter can reuse them through the view's tag.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

class FriendRowViewHolder {

	View divHeader;
	TextView txtHeader;
	TextView txtLabel;
	ImageView imgCheck;

	FriendRowViewHolder(View view) {
		divHeader = view.findViewById(R.id.divHeader);
		txtHeader = (TextView) view.findViewById(R.id.txtHeader);
		txtLabel = (TextView) view.findViewById(R.id.txtLabel);
		imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
	}
}
