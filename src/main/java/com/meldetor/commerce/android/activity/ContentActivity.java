/*
 * Hosts a main-menu fragment in a sliding menu behind one content frame, and swaps that frame's
 * fragment among empty, find-class, how-it-works and account screens, all tagged with
 * FRAGMENT_KEY_CONTENT. The screen to show comes from the launching Intent on a fresh start or
 * from the saved Bundle after a restore, and is routed through loadContentScreen, which records
 * mContentScreenId. Menu visibility is captured in onPause and onSaveInstanceState and reapplied
 * in onResume. Some choices leave this activity instead: the GCD screen for users with a Facebook
 * account opens GcdActivity, shop hands off to IntentHelper, and back or the logo finish with an
 * animation.
 */
package com.meldetor.commerce.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.slidingmenu.lib.SlidingMenu;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.data.GcdState;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.AccountHostInterface;
import com.meldetor.commerce.android.fragment.AccountSignedInFragment;
import com.meldetor.commerce.android.fragment.AccountSignedOutFragment;
import com.meldetor.commerce.android.fragment.BaseAccountFragment;
import com.meldetor.commerce.android.fragment.EmptyFragment;
import com.meldetor.commerce.android.fragment.HowItWorksFragment;
import com.meldetor.commerce.android.fragment.MainMenuFragment;
import com.meldetor.commerce.android.fragment.MainMenuHostInterface;
import com.meldetor.commerce.android.fragment.ShopHostInterface;
import com.meldetor.commerce.android.fragment.findclass.FindClassFragment;
import com.meldetor.commerce.android.fragment.findclass.FindClassHostInterface;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.IntentHelper;

/**
* Main activity used to display all content in the app other than the main menu
*/

