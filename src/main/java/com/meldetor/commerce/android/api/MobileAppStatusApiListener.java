/*
 * Handles the callbacks of the app status request for MainActivity. On success it applies the
 * server config, shows the update dialog with the version data and caches the response. Applying
 * the config passes the gcd state to the main menu fragment and stores four config values in
 * shared preferences. When that state is visible, it chains the next request through
 * fetchGcdImpact. The activity is weakly held, and nothing happens once it is gone.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.HootResult;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.data.GcdState;
import com.meldetor.commerce.android.fragment.MainMenuFragment;
import com.meldetor.commerce.android.task.SaveToCacheTask;

import java.lang.ref.WeakReference;

public class MobileAppStatusApiListener implements HootRequest.HootRequestListener {

	private static final String TAG = MobileAppStatusApiListener.class.getSimpleName();

	private WeakReference<MainActivity> mActivityRef;

	public MobileAppStatusApiListener(MainActivity fragmentActivity) {
		mActivityRef = new WeakReference<MainActivity>(fragmentActivity);
	}

	@Override
	public void onSuccess(HootRequest request, HootResult result) {
		Log.v(TAG, "onSuccess()");
		MobileAppStatusResponse response = (MobileAppStatusResponse) result.getDeserializedResult();
		// Needs both a response and a live activity; if either is missing, nothing is applied,
		// shown or cached.
		if (response != null && hasActivity()) {
			handleConfig(response.getConfig());
			// The version may be null if the key was absent, and it is passed on as is.
			mActivityRef.get().showUpdateDialog(response.getVersion());
			//cache
			new SaveToCacheTask().executeOnThreadPoolExecutor(response);
		}
		request.unbindListener(false);
	}

	/**
	 * Called only after hasActivity() succeeded, since the reference is dereferenced here without
	 * a new check.
	 */
	private void handleConfig(final MobileAppStatusResponse.Config config) {
		if (config != null) {
			// Inform the gcdState
			FragmentManager fm = mActivityRef.get().getSupportFragmentManager();
			if (fm != null) {
				Fragment mainMenu = fm.findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
				// Also false when no fragment has that tag (null), in which case the state is
				// neither applied nor stored and no impact fetch starts.
				if (mainMenu instanceof MainMenuFragment) {
					((MainMenuFragment) mainMenu).setGcdState(config.getGcdState());

					// Store the config values
					final int gcdState = config.getGcdState();
					// apply() commits to memory at once and writes to disk asynchronously, so
					// later reads of these keys see the new values.
					mainMenu.getActivity().getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE)
										  .edit()
										  .putInt("gcd_state", 			  gcdState)
										  .putInt("check_in_time", 		  config.getCheckInTime())
										  .putInt("check_in_maximum", 	  config.getCheckInMaximum())
										  .putInt("check_in_range",   	  config.getCheckInRange())
										  .apply();

					// Only a visible state triggers the impact request, whose own listener then
					// updates and caches the impact data.
					if (GcdState.isGcdVisible(gcdState)) {
						mActivityRef.get().fetchGcdImpact();
					}
				}
			}
		}
	}

	@Override
	public void onRequestStarted(HootRequest request) {
		Log.v(TAG, "onRequestStarted()");
	}

	@Override
	public void onRequestCompleted(HootRequest request) {
		Log.v(TAG, "onRequestCompleted()");
	}

	@Override
	public void onFailure(HootRequest request, HootResult result) {
		Log.v(TAG, "onFailure()");
		Log.e(TAG, "get /mobileapp/status Response code: " + result.getResponseCode());
		Log.e(TAG, "get /mobileapp/status Response string: " + result.getResponseString());
		if (result.getException() != null) {
			Log.w(TAG, "get /mobileapp/status Response exception message: " + result.getException().getMessage());
		}

		request.unbindListener(false);
	}

	@Override
	public void onCancelled(HootRequest request) {
		// Unlike success and failure, cancellation does not unbind the listener.
		Log.v(TAG, "onCancelled()");
	}

	private boolean hasActivity() {
		return mActivityRef != null && mActivityRef.get() != null;
	}
}
