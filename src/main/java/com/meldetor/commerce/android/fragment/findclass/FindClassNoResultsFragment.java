/*
 * Shows why a class search returned nothing, picking a message from the parent FindClassFragment's
 * no-results reason each time the fragment resumes.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.io.NoResultsReason;

/**
 * This is the no-results content that can be added to {@link FindClassFragment}
 */
public class FindClassNoResultsFragment extends BaseFindClassFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);// Get content view
		View view = inflater.inflate(R.layout.fragment_find_class_no_results, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// UI check
		View view = this.getView();
		TextView reasonView = (TextView)view.findViewById(R.id.reason);
		FindClassFragment findClassFragment = this.getFindClassFragment();
		// No text is set when there is no parent or the parent holds no reason.
		if (view == null || findClassFragment == null || !findClassFragment.hasNoResultsReason()) {
			return;
		}
		
		// Get reason
		NoResultsReason reason = findClassFragment.getNoResultsReason();
		
		// Show reason text
		switch (reason) {
		// Each of the three listed reasons sets its own string; any other value leaves the
		// layout's default text.
		case NO_PARTIES:
			reasonView.setText(R.string.find_class_no_results_no_parties);
			break;
		
		case LOCATION_UNAVAILABLE:
			reasonView.setText(R.string.find_class_no_results_no_location);
			break;
			
		case API_FAILURE:
			reasonView.setText(R.string.find_class_no_results_api_failure);
			break;
		}
	}
}