public class ContentActivity extends SlidingBaseFragmentActivity
        implements MainMenuHostInterface, FindClassHostInterface, HowItWorksFragment.HowItWorksHostInterface, ShopHostInterface,
			AccountHostInterface {
    
    /**
     * Screen ids handled by the switch in loadContentScreen; an id outside -1..3 loads nothing but
     * is still stored as mContentScreenId.
     */
    public final static int SCREEN_EMPTY = -1;
    public final static int SCREEN_FIND_CLASS = 0;
    public final static int SCREEN_GCD = 1;
    public final static int SCREEN_SHOP = 2;
    public final static int SCREEN_MY_ACCOUNT = 3;
	
    /**
     * Indicates which screen should be shown the first time this activity starts.
     * Should be in a Bundle or Intent sent to this activity.
     */
    public static final String KEY_CONTENT_SCREEN_ID = "content_screen_id";
    
    /**
     * Every content fragment uses this one tag, so a lookup by it returns whatever currently fills
     * content_frame; the show methods check its class to decide whether to replace it.
     */
    public static final String FRAGMENT_KEY_CONTENT = "Content Frame Fragment";
    
    private static final String KEY_MENU_VISIBLE = "menu_visible";

    /**
     * Whether the sliding menu should be open on resume; written by showMenu, showContent, onPause
     * and restore, and read only in onResume.
     */
    private boolean mMenuVisible = false;
    /**
     * Starts as SCREEN_EMPTY, so loading SCREEN_EMPTY on a fresh instance does nothing, since it
     * already counts as the current screen.
     */
    private int mContentScreenId = SCREEN_EMPTY;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createSlidingMenu();
        setContentView(R.layout.frame_content);
        
        // Set background
        findViewById(R.id.content_frame).setBackgroundResource(R.drawable.tiled_app_background);

        // On a fresh start the Intent extra decides; on a restore the saved Bundle does, and the
        // menu defaults to visible when the saved flag is missing.
        int screenId = SCREEN_EMPTY;

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                screenId = intent.getIntExtra(KEY_CONTENT_SCREEN_ID, SCREEN_EMPTY);
            }
        } else {
            screenId = savedInstanceState.getInt(KEY_CONTENT_SCREEN_ID, SCREEN_EMPTY);
            mMenuVisible = savedInstanceState.getBoolean(KEY_MENU_VISIBLE, true);
        }
        
        // Example: restored with SCREEN_FIND_CLASS, mContentScreenId is still SCREEN_EMPTY, so
        // showFindClass runs, finds the restored FindClassFragment by tag and keeps it rather than
        // replacing it.
        if (screenId != SCREEN_EMPTY) {
            loadContentScreen(screenId);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        setupSlidingMenuListeners();    
        
        // Login state may have changed while paused, e.g. a signed-out fragment is showing but the
        // User is now logged in, so the account fragment is swapped; that is why showMyAccount
        // commits allowing state loss.
        if (mContentScreenId == SCREEN_MY_ACCOUNT && !isShowingCorrectAccountScreen(User.getInstance())) {
            showMyAccount();
        }
        
        // The menu content view is made visible directly, the same change the opened listener
        // makes.
        if (mMenuVisible) {
            showMenu();
            
            View content = getSlidingMenu().findViewById(R.id.menu_content);
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Recorded here so the next onResume can reopen the menu if it was open.
        mMenuVisible = getSlidingMenu().isMenuShowing();
    }
    
    private void createSlidingMenu() {
		// GCD visibility from preferences only reaches the menu fragment when a new one is created
		// below.
		boolean isGcdVisible = GcdState.isGcdVisible(GcdState.getGcdStateFromPrefs(this));
        setBehindContentView(R.layout.frame_menu);

        // Set up main menu Fragment in menu view frame.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);

        if (fragment == null) {
            fragment = MainMenuFragment.newInstance(true, isGcdVisible);
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, fragment, MainMenuFragment.FRAGMENT_KEY_MAIN_MENU).commit();
        } else if (fragment instanceof MainMenuFragment) {
            MainMenuFragment menuFragment = (MainMenuFragment)fragment;
            menuFragment.setPartiallyVisible(true);
        }
        
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.main_menu_overhang_shadow_width);
        sm.setShadowDrawable(R.drawable.tiled_start_left_menu_shadow);

        // The behind view is sized to the partially visible width, and a zero fade and scroll
        // scale leave the menu unfaded and still while the content slides over it.
        sm.setBehindWidthRes(R.dimen.main_menu_partially_visible_width);
        sm.setFadeDegree(0f);
        sm.setBehindScrollScale(0f);

        // Full-screen touch lets a swipe anywhere on the content open the menu; fragments can
        // change this later through setSlidingMenuTouchModeAbove.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setMode(SlidingMenu.LEFT);
        
		ActionBar actionbar = getSupportActionBar();

		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
    }
    
    private void setupSlidingMenuListeners() {
        // Listen for opens and closes to mark main menu content as visible and invisible
        SlidingMenu slidingMenu = getSlidingMenu();
        
        // The same view is captured by both listeners, shown on open and hidden on close.
        final View menuContent = slidingMenu.findViewById(R.id.menu_content);

        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                menuContent.setVisibility(View.VISIBLE);
            }
        });

        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                menuContent.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    /**
     * Does nothing when the id matches the current screen. The id is recorded even when the show
     * method leaves the activity, e.g. SCREEN_SHOP or SCREEN_GCD with a Facebook account, neither
     * of which set it themselves.
     */
    private void loadContentScreen(int screenId) {
        if (screenId != mContentScreenId) {
            switch (screenId) {
                case SCREEN_EMPTY:
                    showEmpty(null);
                    break;
                case SCREEN_FIND_CLASS:
                    showFindClass(null);
                    break;
                case SCREEN_GCD:
                    showGreatCalorieDrive(null);
                    break;
                case SCREEN_SHOP:
                    showShop(null);
                    break;
                case SCREEN_MY_ACCOUNT:
                    showMyAccount(null);
                    break;
            }
        
            mContentScreenId = screenId;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate on restore.
        outState.putBoolean(KEY_MENU_VISIBLE, getSlidingMenu().isMenuShowing());
        outState.putInt(KEY_CONTENT_SCREEN_ID, mContentScreenId);
    }

    /**
     * Resets the main menu's scroll before the activity finishes back to it.
     */
    private void scrollToTop() {
        // Reset scroll position
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
        
        if (fragment instanceof MainMenuFragment) {
            MainMenuFragment menuFragment = (MainMenuFragment)fragment;
            menuFragment.scrollTo(0, 0);
        }
    }
    
    @Override
    public void onZumbaLogoClicked(View view) {
        scrollToTop();
        
        returnToMainMenu();
    }
    
    /**
     * Unlike the other screens it does not slide the content back over the menu.
     */
    public void showEmpty(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT);

        // Replaces only when the current content is not already an EmptyFragment, so repeated
        // calls keep the existing fragment.
        if (fragment == null || !(fragment instanceof EmptyFragment)) {
            fragment = new EmptyFragment();
			AnimationHelper.getFragmentTransactionWithAnimations(getSupportFragmentManager())
				.replace(R.id.content_frame, fragment, FRAGMENT_KEY_CONTENT)
				.commit();
        }

        mContentScreenId = SCREEN_EMPTY;
    }
    
    @Override
    public void showFindClass(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT);

        if (fragment == null || !(fragment instanceof FindClassFragment)) {
            fragment = new FindClassFragment();
			AnimationHelper.getFragmentTransactionWithAnimations(getSupportFragmentManager())
				.replace(R.id.content_frame, fragment, FRAGMENT_KEY_CONTENT)
				.commit();
        }
        
        showContent();

        mContentScreenId = SCREEN_FIND_CLASS;
    }
    
    @Override
    public void showGreatCalorieDrive(View view) {
        scrollToTop();
        
        User user = User.getInstance();
        // Users with a Facebook account leave for GcdActivity; everyone else sees
        // HowItWorksFragment in the content frame.
        if (user.hasFacebookAccount()) {
            returnToMainMenu();
            Intent intent = new Intent(this, GcdActivity.class);
            AnimationHelper.zoomFromButtonView(this, intent, null);
			AnimationHelper.overrideScreenSwapAnimation(this);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT);

            if (fragment == null || !(fragment instanceof HowItWorksFragment)) {
                fragment = new HowItWorksFragment();
				AnimationHelper.getFragmentTransactionWithAnimations(getSupportFragmentManager())
					.replace(R.id.content_frame, fragment, FRAGMENT_KEY_CONTENT)
					.commit();
            }

            showContent();

            mContentScreenId = SCREEN_GCD;
        }
    }
    
    @Override
    public void showShop(View view) {
		// This activity finishes before the shop is opened, so no content screen is recorded here.
		AnimationHelper.finishActivityWithAnimation(this);
        IntentHelper.showShop(this);
    }

    @Override
    public void showMyAccount(View view) {
        User user = User.getInstance();
        
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT);

        // Replaces when there is no content fragment or its signed-in or signed-out kind disagrees
        // with the User's login state.
        if (fragment == null || !isShowingCorrectAccountScreen(user)) {
            
            BaseAccountFragment accountFragment;
            if (user.isLoggedIn()) {
                accountFragment = new AccountSignedInFragment();
            } else {
                accountFragment = new AccountSignedOutFragment();
            }

            // May be called from onResume, so state loss is allowed
			AnimationHelper.getFragmentTransactionWithAnimations(getSupportFragmentManager())
				.replace(R.id.content_frame, accountFragment, FRAGMENT_KEY_CONTENT)
				.commitAllowingStateLoss();
        }

        showContent();
    
        mContentScreenId = SCREEN_MY_ACCOUNT;
    }
    
    @Override
    public void showMyAccount() {
        showMyAccount(null);
    }
    
    /**
     * False when the content frame is empty or holds a non-account screen, since neither
     * instanceof check can pass.
     */
    private boolean isShowingCorrectAccountScreen(User user) {
        boolean isLoggedIn = user.isLoggedIn();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT);
        
        return ((isLoggedIn && fragment instanceof AccountSignedInFragment) 
                || (!isLoggedIn && fragment instanceof AccountSignedOutFragment));
    }

	@Override
    public void showMenu() {
        // Hides the soft keyboard before the menu opens.
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(getSlidingMenu().getWindowToken(), 0);
        }
    
        getSlidingMenu().showMenu();
        mMenuVisible = true;
    }
    
    @Override
    public void showContent() {
        // Also brings back the action bar, which may have been hidden.
        getSupportActionBar().show();

        getSlidingMenu().showContent();

        mMenuVisible = false;
    }
    
    private void returnToMainMenu() {
        // The partially visible menu frame is hidden before the activity finishes with an
        // animation.
        View partialMainMenu = findViewById(R.id.menu_frame);
        if (partialMainMenu != null) {
            partialMainMenu.setVisibility(View.INVISIBLE);
        }
		
		AnimationHelper.finishActivityWithAnimation(this);
    }
    
    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT);
    }

    /**
     * Back always finishes the activity rather than stepping through content screens, since the
     * replacements are never added to a back stack.
     */
    @Override
    public void onBackPressed() {
        returnToMainMenu();
    }
    
    @Override
    public void setSlidingMenuTouchModeAbove(int touchMode) {
        SlidingMenu slidingMenu = getSlidingMenu();
        // The sliding menu is checked for null before its touch mode is set.
        if (slidingMenu != null) {
            slidingMenu.setTouchModeAbove(touchMode);
        }
    }

}
