/*
 * Runs the full-screen main menu and the startup network work behind it. On a fresh launch it may
 * start the favorite-class notification service, then starts the app status task and possibly a
 * Twitter config refresh; on every resume it requests server info. Request listeners are kept in
 * fields so onRequestReconnect can attach them again to requests matched by tag. Update and
 * time-mismatch alerts are shown as tagged dialog fragments, and button presses are routed back by
 * that tag. Menu buttons open ContentActivity with a "content_screen_id" extra, or open
 * GcdActivity.
 */
package com.meldetor.commerce.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.GcdImpactApiListener;
import com.meldetor.commerce.android.api.MobileAppStatusApiListener;
import com.meldetor.commerce.android.api.MobileAppStatusInput;
import com.meldetor.commerce.android.api.MobileAppStatusResponse;
import com.meldetor.commerce.android.api.ServerInfoApiListener;
import com.meldetor.commerce.android.api.TwitterConfigResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.GcdState;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.MainMenuFragment;
import com.meldetor.commerce.android.fragment.MainMenuHostInterface;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.service.FavoriteClassNotificationService;
import com.meldetor.commerce.android.task.MobileAppStatusTask;
import com.meldetor.commerce.android.task.twitter.GetTwitterConfigTask;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.IntentHelper;
import com.meldetor.commerce.android.utility.StringHelper;

public class MainActivity extends BaseFragmentActivity implements MainMenuHostInterface, HootActivityHelper.OnHootRequestReconnect, MobileAppStatusTask.MobileAppStatusTaskOwner, AlertDialogHostInterface 
{
	/**
	 * Read from the launching intent on a fresh launch; when it is true, the notification service
	 * is not started.
	 */
	public static final String KEY_BYPASS_REGISTER_FAVORITE_CLASS_NOTIFICATIONS = "bypass register favorite class notifications";
	
	/**
	 * Also stored in the dialog args as "Tag" and compared in the button callbacks to decide which
	 * dialog was pressed.
	 */
	private static final String TAG_DIALOG_UPDATE = "alert fragment";
	private static final String KEY_SHOWN_UPDATE_DIALOG = "shown_update_dialog";
	/**
	 * Key under which the update URL is stored in the dialog args, read back when the positive
	 * button is pressed.
	 */
	private static final String KEY_POSITIVE_BUTTON_URL = "positiveButtonUrl";
	
	private static final String TAG_DIALOG_TIME_MISMATCH = "time mismatch alert fragment";
	private static final String KEY_SHOWN_TIME_MISMATCH_DIALOG = "shown_time_mismatch_dialog";

	
	/**
	 * Keeps the update dialog to at most one showing; it is saved in onSaveInstanceState and
	 * restored in onCreate, so recreating the activity does not reset it.
	 */
	private boolean mShownUpdateDialog;
	/**
	 * Kept so onDestroy can cancel it; it stays null when there was no network at launch.
	 */
	private MobileAppStatusTask mMobileAppStatusTask;
	/**
	 * Held so a reconnected request tagged "mobileapp/status" gets the same listener;
	 * sendMobileAppStatusRequest also uses it, so it is assigned before the task starts.
	 */
	private HootRequest.HootRequestListener mMobileAppStatusListener;
	private HootRequest.HootRequestListener mGcdImpactListener;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int gcdState = GcdState.getGcdStateFromPrefs(this);
		final boolean isGcdVisible = GcdState.isGcdVisible(gcdState);
		// Adds the menu fragment only if none is tagged yet, so after recreation the restored
		// fragment is reused.
		showMainMenu(isGcdVisible);
		
