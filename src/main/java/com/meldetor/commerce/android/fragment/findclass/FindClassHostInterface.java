package com.meldetor.commerce.android.fragment.findclass;

import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;

/**
 * All the activities which have a {@link FindClassFragment} must implement this interface.
 * */
public interface FindClassHostInterface {
	/**
	 * @return Whether this activity contains a handler for {@link FindClassFragment}'s sliding menu.
	 * */
	boolean hasSlidingMenu();
	
	/**
	 * Returns the underlying {@link ActionBar} of this activity.
	 * */
	ActionBar getSupportActionBar();
	
	/**
	 * Mainly used for creating {@link org.holoeverywhere.app.DialogFragment} objects.
	 */
	FragmentManager getSupportFragmentManager();
	
	/**
	 * Supposed to set the sliding menu behavior mode (selector click or swipe) for
	 * {@link com.slidingmenu.lib.SlidingMenu}.
	 * 
	 * @see com.slidingmenu.lib.SlidingMenu#TOUCHMODE_MARGIN
	 * @see com.slidingmenu.lib.SlidingMenu#TOUCHMODE_NONE
	 * @see com.slidingmenu.lib.SlidingMenu#TOUCHMODE_FULLSCREEN
	 * 
	 * @param touchModeAbove - As defined in {@link com.slidingmenu.lib.SlidingMenu} API documentation
	 * */
	void setSlidingMenuTouchModeAbove(int touchModeAbove);
	
	/**
	 * Supposed to set the progress bar to an indeterminate state, or display it as a regular progress bar.
	 * */
	void setSupportProgressBarIndeterminate(boolean indeterminate);

	/**
	 * Shows or hides the indeterminate progress indicator.
	 * */
	void setSupportProgressBarIndeterminateVisibility(boolean visible);
}
