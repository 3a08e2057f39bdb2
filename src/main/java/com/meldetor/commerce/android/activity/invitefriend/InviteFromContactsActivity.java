/*
 * Lists device contacts that have an e-mail address or a phone number, and lets the user search
 * them and open an invite dialog for one. The activity only hosts InviteFromContactsFragment,
 * which starts FriendListLoader. The loader queries the contacts provider off the main thread,
 * merges the two result sets without duplicate ids, sorts them by name and hands the list to
 * onLoadFinished, which fills FriendRowAdapter. Search text goes to the adapter's filter, and a
 * tapped row opens InviteFriendListDialogFragment with that FriendRow.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.fragment.BaseListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteFromContactsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the existing fragment, so a
		// new one is added only on first creation.
		if (fm.findFragmentById(android.R.id.content) == null) {
			InviteFromContactsFragment list = new InviteFromContactsFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	/**
	 * Loads contacts that have an e-mail address or a phone number, without
	 * duplicates, sorted by name.
	 */
	public static class FriendListLoader extends AsyncTaskLoader<List<FriendRow>> {

		/**
		 * The last delivered list, kept so onStartLoading can hand it back at once and skip a
		 * reload; onReset clears it.
		 */
		List<FriendRow> mFriends;

		public FriendListLoader(Context context) {
			super(context);
		}

		@Override
		public List<FriendRow> loadInBackground() {
			List<FriendRow> friends = new ArrayList<FriendRow>();

			addFriendsWithEmailAddresses(friends);
			addFriendsWithPhoneNumbers(friends);

			// Sorting happens after both queries so that e-mail and phone contacts are interleaved
			// by name.
			Collections.sort(friends, new AscendingFirstNameComparator());

			return friends;
		}

		private void addFriendsWithEmailAddresses(List<FriendRow> result) {
			Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

			// addFriendsHelper reads column 0 as the id and column 1 as the name, so the
			// projection must keep this order.
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME };
			// Keeps only rows with a non-empty address value. A contact with several addresses
			// returns several rows, which addFriendsHelper collapses.
			String selection = ContactsContract.CommonDataKinds.Email.DATA + "<>''";

			Cursor cursor = getContext()
				.getContentResolver()
				.query(uri, projection, selection, null, null);

			addFriendsHelper(result, cursor);

			if (cursor != null) {
				cursor.close();
			}
		}

		private void addFriendsWithPhoneNumbers(List<FriendRow> result) {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;

			String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
			// Queries the contacts table itself, one row per contact, keeping those whose
			// has-phone-number flag is 1.
			String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1";

			Cursor cursor = getContext()
				.getContentResolver()
				.query(uri, projection, selection, null, null);

			addFriendsHelper(result, cursor);

			if (cursor != null) {
				cursor.close();
			}
		}

		private void addFriendsHelper(List<FriendRow> result, Cursor cursor) {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(0);
					String fullName = cursor.getString(1);

					if (fullName != null) {
						FriendRow friend = new FriendRow(contactId, fullName);

						// contains uses FriendRow.equals, which compares ids only, so a contact
						// already added from the e-mail query is added once.
						if (!result.contains(friend)) {
							result.add(friend);
						}
					}
				}
			}
		}

		@Override
		public void deliverResult(List<FriendRow> friends) {
			mFriends = friends;

			// While the loader is stopped the result is only cached; onStartLoading delivers it
			// when the loader starts again.
			if (isStarted()) {
				super.deliverResult(friends);
			}
		}

		@Override
		protected void onStartLoading() {
			// Deliver any previously loaded data immediately.
			if (mFriends != null) {
				deliverResult(mFriends);
			}

			// Has the content changed since the last load?
			boolean contentChanged = takeContentChanged();
			if (contentChanged || mFriends == null) {
				// If the data has changed since the last time it was loaded or
				// is not currently available, start a load.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(List<FriendRow> friends) {
			super.onCanceled(friends);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();

			// Make sure the loader has been stopped.
			onStopLoading();

			mFriends = null;
		}
	}

	/**
	 * Connects the loader to the list: the loader result fills mAdapter, the options-menu search
	 * narrows it, and a tap opens the invite dialog.
	 */
	public static class InviteFromContactsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<FriendRow>> {

		FriendRowAdapter mAdapter;

		/**
		 * Null when the search box is empty, and the adapter's filter treats a null constraint as
		 * showing the full list.
		 */
		String mCurFilter;

		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setHasOptionsMenu(true);

			setEmptyText(getString(R.string.invite_from_contacts_no_friends));

			mAdapter = new FriendRowAdapter(getActivity());

			setListAdapter(mAdapter);

			setListShown(false);

			// Loader id 0 is the fragment's only loader. initLoader reuses an existing loader with
			// that id, so a recreated fragment gets the cached list instead of querying again.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);

			view.setBackgroundResource(R.drawable.tiled_app_background);

			ListView listView = (ListView) view.findViewById(android.R.id.list);
			listView.setDividerHeight(0);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listView.setFastScrollEnabled(true);

			return view;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			MenuItem searchMenuItem = menu.add(getString(R.string.find_class_actionbar_search_title));
			searchMenuItem.setIcon(R.drawable.actionbar_search);
			searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			View searchView = SearchViewCompat.newSearchView(getActivity());

			// newSearchView returns null where the platform has no SearchView, and then the menu
			// item has no action view.
			if (searchView != null) {
				SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
					@Override
					public boolean onQueryTextChange(String newText) {
						mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
						// FriendRowAdapter.getFilter also resets its header cache before the
						// filter runs.
						mAdapter.getFilter().filter(mCurFilter);
						return true;
					}
				});

				searchMenuItem.setActionView(searchView);
			}
		}

		@Override
		public void onListItemClick(ListView list, View view, int position, long id) {
			// Reads from the list adapter, so after a search the position refers to the filtered
			// rows.
			FriendRow friend = (FriendRow) getListAdapter().getItem(position);

			if (friend != null) {
				InviteFriendListDialogFragment dialog = InviteFriendListDialogFragment.newInstance(friend);
				dialog.show(getActivity().getSupportFragmentManager(), InviteFriendListDialogFragment.class.getSimpleName());
			}
		}

		@Override
		public Loader<List<FriendRow>> onCreateLoader(int id, Bundle args) {
			return new FriendListLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<FriendRow>> loader, List<FriendRow> friends) {
			// Called again whenever the loader delivers a new or cached list, and each call
			// replaces the adapter's contents.
			mAdapter.setFriends(friends);

			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<FriendRow>> loader) {
			mAdapter.setFriends(null);
		}

		@Override
		public int getActionBarTitleRes() {
			return R.string.invite_from_contacts_actionbar_title;
		}
	}
}
