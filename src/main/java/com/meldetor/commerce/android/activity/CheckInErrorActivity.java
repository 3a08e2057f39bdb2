/*
 * Shows why a check-in failed and lets the user email support about it. onCreate reads the party,
 * class, check-in time, location, distance and reason from the launching intent, shows the message
 * from getReasonMessage, and wires the contact button to contactSupport. That method starts
 * ContactSupportTask, which builds a send-email intent on the thread pool and launches it from
 * onPostExecute only while its activity reference is still set. For duplicate check-ins and
 * invalid locations the bottom bar and send-message text are hidden.
 */
package com.meldetor.commerce.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.io.CheckInErrorReason;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CheckInErrorActivity extends BaseFragmentActivity {

    /**
     * Callers put the check-in details under these extra keys; the party and class use the
     * separate literal keys read in onCreate.
     */
    public static final String KEY_CHECKIN_TIME = "check_in_error_time";
    public static final String KEY_CHECKIN_LOCATION = "check_in_error_location";
    public static final String KEY_CHECKIN_DISTANCE = "check_in_error_distance";
    public static final String KEY_REASON = "check_in_error_reason";

    private Party mParty;
    private Calendar mCheckinTime;
    private String mCheckinLocation;
    private String mCheckinDistance;
    private ZumbaClass mClass;

    /**
     * Chooses both the message shown and whether the bottom bar and send-message text stay
     * visible.
     */
    private CheckInErrorReason mReason;

    /**
     * Private task to contact Zumba Support by email.
     * <p/>
     * Builds the support email intent on the thread pool, then starts it if the activity is
     * still available.
     */
    private class ContactSupportTask extends ThreadPoolAsyncTask<Void, Void, Void> {
        /**
         * onPostExecute checks this reference before starting the email; a cleared reference skips
         * the launch.
         */
        private WeakReference<CheckInErrorActivity> mActivityRef;

        private Party mParty;
        private Calendar mCheckinTime;
        private String mCheckinLocation;
        private String mCheckinDistance;

        /**
         * Written by doInBackground and read by onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private Intent mIntent;

        private ContactSupportTask(final CheckInErrorActivity activity, final Party party,
                                   final Calendar checkinTime, final String checkinLocation, final String checkinDistance) {
            mActivityRef = new WeakReference<CheckInErrorActivity>(activity);
            mParty = party;
            mCheckinTime = checkinTime;
            mCheckinLocation = checkinLocation;
            mCheckinDistance = checkinDistance;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Build the support email
            User user = User.getInstance();
            // Username, email and class ID each fall back to the localized unknown text, so a
            // missing user or a null getter never puts "null" into those fields of the body.
            String unknownString = getString(R.string.unknown);
            String username = unknownString;
            String email = unknownString;

            if (user != null) {
                username = user.getUsername();
                if (username == null) {
                    username = unknownString;
                }

                email = user.getEmailAddress();
                if (email == null) {
                    email = unknownString;
                }
            }

            // Uses a 12-hour clock with an AM/PM marker and a numeric zone offset, so the time
            // stays unambiguous for support.
            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa Z");
            String classId = unknownString;
            String classTime = unknownString;
            String classLocation = unknownString;
            // mClass is read from the enclosing activity, since this task keeps no copy of the
            // class.
            if (mClass != null) {
                classId = mClass.getId();
                if (classId == null) {
                    classId = unknownString;
                }

                // Joins the schedule as "day start-end": a day of "Mon", a start of "9:00" and an
                // end of "10:00" give "Mon 9:00-10:00". getDay must not return null here, since
                // StringBuffer(String) rejects null.
                StringBuffer sb = new StringBuffer(mClass.getDay());
                sb.append(" ");
                sb.append(mClass.getStartTime());
                sb.append("-");
                sb.append(mClass.getEndTime());
                classTime = sb.toString();
            }

            if (mParty != null) {
                classLocation = getString(R.string.coordinate, String.valueOf(mParty.getLatitude()), String.valueOf(mParty.getLongitude()));
            }
            // mCheckinTime must have been passed under KEY_CHECKIN_TIME; without it, getTime
            // throws here on the background thread.
            String checkinTime = sdfDateTime.format(mCheckinTime.getTime());

            // The argument order must match the placeholders in the format resource. Instructor
            // and class type fall back to fixed English text when there is no class.
            String strInfo = getString(R.string.check_in_error_contact_support_info,
                    username, // Username
                    email, // Email
                    classId, // Class ID
                    mClass == null ? "no name" : mClass.getInstructorName(), // Class Instructor
                    mClass == null ? "no class type" : mClass.getClassTypeName(),// Class Type
                    classTime, // Class Time
                    classLocation, // Class Location
                    checkinTime, // Checkin time
                    mCheckinLocation, // Checkin location
                    mCheckinDistance // Checkin distance
            );

            // ACTION_SEND with a plain-text type lets any mail-capable app handle it. EXTRA_EMAIL
            // takes an array, here holding just the support address.
            mIntent = new Intent(android.content.Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            mIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.zumba_support_email)});
            mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.check_in_email_subject));
            mIntent.putExtra(android.content.Intent.EXTRA_TEXT, strInfo);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Validate that weak reference to activity is still available
            if (mActivityRef != null && mActivityRef.get() != null) {

                AnimationHelper.startActivityWithAnimation(mActivityRef.get(), mIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Be sure to call the super class.
        super.onCreate(savedInstanceState);

        // Set ActionBar title
        setActionBarTitle(R.string.check_in_actionbar_title);

        // Set the content with the layout file.
        setContentView(R.layout.activity_check_in_error);

        Intent intent = getIntent();
        if (intent != null) {
            // These two extras use literal keys rather than the constants above. A missing extra
            // leaves its field null, and each reader handles that separately.
            mParty = (Party) intent.getSerializableExtra("zumba party");
            mClass = (ZumbaClass) intent.getSerializableExtra("zumba class");
            mCheckinTime = (Calendar) intent.getSerializableExtra(KEY_CHECKIN_TIME);
            mCheckinLocation = intent.getStringExtra(KEY_CHECKIN_LOCATION);
            mCheckinDistance = intent.getStringExtra(KEY_CHECKIN_DISTANCE);
            mReason = (CheckInErrorReason) intent.getSerializableExtra(KEY_REASON);
        }

        // Without a reason, the reason view keeps whatever text the layout gives it.
        if (mReason != null) {
            StringHelper.setTextSafe((TextView) findViewById(R.id.txtReason), getReasonMessage(mReason));
        }

        // Contact support button
        findViewById(R.id.btnContactSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactSupport();
            }
        });

        // Hide the bottom bar and send-message text for these reasons
        if (mReason == CheckInErrorReason.DUPLICATE_CHECKIN
                || mReason == CheckInErrorReason.INVALID_LOCATION) {
            // A null reason, or any reason other than these two, leaves both views visible.
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            findViewById(R.id.txtSendMessage).setVisibility(View.GONE);
        }
    }

    /**
     * Most reasons map to a fixed string resource. INVALID_LOCATION returns early because its
     * message takes the maximum check-in range as an argument. A reason matching no case keeps the
     * -1 sentinel and yields null. The caller checks for null first, because switching on a null
     * enum would throw.
     */
    private String getReasonMessage(CheckInErrorReason reason) {
        int resourceId = -1;

        switch (reason) {
            case DUPLICATE_CHECKIN:
                resourceId = R.string.check_in_duplicate_checkin;
                break;
            case INVALID_TIME:
                resourceId = R.string.check_in_class_time_invalid;
                break;
            case INVALID_LOCATION:
                return getString(R.string.check_in_class_location_invalid,
                        CheckinHelper.getMaxCheckinRange());
            case OFFLINE:
                resourceId = R.string.check_in_offline;
                break;
            case LOCATION_ERROR:
                resourceId = R.string.check_in_class_location_error;
                break;
            case UNKNOWN:
                resourceId = R.string.check_in_unknown_error;
                break;
        }

        return resourceId == -1 ? null : getString(resourceId);
    }

    /**
     * Passes the values held at click time, so each click starts a separate task and email.
     */
    private void contactSupport() {
        // Start task and pass required values
        new ContactSupportTask(this, mParty, mCheckinTime, mCheckinLocation, mCheckinDistance)
                .executeOnThreadPoolExecutor();
    }

}
