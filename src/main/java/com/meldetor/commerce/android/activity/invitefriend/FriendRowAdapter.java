/*
 * Shows friend rows in a ListView as an alphabetical index. Each row shows the upper-cased name,
 * plus a check mark when the list has that position checked. A letter header appears on the first
 * row of each initial. Whether a position is a header is worked out once, by comparing its initial
 * with the row above, and cached in mCellStates by position. setFriends and getFilter replace that
 * cache so it is sized to the current item count.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.List;

class FriendRowAdapter extends ArrayAdapter<FriendRow> {

	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_HEADER_CELL = 1;
	public static final int STATE_DETAIL_CELL = 2;

	/**
	 * Indexed by position. The default int value 0 equals STATE_UNKNOWN, so a fresh array means
	 * every position is worked out again on its next display.
	 */
	private int[] mCellStates;

	FriendRowAdapter(Context context) {
		super(context, R.layout.item_friend);

		// getCount is still zero here, so the cache is empty until setFriends sizes it, and
		// positions beyond its length are never cached.
		mCellStates = new int[getCount()];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FriendRowViewHolder holder;

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			view = inflater.inflate(R.layout.item_friend, null);

			holder = new FriendRowViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (FriendRowViewHolder) view.getTag();
		}

		boolean showHeaderCell = false;

		FriendRow friendRow = getItem(position);
		String fullName = (friendRow == null ? null : friendRow.getFullName());

		// The cast requires this adapter to be attached to a ListView.
		ListView listView = (ListView) parent;
		boolean isItemChecked = listView.isItemChecked(position);

		holder.imgCheck.setVisibility((isItemChecked ? View.VISIBLE : View.GONE));
		holder.txtLabel.setText(StringHelper.toUpperCaseSafe(fullName));

		int cachedCellState = ((mCellStates != null && position < mCellStates.length) ? mCellStates[position] : STATE_UNKNOWN);

		switch (cachedCellState) {
		case STATE_HEADER_CELL:
			showHeaderCell = true;
			break;
		case STATE_DETAIL_CELL:
			showHeaderCell = false;
			break;
		default: // STATE_UNKNOWN
			if (position == 0) {
				showHeaderCell = true;
			} else {
				FriendRow previousFriendRow = getItem(position - 1);
				String previousFullName = (previousFriendRow == null ? null : previousFriendRow.getFullName());

				// A null or empty name on either side leaves the row without a header.
				if (!StringHelper.isNullOrEmpty(fullName) && !StringHelper.isNullOrEmpty(previousFullName)) {
					char c1 = fullName.toUpperCase().charAt(0);
					char c2 = previousFullName.toUpperCase().charAt(0);

					// Example: "Adam" below "anna" gives 'A' == 'A', so no header; "Ben" below
					// "Adam" gives 'B' != 'A', so a header showing B.
					showHeaderCell = (c1 != c2);
				}
			}

			if (mCellStates != null && position < mCellStates.length) {
				mCellStates[position] = (showHeaderCell ? STATE_HEADER_CELL : STATE_DETAIL_CELL);
			}
		}

		if (showHeaderCell) {
			// A null or empty name gives a blank header.
			String initial = (!StringHelper.isNullOrEmpty(fullName) ? String.valueOf(fullName.toUpperCase().charAt(0)) : " ");
			holder.txtHeader.setText(initial);
		}

		holder.txtHeader.setVisibility((showHeaderCell ? View.VISIBLE : View.GONE));
		holder.divHeader.setVisibility((showHeaderCell ? View.VISIBLE : View.GONE));

		return view;
	}

	public void setFriends(List<FriendRow> friends) {
		clear();

		if (friends != null) {
			mCellStates = (friends == null ? null : new int[friends.size()]);

			for (FriendRow friend : friends) {
				add(friend);
			}
		}
	}

	@Override
	public Filter getFilter() {
		mCellStates = new int[getCount()];
		return super.getFilter();
	}
}
