/*
 * Location search filter: applyTo writes the stored location text into the locate input and clears
 * the input's coordinates, so that only the text location is sent.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

public class LocationFilter implements FilterInterface {
	private String location;

	LocationFilter(String location) {
		this.location = location;
	}

	@Override
	public void applyTo(PartyLocateInput partyLocateInput) {
		partyLocateInput.setLocation(this.location);
		partyLocateInput.clearCoordinates();
	}
	
	public void setLocation(String location) { this.location = location; }
	public String getLocation() { return this.location; }
}
