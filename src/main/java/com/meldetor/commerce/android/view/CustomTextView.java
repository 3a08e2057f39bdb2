/*
 * Sets a font from the assets when the view is inflated from XML. It reads customFont and
 * customTypeface from CustomEditText's styleable, so both view types share one set of attributes.
 */
package com.meldetor.commerce.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

/**
 * TextView taking the same font and typeface attributes as CustomEditText.
 */
public class CustomTextView extends TextView implements CustomFontView
{
	public CustomTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Runs after the TextView constructor has applied its own attributes, so this typeface
		// replaces any set there. Without a customFont attribute, the view keeps that typeface.
		CustomFontHelper.setCustomFont(
				this,
				context,
				attrs,
				R.styleable.com_meldetor_commerce_android_view_CustomEditText,
				R.styleable.com_meldetor_commerce_android_view_CustomEditText_customFont,
				R.styleable.com_meldetor_commerce_android_view_CustomEditText_customTypeface);
	}
}
