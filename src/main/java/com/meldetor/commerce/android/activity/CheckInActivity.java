/*
 * Drives a check-in screen for one class at one party. It shows the class details and checks that
 * the current time is inside the check-in window and that the device is near the party. The
 * confirm button is enabled only when both checks pass and, if Twitter sharing is on, the account
 * is verified and the message fits. Time validity ends through an alarm broadcast at the window's
 * close. Location comes from a fresh last-known fix or from live updates limited by a 60-second
 * alarm. Confirming runs a chain: fetch check-in history, reject a duplicate, post the check-in,
 * optionally post to Facebook and then Twitter, and open a confirmation screen. Failures open an
 * error screen, and returning from it finishes this activity. Validation is set up in onResume and
 * torn down in onPause, and screen state lives in one serializable holder retained across
 * configuration changes.
 */
package com.meldetor.commerce.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.twitter.Validator;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.checkinhistory.CheckinHistoryApiListener;
import com.meldetor.commerce.android.api.CheckinClassApiListener;
import com.meldetor.commerce.android.api.CheckinClassResponse;
import com.meldetor.commerce.android.api.CheckinHistoryResponse;
import com.meldetor.commerce.android.api.Instructor;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.TwitterConfigResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.io.CheckInErrorReason;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.io.NoResultsReason;
import com.meldetor.commerce.android.task.twitter.UpdateTwitterStatusTask;
import com.meldetor.commerce.android.task.twitter.VerifyCredentialsTask;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.ClassTypeHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.FacebookHelper;
import com.meldetor.commerce.android.utility.ImageHelper;
import com.meldetor.commerce.android.utility.IntentHelper;
import com.meldetor.commerce.android.utility.LocationHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.holoeverywhere.widget.PopupMenu;

