/*
 * Shows a set of how-it-works pages in a ViewPager with a circle indicator and two controls that
 * jump to the first and last page, under a custom action bar. onCreateView sets up the action bar
 * and pager and limits the host's sliding menu to margin touches while the pages are shown.
 * onDestroyView restores the title display and full-screen menu touches. The host activity must
 * implement HowItWorksHostInterface.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.meldetor.commerce.android.R;

public class HowItWorksFragment extends BaseFragment {

    public interface HowItWorksHostInterface {
        void setSlidingMenuTouchModeAbove(int touchModeAbove);
    }

    private HowItWorksPageAdapter mAdapter;

    private ViewPager mPager;

    private PageIndicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_it_works, null);

        setupActionBarCustomView();
        getBaseFragmentActivity().getSupportActionBar().setCustomView(R.layout.actionbar_how_it_works);

        // Built with the child fragment manager, which belongs to this fragment rather than to the
        // activity.
        mAdapter = new HowItWorksPageAdapter(getChildFragmentManager(), getActivity());

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Once bound here, the indicator follows the pager's page changes.
        mIndicator.setViewPager(mPager);

        view.findViewById(R.id.btnFirst).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch event, so the jump runs on down, move and up
                // alike; the second argument requests smooth scrolling.
                mPager.setCurrentItem(0, true);
                return true;
            }
        });

        view.findViewById(R.id.btnLast).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // COUNT - 1 is the last page index, for example 4 when there are five pages.
                mPager.setCurrentItem(HowItWorksPageAdapter.COUNT - 1, true);
                return true;
            }
        });

        // Set to TOUCHMODE_MARGIN while the pages are shown and back to TOUCHMODE_FULLSCREEN in
        // onDestroyView. The two calls must stay paired.
        getHostInterface().setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Reverses the title and custom-view changes from setupActionBarCustomView; the home-as-up
        // and logo settings stay as they were set.
        getBaseFragmentActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getBaseFragmentActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        // Restores full-screen sliding-menu touches, undoing the margin mode set in onCreateView.
        getHostInterface().setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        super.onDestroyView();
    }

    private void setupActionBarCustomView() {
        ActionBar actionBar = getBaseFragmentActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        // Hides the title text so the custom how-it-works view takes its place.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_how_it_works);
        // show() reverses any earlier hide of the bar, such as the one GcdMenuFragment performs.
        actionBar.show();
    }

    @Override
    public int getActionBarTitleRes() {
        // No title is set because the custom view replaces the title text.
        return NO_ACTIONBAR_TITLE;
    }

    public HowItWorksHostInterface getHostInterface() {
        // The cast is unchecked, so onCreateView throws if the host does not implement
        // HowItWorksHostInterface.
        return (HowItWorksHostInterface) getActivity();
    }

}
