package com.meldetor.commerce.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.ImageHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.lang.ref.WeakReference;

import org.holoeverywhere.widget.SeekBar;

/**
 * This is the main activity showing a video, displaying a loading spinner until the video is prepared.
 *
 */
public class VideoViewActivity extends Activity implements View.OnTouchListener {
    // intent extra and instance state keys
    public static final String KEY_VIDEO_TITLE = "video title";
    public static final String KEY_VIDEO_URL = "video url";
    public static final String KEY_VIDEO_POSITION = "video position";

    /**
     * SDK 11 is Honeycomb. Below it no system UI flags are set: fullscreen uses a window flag and
     * navigation is shown from touches on the root view.
     */
    private static final boolean IS_AT_LEAST_HONEYCOMB = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    /**
     * While playing, the controls hide this long after the last call that showed them.
     */
    private static final int AUTO_HIDE_MS = 2500;
    /**
     * Interval between seek bar updates during playback.
     */
    private static final int SEEK_BAR_UPDATE_INTERVAL_MS = 500;

    private Content mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!IS_AT_LEAST_HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_video_view);
        mContent = (Content)findViewById(R.id.content);
        mContent.init(
                (ProgressBar)findViewById(R.id.progress_loading),
                (TextView)findViewById(R.id.title),
                (ImageView)findViewById(R.id.play),
                (SeekBar)findViewById(R.id.seekbar));

        if (!IS_AT_LEAST_HONEYCOMB) {
            // Pre-Honeycomb, the video view doesn't call our callback for nav changes,
            // so check for it here.
            findViewById(R.id.root).setOnTouchListener(this);
        }

        // get the video title and URL from the received Intent
        Intent intent = getIntent();
        if (intent != null) {
            // set the video title
            String title = intent.getStringExtra(KEY_VIDEO_TITLE);
            // A missing title hides the title view. setNavVisibility also keeps an empty title
            // hidden.
            if (title == null) {
                mContent.mTitleView.setVisibility(View.INVISIBLE);
            }
            else {
                mContent.mTitleView.setText(title);
            }

            // set the video URL
            String videoUrl = intent.getStringExtra(KEY_VIDEO_URL);
            // Without a URL nothing is loaded, so onPrepared never runs.
            if (videoUrl != null) {
                mContent.setKeepScreenOn(true);
                mContent.setVideoPath(videoUrl);
                mContent.requestFocus();
                mContent.setOnCompletionListener(new VideoViewCompleteListener(this));
                if (savedInstanceState != null) {
                    // A restored nonzero position keeps playback paused in onPrepared. onResume
                    // seeks to it.
                    mContent.mCurrentPosition = savedInstanceState.getInt(KEY_VIDEO_POSITION, 0);
                }
            }
            else {
                // notify the user that we don't have a video to show
                Toast.makeText(this, R.string.how_it_works_no_video, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds the activity weakly so a late completion callback does not keep it alive. It finishes
     * the activity when the video ends.
     */
    private static class VideoViewCompleteListener implements MediaPlayer.OnCompletionListener {
        private WeakReference<Activity> mActivityRef;

        private VideoViewCompleteListener(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        public void onCompletion(MediaPlayer mp) {
            if ((mActivityRef != null) && (mActivityRef.get() != null)) {
                mActivityRef.get().finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Seeks only when the remembered position differs from the player's.
        if (mContent.mCurrentPosition != mContent.getCurrentPosition()) {
            mContent.seekTo(mContent.mCurrentPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Taken on pause so both onSaveInstanceState and the next onResume use the position at
        // pause time.
        mContent.mCurrentPosition = mContent.getCurrentPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_VIDEO_POSITION, mContent.mCurrentPosition);
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mContent != null) {
            mContent.setNavVisibility(true);
        }
        return super.onTouchEvent(event);
    }

    public static class Content extends VideoView implements View.OnClickListener, MediaPlayer.OnPreparedListener {
        /** progress spinner, always visible until the video is prepared and playing */
        ProgressBar mProgressView;

        /** title view that is only visible when showing the video playback */
        TextView mTitleView;

        /** play button view that is only visible when showing the video playback */
        ImageView mPlayButton;

        /** seek bar view that is only visible when showing the video playback */
        SeekBar mSeekView;

        /** keeps the video playback position after an orientation change */
        int mCurrentPosition;

        /**
         * Stays null below Honeycomb.
         */
        Object mSystemUiVisibilityChangeListener;
        /**
         * Flags from the previous callback, used to find which bits changed.
         */
        int mLastSystemUiVis;
        boolean mNavVisible;
        boolean mPaused;
        boolean mAddedMenuListener;
        MediaPlayer mMediaPlayer;

        /**
         * Posted by setNavVisibility while playing, and removed each time the controls are shown
         * again.
         */
        Runnable mNavHider = new Runnable() {
            @Override
            public void run() {
                setNavVisibility(false);
            }
        };

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public Content(Context context, AttributeSet attrs) {
            super(context, attrs);

            if (IS_AT_LEAST_HONEYCOMB) {
                mSystemUiVisibilityChangeListener = new MySystemUiVisibilityChangeListener();
                setOnSystemUiVisibilityChangeListener((OnSystemUiVisibilityChangeListener) mSystemUiVisibilityChangeListener);
            }

            setOnClickListener(this);
            setOnPreparedListener(this);
        }

        /** Initialize the content view after inflated and the other views are resolved. */
        public void init(ProgressBar progress, TextView title, ImageView play, SeekBar seek) {
            mProgressView = progress;
            mTitleView = title;
            mPlayButton = play;
            mSeekView = seek;
            mPlayButton.setOnClickListener(this);

            // initially stop the video if it is playing
            setPlayPaused(true);
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            // Any window visibility change pauses, including becoming visible again.
            super.onWindowVisibilityChanged(visibility);

            // pause the video when the window visibility changes
            setPlayPaused(true);
        }

        public void onClick(View v) {
            if (v == mPlayButton) {
                // play button was pressed
                setPlayPaused(!mPaused);
            }
            else {
                // video view was pressed
                setNavVisibility(true);
            }
        }

        /**
         * Keeps the screen on only while playing. Pausing also stops the seek bar updates.
         */
        void setPlayPaused(boolean paused) {
            mPaused = paused;

            mPlayButton.setImageResource(paused ? R.drawable.play_button : R.drawable.pause_button);
            setKeepScreenOn(!mPaused);
            setNavVisibility(true);

            if (mPaused) {
                pause();

                Handler h = getHandler();
                if (h != null) {
                    h.removeCallbacks(mUpdateTimeTask);
                }
            }
            else {
                start();
                updateProgressBar();
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        void setNavVisibility(boolean visible) {
            // Stays 0 below Honeycomb, where no system UI flags are applied.
            int newVis = 0;

            if (IS_AT_LEAST_HONEYCOMB) {
                newVis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                // Layout-stable is added in portrait only.
                if (ImageHelper.isPortrait(getContext())) {
                    newVis |= SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
                // Hiding adds the hide-navigation, fullscreen and low-profile flags on top of the
                // layout flags.
                if (!visible) {
                    newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LOW_PROFILE;
                }
            }

            // While paused, no auto-hide is scheduled, so the controls stay visible.
            if (visible) {
                // restart the auto-hide timer
                Handler h = getHandler();
                if (h != null) {
                    // remove the AUTO_HIDE runnable
                    h.removeCallbacks(mNavHider);

                    // hide the nav and status bars after a time has passed
                    if (!mPaused) {
                        h.postDelayed(mNavHider, AUTO_HIDE_MS);
                    }
                }
            }

            if (IS_AT_LEAST_HONEYCOMB) {
                // set visibility
                setSystemUiVisibility(newVis);
            }

            // The play button is toggled only after onPrepared has stored a player.
            if (mMediaPlayer != null) {
                // video was successfully loaded
                mPlayButton.setVisibility(visible ? VISIBLE : INVISIBLE);
            }

            // hide the title if it is empty
            mTitleView.setVisibility((visible && !StringHelper.isNullOrEmpty(mTitleView.getText().toString())) ? VISIBLE : INVISIBLE);

            mSeekView.setVisibility((visible) ? VISIBLE : INVISIBLE);
        }

        /**
         * Runnable that periodically updates the seek bar during playback.
         */
        private Runnable mUpdateTimeTask = new Runnable() {
            /**
             * Runs on the UI thread and updates the SeekBar from the current position.
             */
            public void run() {
                // Reads mMediaPlayer, so this must only be posted after onPrepared has set it.
                long totalDuration = mMediaPlayer.getDuration();
                long currentDuration = mMediaPlayer.getCurrentPosition();

                // Updating progress bar
                int progress = DateTimeHelper.getProgressPercentage(currentDuration, totalDuration);
                mSeekView.setProgress(progress);

                // Reposts itself every interval until setPlayPaused(true) removes it or the view
                // has no handler.
                Handler h = getHandler();
                if (h != null) {
                    // check again in 500 milliseconds
                    h.postDelayed(this, SEEK_BAR_UPDATE_INTERVAL_MS);
                }
            }
        };

        /**
         * Update timer on seekbar.
         */
        public void updateProgressBar() {
            Handler h = getHandler();
            if (h != null) {
                // this will be removed from the Handler message queue when playback is paused
                h.postDelayed(mUpdateTimeTask, SEEK_BAR_UPDATE_INTERVAL_MS);
            }
        }

        public void onPrepared(MediaPlayer mp) {
            if (mp != null) {
                // video is ready to play, hide the spinner and show the play button
                mProgressView.setVisibility(INVISIBLE);
                mPlayButton.setVisibility(VISIBLE);

                mMediaPlayer = mp;

                // A position of 0 means a fresh start, so playback begins. A restored position
                // stays paused.
                if (mCurrentPosition == 0) {
                    // video is not loaded from an orientation change
                    setPlayPaused(false);
                }
            }
        }

        class MySystemUiVisibilityChangeListener implements OnSystemUiVisibilityChangeListener {
            public void onSystemUiVisibilityChange(int visibility) {
                // XOR gives the flags changed since the last callback. The navigation counts as
                // shown when the hide-navigation bit changed and is now clear, and showing it
                // restarts the auto-hide timer.
                int diff = mLastSystemUiVis ^ visibility;
                mLastSystemUiVis = visibility;

                boolean navigationShown = ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) &&
                    ((visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
                if (navigationShown) {
                    setNavVisibility(true);
                }
            }
        }
    }
}
