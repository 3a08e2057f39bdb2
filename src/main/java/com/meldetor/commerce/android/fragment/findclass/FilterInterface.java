/*
 * Each filter writes its own criterion into a shared PartyLocateInput.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

public interface FilterInterface {
	public void applyTo(PartyLocateInput partyLocateInput);
}
