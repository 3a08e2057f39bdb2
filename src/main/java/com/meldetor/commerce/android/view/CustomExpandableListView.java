/*
 * Expandable list view that calls disableOverscrollForGingerbread on itself in every constructor,
 * after the superclass has been set up. Each creation path, whether from code or from a layout
 * with attributes and style, therefore gets the same treatment.
 */
package com.meldetor.commerce.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * A custom expandableListView to improve compatibility with Android 2.3 (Gingerbread)
 */
public class CustomExpandableListView extends ExpandableListView
{

	public CustomExpandableListView(Context context)
	{
		super(context);
		CustomOverscrollHelper.disableOverscrollForGingerbread(this);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		CustomOverscrollHelper.disableOverscrollForGingerbread(this);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		CustomOverscrollHelper.disableOverscrollForGingerbread(this);
	}
}
