/*
 * Callbacks a host activity must implement so that MainMenuFragment rows can open each screen.
 */
package com.meldetor.commerce.android.fragment;

import android.view.View;

public interface MainMenuHostInterface {
	public void onZumbaLogoClicked(View v);

	public void showFindClass(View v);

	public void showShop(View v);

	public void showMyAccount(View v);

	public void showGreatCalorieDrive(View v);
}
