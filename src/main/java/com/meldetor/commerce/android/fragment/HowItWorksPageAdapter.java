/*
 * Feeds a pager with HowItWorksPageFragment pages, each built from the entries at its own index in
 * one array of image resource ids and three string arrays for the primary, secondary and tertiary
 * text. The page count lives in the static COUNT, which every adapter instance shares and which
 * the fragment reads to choose the last-page layout. So setCount changes both how many pages show
 * and which page counts as last.
 */
package com.meldetor.commerce.android.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldetor.commerce.android.R;

/**
 * Page adapter for How It Works screen
 */
public class HowItWorksPageAdapter extends FragmentPagerAdapter {

    public static int COUNT = 6;  // number of pages
    private Context mContext;

    public HowItWorksPageAdapter( FragmentManager fm, Context context ) {
        super( fm );
        mContext = context;
    }

    @Override
    public Fragment getItem( int position ) {
        TypedArray resIds = mContext.getResources().obtainTypedArray( R.array.how_it_works_image_id );
        // A missing image entry yields 0 here, but the string arrays below are indexed directly,
        // so each of them needs at least COUNT entries.
        int imageId = resIds.getResourceId( position, 0 );
        resIds.recycle();
        String[] primaryText = mContext.getResources().getStringArray( R.array.how_it_works_primary_text );
        String[] secondaryText = mContext.getResources().getStringArray( R.array.how_it_works_secondary_text );
        String[] tertiaryText = mContext.getResources().getStringArray( R.array.how_it_works_tertiary_text );
        return HowItWorksPageFragment.newInstance( position, imageId, primaryText[position], secondaryText[position], tertiaryText[position] );
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle( int position ) {
        String[] primaryText = mContext.getResources().getStringArray( R.array.how_it_works_primary_text );
        return primaryText[position % COUNT];
    }

    public void setCount( int count ) {
        // allow between 1 and 10 pages
        if( count > 0 && count <= 10 ) {
            COUNT = count;
            notifyDataSetChanged();
        }
    }
}
