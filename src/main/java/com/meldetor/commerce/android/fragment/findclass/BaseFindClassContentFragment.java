/*
 * Lets content fragments read the party locate and party type responses held by the
 * FindClassFragment, instead of keeping their own copies. Each accessor looks that fragment up
 * again on every call through getFindClassFragment. It returns false or null when the fragment
 * cannot be found, so callers must handle a missing response.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.api.PartyTypeResponse;

public abstract class BaseFindClassContentFragment extends BaseFindClassFragment implements FindClassContentInterface {

	@Override
	public boolean hasPartyLocateResponse() {
		FindClassFragment findClassFragment = getFindClassFragment();
		return ((findClassFragment != null) ? findClassFragment.hasPartyLocateResponse() : false);
	}

	@Override
	public PartyLocateResponse getPartyLocateResponse() {
		FindClassFragment findClassFragment = getFindClassFragment();
		// The has-check runs first, so the FindClassFragment's getter is only asked once that
		// fragment reports that it holds a response.
		return (((findClassFragment != null) && (hasPartyLocateResponse())) ? findClassFragment.getPartyLocateResponse() : null);
	}

	@Override
	public boolean hasPartyTypeResponse() {
		FindClassFragment findClassFragment = getFindClassFragment();
		return ((findClassFragment != null) ? findClassFragment.hasPartyTypeResponse() : false);
	}

	@Override
	public PartyTypeResponse getPartyTypeResponse() {
		FindClassFragment findClassFragment = getFindClassFragment();
		return (((findClassFragment != null) && (hasPartyTypeResponse())) ? findClassFragment.getPartyTypeResponse() : null);
	}

}
