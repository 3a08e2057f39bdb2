/*
 * Covers the GCD row for a user without a Facebook id, which starts ContentActivity on SCREEN_GCD
 * with a six-page ViewPager. The first test turns each page by tapping the indicator and compares
 * page texts with three string arrays indexed by page. It then jumps with the first and last
 * buttons and follows the last page's button. The second test follows the first page's image into
 * VideoViewActivity and drives playback by hand: a shadow MediaPlayer is registered, prepared and
 * handed to the VideoView's listeners, and the looper clock moves the seek bar and hides the
 * controls. page finds each page's fragment by the tag a FragmentPagerAdapter gives it.
 */
package com.meldetor.commerce.android.gcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.VideoViewActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class HowItWorksTest extends GcdTestCase {
    @Test
    public void gcdRowWithoutFacebookShowsTheSixPages() {
        ContentActivity content = openHowItWorks();
        Resources res = content.getResources();
        String[][] texts = {res.getStringArray(R.array.how_it_works_primary_text),
                res.getStringArray(R.array.how_it_works_secondary_text), res.getStringArray(R.array.how_it_works_tertiary_text)};
        ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
        View indicator = content.findViewById(R.id.indicator);
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // The page is checked before each tap, so every tap must move exactly one page for the
            // next pass to hold.
            assertEquals(i, pager.getCurrentItem());
            View page = page(content, i);
            // Page 1 shows the intro string instead. Pages 0, 2, 3 and 4 use the array entries at
            // their own index, and page 5 is checked for its button below.
            if (i == 1) {
                assertEquals(content.getString(R.string.how_it_works_intro_text), text(page, R.id.intro_text));
            } else if (i < 5) {
                assertEquals(texts[0][i], text(page, R.id.primary_text));
                assertEquals(texts[1][i], text(page, R.id.secondary_text));
                assertEquals(texts[2][i], text(page, R.id.tertiary_text));
            }
            // A tap on the indicator's right side turns to the next page.
            touch(indicator, indicator.getWidth() - 1);
            idleFor(1000);
            pager.computeScroll(); // the frame that ends the page's slide
        }
        // touch runs the queued work, so getCurrentItem already sees the jump.
        touch(content.findViewById(R.id.btnFirst), 1);
        assertEquals(0, pager.getCurrentItem());
        touch(content.findViewById(R.id.btnLast), 1);
        assertEquals(5, pager.getCurrentItem());

        // The last page's "Find a class": the main menu, then Find a class above it.
        TextView findClass = (TextView) page(content, 5).findViewById(R.id.button_find_class);
        assertEquals(View.VISIBLE, findClass.getVisibility());
        assertEquals(content.getString(R.string.how_it_works_lastpage_button), findClass.getText().toString());
        findClass.performClick();
        assertEquals(ContentActivity.SCREEN_FIND_CLASS, nextStarted(content).getIntExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, -1));
        Intent mainMenu = nextStarted(content); // started first, most recent is popped first
        assertEquals(MainActivity.class.getName(), mainMenu.getComponent().getClassName());
        // The flags must be exactly these, so an existing main menu is brought to the top instead
        // of a new one being stacked above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, mainMenu.getFlags());
    }

    @Test
    public void firstPageImagePlaysTheVideo() throws Exception {
        ContentActivity content = openHowItWorks();
        page(content, 0).findViewById(R.id.image).performClick();
        String url = content.getString(R.string.gcd_video_url);
        Intent intent = nextStarted(content);
        assertEquals(url, intent.getStringExtra(VideoViewActivity.KEY_VIDEO_URL));
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        VideoViewActivity video = controller.get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.content));
        assertEquals(url, player.getVideoPath());
        assertEquals(content.getString(R.string.the_gcd), text(video.getWindow().getDecorView(), R.id.title));

        // Prepared: it plays, the seek bar follows, the controls hide after a while and come back on a tap.
        MediaPlayer mp = new MediaPlayer();
        // The media info gives this data source a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        mp.setDataSource(url);
        mp.prepare();
        // 15000 of 60000 ms is a quarter, which gives the progress of 25 checked below.
        shadowOf(mp).setCurrentPosition(15000);
        // The prepared listener is called directly with this player.
        player.getOnPreparedListener().onPrepared(mp);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View seekBar = video.findViewById(R.id.seekbar);
        View play = video.findViewById(R.id.play);
        idleFor(500);
        assertEquals(25, ((ProgressBar) seekBar).getProgress());
        idleFor(2500);
        // Three seconds after preparing, both the seek bar and the play button are hidden.
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        video.findViewById(R.id.content).performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // While playing, the play button pauses.
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        // The position is kept over a re-creation, paused; the end closes the screen.
        ((VideoView) video.findViewById(R.id.content)).seekTo(20000);
        // recreate destroys and rebuilds the activity in this controller, so the views below are
        // new ones.
        controller.recreate();
        video = controller.get();
        VideoView view = (VideoView) video.findViewById(R.id.content);
        assertEquals(20000, view.getCurrentPosition());
        player = shadowOf(view);
        // Preparing the new view must not start it, because playback was paused before the
        // re-creation.
        player.getOnPreparedListener().onPrepared(mp);
        assertFalse(player.getCurrentVideoState() == ShadowVideoView.START);
        player.getOnCompletionListener().onCompletion(mp);
        assertTrue(video.isFinishing());

        // Without an address: a toast, nothing to play.
        VideoViewActivity none = Robolectric.buildActivity(VideoViewActivity.class, new Intent(content, VideoViewActivity.class)).setup().get();
        assertEquals(content.getString(R.string.how_it_works_no_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((VideoView) none.findViewById(R.id.content)).getVideoPath());
    }

    /** The main menu's GCD row for a user without a Facebook account. */
    private static ContentActivity openHowItWorks() {
        MainActivity main = startMainMenu();
        clickRow((ListView) main.findViewById(R.id.main_menu), main.getString(R.string.main_menu_gcd));
        Intent intent = nextStarted(main);
        assertEquals(ContentActivity.SCREEN_GCD, intent.getIntExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, -1));
        ContentActivity content = start(ContentActivity.class, intent);
        idleFor(0);
        return content;
    }

    private static View page(ContentActivity content, int position) {
        return content.getContentFragment().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
