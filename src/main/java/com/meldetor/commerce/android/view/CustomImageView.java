/*
 * Image view that can tint itself while pressed. Once setShowOverlayOnPressed turns this on, a
 * press first swaps any transition drawable for its last layer, then applies a color filter and
 * records the view's bounds. Lifting, cancelling or dragging outside those bounds clears the
 * filter. Every touch event still goes to the superclass, so click handling still runs.
 */
package com.meldetor.commerce.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meldetor.commerce.android.R;

public class CustomImageView extends ImageView {

	/**
	 * Off by default, so touches pass straight to the superclass with no tint.
	 */
	private boolean mShowOverlayOnPressed = false;
    private Rect mViewBounds = new Rect();

	public CustomImageView(Context context)
	{
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// If we're using press events, apply overlay as appropriate.
		if (mShowOverlayOnPressed) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					removeTransitionDrawable();
					setColorFilter(getResources().getColor(R.color.Zumba_Blue_Overlay));
                    // Bounds are in local coordinates, matching getX and getY; on a 100x50 view, a
                    // move to x=120 clears the tint.
                    mViewBounds.set(0, 0, getWidth(), getHeight());
					break;
				case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    clearColorFilter();
                    break;
                case MotionEvent.ACTION_MOVE:
					// Moving back inside the bounds does not bring the tint back.
					if (!mViewBounds
							.contains((int)event.getX(), (int)event.getY()))
						clearColorFilter();
					break;
			}
		}
		return super.onTouchEvent(event);
    }

    /**
     * Replaces a transition drawable, if present, with its last layer.
     */
    public void removeTransitionDrawable() {
        Drawable d = getDrawable();
        if (d instanceof TransitionDrawable) {
            TransitionDrawable td = (TransitionDrawable)d;
            int numLayers = td.getNumberOfLayers();
            // A transition with no layers is left in place; otherwise the view shows only the last
            // layer from now on.
            if (numLayers > 0) {
                Drawable image = td.getDrawable(numLayers - 1);
                setImageDrawable(image);
            }
        }
    }

    /**
	 * Enables a color filter overlay on the image while the view is pressed.
	 */
	public void setShowOverlayOnPressed(boolean enabled) {
		mShowOverlayOnPressed = enabled;
	}
}
