package com.meldetor.commerce.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import com.facebook.LoginActivity;
import com.facebook.Session;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubs.social.SocialServer;

/** Plays the user at Facebook's login page (the SDK's own LoginActivity and web dialog) against the social stand-in. */
public final class FacebookLogin {
    private FacebookLogin() {
    }

    /** Clears what outlives a test (the SDK's session statics, the local broadcasts it listens to) and the stand-in's tokens and posts. */
    public static SocialServer reset() throws Exception {
        Session.setActiveSession(null);
        clearStatic(Session.class, "staticContext");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        SocialServer social = SocialServer.startOnce();
        social.reset();
        return social;
    }

    /** Runs the Facebook login that the screen started, accepts it with the stand-in's URL and hands the result back. */
    public static void login(Activity screen, String url) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, asked.intent);
        shadowOf(c.get()).setCallingPackage(app.getPackageName());
        final LoginActivity login = c.setup().get();
        WebView web = AppTestCase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppTestCase.await(() -> login.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
