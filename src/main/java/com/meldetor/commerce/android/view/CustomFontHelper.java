package com.meldetor.commerce.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets fonts loaded from the app's assets (fonts/&lt;name&gt;.ttf) on text views. Each font is
 * loaded once and kept.
 */
public class CustomFontHelper
{
	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * Reads the font and typeface attributes at the given indices of the styleable; does nothing
	 * when no font is given.
	 */
	public static void setCustomFont(TextView view, Context context, AttributeSet attrs, int[] styleable,
			int fontAttrIndex, int typefaceAttrIndex)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, styleable);
		String fontName = a.getString(fontAttrIndex);
		String typefaceName = a.getString(typefaceAttrIndex);
		a.recycle();
		if (fontName != null)
			setCustomFont(view, context, fontName, typefaceName);
	}

	/**
	 * @param typefaceName "normal", "bold", "italic" or "bold_italic"; anything else is normal.
	 */
	public static void setCustomFont(TextView view, Context context, String fontName, String typefaceName)
	{
		Typeface typeface = sTypefaces.get(fontName);
		if (typeface == null)
		{
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
			sTypefaces.put(fontName, typeface);
		}
		view.setTypeface(typeface, getStyle(typefaceName));
	}

	private static int getStyle(String typefaceName)
	{
		if ("bold".equals(typefaceName))
			return Typeface.BOLD;
		if ("italic".equals(typefaceName))
			return Typeface.ITALIC;
		if ("bold_italic".equals(typefaceName))
			return Typeface.BOLD_ITALIC;
		return Typeface.NORMAL;
	}
}
