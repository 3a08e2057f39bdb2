/*
 * Shows a dialog listing every non-empty e-mail address and phone number stored for one contact,
 * and starts an e-mail or text invitation for the entry tapped. newInstance stores the FriendRow
 * as a serialized argument. onCreateDialog reads it back, queries the contacts provider for that
 * contact id and fills mList. mList backs both the list adapter and the click listener, so a
 * tapped index maps straight to its ContactInvite. E-mail entries come before phone entries.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendListDialogFragment extends DialogFragment {

	private static final String KEY_FRIEND = "friend_object";

	enum InviteType {
		EMAIL, TEXT
	}

	/**
	 * This is an inner, non-static class so that getLabel can reach the fragment's activity for
	 * string resources. The fragment must therefore be attached when getLabel runs.
	 */
	class ContactInvite {
		private long id;
		private InviteType type;
		private String value;

		public ContactInvite(long id, InviteType type, String value) {
			this.id = id;
			this.type = type;
			this.value = value;
		}

		public int getIconResId() {
			// -1 stays only if a type has no case below.
			int result = -1;

			switch (type) {
			case EMAIL:
				result = R.drawable.gcd_invite_email;
				break;
			case TEXT:
				result = R.drawable.gcd_invite_message;
				break;
			}

			return result;
		}

		public String getLabel() {
			String result = "";

			// The value is substituted into a resource string chosen by type.
			switch (type) {
			case EMAIL:
				result = getActivity().getString(R.string.invite_from_contacts_email, value);
				break;
			case TEXT:
				result = getActivity().getString(R.string.invite_from_contacts_text, value);
				break;
			}

			return result;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public InviteType getType() {
			return type;
		}

		public void setType(InviteType type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	private List<ContactInvite> mList;

	DialogInterface.OnClickListener mOnInviteListItemClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// which is the tapped row's index. The adapter wraps the same mList, so the same index
			// picks the same entry.
			ContactInvite item = mList.get(which);

			switch (item.getType()) {
			case EMAIL:
				InviteFriendHelper.inviteViaEmail(getActivity(), item.getValue());
				break;
			case TEXT:
				InviteFriendHelper.inviteViaText(getActivity(), item.getValue());
				break;
			}

			// Dismissed after the invite intent is started, so the dialog is gone when the user
			// returns.
			dialogInterface.dismiss();
		}
	};

	public static InviteFriendListDialogFragment newInstance(FriendRow friend) {
		InviteFriendListDialogFragment instance = new InviteFriendListDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable(KEY_FRIEND, friend);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Stays null when there are no arguments, and in that case mList is also left unset.
		String contactName = null;

		Bundle args = getArguments();

		if (args != null) {
			FriendRow friend = (FriendRow) args.getSerializable(KEY_FRIEND);

			String contactId = friend.getId();
			contactName = friend.getFullName();

			mList = getContactInvites(contactId);
		}

		ListAdapter adapter = new InviteContactAdapter(getActivity(), mList);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The title formats the contact's name into a resource string, and tapping an entry goes
		// to mOnInviteListItemClick.
		builder.setTitle(getString(R.string.invite_from_contacts_dialog_title, contactName)).setAdapter(adapter, mOnInviteListItemClick);

		return builder.create();
	}

	private List<ContactInvite> getContactInvites(String contactId) {
		List<ContactInvite> result = new ArrayList<ContactInvite>();

		// A null id gives an empty list without querying the provider.
		if (contactId != null) {
			addEmailAddresses(result, contactId);
			addPhoneNumbers(result, contactId);
		}

		return result;
	}

	/**
	 * Static, so it reads only the ContactInvite objects it is given. Each row shows the icon for
	 * its type and the raw value upper-cased.
	 */
	static class InviteContactAdapter extends ArrayAdapter<ContactInvite> {

		private Context mContext;

		public InviteContactAdapter(Context context, List<ContactInvite> items) {
			super(context, R.layout.item_contact_invite, items);
			mContext = context;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled views are reused as they are; only the icon and label are rebound.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_contact_invite, null);
			}

			ContactInvite item = getItem(position);

			ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
			iconImageView.setImageResource(item.getIconResId());

			TextView labelTextView = (TextView) view.findViewById(R.id.label);
			labelTextView.setText(StringHelper.toUpperCaseSafe(item.getValue()));

			return view;
		}
	}

	private void addEmailAddresses(List<ContactInvite> result, String contactId) {
		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		// The id is bound through a ? placeholder rather than concatenated into the selection.
		String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";
		String[] selectionArgs = new String[] { contactId };

		Cursor cursor = getActivity()
			.getContentResolver()
			.query(uri, null, selection, selectionArgs, null);

		if (cursor != null) {
			int valueColIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

			while (cursor.moveToNext()) {
				String emailAddress = cursor.getString(valueColIndex);

				// Null or empty addresses are skipped, and a contact with several addresses gets
				// one entry per address.
				if (emailAddress != null && emailAddress.length() > 0) {
					// Long.valueOf throws NumberFormatException for a non-numeric id.
					ContactInvite item = new ContactInvite(Long.valueOf(contactId), InviteType.EMAIL, emailAddress);
					result.add(item);
				}
			}

			cursor.close();
		}
	}

	private void addPhoneNumbers(List<ContactInvite> result, String contactId) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
		String[] selectionArgs = new String[] { contactId };

		Cursor cursor = getActivity()
			.getContentResolver()
			.query(uri, null, selection, selectionArgs, null);

		if (cursor != null) {
			int valueColIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(valueColIndex);

				// Same filtering as for e-mail addresses: each non-empty number becomes one TEXT
				// entry.
				if (phoneNumber != null && phoneNumber.length() > 0) {
					ContactInvite item = new ContactInvite(Long.valueOf(contactId), InviteType.TEXT, phoneNumber);
					result.add(item);
				}
			}

			cursor.close();
		}
	}
}
