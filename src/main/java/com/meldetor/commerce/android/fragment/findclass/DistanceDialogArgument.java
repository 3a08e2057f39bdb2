package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.fragment.dialog.DialogArgument;

/**
 * Groups the possible initial sets of arguments for {@link DistanceDialogFragment#newInstance(android.os.Bundle)}
 * */
public class DistanceDialogArgument extends DialogArgument {
	/**
	 * {@code int} - An item from <code>DistanceDialogFragment#optionsMetric</code> or <code>DistanceDialogFragment#optionsImperial</code>
	 *
	 * If this key is not present or a value of this key is unexpected, then a default value
	 * will be supplied.
	 *
	 * @see DistanceDialogFragment#handleEmptyOrInvalidDistanceArgument(android.os.Bundle, DistanceDialogFragment)
	 */
	public static final String DISTANCE = "distance";
}
