/*
 * Signs in, opens My Account and signs out. It then checks that the user is forgotten both in
 * memory and in the saved user preferences, and that the signed-out rows and the sign-in button
 * appear.
 */
package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.api.FavoriteClassesResponse;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.io.LocalCache;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign out from My Account. */
public class SignOutTest extends AccountTestCase {

    @Test
    public void signOutForgetsTheUserAndShowsTheSignedOutScreen() {
        signIn("demo", "demo1234");
        // A cached favorites response is stored first so that its removal marks the end of
        // sign-out; the wait below polls for that removal.
        LocalCache.serializeSingleton(new FavoriteClassesResponse());
        ContentActivity content = openMyAccount().get();
        tap(content, R.id.actionbar_signout);
        await(() -> !LocalCache.hasSerializedSingleton(FavoriteClassesResponse.class));

        assertFalse(User.getInstance().isLoggedIn());
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("com.meldetor.commerce.android.user", 0);
        // Each default is the opposite of the expected value, so a key left unwritten fails the
        // check.
        assertFalse(saved.getBoolean("logged_in", true));
        assertNull(saved.getString("username", null));
        assertEquals(Arrays.asList("Settings", "Notifications"), accountRows(content));
        assertNotNull(content.findViewById(R.id.actionbar_signin));
    }
}
