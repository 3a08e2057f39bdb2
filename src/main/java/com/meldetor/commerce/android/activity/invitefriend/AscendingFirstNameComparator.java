/*
 * Orders friend rows by full name, ignoring case by upper-casing both names before
 * String.compareTo. A null row or a null name sorts after every named row, and two unnamed rows
 * compare equal.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import java.util.Comparator;

class AscendingFirstNameComparator implements Comparator<FriendRow> {

	@Override
	public int compare(FriendRow lhs, FriendRow rhs) {
		String fullNameLhs = (lhs == null ? null : lhs.getFullName());
		String fullNameRhs = (rhs == null ? null : rhs.getFullName());

		if (fullNameLhs != null && fullNameRhs != null) {
			fullNameLhs = fullNameLhs.toUpperCase();
			fullNameRhs = fullNameRhs.toUpperCase();

			return fullNameLhs.compareTo(fullNameRhs);
		} else if (fullNameLhs != null && fullNameRhs == null) {
			return -1;
		} else if (fullNameLhs == null && fullNameRhs != null) { // (fullNameLhs == null)
			return 1;
		} else { // (fullNameLhs == null && fullNameRhs == null)
			return 0;
		}
	}
}
