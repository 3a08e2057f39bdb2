/*
 * Forwards taps on the instructor name to a host through InstructorOnClickHost, holding the host
 * only weakly; once the host has been collected, clicks do nothing.
 */
package com.meldetor.commerce.android.activity.classdetail;

import android.view.View;

import java.lang.ref.WeakReference;

/*package*/class InstructorOnClickListener implements View.OnClickListener {
	interface InstructorOnClickHost {
		void onInstructorClicked();
	}
	
	private final WeakReference<InstructorOnClickHost> hostRef;

	
	public InstructorOnClickListener(InstructorOnClickHost host) {
		hostRef = new WeakReference<InstructorOnClickHost>(host);
	}

	@Override
	public void onClick(View v) {
		InstructorOnClickHost host = hostRef.get();
		if (null != host) {
			host.onInstructorClicked();
		}
	}
}
