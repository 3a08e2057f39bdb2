/*
 * Static helpers for the GCD-area tests. Screens are built with buildActivity(...).setup() rather
 * than really started. A click only records its intent, nextStarted takes it, and start checks
 * that it targets the expected class before building that activity. Rows are found by their label
 * text rather than their position. clickRow and touch both end by running the main-looper work
 * that is due.
 */
package com.meldetor.commerce.android.gcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.meldetor.commerce.android.AppTestCase;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.MainActivity;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts screens as the app does, taps their rows and views. */
public abstract class GcdTestCase extends AppTestCase {
    /** The launcher's main menu, once the server's app status has shown the GCD row. */
    protected static MainActivity startMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        final ListView menu = (ListView) main.findViewById(R.id.main_menu);
        final String gcd = main.getString(R.string.main_menu_gcd);
        await(() -> findRow(menu, gcd) >= 0);
        return main;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // getComponent is null for an implicit intent, which would fail here with a
        // NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static int findRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView, so rows that are not laid out on
            // screen are searched too. The first match wins, and -1 means no match.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.label, R.id.action_label}) {
                View text = row.findViewById(id);
                if (text instanceof TextView && label.contentEquals(((TextView) text).getText())) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected static void clickRow(ListView list, String label) {
        int i = findRow(list, label);
        // The label is the failure message, so a failure names the row that was missing.
        assertTrue(label, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idleFor(0);
    }

    protected static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up come at the same instant and the same x, with y fixed at 1, making a tap and
        // not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idleFor(0);
    }

    protected static void idleFor(long ms) {
        // Advances the looper's clock by ms and runs everything due by then. With 0, only work
        // that is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
