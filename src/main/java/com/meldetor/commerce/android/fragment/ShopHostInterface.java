/*
 * Contract ShopFragment requires of its host activity: the action bar and view lookup by id.
 */
package com.meldetor.commerce.android.fragment;

import android.view.View;

import com.actionbarsherlock.app.ActionBar;

public interface ShopHostInterface {
	public ActionBar getSupportActionBar();

	public View findViewById(int id);
}