public class CheckInActivity extends BaseFacebookFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        HootActivityHelper.OnHootRequestReconnect, CheckinClassApiListener.CheckinClassRequestOwner,
        VerifyCredentialsTask.VerifyCredentialsTaskOwner, UpdateTwitterStatusTask.UpdateStatusTaskOwner,
        CheckinHistoryApiListener.CheckinHistoryRequestOwner {
    private static final String TAG = CheckInActivity.class.getSimpleName();

    /**
     * Outcome of the time or location check. UNKNOWN means the check has not finished yet, and
     * only VALID counts toward enabling the confirm button.
     */
    private enum ValidationState {
        VALID, INVALID, UNKNOWN
    }

    /**
     * Recounts the remaining tweet characters after every edit of the message field. It reaches
     * the activity through a weak reference and does nothing once that reference is cleared.
     */
    public class MessageTextWatcher implements TextWatcher {
        private WeakReference<CheckInActivity> mActivityRef;

        public MessageTextWatcher(CheckInActivity activity) {
            mActivityRef = new WeakReference<CheckInActivity>(activity);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (hasActivity()) {
                mActivityRef.get().countCharacters(s);
            }
        }

        private boolean hasActivity() {
            return (mActivityRef != null && mActivityRef.get() != null);
        }
    }

    /**
     * State that must survive a configuration change: onRetainCustomNonConfigurationInstance hands
     * this object over and onCreate picks it back up, so validation results, sharing choices and
     * the photo path carry across rotation. Facebook sharing starts on and Twitter sharing starts
     * off.
     */
    private static class CheckinData implements Serializable {
        private static final long serialVersionUID = 6864326111315675664L;
        public String photoPath = null;
        public CheckInActivity.ValidationState isClassTimeValid = CheckInActivity.ValidationState.UNKNOWN;
        public CheckInActivity.ValidationState isClassLocationValid = CheckInActivity.ValidationState.UNKNOWN;
        public boolean isTwitterVerified = false;
        public boolean isShareWithFacebook = true;
        public boolean isShareWithTwitter = false;
        /**
         * Twitter characters remaining for the message, recomputed by countCharacters. It may go
         * negative, which blocks the button while Twitter sharing is on.
         */
        public int numCharsLeft;
        /**
         * Taken from the check-in history response and passed on to the confirmation screen.
         */
        public int numCheckins = 0;
        /**
         * Moment of the check-in attempt, reported on the error screen. It is set by checkinClass,
         * or by the first error screen when no attempt was made.
         */
        public Calendar checkinTime = null;
    }

    /**
     * Waits for the first layout of imgPicker before applying the saved photo thumbnail, which
     * restores the picture on resume or after rotation.
     */
    class PhotoGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private boolean mIsThumbnailSet = false;

        @Override
        public void onGlobalLayout() {
            View imgPicker = findViewById(R.id.imgPicker);
            ViewTreeObserver observer = imgPicker.getViewTreeObserver();
            // The flag stops a second application if the observer was no longer alive and the
            // listener could not be removed.
            if (!mIsThumbnailSet) {
                setPhotoThumbnail(mCheckinData.photoPath);
                if (observer.isAlive()) {
                    imgPicker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mIsThumbnailSet = true;
            }
        }
    }

    /**
     * Seconds to wait for live location updates before the location is judged with the best fix
     * received so far.
     */
    private static final int LOCATION_LISTENER_TIMEOUT = 60;
    /**
     * Minimum movement in metres between updates requested from each provider.
     */
    private static final int LOCATION_UPDATE_DISTANCE_INTERVAL = 10;
    /**
     * Minimum time in milliseconds between location updates.
     */
    private static final int LOCATION_UPDATE_TIME_INTERVAL = 5000;
    /**
     * Passed to LocationHelper.isLocationFresh to decide whether the last known fix can be used
     * without waiting for updates.
     */
    private static final int MAX_LOCATION_CACHE_AGE = 1;
    /**
     * A fix counts only when its reported accuracy radius, in metres, is below this value.
     */
    private static final int MAX_VALID_ACCURACY = 100;
    /**
     * Codes for screens started for a result are matched in onActivityResult. The class-time and
     * location-timeout codes instead identify the two alarm PendingIntents, so setting and
     * cancelling refer to the same intent.
     */
    private static final int REQUEST_CODE_CHECKIN_ERROR = 5;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 3;
    private static final int REQUEST_CODE_CLASS_TIME_INVALID = 1;
    private static final int REQUEST_CODE_LOCATION_LISTENER_TIMEOUT = 2;
    private static final int REQUEST_CODE_RECEIVE_FB_PUBLISH_PERMS = 7;
    private static final int REQUEST_CODE_RECEIVE_FB_READ_PERMS = 6;
    private static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int REQUEST_CODE_TWITTER_LOGIN = 0;
    /**
     * Fragment tag for the Twitter failure dialog, used by onAlertDialogPositiveButtonPressed to
     * tell that dialog's button apart.
     */
    private final static String TAG_TWITTER_ERROR_DIALOG = "twitter error alertdialogfragment";

    /**
     * Kept in a field so onRequestReconnect can reconnect the pending check-in request to it.
     */
    private CheckinClassApiListener mCheckinClassApiListener;
    /**
     * Replaced in onCreate by the retained copy when one exists.
     */
    private CheckinData mCheckinData = new CheckinData();
    private AlarmManager mAlarmManager;

    /**
     * Party coordinates built in setupLocationValidation and used as the target of the distance
     * check.
     */
    private Location mClassLocation;
    private ZumbaClass mClass;
    private ClassLocationListener mClassLocationListener;
    private ClassTimeBroadcastReceiver mClassTimeReceiver;
    /**
     * Best fix so far. It starts from the last known location and is replaced only by a better fix
     * in setCurrentLocation.
     */
    private Location mCurrentLocation;
    private LocationListenerTimeoutReceiver mLocationListenerTimeoutReceiver;
    private LocationManager mLocationManager;
    /**
     * Allowed distance from the party, read once in onCreate. It is compared with distanceTo
     * results in metres and widened by the fix accuracy.
     */
    private int mMaxCheckinRange;
    private Party mParty;
    /**
     * Photo path from before a camera launch, restored if the camera returns without a photo.
     */
    private String mPhotoPathTempBackup;
    /**
     * Twitter URL and media settings that countCharacters uses to count a message the way Twitter
     * does.
     */
    private TwitterConfigResponse mTwitterConfig;
    private Validator mTwitterValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden on entry even though the message field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActionBarTitle(R.string.check_in_actionbar_title);
        setContentView(R.layout.activity_check_in);

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be missing, and later code checks mParty and mClass for null before
            // most uses.
            mParty = (Party) intent.getSerializableExtra("zumba party");
            mClass = (ZumbaClass) intent.getSerializableExtra("zumba class");
        }
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mMaxCheckinRange = CheckinHelper.getMaxCheckinRange();

        // Retained state from before a configuration change is found in the superclass's HashMap
        // under this class's simple name, the key used by onRetainCustomNonConfigurationInstance.
        Object lastInstance = getLastCustomNonConfigurationInstance();
        if (lastInstance instanceof HashMap) {
            Object responseObj = ((HashMap<?, ?>) lastInstance).get(CheckInActivity.class.getSimpleName());
            if (responseObj instanceof CheckinData) {
                mCheckinData = (CheckinData) responseObj;
            }
        }

        // Must run before setupUI, because setupUI calls countCharacters, which needs
        // mTwitterValidator and mTwitterConfig to exist.
        setupTwitterConfig();
        setupUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the button state from the possibly retained validation results before any check
        // runs again.
        determineCheckinButtonStatus();

        // With the always-allowed flag the time check is skipped and treated as passed.
        if (ZumbaCommerceApplication.IS_CHECKIN_ALWAYS_ALLOWED) {
            onClassTimeValid();
        } else if (mCheckinData.isClassTimeValid != ValidationState.INVALID) {
            // don't re-validate the class time if it is already invalid
            setupClassTimeValidation();
        }
        // A retained VALID result is shown again without new location work. INVALID does nothing
        // because its error screen was already shown.
        switch (mCheckinData.isClassLocationValid) {
            case VALID:
                onClassLocationValid();
                break;
            case UNKNOWN:
                // only validate the location if it is not already valid or invalid
                setupLocationValidation();
                break;
            default:
                break;
        }
        // Both layout listeners registered below are removed after their first layout or in
        // onPause.
        setupImagePicker();
        addPaddingToBottomSection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Twitter login, photo and error-screen codes are handled here; any other code is
        // passed to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_TWITTER_LOGIN:
                onTwitterLogin(resultCode);
                break;
            case REQUEST_CODE_CHOOSE_PHOTO:
                onChoosePhotoComplete(resultCode, data);
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                onTakePhotoComplete(resultCode, data);
                break;
            case REQUEST_CODE_CHECKIN_ERROR:
                onReturnFromCheckinErrorScreen(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onRequestReconnect(HootRequest hootRequest) {
        // Only the check-in request, identified by its tag, is reconnected to the saved listener.
        // Returning false reports any other request as not handled.
        boolean handled = true;
        String tag = hootRequest.getTag();
        if ("party/check-in".equals(tag)) {
            connectHootRequest(hootRequest, mCheckinClassApiListener);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onPause() {
        // Alarms, receivers and location updates are released whenever the screen leaves the
        // foreground, and onResume rebuilds them.
        super.onPause();
        teardownClassTimeValidation();
        teardownLocationValidation();

        View scrollContent = findViewById(R.id.scroll_content);
        ViewTreeObserver observer = scrollContent.getViewTreeObserver();
        // Removes the padding listener in case it has not run yet.
        observer.removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onDestroy() {
        // Repeats the teardown. The null checks mean receivers and listeners already released in
        // onPause are not released again.
        super.onDestroy();
        teardownClassTimeValidation();
        teardownLocationValidation();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The superclass supplies the map, and this state is added only when it is a HashMap, the
        // same shape onCreate looks for.
        Object instance = super.onRetainCustomNonConfigurationInstance();
        if (instance instanceof HashMap) {
            ((HashMap<Object, Object>) instance).put(CheckInActivity.class.getSimpleName(), mCheckinData);
        }
        return instance;
    }

    /**
     * Fills the form from mCheckinData and the intent extras and wires the buttons. The confirm
     * button gets its click listener only when both mParty and mClass are present.
     */
    private void setupUI() {
        EditText editMessage = (EditText) findViewById(R.id.txtMessage);
        // Counts once now so the counter and numCharsLeft reflect any restored text before the
        // first edit.
        countCharacters(editMessage.getEditableText());
        editMessage.addTextChangedListener(new MessageTextWatcher(this));

        // Applies the retained choice. On first open that choice is true, which may start a
        // Facebook login or permission request.
        setShareWithFacebook(mCheckinData.isShareWithFacebook);
        findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShareWithFacebook();
            }
        });
        setShareWithTwitter(mCheckinData.isShareWithTwitter);
        findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShareWithTwitter();
            }
        });

        if (mParty != null && mClass != null) {
            setupActionBarLogo();

            final String classType = StringHelper.toUpperCaseSafe(mClass.getClassTypeName());
            StringHelper.setTextSafe((TextView) findViewById(R.id.class_title), classType);

            // A zero id means there is no icon for this class type, and the layout's default image
            // stays.
            int resId = ClassTypeHelper.getClassTypeIconResId(mClass.getClassType(), "ic_find_list_result_");
            if (resId != 0) {
                ((ImageView) findViewById(R.id.zumba_logo)).setImageResource(resId);
            }

            // Stays empty when there is no instructor, and the empty name then goes into the
            // required message below.
            String instructorName = "";
            Instructor instructor = mClass.getInstructor();
            if (instructor != null) {
                instructorName = instructor.getName();
                StringHelper.setTextSafe((TextView) findViewById(R.id.instructor), instructorName);
            }

            String day = StringHelper.toUpperCaseSafe(mClass.getDay());
            String startTime = DateTimeHelper.getFormattedTimeOfDay(mClass.getStartTime());
            String endTime = getString(R.string.to_end_time, mClass.getFormattedEndTime());
            // Built from the parts that exist. For the day "mon" it starts "MON ", and the start
            // time and end-time text are appended only when both are non-null.
            String classTime = "";
            if (day != null) {
                classTime += day + " ";
            }
            if (startTime != null && endTime != null) {
                classTime += startTime + " " + endTime;
            }
            StringHelper.setTextSafe((TextView) findViewById(R.id.class_time), classTime);

            // The name is wrapped in bold tags and rendered through Html.fromHtml. A null name
            // leaves the view unchanged.
            String locationName = mParty.getLocationName();
            if (locationName != null) {
                locationName = "<b>" + locationName + "</b>";
                ((TextView) findViewById(R.id.class_location)).setText(Html.fromHtml(locationName));
            }

            StringHelper.setTextSafe((TextView) findViewById(R.id.class_address), mParty.getAddress());

            // Shown as the fixed part of the Facebook post. postToFacebook builds this text again,
            // with its own fallbacks, and puts it in front of the user's message.
            String requiredMsg = getString(R.string.check_in_mandatory_share_message, instructorName,
                    mParty.getLocationName());
            ((TextView) findViewById(R.id.txtRequiredMessage)).setText(requiredMsg);

            findViewById(R.id.button_confirm_checkin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickCheckin();
                }
            });
        }
    }

    /**
     * Uses the class-type icon as the action bar logo when one exists.
     */
    private void setupActionBarLogo() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && mClass != null) {
            int resId = ClassTypeHelper.getClassTypeIconResId(mClass.getClassType(), "ic_find_list_result_");
            if (resId != 0) {
                actionBar.setLogo(resId);
            }
        }
    }

    /**
     * Runs on every resume: it wires the photo popup and queues a one-time thumbnail refresh.
     */
    private void setupImagePicker() {
        View imgPicker = findViewById(R.id.imgPicker);
        final View imgPickerBg = findViewById(R.id.imgPickerBg);
        imgPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu menu = new PopupMenu(getActivityContext(), imgPickerBg);

                // The menu offers removal only when a photo is already set.
                if (mCheckinData.photoPath == null) {
                    menu.inflate(R.menu.activity_checkin_no_photo);
                } else {
                    menu.inflate(R.menu.activity_checkin_with_photo);
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Item clicks other than the three photo actions are reported as not
                        // handled.
                        boolean handled = true;
                        switch (item.getItemId()) {
                            case R.id.take_photo:
                                takePhoto();
                                break;
                            case R.id.choose_photo:
                                choosePhoto();
                                break;
                            case R.id.remove_photo:
                                removePhoto();
                                break;

                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });

                menu.show();
            }
        });

        ViewTreeObserver observer = imgPicker.getViewTreeObserver();
        // set the thumbnail once imgPicker has been laid out
        observer.addOnGlobalLayoutListener(new PhotoGlobalLayoutListener());
    }

    /**
     * Adds extra padding to the bottom of the grey section so that it fills
     * up at least the whole scroll view.
     */
    private void addPaddingToBottomSection() {
        View scrollContent = findViewById(R.id.scroll_content);
        ViewTreeObserver observer = scrollContent.getViewTreeObserver();
        // The activity itself is the listener, so onGlobalLayout below does the padding work.
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Runs after layout to stretch the grey section. With a scroll view 800 px high and
        // content 650 px high, grey_bg's bottom padding becomes 150 px, replacing its previous
        // bottom padding rather than adding to it. Content that already fills the view leaves the
        // padding as it is.
        View greyBg = findViewById(R.id.grey_bg);
        View scrollView = findViewById(R.id.scroll_view);
        View scrollContent = findViewById(R.id.scroll_content);

        int scrollViewHeight = scrollView.getHeight();
        int scrollContentHeight = scrollContent.getHeight();
        if (scrollContentHeight < scrollViewHeight) {
            int extraBottomPadding = scrollViewHeight - scrollContentHeight;
            greyBg.setPadding(greyBg.getPaddingLeft(), greyBg.getPaddingTop(), greyBg.getPaddingRight(), extraBottomPadding);
        }

        // Removing itself limits the work to one layout pass per resume.
        ViewTreeObserver observer = scrollContent.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Any return from the error screen, whatever its result, closes the check-in screen as well.
     */
    private void onReturnFromCheckinErrorScreen(int resultCode, Intent data) {
        AnimationHelper.finishActivityWithAnimation(this);
    }

    private void setupClassTimeValidation() {
        // The null check keeps the receiver from being registered twice. It is registered before
        // validateClassTime so the end-of-window alarm scheduled there has a receiver.
        if (mClassTimeReceiver == null) {
            mClassTimeReceiver = new ClassTimeBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter(ClassTimeBroadcastReceiver.ACTION_CLASS_TIME_INVALID);
            registerReceiver(mClassTimeReceiver, filter);
            validateClassTime();
        }
    }

    /**
     * Valid only when the current time is inside the check-in range and the class is offered
     * today. With mClass null nothing happens, the state stays UNKNOWN and the button stays
     * disabled.
     */
    private void validateClassTime() {
        if (mClass != null) {
            if (CheckinHelper.isInCheckinTimeRange(this, mClass) && CheckinHelper.isClassOfferedToday(mClass)) {
                onClassTimeValid();
            } else {
                onClassTimeInvalid();
            }
        }
    }

    /**
     * Marks the time as valid and schedules an alarm so the screen turns invalid once the window
     * closes.
     */
    private void onClassTimeValid() {
        findViewById(R.id.progress_class_time).setVisibility(View.GONE);
        findViewById(R.id.check_class_time).setVisibility(View.VISIBLE);
        mCheckinData.isClassTimeValid = ValidationState.VALID;
        determineCheckinButtonStatus();

        // schedule an alarm for the end of the check-in period
        if (mClass != null) {
            String endTime = mClass.getEndTime();
            if (endTime != null) {
                SharedPreferences prefs = getSharedPreferences("com.meldetor.commerce.android",
                        Context.MODE_PRIVATE);
                // The window length in minutes comes from preferences, with
                // CheckinHelper.DEFAULT_CHECKIN_TIME_WINDOW as the fallback.
                int checkinTime = prefs.getInt("check_in_time", CheckinHelper.DEFAULT_CHECKIN_TIME_WINDOW);

                // The alarm time is the calendar for the class end time plus the window, so an end
                // of 8:00 PM with a 30-minute window fires at 8:30 PM. RTC uses wall-clock time
                // and does not wake the device.
                Calendar calEndTime = DateTimeHelper.getCalendarFromTimeOfDay(endTime);
                calEndTime.add(Calendar.MINUTE, checkinTime);
                mAlarmManager.set(AlarmManager.RTC, calEndTime.getTimeInMillis(), getClassTimeInvalidPendingIntent());
            }
        }
    }

    /**
     * Shows the failure mark and opens the error screen. It is reached from validateClassTime or
     * from the end-of-window alarm while the screen is active.
     */
    private void onClassTimeInvalid() {
        mCheckinData.isClassTimeValid = ValidationState.INVALID;
        determineCheckinButtonStatus();

        findViewById(R.id.progress_class_time).setVisibility(View.GONE);
        ImageView checkClassTime = (ImageView) findViewById(R.id.check_class_time);
        checkClassTime.setImageResource(R.drawable.ic_gcd_x);
        checkClassTime.setVisibility(View.VISIBLE);

        showCheckInErrorScreen(CheckInErrorReason.INVALID_TIME);
    }

    /**
     * Cancelling with an equivalent PendingIntent removes the alarm whether or not it was ever
     * set.
     */
    private void teardownClassTimeValidation() {
        if (mClassTimeReceiver != null) {
            unregisterReceiver(mClassTimeReceiver);
            mClassTimeReceiver = null;
        }
        if (mAlarmManager != null) {
            mAlarmManager.cancel(getClassTimeInvalidPendingIntent());
        }
    }

    /**
     * Built the same way for set and cancel; the same action and request code make the two
     * PendingIntents match.
     */
    private PendingIntent getClassTimeInvalidPendingIntent() {
        Intent intent = new Intent(ClassTimeBroadcastReceiver.ACTION_CLASS_TIME_INVALID);
        return PendingIntent.getBroadcast(this, REQUEST_CODE_CLASS_TIME_INVALID, intent, 0);
    }

    /**
     * Without a location service or a party there is nothing to compare, so the error screen opens
     * with reason UNKNOWN and the state stays UNKNOWN.
     */
    private void setupLocationValidation() {
        if (mLocationManager != null && mParty != null) {
            // determine the location of the class
            mClassLocation = new Location("classLocation");
            mClassLocation.setLatitude(mParty.getLatitude());
            mClassLocation.setLongitude(mParty.getLongitude());

            // grab the last known location and check if it is fresh
            mCurrentLocation = LocationHelper.getBestLastKnownLocation(mLocationManager);
            boolean isLastKnownLocFresh = LocationHelper.isLocationFresh(mCurrentLocation, MAX_LOCATION_CACHE_AGE);
            // Short-circuit: the cached fix is compared with the party only when it is fresh. With
            // errorOnFail false, a miss leads to live updates instead of an error.
            if (!isLastKnownLocFresh || !validateClassLocation(false)) {
                // if that last known location is not fresh or not valid, then
                // subscribe to location updates
                listenForLocationUpdates();
            }
        } else {
            showCheckInErrorScreen(CheckInErrorReason.UNKNOWN);
        }
    }

    /**
     * Subscribes one listener to each enabled provider. If GPS and network are both enabled, both
     * feed the listener and the timeout is scheduled. With no provider enabled, the error screen
     * opens with LOCATION_ERROR.
     */
    private void listenForLocationUpdates() {
        mClassLocationListener = new ClassLocationListener(this);
        int enabledProviderCount = 0;
        for (String provider : mLocationManager.getAllProviders()) {
            if (mLocationManager.isProviderEnabled(provider)) {
                // only listen to providers that are enabled
                mLocationManager.requestLocationUpdates(provider, LOCATION_UPDATE_TIME_INTERVAL, LOCATION_UPDATE_DISTANCE_INTERVAL,
                        mClassLocationListener);
                enabledProviderCount++;
            }
        }
        if (enabledProviderCount > 0) {
            scheduleLocationListenerTimeout();
        } else {
            Log.e(TAG, "no location providers available");
            showCheckInErrorScreen(CheckInErrorReason.LOCATION_ERROR);
        }
    }

    /**
     * Registers the receiver first, then sets a wall-clock alarm LOCATION_LISTENER_TIMEOUT seconds
     * from now whose broadcast runs the final location check.
     */
    private void scheduleLocationListenerTimeout() {
        // schedule an alarm for the location update timeout
        mLocationListenerTimeoutReceiver = new LocationListenerTimeoutReceiver(this);
        IntentFilter filter = new IntentFilter(LocationListenerTimeoutReceiver.ACTION_LOCATION_LISTENER_TIMEOUT);
        registerReceiver(mLocationListenerTimeoutReceiver, filter);

        Calendar calTimeout = GregorianCalendar.getInstance();
        calTimeout.add(Calendar.SECOND, LOCATION_LISTENER_TIMEOUT);
        mAlarmManager.set(AlarmManager.RTC, calTimeout.getTimeInMillis(), getLocationListenerTimeoutPendingIntent());
    }

    /**
     * Accepts a fix whose accuracy is under MAX_VALID_ACCURACY and whose distance from the party
     * is under mMaxCheckinRange plus that accuracy, so an imprecise fix gets the benefit of its
     * error radius. With a range of 200, accuracy 40 and distance 230 pass because 230 < 240,
     * while accuracy 120 fails at any distance. If either location is null the method fails. On
     * failure the state changes only when errorOnFail is true.
     */
    private boolean validateClassLocation(boolean errorOnFail) {
        if (mClassLocation != null && mCurrentLocation != null) {
            float distance = mClassLocation.distanceTo(mCurrentLocation);
            float accuracy = mCurrentLocation.getAccuracy();
            if (accuracy < MAX_VALID_ACCURACY && distance < mMaxCheckinRange + accuracy) {
                onClassLocationValid();
                return true;
            }
        }

        if (errorOnFail) {
            onClassLocationInvalid();
        }

        return false;
    }

    /**
     * Stops location listening once a fix passes, which also cancels the timeout alarm.
     */
    private void onClassLocationValid() {
        findViewById(R.id.progress_class_location).setVisibility(View.GONE);
        findViewById(R.id.check_class_location).setVisibility(View.VISIBLE);
        mCheckinData.isClassLocationValid = ValidationState.VALID;
        determineCheckinButtonStatus();
        teardownLocationValidation();
    }

    /**
     * The reason separates having no fix at all from having a fix that is too far away or too
     * imprecise.
     */
    private void onClassLocationInvalid() {
        mCheckinData.isClassLocationValid = ValidationState.INVALID;
        determineCheckinButtonStatus();

        findViewById(R.id.progress_class_location).setVisibility(View.GONE);
        ImageView checkClassLocation = (ImageView) findViewById(R.id.check_class_location);
        checkClassLocation.setImageResource(R.drawable.ic_gcd_x);
        checkClassLocation.setVisibility(View.VISIBLE);

        showCheckInErrorScreen(mCurrentLocation == null ? CheckInErrorReason.LOCATION_ERROR : CheckInErrorReason.INVALID_LOCATION);
    }

    /**
     * Each step is guarded, so it may run repeatedly. The alarm cancel always runs, while updates
     * and the receiver are released only if they exist, and clearing the fields lets the next
     * resume start fresh.
     */
    private void teardownLocationValidation() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(getLocationListenerTimeoutPendingIntent());
        }
        if (mLocationManager != null && mClassLocationListener != null) {
            mLocationManager.removeUpdates(mClassLocationListener);
            mClassLocationListener = null;
        }
        if (mLocationListenerTimeoutReceiver != null) {
            unregisterReceiver(mLocationListenerTimeoutReceiver);
            mLocationListenerTimeoutReceiver = null;
        }
    }

    private PendingIntent getLocationListenerTimeoutPendingIntent() {
        Intent intent = new Intent(LocationListenerTimeoutReceiver.ACTION_LOCATION_LISTENER_TIMEOUT);
        return PendingIntent.getBroadcast(this, REQUEST_CODE_LOCATION_LISTENER_TIMEOUT, intent, 0);
    }

    /**
     * LocationHelper.isBetterLocation decides, so a worse fix from another provider does not
     * replace the current one.
     */
    private void setCurrentLocation(Location location) {
        if (LocationHelper.isBetterLocation(location, mCurrentLocation)) {
            mCurrentLocation = location;
        }
    }

    /**
     * Collects diagnostics for the error screen: the attempt time, the current fix with its
     * accuracy, and the distance to the party. Each falls back to the unknown string resource.
     * Distance is the raw float with an "m" suffix, such as "154.32m".
     */
    private void showCheckInErrorScreen(CheckInErrorReason reason) {
        String unknown = getString(R.string.unknown);
        String checkinLocation = unknown;
        String checkinDistance = unknown;
        // The first error without a check-in attempt sets the reported time, and later errors keep
        // that same time.
        if (mCheckinData.checkinTime == null) {
            mCheckinData.checkinTime = Calendar.getInstance();
        }
        if (mCurrentLocation != null) {
            checkinLocation = getString(R.string.coordinate_with_error, String.valueOf(mCurrentLocation.getLatitude()),
                String.valueOf(mCurrentLocation.getLongitude()), String.valueOf(mCurrentLocation.getAccuracy()));
            if (mClassLocation != null) {
                float distance = mCurrentLocation.distanceTo(mClassLocation);
                checkinDistance = Float.toString(distance) + "m";
            }
        }

        Intent errorIntent = new Intent(this, CheckInErrorActivity.class);
        errorIntent.putExtra("zumba party", mParty);
        errorIntent.putExtra("zumba class", mClass);
        errorIntent.putExtra("check_in_error_time", mCheckinData.checkinTime);
        errorIntent.putExtra("check_in_error_location", checkinLocation);
        errorIntent.putExtra("check_in_error_distance", checkinDistance);
        errorIntent.putExtra("check_in_error_reason", reason);

        // Started for a result so that onReturnFromCheckinErrorScreen finishes this screen when
        // the user comes back.
        AnimationHelper.startActivityForResultWithAnimation(this, errorIntent, REQUEST_CODE_CHECKIN_ERROR);
    }

    /**
     * The confirm button needs both checks to be VALID. With Twitter sharing on, it also needs
     * verified credentials and numCharsLeft of zero or more, so a verified account at -3 stays
     * disabled until the message is shortened or Twitter is switched off.
     */
    private void determineCheckinButtonStatus() {
        findViewById(R.id.button_confirm_checkin).setEnabled(
            mCheckinData.isClassTimeValid == ValidationState.VALID
                    && mCheckinData.isClassLocationValid == ValidationState.VALID
                    && (!mCheckinData.isShareWithTwitter || (mCheckinData.isShareWithTwitter && mCheckinData.isTwitterVerified && mCheckinData.numCharsLeft >= 0)));
    }

    /**
     * Recounts because a photo reserves characters in the tweet.
     */
    private void removePhoto() {
        mCheckinData.photoPath = null;
        setPhotoThumbnail(null);
        countCharacters(null);
    }

    /**
     * Stores the new file's path before the camera runs so the result handler knows where the
     * picture went, and keeps the previous path for rollback. If creating the file throws, neither
     * path changes and a toast reports the storage problem.
     */
    private void takePhoto() {
        if (IntentHelper.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            try {
                file = ImageHelper.createImageFile(this);
                mPhotoPathTempBackup = mCheckinData.photoPath;
                mCheckinData.photoPath = file.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
            } catch (IOException e) {
                Toast.makeText(this, R.string.check_in_no_storage, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.check_in_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancel, restores the path from before the launch
     * so an earlier photo stays selected.
     */
    private void onTakePhotoComplete(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setPhotoThumbnail(mCheckinData.photoPath);

        } else {
            mCheckinData.photoPath = mPhotoPathTempBackup;
        }
        countCharacters(null);
    }

    /**
     * Opens a chooser over apps that can return any image type, and a toast reports when there is
     * none.
     */
    private void choosePhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (IntentHelper.resolveIntent(intent)) {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.check_in_choose_photo)),
                REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            Toast.makeText(this, R.string.check_in_no_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the returned content URI to a file path through the media DATA column. A failed
     * result or an empty cursor keeps the current photo, and the cursor is closed once opened. The
     * count is refreshed either way.
     */
    private void onChoosePhotoComplete(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            mCheckinData.photoPath = cursor.getString(0);
                            setPhotoThumbnail(mCheckinData.photoPath);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        countCharacters(null);
    }

    /**
     * The argument only chooses between the empty look and the framed look. A non-null value loads
     * the image from mCheckinData.photoPath in the background, scaled into imgPicker.
     */
    private void setPhotoThumbnail(Object imgData) {
        int frameResId = (imgData == null) ? R.drawable.gcd_checkin_image : R.drawable.gcd_checkin_image_frame;
        ((ImageView) findViewById(R.id.imgPickerFrame)).setImageResource(frameResId);

        final int colorResId = (imgData == null) ? android.R.color.transparent : R.color.Zumba_Check_In_Frame;
        findViewById(R.id.imgPicker).setBackgroundColor(getResources().getColor(colorResId));

        if (imgData == null) {
            ((ImageView) findViewById(R.id.imgPicker)).setImageBitmap(null);
        } else {
            ImageHelper.loadScaledBitmapInBackground(this, mCheckinData.photoPath, (ImageView) findViewById(R.id.imgPicker),
                true);
        }
    }

    /**
     * Used by countCharacters to decide whether media characters are reserved in the tweet.
     */
    protected boolean hasPhoto() {
        return mCheckinData != null && mCheckinData.photoPath != null;
    }

    private void toggleShareWithFacebook() {
        setShareWithFacebook(!mCheckinData.isShareWithFacebook);
    }

    /**
     * Sharing turns on only with an open session that holds publish permission. Otherwise the flag
     * stays false while a permission request or login starts, and onSessionStateChange calls this
     * method again with true once the session is open with publish permission.
     */
    private void setShareWithFacebook(boolean share) {
        if (share) {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                if (FacebookHelper.hasPublishPermissions(this)) {
                    mCheckinData.isShareWithFacebook = true;
                } else {
                    FacebookHelper.requestPublishPermissions(this, Session.getActiveSession());
                    mCheckinData.isShareWithFacebook = false;
                }
            } else {
                FacebookHelper.openForRead(this, this, null, callback);
                mCheckinData.isShareWithFacebook = false;
            }
        } else {
            mCheckinData.isShareWithFacebook = false;
        }

        // The checkmark reflects the final flag, not the requested value.
        findViewById(R.id.checkFacebook).setVisibility(mCheckinData.isShareWithFacebook ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupTwitterConfig() {
        // the Twitter config is needed so that we can properly determine the
        // number of characters in an update
        mTwitterConfig = (TwitterConfigResponse) LocalCache.deserializeSingleton(TwitterConfigResponse.class);
        if (mTwitterConfig == null) {
            // fall back to the default config if none is cached
            mTwitterConfig = new TwitterConfigResponse();
        }
        // The validator counts links at the configured short URL lengths, so numCharsLeft matches
        // how Twitter counts the message.
        mTwitterValidator = new Validator();
        mTwitterValidator.setShortUrlLength(mTwitterConfig.getShortUrlLength());
        mTwitterValidator.setShortUrlLengthHttps(mTwitterConfig.getShortUrlLengthHttps());
    }

    /**
     * Without a linked account the Twitter login screen opens. When the account is already
     * verified, or when the click turns sharing off, the flag simply flips. Otherwise a background
     * credential check runs, and its callback turns sharing on or opens the login.
     */
    private void toggleShareWithTwitter() {
        User user = User.getInstance();
        if (user.hasTwitterAccount()) {
            if (mCheckinData.isTwitterVerified || mCheckinData.isShareWithTwitter) {
                // the twitter account has already been verified or click was to
                // disable it
                // so quickly toggle it
                setShareWithTwitter(!mCheckinData.isShareWithTwitter);
            } else {
                // verify the credentials, if fails, then show the Twitter log
                // in activity. If successful, then toggle Twitter.
                findViewById(R.id.progress_twitter).setVisibility(View.VISIBLE);
                new VerifyCredentialsTask(this).executeOnThreadPoolExecutor();
            }
        } else {
            showTwitterLogin();
        }
    }

    /**
     * A cancelled or failed login leaves sharing as it was.
     */
    private void onTwitterLogin(int resultCode) {
        if (resultCode == RESULT_OK) {
            mCheckinData.isTwitterVerified = true;
            setShareWithTwitter(true);
        }
    }

    /**
     * Also hides the spinner that is shown while credentials are checked.
     */
    private void setShareWithTwitter(boolean share) {
        mCheckinData.isShareWithTwitter = share;
        determineCheckinButtonStatus();
        findViewById(R.id.txtCharCount).setVisibility(share ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.checkTwitter).setVisibility(share ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.progress_twitter).setVisibility(View.INVISIBLE);
    }

    private void showTwitterLogin() {
        AnimationHelper.startActivityForResultWithAnimation(this, new Intent(this, TwitterLoginActivity.class),
            REQUEST_CODE_TWITTER_LOGIN);
    }

    /**
     * Reached only after a check started while sharing was off, so flipping the flag turns sharing
     * on.
     */
    @Override
    public void onVerifyCredentialsSuccess() {
        mCheckinData.isTwitterVerified = true;
        setShareWithTwitter(!mCheckinData.isShareWithTwitter);
        determineCheckinButtonStatus();
    }

    @Override
    public void onVerifyCredentialsFailure() {
        showTwitterLogin();
    }

    /**
     * Starts the check-in chain behind a progress dialog that cannot be cancelled. The success and
     * failure callbacks below hide it.
     */
    private void handleClickCheckin() {
        showProgressDialog();
        fetchCheckinHistory();
    }

    /**
     * Without a network the chain stops at once with reason OFFLINE.
     */
    private void fetchCheckinHistory() {
        if (isNetworkConnectedOrConnecting()) {
            ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
            HootRequest hootRequest = createHootRequest(apiHelper.getHootInstance(), new CheckinHistoryApiListener(this));
            apiHelper.getCheckinHistory(hootRequest);
        } else {
            hideProgressDialog();
            showCheckInErrorScreen(CheckInErrorReason.OFFLINE);
        }
    }

    /**
     * History is used to block a second check-in to the same class today and to record the running
     * count. A null classId is passed on when mClass is missing.
     */
    @Override
    public void onCheckinHistorySuccess(CheckinHistoryResponse response) {
        String classId = null;
        if (mClass != null) {
            classId = mClass.getId();
        }
        boolean hasAlreadyCheckedInToday = CheckinHelper.hasAlreadyCheckedInToday(response, classId);
        mCheckinData.numCheckins = CheckinHelper.getNumCheckins(response);

        if (hasAlreadyCheckedInToday) {
            hideProgressDialog();
            showCheckInErrorScreen(CheckInErrorReason.DUPLICATE_CHECKIN);
        } else {
            checkinClass();
        }
    }

    @Override
    public void onCheckinHistoryFailure(NoResultsReason reason) {
        hideProgressDialog();
        showCheckInErrorScreen(CheckInErrorReason.UNKNOWN);
    }

    /**
     * Stamps the attempt time and keeps the listener in a field so onRequestReconnect can
     * reconnect a request that is still in flight.
     */
    private void checkinClass() {
        mCheckinData.checkinTime = Calendar.getInstance();
        mCheckinClassApiListener = new CheckinClassApiListener(this);
        ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
        HootRequest hootRequest = apiHelper.getHootInstance().createRequest();
        hootRequest.bindListener(mCheckinClassApiListener);
        // Sends a null class id when mClass is missing.
        apiHelper.checkinClass(hootRequest, mClass != null ? mClass.getId() : null);
    }

    /**
     * The progress dialog stays up while the optional posts run.
     */
    @Override
    public void onCheckinClassSuccess(CheckinClassResponse response) {
        if (mCheckinData.isShareWithFacebook) {
            postToFacebook();
        } else {
            onPostToFacebookCompleteOrSkipped();
        }
    }

    @Override
    public void onCheckinClassFailure(CheckinClassResponse response) {
        hideProgressDialog();
        showCheckInErrorScreen(CheckInErrorReason.UNKNOWN);
    }

    /**
     * Next step after Facebook, reached whether the post succeeded, was skipped, or its error
     * dialog was accepted.
     */
    private void onPostToFacebookCompleteOrSkipped() {
        if (mCheckinData.isShareWithTwitter) {
            postToTwitter();
        } else {
            hideProgressDialog();
            showCheckInConfirmation();
        }

    }

    /**
     * Starts the confirmation screen with the check-in count and finishes this one, so Back does
     * not return here.
     */
    private void showCheckInConfirmation() {
        Intent intent = new Intent(getActivityContext(), CheckInConfirmedActivity.class);
        intent.putExtra("num_checkins", mCheckinData.numCheckins);
        intent.putExtra("zumba party", mParty);
        intent.putExtra("zumba class", mClass);
        AnimationHelper.startActivityWithAnimation(getActivity(), intent);
        AnimationHelper.finishActivityWithAnimation(getActivity());
    }

    /**
     * Computes numCharsLeft as the tweet limit, minus the media reserve when a photo is set, minus
     * the validator's length of the message. If the limit were 140 and the reserve 23, a message
     * counted as 120 would leave -3, shown in the negative colour. A null argument reads the text
     * from the field, so photo changes can recount without an edit event.
     */
    private void countCharacters(Editable editable) {
        if (editable == null) {
            EditText editMessage = (EditText) findViewById(R.id.txtMessage);
            editable = editMessage.getText();
        }
        if (editable != null) {
            String text = editable.toString();
            if (text == null) {
                text = "";
            }

            int maxChars = Validator.MAX_TWEET_LENGTH; // the Twitter standard
            TextView txtCharCount = (TextView) findViewById(R.id.txtCharCount);
            if (hasPhoto()) {
                // subtract off the number of characters reserved for media
                maxChars -= mTwitterConfig.getCharactersReservedPerMedia();
            }
            mCheckinData.numCharsLeft = maxChars - mTwitterValidator.getTweetLength(text);
            if (txtCharCount != null) {
                // The plural form is chosen by the remaining count.
                txtCharCount.setText(getResources().getQuantityString(R.plurals.check_in_characters, mCheckinData.numCharsLeft,
                    mCheckinData.numCharsLeft));
                int colorResId = mCheckinData.numCharsLeft < 0 ? R.color.Zumba_Check_In_Char_Count_Neg
                        : R.color.Zumba_Check_In_Char_Count;
                txtCharCount.setTextColor(getResources().getColor(colorResId));
            }
        }
        // Runs even when there is no text to count, so the button state stays in step with the
        // count.
        determineCheckinButtonStatus();
    }

    /**
     * Builds the post from the fixed check-in sentence followed directly by the user's text, with
     * "an instructor" and an empty location name as fallbacks. It posts only when an open session
     * holds publish permission.
     */
    private void postToFacebook() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened() && FacebookHelper.hasPublishPermissions(this)) {
            String instructor = "an instructor";
            if (mClass != null && mClass.getInstructor() != null) {
                instructor = mClass.getInstructor().getName();
            }
            String classLocation = "";
            if (mParty != null && mParty.getLocationName() != null) {
                classLocation = mParty.getLocationName();
            }
            String mandatoryMsg = getString(R.string.check_in_mandatory_share_message, instructor, classLocation);
            EditText editMessage = (EditText) findViewById(R.id.txtMessage);
            String optMessage = editMessage.getText().toString();
            String message = mandatoryMsg + optMessage;

            final Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(final Response response) {
                    // need to do UI work in the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On error, FacebookHelper handles it with this activity as the dialog
                            // host, and the positive button of the Facebook error dialog continues
                            // the chain.
                            if (FacebookHelper.hasError(response)) {
                                FacebookHelper.handleError(getActivity(), response.getError(), getAdfInterface());
                            } else {
                                onPostToFacebookCompleteOrSkipped();
                            }
                        }
                    });
                }
            };
            // A status post when there is no photo, otherwise a photo post with the same message
            // as its text.
            if (mCheckinData.photoPath == null) {
                FacebookHelper.publishStatus(message, callback);
            } else {
                FacebookHelper.publishPhoto(message, mCheckinData.photoPath, callback);
            }
        }

    }

    /**
     * Posts only the user's text, without the fixed sentence used for Facebook, together with the
     * photo path, which may be null.
     */
    private void postToTwitter() {
        EditText editMessage = (EditText) findViewById(R.id.txtMessage);
        String message = editMessage.getText().toString();
        new UpdateTwitterStatusTask(this).executeOnThreadPoolExecutor(message, mCheckinData.photoPath);
    }

    @Override
    public void onUpdateStatusSuccess() {
        hideProgressDialog();
        showCheckInConfirmation();
    }

    /**
     * The check-in itself already succeeded, so a failure only shows a dialog whose positive
     * button still leads to the confirmation.
     */
    @Override
    public void onUpdateStatusFailure() {
        showTwitterErrorDialog();
    }

    /**
     * This activity hosts the dialog, so its button press reaches
     * onAlertDialogPositiveButtonPressed under TAG_TWITTER_ERROR_DIALOG.
     */
    private void showTwitterErrorDialog() {
        Bundle args = new Bundle();
        args.putString("Tag", TAG_TWITTER_ERROR_DIALOG);
        args.putString("Title", getString(R.string.error_dialog_title));
        args.putString("Positive Button Text", getString(R.string.error_dialog_button_text));
        args.putString("Message", "Failed to post to Twitter");
        AlertDialogFragment adf = AlertDialogFragment.factory(args);
        adf.setHostInterface(this);

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            fm.beginTransaction().add(adf, TAG_TWITTER_ERROR_DIALOG).commit();
        }
    }

    /**
     * FacebookHelper gets the first chance to handle the change. Otherwise an opened session turns
     * sharing on when publish permission exists, or asks for it. A closed session turns sharing
     * off and dismisses the check-in progress dialog if it is showing.
     */
    @Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        boolean consumed = FacebookHelper.onSessionStateChange(this, session, state, exception, getSupportFragmentManager());
        if (!consumed) {
            if (state.isOpened()) {
                if (FacebookHelper.hasPublishPermissions(this)) {
                    setShareWithFacebook(true);
                } else {
                    FacebookHelper.requestPublishPermissions(this, session);
                }
            } else if (state.isClosed()) {
                setShareWithFacebook(false);

                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    DialogFragment progressDialog = (DialogFragment) fm
                            .findFragmentByTag("tag progress dialog fragment");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    private AlertDialogHostInterface getAdfInterface() {
        return this;
    }

    /**
     * For the Twitter error, it dismisses and goes to the confirmation anyway. For the Facebook
     * error, it continues with Twitter or the confirmation. Other tags are left unhandled.
     */
    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
        boolean handled = true;
        if (TAG_TWITTER_ERROR_DIALOG.equals(tag)) {
            dialog.dismiss();
            hideProgressDialog();
            showCheckInConfirmation();
        } else if ("facebook error alertdialogfragment".equals(tag)) {
            onPostToFacebookCompleteOrSkipped();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Negative buttons are never handled here.
     */
    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
        return false;
    }

    /**
     * The tag is shared with hideProgressDialog and onSessionStateChange, which find the dialog by
     * it.
     */
    private void showProgressDialog() {
        Bundle dialogArgs = new Bundle();
        dialogArgs.putString("Tag", "tag progress dialog fragment");
        dialogArgs.putString("Title", getString(R.string.check_in_checking_in));
        dialogArgs.putString("Message", getString(R.string.check_in_progress_message));
        DialogFragment dialogFragment = ProgressDialogFragment.factory(dialogArgs);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "tag progress dialog fragment");
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    private void hideProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("tag progress dialog fragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Receives updates from each enabled provider and re-checks the location on each one, so
     * check-in can be accepted before the timeout. Updates are ignored once the activity is gone
     * or when the fix is null. A failing fix is not an error here; only the timeout reports
     * failure.
     */
    private static class ClassLocationListener implements LocationListener {
        private WeakReference<CheckInActivity> mActivityRef;

        private ClassLocationListener(CheckInActivity activity) {
            mActivityRef = new WeakReference<CheckInActivity>(activity);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mActivityRef != null && mActivityRef.get() != null && location != null) {
                mActivityRef.get().setCurrentLocation(location);
                // validate whenever we receive an update to avoid waiting for
                // the timeout
                mActivityRef.get().validateClassLocation(false);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // no need to implement this
        }

        @Override
        public void onProviderEnabled(String provider) {
            // no need to implement this
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // no need to implement this
        }
    }

    /**
     * Registered while the class time is being validated. The end-of-window alarm broadcast marks
     * the time invalid and opens the error screen.
     */
    private static class ClassTimeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action shared by the alarm PendingIntent and the receiver's IntentFilter.
         */
        public static final String ACTION_CLASS_TIME_INVALID = "com.meldetor.commerce.android.intent.ACTION_CLASS_TIME_INVALID";
        private WeakReference<CheckInActivity> mActivityRef;

        private ClassTimeBroadcastReceiver(CheckInActivity activity) {
            mActivityRef = new WeakReference<CheckInActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onClassTimeInvalid();
            }
        }
    }

    /**
     * When the location timeout alarm fires, it makes the final check with errors enabled, so a
     * failing or missing fix opens the error screen. It then stops all location work.
     */
    private static class LocationListenerTimeoutReceiver extends BroadcastReceiver {
        /**
         * Action shared by the timeout PendingIntent and the receiver's IntentFilter.
         */
        public static final String ACTION_LOCATION_LISTENER_TIMEOUT = "com.meldetor.commerce.android.intent.ACTION_LOCATION_LISTENER_TIMEOUT";
        private WeakReference<CheckInActivity> mActivityRef;

        private LocationListenerTimeoutReceiver(CheckInActivity activity) {
            mActivityRef = new WeakReference<CheckInActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().validateClassLocation(true);
                mActivityRef.get().teardownLocationValidation();
            }
        }
    }
}
