/*
 * Keeps one facility name and writes it into the PartyLocateInput when applied; FilterHolder
 * reuses one instance through setFacility.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

public class FacilitiesFilter implements FilterInterface{
	
	private String facilityName;
	
	FacilitiesFilter(String name){
		this.facilityName = name;
	}

	@Override
	public void applyTo(PartyLocateInput partyLocateInput) {
		partyLocateInput.setFacilityName(facilityName);
	}

	public void setFacility(String name) {
		facilityName = name;
	}

}
