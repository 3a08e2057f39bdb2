/*
 * Follows a user saved with a Facebook id from the main menu's GCD row into GcdActivity, which
 * opens with its sliding menu showing. The test checks that the main-menu and GCD-menu fragments
 * sit in their containers inside that menu. It also checks that choosing How it works swaps the
 * content and closes the menu, and how two back presses act afterwards. pressBack sends a full key
 * press and then runs the main-looper work that is due.
 */
package com.meldetor.commerce.android.gcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.GcdActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.GcdMenuFragment;
import com.meldetor.commerce.android.fragment.HowItWorksFragment;
import com.meldetor.commerce.android.fragment.MainMenuFragment;
import com.slidingmenu.lib.SlidingMenu;
import org.junit.Test;

public class GcdAreaTest extends GcdTestCase {
    @Test
    public void gcdRowOpensTheGcdAreaForAFacebookUser() {
        User user = User.getInstance();
        user.setFacebookId("1001");
        // Saved before the menu starts. Without the id, the same row starts ContentActivity
        // instead, as HowItWorksTest shows.
        user.save();
        MainActivity main = startMainMenu();
        clickRow((ListView) main.findViewById(R.id.main_menu), main.getString(R.string.main_menu_gcd));
        GcdActivity gcd = start(GcdActivity.class, nextStarted(main));
        idleFor(10);

        // Behind the content: the partial main menu and the GCD menu (How it works, Invite a friend).
        SlidingMenu menu = gcd.getSlidingMenu();
        assertTrue(menu.isMenuShowing());
        FragmentManager fm = gcd.getSupportFragmentManager();
        Fragment mainMenu = fm.findFragmentByTag(MainMenuFragment.FRAGMENT_KEY_MAIN_MENU);
        // assertSame on the parent shows the fragment's view was added into the menu's own
        // container and not elsewhere in the window.
        assertSame(menu.getMenu().findViewById(R.id.main_menu), mainMenu.getView().getParent());
        // Its rows keep their labels on one line, so every entry shows on the screen.
        ListView mainRows = (ListView) mainMenu.getView().findViewById(R.id.main_menu);
        // The child count equals the adapter count only when every row is laid out at once, with
        // none left off screen.
        assertEquals(mainRows.getAdapter().getCount(), mainRows.getChildCount());
        TextView finder = (TextView) mainRows.getChildAt(findRow(mainRows, gcd.getString(R.string.main_menu_find_a_class))).findViewById(R.id.label);
        // A width above zero shows the label was laid out, so a line count of 1 means it did not
        // wrap.
        assertTrue(finder.getWidth() > 0 && finder.getLineCount() == 1);
        Fragment gcdMenu = fm.findFragmentByTag(GcdMenuFragment.FRAGMENT_KEY_GCD_MENU);
        assertSame(menu.getMenu().findViewById(R.id.gcd_menu), gcdMenu.getView().getParent());
        ListView rows = (ListView) gcdMenu.getView().findViewById(R.id.gcd_menu);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(findRow(rows, gcd.getString(R.string.gcd_menu_invite_a_friend)) == 1);

        clickRow(rows, gcd.getString(R.string.gcd_menu_how_it_works));
        idleFor(100);
        assertTrue(gcd.getContentFragment() instanceof HowItWorksFragment);
        assertFalse(menu.isMenuShowing());

        // Back from the content reopens the menu; back from the menu returns home.
        pressBack(gcd);
        assertTrue(menu.isMenuShowing());
        assertFalse(gcd.isFinishing());
        pressBack(gcd);
        assertTrue(gcd.isFinishing());
    }

    private static void pressBack(GcdActivity activity) {
        // Both halves of the press are sent, down and then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(0);
    }
}
