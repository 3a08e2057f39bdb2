/*
 * Shows a TwitterLoginFragment in the whole content area, and when onLoginComplete is called it
 * returns RESULT_OK on success or RESULT_CANCELED otherwise to the caller, then finishes with an
 * animation.
 */
package com.meldetor.commerce.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldetor.commerce.android.fragment.TwitterLoginFragment;
import com.meldetor.commerce.android.utility.AnimationHelper;

public class TwitterLoginActivity extends BaseFragmentActivity implements TwitterLoginFragment.TwitterLoginHostInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, such as a rotation, the fragment manager restores the earlier fragment
        // into android.R.id.content, so a new one is added only when none is found.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new TwitterLoginFragment();
            getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new TwitterLoginFragment())
                .commit();
        }
    }

    //region TwitterLoginHostInterface
    @Override
    public void onLoginComplete(boolean success) {
        // set the response code so the caller knows if it was successful or not
        setResult((success ? Activity.RESULT_OK : Activity.RESULT_CANCELED));

        // finish this activity
        AnimationHelper.finishActivityWithAnimation(this);
    }
    //endregion
}
