package com.meldetor.commerce.android.view;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Calls onDrawableTouch when a touch is released over the view's right compound drawable. Other
 * touches are left to the view.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener
{
	private final TextView _view;

	public RightDrawableOnTouchListener(TextView view)
	{
		_view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Drawable drawable = _view.getCompoundDrawables()[2];
			if (drawable != null
					&& event.getX() >= _view.getWidth() - _view.getPaddingRight() - drawable.getBounds().width())
				return onDrawableTouch(event);
		}
		return false;
	}

	public abstract boolean onDrawableTouch(MotionEvent event);
}
