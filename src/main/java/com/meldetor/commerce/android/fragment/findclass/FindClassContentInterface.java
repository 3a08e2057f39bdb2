package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.api.PartyTypeResponse;

/**
 * Receives a callback when the find class content has been loaded.
 * */
interface FindClassContentInterface {
	/**
	 * Called when the content has been loaded.
	 * */
	void onContentLoaded();

	boolean hasPartyLocateResponse();

	PartyLocateResponse getPartyLocateResponse();

	boolean hasPartyTypeResponse();

	PartyTypeResponse getPartyTypeResponse();
}
