/*
 * Robolectric tests of the check-in screen's photo picker and its Facebook and Twitter shares.
 * checkInScreen() opens the screen for a Facebook user at Noon Hall with the given scopes and
 * waits until confirm is usable; confirm() taps confirm and waits for the confirmation screen.
 * After confirming, each test reads the shares back from the social fixture's recorded posts and
 * tweets, or from the server's check-ins. pickPhoto() drives the popup menu. MediaScanner,
 * RowCursor and writePhoto() supply the media provider, cursor and JPEG files that the camera and
 * gallery paths read.
 */
package com.meldetor.commerce.android.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.meldetor.commerce.android.FacebookLogin;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.CheckInConfirmedActivity;
import com.meldetor.commerce.android.activity.TwitterLoginActivity;
import com.meldetor.commerce.android.data.User;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The photo and the shares of a check-in. */
public class ShareTest extends CheckinTestCase {

    /** The check-in screen while Noon Hall's class is on, once it allows confirming and Facebook shares or asks to. */
    private CheckInActivity checkInScreen(String... facebookScopes) throws Exception {
        // The scopes given decide which of the two conditions awaited below comes true.
        final CheckInActivity screen = open(CheckInActivity.class, checkInIntent(facebookUserAtNoonHall(true, facebookScopes)));
        // Besides an enabled confirm button, either a permission request was started for result,
        // or the Facebook check is already visible.
        await(() -> screen.findViewById(R.id.button_confirm_checkin).isEnabled() && (shadowOf(screen).peekNextStartedActivityForResult() != null
                || screen.findViewById(R.id.checkFacebook).getVisibility() == View.VISIBLE));
        return screen;
    }

    private static void confirm(CheckInActivity screen) {
        screen.findViewById(R.id.button_confirm_checkin).performClick();
        awaitStarted(screen, CheckInConfirmedActivity.class.getName());
    }

    /** Without publish permission the share asks for it; the check-in then posts the message on Facebook. */
    @Test
    public void facebookShareAsksPublishPermissionThenPosts() throws Exception {
        CheckInActivity screen = checkInScreen("public_profile", "email");
        // Answers the pending permission request with a login that grants publish_actions, after
        // which the Facebook check must appear.
        FacebookLogin.login(screen, social.facebookLoginUrl("100001", "public_profile", "email", "publish_actions"));
        await(() -> screen.findViewById(R.id.checkFacebook).getVisibility() == View.VISIBLE);
        ((TextView) screen.findViewById(R.id.txtMessage)).setText("Great class!");
        confirm(screen);
        List<Map<String, Object>> posts = posts("me/feed");
        assertEquals("100001", posts.get(0).get("user"));
        // The posted message is the venue sentence with instructor and hall, followed by the typed
        // text.
        assertEquals("I am at a class with Ivy Now at Noon Hall! Great class!", ((Map<?, ?>) posts.get(0).get("params")).get("message"));
    }

