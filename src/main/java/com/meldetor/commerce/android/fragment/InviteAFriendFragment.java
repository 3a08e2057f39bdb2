/*
 * Shows a list of four invite options: email, text message, Facebook and contacts. Each option is
 * an anonymous InviteMenuButton that holds icon, label and action-label resource ids and its own
 * onClick. InviteMenuAdapter draws the rows from those ids, and the list's item click listener
 * casts the clicked item back to InviteMenuButton and calls its onClick. Email and text hand off
 * to InviteFriendHelper, while Facebook and contacts start their own activities through the shared
 * animation helper.
 */
package com.meldetor.commerce.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.invitefriend.InviteFriendHelper;
import com.meldetor.commerce.android.activity.invitefriend.InviteFromContactsActivity;
import com.meldetor.commerce.android.activity.invitefriend.InviteFromFacebookActivity;
import com.meldetor.commerce.android.utility.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the invite-a-friend list.
 */
public class InviteAFriendFragment extends BaseFragment {

	@Override
	public int getActionBarTitleRes() {
		return R.string.invite_a_friend_actionbar_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_menu, null);
		setupMenuList(view);
		return view;
	}

	/**
	 * Builds the option list in display order: the order of the items.add calls is the row order,
	 * because the adapter indexes the list directly.
	 */
	private void setupMenuList(View rootView) {
		ListView listView = (ListView) rootView.findViewById(R.id.invite_menu);
		List<InviteMenuButton> items = new ArrayList<InviteMenuButton>();

		InviteMenuButton btn = new InviteMenuButton() {
			@Override
			void onClick(View v) {
				InviteFriendHelper.inviteViaEmail(getActivity(), null);
			}
		};
		btn.setIconResourceId(R.drawable.gcd_invite_email);
		// The email and text rows share the send-invite label and differ only by icon and action
		// label, and the Facebook and contacts rows likewise share the invite-friend label.
		btn.setLabelResourceId(R.string.invite_a_friend_send_invite);
		btn.setActionLabelResourceId(R.string.invite_a_friend_email);
		items.add(btn);

		btn = new InviteMenuButton() {
			@Override
			void onClick(View v) {
				InviteFriendHelper.inviteViaText(getActivity(), null);
			}
		};
		btn.setIconResourceId(R.drawable.gcd_invite_message);
		btn.setLabelResourceId(R.string.invite_a_friend_send_invite);
		btn.setActionLabelResourceId(R.string.invite_a_friend_text);
		items.add(btn);

		btn = new InviteMenuButton() {
			@Override
			void onClick(View v) {
				inviteViaFacebook();
			}
		};
		btn.setIconResourceId(R.drawable.gcd_invite_fb);
		btn.setLabelResourceId(R.string.invite_a_friend_invite_friend);
		btn.setActionLabelResourceId(R.string.invite_a_friend_facebook);
		items.add(btn);

		btn = new InviteMenuButton() {
			@Override
			void onClick(View v) {
				inviteViaContacts();
			}

		};
		btn.setIconResourceId(R.drawable.gcd_invite_contact);
		btn.setLabelResourceId(R.string.invite_a_friend_invite_friend);
		btn.setActionLabelResourceId(R.string.invite_a_friend_contacts);
		items.add(btn);

		// The adapter keeps this same list, so each row and its click action come from the same
		// object.
		listView.setAdapter(new InviteMenuAdapter(items));
		// getItemAtPosition returns the adapter's item for the row, so the cast holds for every
		// row here and each click runs that option's own onClick.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((InviteMenuButton) parent.getItemAtPosition(position))
						.onClick(view);
			}
		});

	}

	private void inviteViaFacebook() {
		AnimationHelper.startActivityWithAnimation(getActivity(), new Intent(getActivity(),
				InviteFromFacebookActivity.class));
	}

	private void inviteViaContacts() {
		AnimationHelper.startActivityWithAnimation(getActivity(), new Intent(getActivity(),
				InviteFromContactsActivity.class));
	}

	/**
	 * Holds the three resource ids a row shows and the action for that row. It is an inner,
	 * non-static class, so each onClick can call the fragment's methods and getActivity.
	 */
	private abstract class InviteMenuButton {
		private int iconResourceId;
		private int labelResourceId;
		private int actionLabelResourceId;

		public int getIconResourceId() {
			return iconResourceId;
		}

		public int getLabelResourceId() {
			return labelResourceId;
		}

		public void setIconResourceId(int iconResourceId) {
			this.iconResourceId = iconResourceId;
		}

		public void setLabelResourceId(int labelResourceId) {
			this.labelResourceId = labelResourceId;
		}

		public int getActionLabelResourceId() {
			return actionLabelResourceId;
		}

		public void setActionLabelResourceId(int actionLabelResourceId) {
			this.actionLabelResourceId = actionLabelResourceId;
		}

		abstract void onClick(View v);
	}

	/**
	 * Adapts the button list to list rows, using each list position as the row id.
	 */
	private class InviteMenuAdapter extends BaseAdapter {

		private List<InviteMenuButton> mButtons;

		InviteMenuAdapter(List<InviteMenuButton> buttons) {
			mButtons = buttons;
		}

		@Override
		public int getCount() {
			return mButtons.size();
		}

		@Override
		public Object getItem(int position) {
			return mButtons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is, and every field of it is reset below, so nothing
			// from its previous button remains.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.item_invite_menu_button, null);
			}
			InviteMenuButton button = (InviteMenuButton) getItem(position);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(button.getIconResourceId());
			TextView label = (TextView) view.findViewById(R.id.label);
			// setText with an int loads that string resource, so these ids must be string
			// resources.
			label.setText(button.getLabelResourceId());
			TextView actionLabel = (TextView) view
					.findViewById(R.id.action_label);
			actionLabel.setText(button.getActionLabelResourceId());
			return view;
		}
	}

}
