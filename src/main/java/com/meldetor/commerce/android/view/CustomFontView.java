/*
 * Typeface setters a view must expose; both edit text classes implement it.
 */
package com.meldetor.commerce.android.view;

import android.graphics.Typeface;

public interface CustomFontView
{
	void setTypeface(Typeface tf);

	void setTypeface(Typeface tf, int style);
}
