/*
 * Base for the find-class fragments. It turns on the options menu, requires the host activity to
 * implement FindClassHostInterface, and finds the shared FindClassFragment through the host's
 * support FragmentManager. Subclasses reach shared search state through getFindClassFragment
 * rather than holding references to it.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldetor.commerce.android.fragment.BaseFragment;

public abstract class BaseFindClassFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Attaching to any other activity fails at once, so the unchecked cast in getHostInterface
		// only ever sees a FindClassHostInterface while the fragment is attached.
		if (!(activity instanceof FindClassHostInterface)) {
			throw new Fragment.InstantiationException("Host activity does not implement FindClassHostInterface", null);
		}
	}

	@Override
	public int getActionBarTitleRes() {
		return NO_ACTIONBAR_TITLE;
	}

	protected final FindClassHostInterface getHostInterface() {
		return (FindClassHostInterface)getActivity();
	}

	protected final boolean hasHostInterface() {
		return ((getActivity() != null) && (getActivity() instanceof FindClassHostInterface));
	}

	protected final FindClassFragment getFindClassFragment() {
		FindClassFragment findClassFragment = null;
		if (hasHostInterface()) {
			FragmentManager fm = getHostInterface().getSupportFragmentManager();
			if (fm != null) {
				// The FindClassFragment is looked up by this tag. Null comes back when there is no
				// host, no manager, or the fragment under the tag is of another type.
				android.support.v4.app.Fragment fragment = fm.findFragmentByTag("Content Frame Fragment");
				if (fragment instanceof FindClassFragment) {
					findClassFragment = (FindClassFragment)fragment;
				}
			}
		}
		return findClassFragment;
	}

}
