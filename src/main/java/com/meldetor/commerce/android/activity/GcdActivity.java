package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.slidingmenu.lib.SlidingMenu;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.data.GcdState;
import com.meldetor.commerce.android.fragment.GcdMenuFragment;
import com.meldetor.commerce.android.fragment.HowItWorksFragment;
import com.meldetor.commerce.android.fragment.InviteAFriendFragment;
import com.meldetor.commerce.android.fragment.MainMenuFragment;
import com.meldetor.commerce.android.fragment.MainMenuHostInterface;
import com.meldetor.commerce.android.fragment.MyImpactFragment;
import com.meldetor.commerce.android.fragment.WearTheLoveFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.IntentHelper;

/**
 * Hosts the GCD menu and a partly visible main menu behind a sliding content frame, keeping menu
 * visibility and overhang state across re-creation.
 */
public class GcdActivity extends SlidingBaseFragmentActivity implements MainMenuHostInterface, GcdMenuFragment.GcdMenuHostInterface, HowItWorksFragment.HowItWorksHostInterface {
	private static final String KEY_MENU_VISIBLE = "menu_visible";
	private static final String KEY_OVERHANG_ENABLED = "overhang_enabled";
	public static final String FRAGMENT_KEY_CONTENT = "Content Frame Fragment";
	private static final int ANIMATION_TIME_MS = 300;
	private static final int SHOW_CONTENT_DELAY_TIME_MS = 100;
	private boolean mMenuVisible = true;
	private boolean mOverhangEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the behind view and its menu fragments before the content frame layout is set.
		createSlidingMenu();
		setContentView(R.layout.frame_content);
		findViewById(R.id.content_frame).setBackgroundResource(R.drawable.tiled_app_background);
		
