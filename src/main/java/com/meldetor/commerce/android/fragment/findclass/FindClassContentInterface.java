package com.meldetor.commerce.android.fragment.findclass;

/**
 * Receives a callback when the find class content has been loaded.
 * */
interface FindClassContentInterface {
	/**
	 * Called when the content has been loaded.
	 * */
	void onContentLoaded();
}
