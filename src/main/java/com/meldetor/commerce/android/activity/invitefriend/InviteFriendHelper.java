/*
 * Starts the e-mail or messaging app with the invitation text taken from string resources,
 * optionally addressed to a given e-mail address or phone number.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.IntentHelper;

public class InviteFriendHelper {

	public static void inviteViaEmail(Activity activity, String emailAddress) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("plain/text");

		// With a null address the compose screen opens without a recipient filled in.
		if (emailAddress != null) {
			String[] emailAddresses = new String[] { emailAddress };
			intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_a_friend_message_subject));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_a_friend_message_body));
		activity.startActivity(intent);
	}

	public static void inviteViaText(Activity activity, String phoneNumber) {
		// The messaging intent is started only when IntentHelper.isIntentAvailable reports
		// ACTION_VIEW as available; otherwise a short toast is shown instead.
		boolean isIntentAvailable = IntentHelper.isIntentAvailable(activity, Intent.ACTION_VIEW);

		if (isIntentAvailable) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			if (phoneNumber != null) {
				intent.putExtra("address", phoneNumber);
			}

			intent.putExtra("sms_body", activity.getString(R.string.invite_a_friend_message_body));
			intent.setType("vnd.android-dir/mms-sms");
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, activity.getString(R.string.invite_a_friend_no_texting), Toast.LENGTH_SHORT).show();
		}
	}
}
