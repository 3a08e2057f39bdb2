/*
 * Shows the Facebook logout screen by setting its action bar title and layout, adding no behaviour
 * beyond the base activity.
 */
package com.meldetor.commerce.android.activity;

import android.os.Bundle;

import com.meldetor.commerce.android.R;

public class FacebookLogoutActivity extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActionBarTitle(R.string.facebook_logout_actionbar_title);
    setContentView(R.layout.activity_facebook_logout);

  }
}
