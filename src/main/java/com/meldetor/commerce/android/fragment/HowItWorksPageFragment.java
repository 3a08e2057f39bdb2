/*
 * Shows one How It Works page and picks its layout by position. Position 1 shows fixed intro HTML,
 * and the position equal to the adapter's COUNT minus one shows a closing page with an optional
 * find-class button. Every other position shows the image and three texts it was given, and at
 * position 0 tapping the image also opens a video. newInstance sets the page data on fields, and
 * onSaveInstanceState and onCreate carry it across recreation under the KEY_ constants.
 */
package com.meldetor.commerce.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.VideoViewActivity;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.ImageHelper;
import com.meldetor.commerce.android.view.CustomImageView;

/**
 * Page fragment for How It Works screen
 */
public final class HowItWorksPageFragment extends Fragment {

    /**
     * Bundle keys under which onSaveInstanceState stores each field and onCreate reads it back, so
     * both sides must use the same key.
     */
    private static final String KEY_POSITION = "HowItWorksFragment:Position";
    private static final String KEY_IMAGE_ID = "HowItWorksFragment:ImageId";
    private static final String KEY_PRIMARY_TEXT = "HowItWorksFragment:Primary";
    private static final String KEY_SECONDARY_TEXT = "HowItWorksFragment:Secondary";
    private static final String KEY_TERTIARY_TEXT = "HowItWorksFragment:Tertiary";

    private int mPosition;
    private int mImageId;
    private String mPrimaryText;
    private String mSecondaryText;
    private String mTertiaryText;

