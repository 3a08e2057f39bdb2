/*
 * Holds the chosen class type slugs and writes them into a PartyLocateInput when applied, limiting
 * a party search to those types.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

public class ClassTypeFilter implements FilterInterface {

	private String[] classTypes;

	ClassTypeFilter(String[] classTypes) {
		// The array is kept as passed in, without a copy.
		this.classTypes = classTypes;
	}

	@Override
	public void applyTo(PartyLocateInput partyLocateInput) {
		partyLocateInput.setClassType(classTypes);
	}

	String[] getClassTypes() {
		return classTypes;
	}

}
