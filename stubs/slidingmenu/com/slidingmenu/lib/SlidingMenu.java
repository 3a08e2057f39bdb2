// Stand-in for the SlidingMenu library (not served by any registry): a menu behind, content above that slides aside to show it.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The menu is as wide as this view less the behind offset and lies at the LEFT (or RIGHT) edge.
 * showMenu() slides the content aside by that width and shows the menu; showContent() puts the
 * content back and hides the menu. There is no dragging and no animation. Declared in XML, the
 * first child is the menu and the second the content.
 */
public class SlidingMenu extends ViewGroup {
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mTouchModeBehind = TOUCHMODE_MARGIN;
    private float mFadeDegree;
    private float mBehindScrollScale;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private OnOpenedListener mOnOpenedListener;
    private OnCloseListener mOnCloseListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 2) {
            mMenu = getChildAt(0);
            mContent = getChildAt(1);
            applyState();
        }
    }

    /**
     * Puts this menu into the activity: around its whole window (SLIDING_WINDOW) or around its
     * content view only (SLIDING_CONTENT).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContent(content);
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(menu, 0);
        applyState();
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
        applyState();
    }

    public View getMenu() {
        return mMenu;
    }

    public View getContent() {
        return mContent;
    }

    public void showMenu() {
        showMenu(true);
    }

    /**
     * The animate flag is ignored: the menu appears at once with no sliding, whereas the library
     * scrolls the content aside over time when animate is true.
     */
    public void showMenu(boolean animate) {
        if (!mMenuShowing) {
            mMenuShowing = true;
            applyState();
            if (mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
        }
    }

    public void showContent() {
        showContent(true);
    }

    /**
     * The animate flag is ignored here as well, so the content snaps back at once instead of
     * scrolling back as in the library.
     */
    public void showContent(boolean animate) {
        if (mMenuShowing) {
            if (mOnCloseListener != null) {
                mOnCloseListener.onClose();
            }
            mMenuShowing = false;
            applyState();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    /** The width of content left in view while the menu shows. */
    public void setBehindOffset(int behindOffset) {
        mBehindOffset = behindOffset;
        requestLayout();
        applyState();
    }

    public void setBehindWidth(int width) {
        setBehindOffset(getResources().getDisplayMetrics().widthPixels - width);
    }

    public void setBehindWidthRes(int resId) {
        setBehindWidth((int) getResources().getDimension(resId));
    }

    /**
     * The mode is only stored and read back, because this stub handles no touch events at all,
     * while the library uses it to decide where a drag may open the menu.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public void setTouchModeBehind(int touchMode) {
        mTouchModeBehind = touchMode;
    }

    /**
     * Stored but never read: unlike the library, this stub draws no fade over the menu, and the
     * scroll scale below gives no parallax either.
     */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = (int) getResources().getDimension(resId);
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    private int getMenuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    private void applyState() {
        if (mMenu != null) {
            mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        }
        if (mContent != null) {
            int shift = mMenuShowing ? getMenuWidth() : 0;
            mContent.setTranslationX(mMode == RIGHT ? -shift : shift);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(0, 0, width, height);
        }
        if (mMenu != null) {
            int menuWidth = mMenu.getMeasuredWidth();
            int left = mMode == RIGHT ? width - menuWidth : 0;
            mMenu.layout(left, 0, left + menuWidth, height);
        }
        applyState();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mContent != null && mShadowDrawable != null && mShadowWidth > 0) {
            int edge = (int) mContent.getTranslationX();
            if (mMode == RIGHT) {
                mShadowDrawable.setBounds(getWidth() + edge, 0, getWidth() + edge + mShadowWidth, getHeight());
            } else {
                mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            }
            mShadowDrawable.draw(canvas);
        }
    }
}
