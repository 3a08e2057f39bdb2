package com.meldetor.commerce.android.fragment.findclass;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.fragment.dialog.DialogFragmentAbstract;

import java.lang.ref.WeakReference;

public abstract class FilterDialogFragmentAbstract extends DialogFragmentAbstract {

	/**
	 * Returns a reference to the {@link FindClassFragment} instance that
	 * owns this {@link FilterDialogFragmentAbstract} overlay window<br>
	 * <br>
	 * Callers should always check for null before using the return value
	 * 
	 * @return {@link FindClassFragment} instance, or null if it doesn't exist
	 * */
	protected FindClassFragment getFindClassFragment() {
		// Returns null when detached, when the host is not a ContentActivity, or when its content
		// is not a FindClassFragment.
		FragmentActivity activityRef = getActivity();
		if (activityRef != null && activityRef instanceof ContentActivity) {
			ContentActivity contentActivity = ((ContentActivity) activityRef);
			Fragment contentFragment = contentActivity.getContentFragment();
			if (contentFragment != null && contentFragment instanceof FindClassFragment) {
				return (FindClassFragment) contentFragment; 
			}
		}
		return null;
	}
	
	/**
	 * An abstract button handler which provides reference to the
	 * {@link FilterDialogFragmentAbstract} instance which contains this button.
	 */
	protected abstract static class ButtonOnClickListener implements android.content.DialogInterface.OnClickListener {
		
		/**
		 * Held weakly so a listener kept by the dialog does not keep the fragment alive.
		 */
		private WeakReference<FilterDialogFragmentAbstract> fragmentReference;
		
		ButtonOnClickListener(FilterDialogFragmentAbstract filterFragment) {
			fragmentReference = new WeakReference<FilterDialogFragmentAbstract>(filterFragment);
		}

		/**
		 * Returns false once the fragment has been collected. Clicks then do nothing.
		 */
		protected boolean hasFragment() {
			return fragmentReference != null && fragmentReference.get() != null;
		}
		
		protected FilterDialogFragmentAbstract getFragment() {
			return fragmentReference.get();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (hasFragment()) {
				// Default button behaviour is dismiss only. Listeners that do not override
				// onClick, such as the Cancel buttons, rely on it.
				getFragment().dismiss();
			}
		}
	}
	
}