    /**
     * Values go straight into fields rather than an arguments Bundle, so a fragment recreated by
     * the system keeps them only through its saved instance state.
     */
    public static HowItWorksPageFragment newInstance( int position, int imageId, String primaryText,
                                                      String secondaryText, String tertiaryText ) {
        HowItWorksPageFragment f = new HowItWorksPageFragment();
        f.mPosition = position;
        f.mImageId = imageId;
        f.mPrimaryText = primaryText;
        f.mSecondaryText = secondaryText;
        f.mTertiaryText = tertiaryText;
        return f;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Each field is restored only when its key is present, so a missing key leaves the int at
        // 0 or the string at null.
        if( savedInstanceState != null ) {
            if( savedInstanceState.containsKey( KEY_POSITION ) ) {
                mPosition = savedInstanceState.getInt( KEY_POSITION );
            }
            if( savedInstanceState.containsKey( KEY_IMAGE_ID ) ) {
                mImageId = savedInstanceState.getInt( KEY_IMAGE_ID );
            }
            if( savedInstanceState.containsKey( KEY_PRIMARY_TEXT ) ) {
                mPrimaryText = savedInstanceState.getString( KEY_PRIMARY_TEXT );
            }
            if( savedInstanceState.containsKey( KEY_SECONDARY_TEXT ) ) {
                mSecondaryText = savedInstanceState.getString( KEY_SECONDARY_TEXT );
            }
            if( savedInstanceState.containsKey( KEY_TERTIARY_TEXT ) ) {
                mTertiaryText = savedInstanceState.getString( KEY_TERTIARY_TEXT );
            }
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        View view;

        // Position 1 is tested first, so with COUNT at 2, page 1 shows the intro text rather than
        // the last-page layout.
        if( mPosition == 1 ) {  // intro text
            view = inflater.inflate( R.layout.fragment_how_it_works_introtext, null );
            TextView text = (TextView) view.findViewById( R.id.intro_text );
            // The intro string resource is parsed as HTML, so any markup in it renders as styled
            // text.
            text.setText( Html.fromHtml( getString( R.string.how_it_works_intro_text ) ) );
        }
        else if (mPosition == HowItWorksPageAdapter.COUNT - 1) {  // last page

            // Unlike the standard page, this layout ignores the image id and texts passed in and
            // shows a fixed background drawable.
            view = inflater.inflate( R.layout.fragment_how_it_works_lastpage, null );

            // set background image
            ImageView bgHolder = (ImageView) view.findViewById( R.id.background );
            ImageHelper.loadBitmapInBackground(getActivity(), R.drawable.gcd_how_bg, bgHolder, false,true);

            // show/hide find class button
            boolean showFindClassButton = getResources().getBoolean( R.bool.how_it_works_show_find_class_button );
            TextView buttonFindClass = (TextView) view.findViewById( R.id.button_find_class );
            // A boolean resource decides visibility, and GONE also removes the button from the
            // layout.
            buttonFindClass.setVisibility( showFindClassButton ? View.VISIBLE : View.GONE );

            // setup button if visible
            if( showFindClassButton ) {
                buttonFindClass.setText( Html.fromHtml( getString( R.string.how_it_works_lastpage_button ) ) );
                buttonFindClass.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        showFindClass();
                    }
                });
            }
        }
        else {  // standard how it works page

            view = inflater.inflate( R.layout.fragment_how_it_works_page, null );

            // In portrait this layout stacks its children vertically, and in landscape it places
            // them in a row.
            boolean isPortrait = ImageHelper.isPortrait( getActivity() );

            LinearLayout layout = (LinearLayout) view.findViewById( R.id.background );
            layout.setOrientation( isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL );

            // set text
            TextView text = (TextView) view.findViewById( R.id.primary_text );
            text.setText( mPrimaryText );
            text = (TextView) view.findViewById( R.id.secondary_text );
            text.setText( mSecondaryText );
            text = (TextView) view.findViewById( R.id.tertiary_text );
            text.setText( mTertiaryText );
            // set background image
            ImageView bgHolder = (ImageView) view.findViewById( R.id.image );
            // Loads this page's image into the same view that position 0 later turns into a video
            // button.
            ImageHelper.loadBitmapInBackground(getActivity(), mImageId, bgHolder, false,true);

            // video button on intro page
            if( mPosition == 0 ) {
                // The same R.id.image view is looked up again with the custom type so its pressed
                // overlay and click handler can be enabled.
                CustomImageView imgView = (CustomImageView) view.findViewById( R.id.image );
                imgView.setShowOverlayOnPressed( true );
                imgView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        Intent intent = new Intent( getActivity(), VideoViewActivity.class );
                        String url = getActivity().getString( R.string.gcd_video_url );
                        // The URL and title reach VideoViewActivity as extras under the keys
                        // "video url" and "video title".
                        intent.putExtra( "video url", url );
                        intent.putExtra( "video title", getString( R.string.the_gcd ) );
                        getActivity().startActivity( intent );
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Writes every field, including null strings, so onCreate can restore the page after
        // recreation.
        outState.putInt( KEY_POSITION, mPosition );
        outState.putInt( KEY_IMAGE_ID, mImageId );
        outState.putString( KEY_PRIMARY_TEXT, mPrimaryText );
        outState.putString( KEY_SECONDARY_TEXT, mSecondaryText );
        outState.putString( KEY_TERTIARY_TEXT, mTertiaryText );
    }

    /**
     * Clears back to the main menu and then opens the find-class screen above it, so leaving
     * find-class returns to the main menu.
     */
    private void showFindClass() {
        Activity activity = getActivity();

        // add the main menu activity to clear other activities above it
        Intent mainMenuIntent = new Intent( activity, MainActivity.class );
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, and
        // SINGLE_TOP reuses that instance instead of creating a new one.
        mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // start the main menu
        AnimationHelper.startActivityWithAnimation(activity, mainMenuIntent);

        // add the find a class activity
        Intent findClassIntent = new Intent( activity, ContentActivity.class );
        findClassIntent.putExtra( "content_screen_id", ContentActivity.SCREEN_FIND_CLASS );

        // start the find a class screen
        AnimationHelper.startActivityWithAnimation(activity, findClassIntent);

        // override the screen transition animation
        AnimationHelper.overrideScreenSwapAnimation( getActivity() );
    }
}