		// Only the dialog flag is restored on recreation; service start and status fetch run only
		// when there is no saved state, so a rotation does not repeat them.
		if(savedInstanceState != null){
			mShownUpdateDialog = savedInstanceState.getBoolean(KEY_SHOWN_UPDATE_DIALOG, false);			
		} else {
			mShownUpdateDialog = false;	
			
			Intent intent = getIntent();
			// The extra defaults to false, so the service starts unless the caller sets it to
			// true; a null intent skips registration.
			if(intent != null && !intent.getBooleanExtra(KEY_BYPASS_REGISTER_FAVORITE_CLASS_NOTIFICATIONS, false)){
				registerFavoriteClassNotifications();
			}
			
			fetchMobileAppStatus();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the server check repeats each time the
		// screen returns.
		fetchServerInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) allows the running task to be interrupted.
		if(mMobileAppStatusTask != null){
			mMobileAppStatusTask.cancel(true);
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_SHOWN_UPDATE_DIALOG, mShownUpdateDialog);
	}


	/**
	 * Returns true when the tag matched a known request and its listener was attached again, and
	 * false for any other tag.
	 */
	@Override
	public boolean onRequestReconnect(HootRequest request) {
		boolean result = true;
		if(request.getTag().equals("mobileapp/status")){
			connectHootRequest(request, mMobileAppStatusListener);
		} else if("party/gcd-impact".equals(request.getTag())){
			connectHootRequest(request, mGcdImpactListener);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Does nothing while offline, so neither the status task nor the Twitter config task starts.
	 */
	private void fetchMobileAppStatus(){
		if(isNetworkConnectedOrConnecting()){
			mMobileAppStatusListener = new MobileAppStatusApiListener(this);
			mMobileAppStatusTask = new MobileAppStatusTask(this);
			mMobileAppStatusTask.executeOnThreadPoolExecutor();
			
			User user = User.getInstance();
			if(user.hasTwitterAccount()){
				//Get the twitter config information so the app is ready
				//to send out tweets upon login
				TwitterConfigResponse response = (TwitterConfigResponse) LocalCache.deserializeSingleton(TwitterConfigResponse.class);
				// The config is fetched again when nothing is cached or the current time is
				// strictly past its expiry; for example, with expiry 5000 ms, time 5000 keeps the
				// cache and 5001 refetches.
				if(response == null || System.currentTimeMillis() > response.getExpiresTimestamp()){
					new GetTwitterConfigTask().executeOnThreadPoolExecutor();
				}
			}
		}
	}
	
	private void fetchServerInfo() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			// While a dialog with the time-mismatch tag is attached, no new server-info request is
			// made, so resuming with it open does not ask again.
			Fragment timeMismatchFragment = fm.findFragmentByTag(TAG_DIALOG_TIME_MISMATCH);
			if (timeMismatchFragment == null && isNetworkConnectedOrConnecting()) {
				ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
				HootRequest.HootRequestListener listener = new ServerInfoApiListener(this);
				HootRequest hootRequest = createHootRequest(apiHelper.getHootInstance(), listener);
				apiHelper.getServerInfo(hootRequest);
			}
		}
	}
	
	private void registerFavoriteClassNotifications(){
		Intent intent = new Intent(this, FavoriteClassNotificationService.class);
		startService(intent);
	}
	
	@Override
	public void sendMobileAppStatusRequest(MobileAppStatusInput input){
		// A null input sends nothing.
		if(input != null){
			ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
			HootRequest hootRequest = createHootRequest(apiHelper.getHootInstance(), mMobileAppStatusListener);
			apiHelper.getMobileAppStatus(hootRequest, input);
		}
	}
	
	/**
	 * Stores the listener so onRequestReconnect can attach it again to a request tagged
	 * "party/gcd-impact"; offline, nothing happens.
	 */
	public void fetchGcdImpact(){
		if(isNetworkConnectedOrConnecting()){
			mGcdImpactListener = new GcdImpactApiListener(null);
			ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
			HootRequest hootRequest = createHootRequest(apiHelper.getHootInstance(), mGcdImpactListener);
			apiHelper.getGcdImpact(hootRequest);
		}
	}
	
	public void showUpdateDialog(MobileAppStatusResponse.Version version) {
		// Shows only when the dialog has not been shown yet and the version carries a non-empty
		// message; for a null version or an empty message, the flag stays false, so a later
		// response can still show it.
		if (!mShownUpdateDialog && version != null && !StringHelper.isNullOrEmpty(version.getMessage())) {
			Bundle dialogArgs = new Bundle();
			dialogArgs.putString("Tag", TAG_DIALOG_UPDATE);
			dialogArgs.putString("Positive Button Text", version.getAffirmativeButtonTitle());
			dialogArgs.putString("Negative Button Text", version.getNegativeButtonTitle());
			dialogArgs.putString("Message", version.getMessage());
			dialogArgs.putString(KEY_POSITIVE_BUTTON_URL, version.getUrl());
			
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory(dialogArgs);
			alertDialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_UPDATE);
			
			mShownUpdateDialog = true;
		}	
	}
	
	/**
	 * No guard here, so each call shows another dialog; fetchServerInfo checks this tag, so no new
	 * request is sent while the dialog is attached.
	 */
	public void showTimeMismatchDialog() {
		Bundle dialogArgs = new Bundle();
		dialogArgs.putString("Tag", TAG_DIALOG_TIME_MISMATCH);
		dialogArgs.putString("Positive Button Text", getString(R.string.dialog_ok));
		dialogArgs.putString("Title", getString(R.string.time_mismatch_alert_title));
		dialogArgs.putString("Message", getString(R.string.time_mismatch_alert_message));
		
		AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory(dialogArgs);
		alertDialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_TIME_MISMATCH);
	}
	
	@Override
	public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
		boolean result = true;
		// The superclass gets the first chance to handle the press; this tag check runs only when
		// it returns false.
		if (!super.onAlertDialogPositiveButtonPressed(tag, dialog, which)) {
			if (TAG_DIALOG_UPDATE.equals(tag)) {
				// A null URL opens no activity, but the dialog is still dismissed.
				String url = getStringFromDialogArgs(TAG_DIALOG_UPDATE, KEY_POSITIVE_BUTTON_URL);
				
				if (url != null) {
					Intent storeIntent = new Intent(Intent.ACTION_VIEW);
					storeIntent.setData(Uri.parse(url));

					AnimationHelper.startActivityWithAnimation(this, storeIntent);
				}

				dialog.dismiss();
			} else {
				// False tells the caller this tag was not handled here.
				result = false;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
		boolean result = true;
		if (!super.onAlertDialogNegativeButtonPressed(tag, dialog, which)) {
			// Declining only dismisses; mShownUpdateDialog stays true, so the dialog does not come
			// back in this activity.
			if (TAG_DIALOG_UPDATE.equals(tag)) {
				dialog.dismiss();
			} else {
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * Does nothing when no fragment has the tag or it is not a MainMenuFragment, since instanceof
	 * is false for null.
	 */
	private void scrollToTop(){
		FragmentManager fm = this.getSupportFragmentManager();
        Fragment mainMenu = fm.findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
        if (mainMenu instanceof MainMenuFragment) {
        	((MainMenuFragment)mainMenu).scrollTo(0, 0);
        }
	}
	
	/**
	 * Main Menu button clicks send open intent of the Content Activity
	 * and set the current screen mode of the Content Activity
	 */
	
	/**
	 * Main Menu:Zumba logo clicked
	 * @param view
	 */
	@Override
	public void onZumbaLogoClicked(View view) {
	}
	
	/**
	 * Places the menu in android.R.id.content so it fills the activity; the first newInstance
	 * argument is false here, while GcdActivity passes true.
	 */
	public void showMainMenu(final boolean isGcdVisible){
		FragmentManager fm = getSupportFragmentManager();
        Fragment mainMenu = fm.findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
        
        if (mainMenu == null) {
        	mainMenu = MainMenuFragment.newInstance(false, isGcdVisible);
        	fm.beginTransaction()
        	.replace(android.R.id.content, mainMenu, MainMenuFragment.FRAGMENT_KEY_MAIN_MENU)
        	.commit();
        }
        
      //hide Actionbar since Main Menu doesn't require one
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
	
	/**
	 * Main Menu:Find class button clicked
	 * @param btnView
	 */
	@Override
	public void showFindClass(View btnView) {
		// The extra picks which screen ContentActivity shows; the button view is passed so the
		// zoom animation starts from it.
		Intent intent = new Intent(this, ContentActivity.class);
		intent.putExtra("content_screen_id", ContentActivity.SCREEN_FIND_CLASS);
		AnimationHelper.zoomFromButtonView(this, intent, btnView);
	}
	
	/**
	 * Main Menu:GCD menu button clicked
	 * @param btnView
	 */
	@Override
	public void showGreatCalorieDrive(View btnView) {
		// Resets the menu scroll position before leaving this screen.
		scrollToTop();
		/*
		 * Open the GCD if the user has a Facebook account, else open 
		 * the GCD screen in ContentActivity
		 */
		User user = User.getInstance();
		// Users with a Facebook account get GcdActivity; others get the GCD screen in
		// ContentActivity.
		if (user.hasFacebookAccount()) {
			AnimationHelper.zoomFromButtonView(this, new Intent(this, GcdActivity.class), btnView);
		} else {
			Intent intent = new Intent(this, ContentActivity.class);
			intent.putExtra("content_screen_id", ContentActivity.SCREEN_GCD);
			AnimationHelper.zoomFromButtonView(this, intent, btnView);
		}
	}
	
	/**
	 * Main Menu:Shop button clicked
	 * @param btnView
	 */
	@Override
	public void showShop(View btnView) {
		// Passes no button view, unlike the other handlers, so there is no zoom from the button.
		IntentHelper.showShop(this);
	}
	
	/**
	 * Main Menu:My Account button clicked
	 * @param btnView
	 */
	@Override
	public void showMyAccount(View btnView) {
		Intent intent = new Intent(this, ContentActivity.class);
		intent.putExtra("content_screen_id", ContentActivity.SCREEN_MY_ACCOUNT);
		AnimationHelper.zoomFromButtonView(this, intent, btnView);
	}
}
