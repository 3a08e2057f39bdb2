/*
 * Taps the main menu's shop row twice. Logged out, the row opens an ACTION_VIEW intent on the
 * plain shop address. Logged in with an auth token, it opens the login address with auth_token,
 * dkey, api_key and hash query parameters. dkey is a Unix time in seconds within a minute of the
 * test's clock, and hash is the SHA-1 hex digest of dkey followed by the shared secret.
 */
package com.meldetor.commerce.android.gcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.data.User;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

public class ShopTest extends GcdTestCase {
    @Test
    public void shopOpensTheBrowserOnThePlainOrSignedShopAddress() {
        MainActivity main = startMainMenu();
        ListView menu = (ListView) main.findViewById(R.id.main_menu);
        clickRow(menu, main.getString(R.string.main_menu_shop));
        Intent plain = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertEquals(main.getString(R.string.zumba_shop_url), plain.getDataString());

        // Changed after the first click on the same menu, so the row reads the login state at the
        // moment it is clicked.
        User user = User.getInstance();
        user.setLoggedIn(true);
        user.setAuthToken("token-42");
        user.save();
        clickRow(menu, main.getString(R.string.main_menu_shop));
        Uri signed = nextStarted(main).getData();
        // dkey depends on the clock, so it is read back and the expected address is built around
        // it, in this exact parameter order.
        String dkey = signed.getQueryParameter("dkey");
        assertEquals(main.getString(R.string.zumba_shop_login_url) + "?auth_token=token-42&dkey=" + dkey
                + "&api_key=YOUR_API_KEY&hash=" + DigestUtils.shaHex(dkey + "YOUR_SHARED_SECRET"), signed.toString());
        // For example, a dkey of 1000 against a current time of 1010 seconds differs by 10 and
        // passes. A value that is not numeric throws here.
        assertTrue(Math.abs(Long.parseLong(dkey) - System.currentTimeMillis() / 1000) < 60);
    }
}