    /** A photo from the camera, then one from the gallery, shows in the frame and goes with both shares. */
    @Test
    public void photoShowsAndGoesWithTheShares() throws Exception {
        final CheckInActivity screen = checkInScreen("public_profile", "email", "publish_actions");
        // The user now has a Twitter account before the screen is used, so tapping Twitter selects
        // it without a sign-in page.
        twitterSignedInBefore();
        // One fake activity is registered to resolve both the camera intent and the image
        // GET_CONTENT intent, so the screen finds an app for each menu item.
        ResolveInfo photos = new ResolveInfo();
        photos.activityInfo = new ActivityInfo();
        photos.activityInfo.packageName = "com.example.photos";
        photos.activityInfo.name = "Photos";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), photos);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), photos);
        // Registers MediaScanner under the MediaStore authority, so the provider call made on the
        // camera path gets an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        pickPhoto(screen, R.string.menu_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // Writes a JPEG where the camera intent's EXTRA_OUTPUT Uri points, as a camera app would,
        // before RESULT_OK is delivered.
        writePhoto(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> ((ImageView) screen.findViewById(R.id.imgPicker)).getDrawable() != null);
        // With a photo set, the frame drawable must be the one created from
        // gcd_checkin_image_frame.
        assertEquals(R.drawable.gcd_checkin_image_frame,
                shadowOf(((ImageView) screen.findViewById(R.id.imgPickerFrame)).getDrawable()).getCreatedFromResId());

        File picked = new File(app.getFilesDir(), "picked.jpg");
        writePhoto(picked);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The gallery answers with a content Uri; the cursor maps its DATA column to the picked
        // file's path, which the screen reads to load the photo.
        shadowOf(app.getContentResolver()).setCursor(uri, new RowCursor(new String[] {MediaStore.Images.Media.DATA}, picked.getPath()));
        pickPhoto(screen, R.string.check_in_choose_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery request reaches the system wrapped in a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("118 characters left", text(screen, R.id.txtCharCount));

        screen.findViewById(R.id.btnTwitter).performClick();
        await(() -> screen.findViewById(R.id.checkTwitter).getVisibility() == View.VISIBLE);
        confirm(screen);
        // The upload to me/photos carries a picture file with a positive size, and the tweet
        // carries positive media, so both shares took the photo.
        assertTrue((Integer) ((Map<?, ?>) posts("me/photos").get(0).get("files")).get("picture") > 0);
        assertTrue((Integer) social.tweets().get(0).get("media") > 0);
    }

    /** A Twitter user's share is verified, counted and tweeted. */
    @Test
    public void twitterShareVerifiesThenTweets() throws Exception {
        final CheckInActivity screen = checkInScreen("public_profile", "email", "publish_actions");
        twitterSignedInBefore();
        // With a Twitter account already present, the tap only has to show the Twitter check.
        screen.findViewById(R.id.btnTwitter).performClick();
        await(() -> screen.findViewById(R.id.checkTwitter).getVisibility() == View.VISIBLE);
        ((TextView) screen.findViewById(R.id.txtMessage)).setText("Great class! http://example.com/ivy");
        assertEquals("104 characters left", text(screen, R.id.txtCharCount));
        confirm(screen);
        // The tweet text is the typed message alone, URL included as typed.
        assertEquals("Great class! http://example.com/ivy", social.tweets().get(0).get("text"));
    }

    /** A tweet that fails shows its dialog, then the confirmation. */
    @Test
    public void twitterFailureShowsDialogThenConfirms() throws Exception {
        final CheckInActivity screen = checkInScreen("public_profile", "email", "publish_actions");
        twitterSignedInBefore();
        // The Facebook button is tapped before Twitter, so only the Twitter share is expected to
        // fail here.
        screen.findViewById(R.id.btnFacebook).performClick();
        screen.findViewById(R.id.btnTwitter).performClick();
        await(() -> screen.findViewById(R.id.checkTwitter).getVisibility() == View.VISIBLE);
        // Resetting the social fixture between selecting Twitter and confirming is what makes the
        // tweet fail.
        social.reset();
        screen.findViewById(R.id.button_confirm_checkin).performClick();
        await(() -> dialogMessage(screen, "twitter error alertdialogfragment") != null);
        assertEquals("Failed to post to Twitter", dialogMessage(screen, "twitter error alertdialogfragment"));
        DialogFragment dialog = dialog(screen, "twitter error alertdialogfragment");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStarted(screen, CheckInConfirmedActivity.class.getName());
        assertEquals(1, server.user("demo").checkins.size());
    }

    /** Without a Twitter account the share signs in at Twitter's page; the access token is kept in User. */
    @Test
    public void twitterSignInKeepsAccessToken() throws Exception {
        final CheckInActivity screen = checkInScreen("public_profile", "email", "publish_actions");
        screen.findViewById(R.id.btnTwitter).performClick();
        // Without a Twitter account the tap starts TwitterLoginActivity; the test opens that
        // intent itself to drive it.
        Intent login = awaitStarted(screen, TwitterLoginActivity.class.getName());
        final TwitterLoginActivity twitter = open(TwitterLoginActivity.class, login);
        final WebView web = find(twitter.getWindow().getDecorView(), WebView.class);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        // The web view must load Twitter's authorize page with a request token in the query.
        assertTrue(page, page.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        // Hands the web view client the callback URL that the fixture builds from that page, as
        // Twitter's redirect would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, social.authorize(page));
        await(() -> twitter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
        assertTrue(User.getInstance().hasTwitterAccount());
        // Returns the login's RESULT_OK to the check-in screen, which must then show Twitter as
        // selected.
        shadowOf(screen).receiveResult(login, shadowOf(twitter).getResultCode(), null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkTwitter).getVisibility());
    }

    /** Taps the photo frame, then the item of the popup menu. */
    private static void pickPhoto(Activity screen, int title) {
        screen.findViewById(R.id.imgPicker).performClick();
        // The popup menu lives in its own window, so its list is searched in the last view added
        // to the window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        ListView list = find(views.get(views.size() - 1), ListView.class);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(screen.getString(title))) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        // Reached only when no menu item matches the title, which fails the test.
        throw new AssertionError("no item " + screen.getString(title));
    }

    /** The device's media scanner, as far as a camera intent with a file Uri needs it (its Uri stays). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Writes a 64x48 ARGB bitmap compressed as JPEG at quality 90, so the screen decodes a real
     * image.
     */
    private static void writePhoto(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
