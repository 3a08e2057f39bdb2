package com.meldetor.commerce.android.facebook;

import android.widget.ListView;
import com.meldetor.commerce.android.FacebookLogin;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.gcd.GcdTestCase;
import org.junit.After;
import org.junit.Before;
import stubs.social.SocialServer;

/** The Facebook jobs' setting: the social stand-in and the SDK cleared before and after each test. */
public abstract class FacebookTestCase extends GcdTestCase {
    protected SocialServer social;

    @Before
    public void startSocial() throws Exception {
        social = FacebookLogin.reset();
    }

    @After
    public void clearFacebook() throws Exception {
        FacebookLogin.reset();
    }

    /** My Account from the main menu, signed out. */
    protected static ContentActivity openMyAccount() {
        MainActivity main = startMainMenu();
        clickRow((ListView) main.findViewById(R.id.main_menu), main.getString(R.string.main_menu_my_account));
        return start(ContentActivity.class, nextStarted(main));
    }

    /** The Facebook button of My Account's header, and the user's login at Facebook, granting the scopes (default all). */
    protected void connectWithFacebook(ContentActivity content, String userId, String... scopes) {
        content.findViewById(R.id.button_facebook).performClick();
        FacebookLogin.login(content, social.facebookLoginUrl(userId, scopes));
    }
}
