package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

/**
 * Holds a facility name that is passed to the API unchanged. setFacility replaces it.
 */
public class FacilitiesFilter implements FilterInterface{
	
	private String facilities;
	
	FacilitiesFilter(String name){
		this.facilities = name;
	}

	@Override
	public void applyTo(PartyLocateInput partyLocateInput) {
		partyLocateInput.setFacilityName(facilities);
	}

	public void setFacility(String name) {
		facilities = name;
	}

}