		// Defaults match the field initializers, so a bundle missing a key gives the fresh-start
		// state.
		if (savedInstanceState != null) {
			mMenuVisible = savedInstanceState.getBoolean(KEY_MENU_VISIBLE, true);
			mOverhangEnabled = savedInstanceState.getBoolean(KEY_OVERHANG_ENABLED, false);
		}
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only the flag is saved, so the matching offset and behind touch mode are applied again
		// here.
		if (mOverhangEnabled) setOverhangEnabled(true);
		// Posted so the open or closed state is applied after the current main-thread work,
		// without animation.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				// Set the slide-able Main Menu open or closed
				if (mMenuVisible) {
					showMenu(false);
				} else {
					showContent(false);
				}
			}
		}, 10);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reopens the menu if it was showing when onPause recorded the state.
		if (mMenuVisible) {
			showMenu(false);
		}
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	// The partial main menu appears ANIMATION_TIME_MS (300 ms) after focus;
        	// returnToMainMenu hides it again before finishing.
        	new Handler().postDelayed(new ShowPartialMenuRunnable(), ANIMATION_TIME_MS);
        }
    }
	
	/**
	 * onPause records the live menu state so onResume can restore it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Keep track of the menu visibility when we pause
		mMenuVisible = getSlidingMenu().isMenuShowing();

	}
	
	/**
	 * Create the sliding menu with the main menu and GCD menu fragments
	 */
	private void createSlidingMenu() {
		setBehindContentView(R.layout.activity_gcd);
		
		int gcdState = GcdState.getGcdStateFromPrefs(this);
		final boolean isGcdVisible = GcdState.isGcdVisible(gcdState);

    	FragmentManager fm = getSupportFragmentManager();
        Fragment mainMenu = fm.findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
        
        // Added only when absent, because a re-created activity gets the tagged fragment back from
        // the FragmentManager; a restored one is just marked partially visible.
        if (mainMenu == null) {
        	mainMenu = MainMenuFragment.newInstance(true, isGcdVisible);
        	fm.beginTransaction()
        	.replace(R.id.main_menu, mainMenu, MainMenuFragment.FRAGMENT_KEY_MAIN_MENU)
        	.commit();
        } else if (mainMenu instanceof MainMenuFragment) {
        	((MainMenuFragment)mainMenu).setPartiallyVisible(true);
        }
    	
        // Same rule as the main menu: the tagged GCD menu is created once and reused after
        // re-creation.
        Fragment gcdMenu = fm.findFragmentByTag(GcdMenuFragment.FRAGMENT_KEY_GCD_MENU);
        if (gcdMenu == null) {
        	gcdMenu = new GcdMenuFragment();
        	fm.beginTransaction()
        	.replace(R.id.gcd_menu, gcdMenu, GcdMenuFragment.FRAGMENT_KEY_GCD_MENU)
        	.commit();
        }

		// Customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.main_menu_overhang_shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// With zero fade and zero scroll scale, the behind view stays still and undimmed while the
		// content slides.
		sm.setFadeDegree(0.0f);
		sm.setBehindScrollScale(0.0f);
		
    	//Behind view ignores touches, above view can be dragged from its margin
		sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
		// Content can be dragged only from its margin, so touches inside the content reach its
		// views.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setMode(SlidingMenu.LEFT);
		

		//hide Actionbar since Main Menu doesn't require one
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().hide();
		}

		sm.findViewById(R.id.main_menu_shadow).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the live SlidingMenu state rather than mMenuVisible, which is refreshed only by
		// onPause and the show methods.
		outState.putBoolean(KEY_MENU_VISIBLE, getSlidingMenu().isMenuShowing());
		outState.putBoolean(KEY_OVERHANG_ENABLED, mOverhangEnabled);
	}
	
	private void scrollToTop() {
		FragmentManager fm = this.getSupportFragmentManager();
        Fragment mainMenu = fm.findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
        if (mainMenu instanceof MainMenuFragment) {
        	((MainMenuFragment)mainMenu).scrollTo(0,0);
        }
	}

	/**
	 * Scroll-to-top and return to the main menu on Zumba Logo clicked
	 * @param view
	 */
	@Override
	public void onZumbaLogoClicked(View view) {
		scrollToTop();
		returnToMainMenu();
	}

	@Override
	public void showFindClass(View btnView) {
		returnToMainMenu();
		launchAnotherScreen(ContentActivity.SCREEN_FIND_CLASS);
		AnimationHelper.overrideScreenSwapAnimation(this);
	}
	
	/**
	 * GCD menu button clicked
	 * @param btnView
	 */
	@Override
	public void showGreatCalorieDrive(View btnView) {
		showMenu(true);
	}

	@Override
	public void showShop(View btnView) {
		AnimationHelper.finishActivityWithAnimation(this);
		IntentHelper.showShop(this);
	}
	
	@Override
	public void showMyAccount(View btnView) {
		returnToMainMenu();
		launchAnotherScreen(ContentActivity.SCREEN_MY_ACCOUNT);
		AnimationHelper.overrideScreenSwapAnimation(this);
	}
	
	@Override
	public void showHowItWorks(View view) {
		FragmentManager fm = getSupportFragmentManager();
    	//create HowItWorksFragment unless it is already the content
	    Fragment contentFragment = fm.findFragmentByTag(FRAGMENT_KEY_CONTENT);
	    // Replaces the content only when it is a different screen, so tapping the current item
	    // keeps its fragment and state.
	    if (contentFragment == null || !(contentFragment instanceof HowItWorksFragment)) {
	       	HowItWorksFragment htwFrag = new HowItWorksFragment();
        	fm.beginTransaction()
        	.replace(R.id.content_frame, htwFrag, FRAGMENT_KEY_CONTENT)
        	.commit();
	    }
	    // commit() is asynchronous; the 100 ms delay gives the new fragment time to attach before
	    // the content slides in.
	    new Handler().postDelayed(new ShowContentRunnable(), SHOW_CONTENT_DELAY_TIME_MS);
	}
	
	@Override
	public void showMyImpact(View view) {
		FragmentManager fm = getSupportFragmentManager();
		
		//create MyImpactFragment unless it is already the content
	    Fragment contentFragment = fm.findFragmentByTag(FRAGMENT_KEY_CONTENT);
	    // Same replace-unless-current rule as showHowItWorks.
	    if (contentFragment == null || !(contentFragment instanceof MyImpactFragment)) {
        	Fragment myImpactFrag = new MyImpactFragment();
        	fm.beginTransaction()
        	.replace(R.id.content_frame, myImpactFrag, FRAGMENT_KEY_CONTENT)
        	.commit();
	    }
	    new Handler().postDelayed(new ShowContentRunnable(), SHOW_CONTENT_DELAY_TIME_MS);
	}
	
	@Override
	public void showInviteAFriend(View view) {
		FragmentManager fm = getSupportFragmentManager();
        
		//create InviteAFriendFragment unless it is already the content
	    Fragment contentFragment = fm.findFragmentByTag(FRAGMENT_KEY_CONTENT);
	    // Same replace-unless-current rule as showHowItWorks.
	    if (contentFragment == null || !(contentFragment instanceof InviteAFriendFragment)) {
	    	Fragment inviteAFriendFrag = new InviteAFriendFragment();
        	fm.beginTransaction()
        	.replace(R.id.content_frame, inviteAFriendFrag, FRAGMENT_KEY_CONTENT)
        	.commit();
	    } 
	    new Handler().postDelayed(new ShowContentRunnable(), SHOW_CONTENT_DELAY_TIME_MS);
	}
	
	@Override
	public void showWearTheLove(View view) {
		FragmentManager fm = getSupportFragmentManager();
        
		//create WearTheLoveFragment unless it is already the content
	    Fragment contentFragment = fm.findFragmentByTag(FRAGMENT_KEY_CONTENT);
	    // Same replace-unless-current rule as showHowItWorks.
	    if (contentFragment == null || !(contentFragment instanceof WearTheLoveFragment)) {
	    	Fragment wearTheLoveFrag = new WearTheLoveFragment();
        	fm.beginTransaction()
        	.replace(R.id.content_frame, wearTheLoveFrag, FRAGMENT_KEY_CONTENT)
        	.commit();
	    } 
	    new Handler().postDelayed(new ShowContentRunnable(), SHOW_CONTENT_DELAY_TIME_MS);
	}
	
	/**
	 * Delayed task that shows the content frame
	 */
	public class ShowContentRunnable implements Runnable {
		public void run() {
			showContent(true);
		}
	}
	
	/**
	 * Runs a timed thread that shows the partial MainMenu on the left side of the GCD Menu
	 */
	public class ShowPartialMenuRunnable implements Runnable {
		public void run() {
			// Searched inside the sliding menu; nothing happens if the view is not found.
			View partialMainMenu = getSlidingMenu().findViewById(R.id.main_menu);
			if (partialMainMenu != null) {
				partialMainMenu.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Open up GCD main menu with it's content frame showing
	 */
	public void showMenu(boolean animate) {
		//Hide keyboard so we don't see it in the GCD Menu transition
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so it does not show during the menu transition.
		if (mgr != null) mgr.hideSoftInputFromWindow(getSlidingMenu().getWindowToken(), 0); 
		getSlidingMenu().showMenu(animate);
		mMenuVisible = true;
	}
	
	/**
	 * Open up the content frame and hide the GCD menu
	 */
	public void showContent(boolean animate) {
		// Showing content always turns the overhang on, so an edge of the GCD menu stays visible
		// and draggable.
		setOverhangEnabled(true);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().show();
		}
		getSlidingMenu().showContent(animate);
		mMenuVisible = false;
	}
	
	/**
	 * handle releasing of the physical back button
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Back from the menu finishes this activity; back from content reopens the menu. Both
	    	// cases return true, which consumes the key.
	    	if (getSlidingMenu().isMenuShowing()) {
	    		returnToMainMenu();
	    	} else {
	    		showMenu(true);
	    	    setOverhangEnabled(true);
	    	}
	    	break;
	    default:
	    	result = super.onKeyUp(keyCode, event);
        	break;
	    }
	    return result;
	}
	
	/**
	 * Get the current fragment being viewed in the content frame
	 * @return the content frame fragment (or null)
	 */
	public Fragment getContentFragment() {
		FragmentManager fm = getSupportFragmentManager();
	    return fm.findFragmentByTag(FRAGMENT_KEY_CONTENT);
	}
	
	/**
	 * Hide current activity and return to calling activity
	 */
	private void returnToMainMenu() {
		// Hidden first so the partial menu does not show during the finish animation.
		View partialMainMenu = findViewById(R.id.main_menu);
		if (partialMainMenu != null) {
			partialMainMenu.setVisibility(View.INVISIBLE);
		}
		AnimationHelper.finishActivityWithAnimation(this);
	}
	
	/**
	 * Launch a new instance of the ContentActivity activity with the content_screen_id intent,
	 * set to to the contentScreenId parameter value
	 * @param contentScreenId content_screen_id value switched on
	 */
	private void launchAnotherScreen(final int contentScreenId) {
		Intent intent = new Intent(this, ContentActivity.class);
		intent.putExtra("content_screen_id", contentScreenId);
		AnimationHelper.zoomFromButtonView(this, intent, null);
	}
	
	@Override
	public void setSlidingMenuTouchModeAbove(final int touchMode){
		SlidingMenu sm = getSlidingMenu();
		if(sm != null){
			sm.setTouchModeAbove(touchMode);
		}
	}
	
	/**
	 * Set the GCD menu's over-hang-enabled state.
	 * @param enabled the desired state of the over-hang feature
	 */
	public void setOverhangEnabled(boolean enabled) {
		SlidingMenu sm = getSlidingMenu();
		
		// mOverhangEnabled changes only when a SlidingMenu exists, so the saved flag always
		// matches an applied offset.
		if (sm != null) {
			//Update sliding-menu's offset and touch
			int behindOffset = 0;
			if (enabled) {
				// The cast truncates the dimension. With overhang on, the menu leaves this many
				// pixels exposed, and that margin takes touches; with it off, the offset is 0 and
				// behind touches are ignored.
				behindOffset = (int) getResources().getDimension(R.dimen.gcd_menu_overhang);
				sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			} else {
				sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
			}
			sm.setBehindOffset(behindOffset);
		
			//Update state
			mOverhangEnabled = enabled;
		}
		
	}
}
