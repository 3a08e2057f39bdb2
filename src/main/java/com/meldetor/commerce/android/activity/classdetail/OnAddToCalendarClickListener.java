/*
 * Click listener for the add-to-calendar button that keeps the class id given at construction and
 * passes it to a weakly held AddToCalendarHost on each tap; it does nothing if the host is gone or
 * the id is null.
 */
package com.meldetor.commerce.android.activity.classdetail;

import android.view.View;

import java.lang.ref.WeakReference;

public class OnAddToCalendarClickListener implements View.OnClickListener {

	interface AddToCalendarHost {

		void addToCalendar(String classId);
	}
	
	private final WeakReference<AddToCalendarHost> hostRef;

	// host is held weakly so the listener does not leak an activity
	OnAddToCalendarClickListener(AddToCalendarHost host, String classId) {
		hostRef = new WeakReference<AddToCalendarHost>(host);
		this.classId = classId;
	}
	
	private final String classId;

	@Override
	public void onClick(View v) {
        AddToCalendarHost host = hostRef.get();
		if (null != host && null != classId) {
			host.addToCalendar(classId);
		}
	}

}
