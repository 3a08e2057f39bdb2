package com.meldetor.commerce.android.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.meldetor.commerce.android.AppTestCase;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.SignInActivity;
import com.meldetor.commerce.android.data.User;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the account jobs as a user does: the main menu's "My Account" row, then the screens it opens. */
abstract class AccountTestCase extends AppTestCase {

    /** Signs in through the app's sign-in screen. */
    static void signIn(String username, String password) {
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.username, username);
        type(signIn, R.id.password, password);
        tap(signIn, R.id.button_sign_in);
        await(() -> User.getInstance().getUsername() != null);
    }

    /** Takes the device off the network, or puts it on Wi-Fi. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The main menu, a tap on its "My Account" row, and the ContentActivity that the tap starts. */
    static ActivityController<ContentActivity> openMyAccount() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow((ListView) main.findViewById(R.id.main_menu), R.id.label, "My Account");
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The label texts of a list's rows (header views without a label are left out). */
    static List<String> rows(ListView list, int labelId) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = (TextView) adapter.getView(i, null, list).findViewById(labelId);
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    static void clickRow(ListView list, int labelId, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = (TextView) adapter.getView(i, null, list).findViewById(labelId);
            if (label != null && label.getText().toString().equals(text)) {
                list.performItemClick(label, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> accountRows(Activity content) {
        return rows((ListView) content.findViewById(R.id.account_list), R.id.txtLabel);
    }

    static void clickAccountRow(Activity content, String text) {
        clickRow((ListView) content.findViewById(R.id.account_list), R.id.txtLabel, text);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Moves the focus into the field (the one left validates itself) and types the text. */
    static void fill(Activity activity, int id, String text) {
        TextView field = (TextView) activity.findViewById(id);
        assertTrue(field.requestFocus());
        field.setText(text);
    }

    /** A user's tap: only an enabled view takes it. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    static void pressOk(FragmentActivity activity, String tag) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
