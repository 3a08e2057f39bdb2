package com.meldetor.commerce.android.activity;

import android.os.Bundle;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Base for activities with a SlidingMenu: the view set by setBehindContentView lies behind the
 * content view, which slides aside to show it. The menu is put around the content in onPostCreate;
 * until then findViewById also looks inside the menu, so fragments can be added to it in onCreate.
 */
public abstract class SlidingBaseFragmentActivity extends BaseFragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null && mSlidingMenu != null) {
            view = mSlidingMenu.findViewById(id);
        }
        return view;
    }

    public void setBehindContentView(int layoutResId) {
        mSlidingMenu.setMenu(layoutResId);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public boolean hasSlidingMenu() {
        return mSlidingMenu != null;
    }
}
