package com.meldetor.commerce.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.meldetor.commerce.android.data.User;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.ApiServer;

/** Runs a test under Robolectric with the app's server stand-in on the port that the strings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final int PORT = 8095;

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(PORT);
        // The user is kept in a static field that outlives a test's preferences.
        User.getNewInstance().save();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog fragment added under the tag, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The message of the dialog shown under the tag, or null when none shows. */
    public static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment dialog = dialog(activity, tag);
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view of the type in the tree under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
