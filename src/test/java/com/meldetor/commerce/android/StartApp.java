package com.meldetor.commerce.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.social.SocialServer;

/**
 * The start: the server stand-ins (the app's own, Facebook's and Twitter's), then the app as Android launches it (the application, then the launcher activity),
 * under Robolectric; prints what the first screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        SocialServer.startOnce();
        final android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final ListView menu = (ListView) activity.findViewById(R.id.main_menu);
        // The app status answer decides whether the GCD row shows.
        await(() -> app.getSharedPreferences(ZumbaCommerceApplication.PREFS_NAME, 0).contains(ZumbaCommerceApplication.KEY_GCD_STATE));
        System.out.println("Started " + launcher.getSimpleName() + "; the main menu shows:");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView label = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.label);
            System.out.println("  " + (label == null ? "[logo]" : label.getText()));
        }
    }
}
