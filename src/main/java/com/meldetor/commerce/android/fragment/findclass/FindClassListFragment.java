/*
 * Shows class search results as an expandable list inside FindClassFragment and keeps its scroll
 * position across recreation. _setupList builds a fresh PartyClassListAdapter from the party type
 * and locate responses when the view is created, when the fragment resumes and when content
 * finishes loading, and it returns early while any input is missing. onSaveInstanceState stores
 * the list state, the first visible position and its pixel offset; onActivityCreated reads them
 * back and onResume reapplies them. Between onActivityCreated and onDetach the fragment is on the
 * bus, so favorite add and remove events update the current adapter.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.model.AddFavoriteClassEvent;
import com.meldetor.commerce.android.model.BusProvider;
import com.meldetor.commerce.android.model.RemoveFavoriteClassEvent;

/**
 * This is the list view content that can be added to {@link com.meldetor.commerce.android.fragment.findclass.FindClassFragment}
 */
public class FindClassListFragment extends BaseFindClassContentFragment {
	// Constants
	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Bundle keys for the three pieces of scroll state written in onSaveInstanceState and read in
	 * onActivityCreated.
	 */
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_OFFSET_KEY = "itemPosition";

	private ExpandableListView list;
	private PartyClassListAdapter listAdapter;

	/**
	 * Scroll state carried from onSaveInstanceState or onActivityCreated to onResume; the defaults
	 * of null, position 0 and offset 0 leave the list at its top.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0, mItemOffset = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		// Get content view
		View view = inflater.inflate(R.layout.fragment_find_class_list, null);

		// Setup list
		_setupList(view);

		return view;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_find_class_list, menu);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This registration is undone in onDetach, and until then the @Subscribe methods below
		// receive favorite events.
		BusProvider.getInstance().register(this);

		if (savedInstanceState != null) {
			// Remember list position
			mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
			mItemOffset = savedInstanceState.getInt(ITEM_OFFSET_KEY);
		}
        // Rebuilds the action bar menu so that the map item inflated in onCreateOptionsMenu is
        // shown.
        getBaseFragmentActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Position is restored only after the adapter has been rebuilt here, so it applies to the
		// list that is actually shown.
		_setupList(getView());

		// TODO: Verify that this works as expected
		// Restore list position
		FindClassFragment findClassFragment = this.getFindClassFragment();
		if (findClassFragment != null) {
			findClassFragment.hideCoverViewHack();
			
			// Restore list position
			if (list != null) {
				if (mListState != null) {
					list.onRestoreInstanceState(mListState);
				}

				// Places item mListPosition with its top mItemOffset pixels from the list top; for
				// example, position 4 with offset -30 shows item 4 scrolled 30 pixels up.
				list.setSelectionFromTop(mListPosition, mItemOffset);
			}
		}
		
		// Restore sliding menu mode
		if (findClassFragment != null) {
			// Lets a swipe anywhere on the screen open the sliding menu while the list is showing.
			findClassFragment.getHostInterface().setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}



	@Override
	public void onDetach() {
        super.onDetach();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Save list position
		if (list != null) {
			mListState = list.onSaveInstanceState();
			state.putParcelable(LIST_STATE_KEY, mListState);
			mListPosition = list.getFirstVisiblePosition();
			state.putInt(LIST_POSITION_KEY, mListPosition);
			View itemView = list.getChildAt(0);
			// Child 0 is the first visible row, and its top is zero or negative when that row is
			// partly scrolled off. An empty list has no child, so the offset becomes 0.
			mItemOffset = (itemView == null) ? 0 : itemView.getTop();
			state.putInt(ITEM_OFFSET_KEY, mItemOffset);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_map) {
			FindClassFragment findClassFragment = this.getFindClassFragment();
            // The map action is consumed only when a parent FindClassFragment exists; otherwise it
            // falls through to the superclass.
            if (findClassFragment != null) {
                BaseFragmentActivity activity = findClassFragment.getBaseFragmentActivity();
                if (activity != null) {
                    activity.hideKeyboard();
                }
				findClassFragment.collapseSearchActionView();
				findClassFragment.showMap();
				return true;
			}
		}

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Runs once the data has loaded, so the list gets built even if the earlier calls from
	 * onCreateView and onResume returned early.
	 */
	@Override
	public void onContentLoaded() {
		// Setup list
		_setupList(getView());
	}

	/**
	 * Set up the list adapter
	 * 
	 * @param view
	 */
	private void _setupList(View view) {
		// Get data
		Activity activity = getActivity();
		FindClassFragment findClassFragment = this.getFindClassFragment();
		PartyTypeResponse partyTypeResponse = this.getPartyTypeResponse();
		PartyLocateResponse partyLocateResponse = this.getPartyLocateResponse();

		// Data check
		if (view == null || activity == null
				|| !(findClassFragment instanceof OnCheckinClickListener.CheckinClassHost)
				|| partyTypeResponse == null || partyLocateResponse == null) {
			// The adapter takes the parent fragment as its check-in host, so the parent must
			// implement CheckinClassHost. If any piece is missing, the previous list and adapter
			// stay as they were.
			return;
		}

		// Get UI
		list = (ExpandableListView)view.findViewById(R.id.party_class_list);

		// UI check
		if (list == null) {
			return;
		}

		// Setup adapter
		setAdapter(new PartyClassListAdapter(
				activity,
				findClassFragment,
				partyLocateResponse,
				partyTypeResponse.getPartyTypes()
		));

		// Set adapters
		list.setAdapter(this.listAdapter);
	}

	/**
	 * Only stores the adapter; _setupList attaches it to the list, and the favorite handlers act
	 * on whichever adapter was stored last.
	 */
	public void setAdapter(PartyClassListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	/**
	 * Changes the favorite flag for the class id in the current adapter, once there is one.
	 */
	@Subscribe
	public void onAddFavoriteClass(AddFavoriteClassEvent addFavoriteClassEvent) {
		// Favorite events that arrive before any adapter exists are dropped.
		if (this.listAdapter != null) {
			this.listAdapter.setFavoriteClass(addFavoriteClassEvent.getZumbaClassId(), true);
		}
	}

	@Subscribe
	public void onRemoveFavoriteClass(RemoveFavoriteClassEvent removeFavoriteClassEvent) {
		if (this.listAdapter != null) {
			this.listAdapter.setFavoriteClass(removeFavoriteClassEvent.getZumbaClass().getId(), false);
		}
	}
}
