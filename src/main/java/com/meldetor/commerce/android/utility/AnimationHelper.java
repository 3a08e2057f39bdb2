package com.meldetor.commerce.android.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldetor.commerce.android.R;

/**
 * Helper class that provides several simple ways to apply custom animations to activities and fragments.
 * 
 */
public class AnimationHelper {

	private static final int ANIM_ENTER = R.anim.push_left_in;
	private static final int ANIM_EXIT = R.anim.push_right_out;
	private static final boolean IS_ZOOM_ANIMATION_ENABLED = false;
	private static final boolean IS_AT_LEAST_JELLYBEAN = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN);

	/**
	 * Slides the new screen in while the current one stays still. overridePendingTransition only
	 * takes effect when called right after startActivity.
	 */
	public static void startActivityWithAnimation(Activity startingActivity, Intent goingToIntent) {
		startingActivity.startActivity(goingToIntent);
		startingActivity.overridePendingTransition(ANIM_ENTER, R.anim.do_nothing);
	}

	/**
	 * Uses the same transition as startActivityWithAnimation. The result comes back to the calling
	 * activity's onActivityResult with requestCode.
	 */
	public static void startActivityForResultWithAnimation(Activity startingActivity, Intent goingToIntent, int requestCode) {
		startingActivity.startActivityForResult(goingToIntent, requestCode);
		startingActivity.overridePendingTransition(ANIM_ENTER, R.anim.do_nothing);
	}

	/**
	 * This call methods {@link Activity#finish()} and {@link #overrideFinishAnimation(Activity)}.
	 * @param existingActivity
	 *            is the activity to be finished
	 */
	public static void finishActivityWithAnimation(Activity existingActivity) {
		existingActivity.finish();
		overrideFinishAnimation(existingActivity);
	}

	/**
	 * This is the reverse of the start transition: the closing screen slides out while the one
	 * beneath stays still. It must run right after finish(), or the platform default transition is
	 * used.
	 */
	public static void overrideFinishAnimation(Activity existingActivity) {
		existingActivity.overridePendingTransition(R.anim.do_nothing, ANIM_EXIT);
	}

	/**
	 * Simply overrides the animation from the current Activity with specific exit and enter animations. This
	 * method should be executed from any Activity that needs to open another one.
	 * 
	 * 
	 * @param previousActivity
	 *            is the activity that will be overriden with a new animation
	 */
	public static void overrideScreenSwapAnimation(Activity previousActivity) {
		previousActivity.overridePendingTransition(ANIM_ENTER, ANIM_EXIT);
	}

	public static void zoomFromView(Activity previousActivity, Intent newActivityIntent, View zoomFromView) {
		AnimationHelper.startActivityWithAnimation(previousActivity, newActivityIntent);
	}

	public static void zoomFromButtonView(Activity previousActivity, Intent newActivityIntent, View btnView) {
		AnimationHelper.startActivityWithAnimation(previousActivity, newActivityIntent);
	}

	/**
	 * This method applies a zoom animation with the provided view to be expanded/unzoomed. It works in
	 * Jelly Bean devices or higher. If the current device is not in this scope, the animation degrades to
	 * startActivityWithAnimation().
	 * 
	 * @param startingActivity
	 *            is the previous activity context where this method is being executed
	 * @param goingToIntent
	 *            is the intent of the activity that you are going to redirect
	 * @param zoomFromView
	 *            is the View that you want to be zoomed
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void zoomFromViewHelper(Activity startingActivity, Intent goingToIntent, View zoomFromView) {
		// makeThumbnailScaleUpAnimation and the two-argument startActivity need API 16, so the
		// runtime check is kept alongside @TargetApi.
		if (IS_AT_LEAST_JELLYBEAN) {
			// Enable drawing cache of the button clicked
			zoomFromView.setDrawingCacheEnabled(true);
			// Clearing the pressed state before the capture keeps the touch highlight out of the
			// thumbnail.
			zoomFromView.setPressed(false);
			zoomFromView.refreshDrawableState();
			Bitmap bm = zoomFromView.getDrawingCache();

			// Apply a zoom animation from selected clip
			ActivityOptions opts = ActivityOptions.makeThumbnailScaleUpAnimation(zoomFromView, bm,
					zoomFromView.getLeft(), zoomFromView.getTop());
			startingActivity.startActivity(goingToIntent, opts.toBundle());

			// Destroy drawing cache
			zoomFromView.setDrawingCacheEnabled(false);
		} else {
			// If JELLY BEAN not supported, default startActivityWithAnimation
			AnimationHelper.startActivityWithAnimation(startingActivity, goingToIntent);
		}
	}

	/**
	 * Applies a set of animations to a Transaction of Fragments. Developers can call this method whenever they
	 * require the app to apply the given animations.
     * 
     * @param manager
     *            is the {@link FragmentManager} that will get these animations applied
     */
    public static FragmentTransaction getFragmentTransactionWithAnimations(FragmentManager manager) {
        // The transaction is returned uncommitted; callers add or replace fragments and commit it
        // themselves. The animations apply only to operations added after this call.
        return manager
                .beginTransaction()
                .setCustomAnimations(ANIM_ENTER, ANIM_EXIT);
    }

}
