/*
 * Shows the user's favorite classes in a list and lets them remove one after a confirmation
 * dialog. On first creation it starts a cache load and a network fetch together. The network
 * response goes through ParseFavoritePartiesTask and then into the same showResults path as cached
 * data; a network result cancels the cache load, is written back to the cache and is kept in
 * mResponse for configuration changes. Removal starts when an adapter row posts a
 * RemoveFavoriteClassEvent on the bus, which reaches this activity only while it is resumed. The
 * activity stores the party and class, asks for confirmation, sends the request and unmarks the
 * row; success refetches the list, and failure marks the row again.
 */
package com.meldetor.commerce.android.activity.favoriteclasses;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.FavoriteClassesApiListener;
import com.meldetor.commerce.android.api.FavoriteClassesResponse;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.RemoveFavoriteClassApiListener;
import com.meldetor.commerce.android.api.SuccessOrFailResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.io.NoResultsReason;
import com.meldetor.commerce.android.model.AddFavoriteClassEvent;
import com.meldetor.commerce.android.model.BusProvider;
import com.meldetor.commerce.android.model.RemoveFavoriteClassEvent;
import com.meldetor.commerce.android.task.LoadFromCacheTask;
import com.meldetor.commerce.android.task.ParseFavoritePartiesTask;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.NotificationHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FavoriteClassesActivity extends BaseFragmentActivity implements HootActivityHelper.OnHootRequestReconnect, LoadFromCacheTask.LoadFromCacheTaskOwner, OnCheckinClickListener.CheckinClassHost,
		RemoveFavoriteClassApiListener.RemoveFavoriteRequestOwner, AlertDialogHostInterface, FavoriteClassesApiListener.FavoriteClassesRequestOwner, ParseFavoritePartiesTask.ParseFavoritePartiesTaskOwner {

	/**
	 * Used as the fragment tag and also passed in the dialog arguments, so the positive-button
	 * handler can tell this dialog apart from others.
	 */
	private static final String TAG_DIALOG_ARE_YOU_SURE = "alert dialog fragment are you sure";
	private ListView mListView;
	private FavoriteClassesResponse mResponse;
	private FavoriteClassesApiListener mApiListener;
	private RemoveFavoriteClassApiListener mRemoveFavoriteClassApiListener;
	/**
	 * Together with zClassToRemove, the favorite waiting for confirmation or a server answer. Both
	 * are set together, cleared together and retained only as a pair.
	 */
	private Party partyToRemove;

	private ZumbaClass zClassToRemove;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.favorite_classes_actionbar_title);
		setContentView(R.layout.activity_favorite_classes);

		// The listener holds the activity only weakly, through the FavoriteClassesRequestOwner
		// interface.
		mApiListener = new FavoriteClassesApiListener(new WeakReference<FavoriteClassesApiListener.FavoriteClassesRequestOwner>(this));

		mListView = (ListView) findViewById(R.id.favorite_classes_list);
		mListView.setEmptyView(findViewById(R.id.empty_text_view));

		// The retained object is the map filled in onRetainCustomNonConfigurationInstance. The
		// response is keyed by its simple class name and the pending pair by two literal keys.
		Object lastInstance = getLastCustomNonConfigurationInstance();
		if (lastInstance instanceof HashMap<?, ?>) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> savedState = (HashMap<String, Object>) lastInstance;
			Object responseObj = savedState.get(FavoriteClassesResponse.class.getSimpleName());
			if (responseObj instanceof FavoriteClassesResponse) {
				mResponse = (FavoriteClassesResponse) responseObj;
			}
			Object partyToRemoveObj = savedState.get("partyToRemove");
			Object zClassToRemoveObj = savedState.get("zClassToRemove");
			// The pending pair is restored only when both entries are present and have the right
			// types, so one field is never set without the other.
			if (partyToRemoveObj instanceof Party && zClassToRemoveObj instanceof ZumbaClass) {
				this.partyToRemove = (Party) partyToRemoveObj;
				this.zClassToRemove = (ZumbaClass) zClassToRemoveObj;
			}
		}
		// With no retained response, both loads run. If the cache finishes first it fills the list
		// while the spinner keeps running, and the network result later replaces it.
		if (mResponse == null) {
			loadFromCache(this, FavoriteClassesResponse.class);
			fetchFavoriteClasses();
		} else {
			showResults(mResponse);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelLoadFromCache();
		setLoadingSpinnerVisible(false);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Entries are added only when the superclass returns a HashMap; otherwise its value is
		// passed back unchanged and nothing of this screen survives the change.
		Object lastInstance = super.onRetainCustomNonConfigurationInstance();
		if (lastInstance instanceof HashMap<?, ?>) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> savedState = (HashMap<String, Object>) lastInstance;
			savedState.put(FavoriteClassesResponse.class.getSimpleName(), mResponse);
			if (partyToRemove != null && zClassToRemove != null) {
				savedState.put("partyToRemove", partyToRemove);
				savedState.put("zClassToRemove", zClassToRemove);
			}
		}
		return lastInstance;
	}

	@Override
	public boolean onRequestReconnect(HootRequest request) {
		String tag = request.getTag();
		// Only the favorites request is reattached to mApiListener after a configuration change.
		// Returning false leaves any other tag unclaimed.
		if (tag.equals("party/favorites")) {
			connectHootRequest(request, mApiListener);
			return true;
		}
		return false;
	}

	private void fetchFavoriteClasses() {
		// When offline, no request is sent and the spinner is not shown, so the list keeps
		// whatever the cache load produces.
		if (isNetworkConnectedOrConnecting()) {
			setLoadingSpinnerVisible(true);
			ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
			HootRequest hootRequest = createHootRequest(apiHelper.getHootInstance(), mApiListener);
			apiHelper.getFavoriteClasses(hootRequest);
		}
	}

	public void parseResults(Serializable result) {
		// Parsing runs on the thread pool, and its result returns through
		// onParseFavoritePartiesPostExecute into showResults.
		new ParseFavoritePartiesTask(this).executeOnThreadPoolExecutor((FavoriteClassesResponse) result);
	}

	@Override
	public void onLoadFromCacheTaskPostExecute(Serializable result) {
		if (result instanceof FavoriteClassesResponse) {
			showResults((FavoriteClassesResponse) result);
		}
	}

	/**
	 * Shared sink for cached and parsed network results. A null result leaves the screen as it is.
	 */
	void showResults(FavoriteClassesResponse result) {
		if (result == null) {
			return;
		}
		DataSourceType dataSource = result.getDataSourceType();
		// This must happen before setAdapter so that a cache load still running cannot later
		// overwrite fresh network data with the older cached list.
		if (dataSource == DataSourceType.Network) {
			cancelLoadFromCache();
		}
		setAdapter(result.getFavorites());
		// Only network data is cached, ends the loading state and is kept for retention. Cached
		// data alone leaves mResponse null, so a rotation before the fetch returns loads again.
		if (dataSource == DataSourceType.Network) {
			// store the response into the cache...
			saveToCache(result);
			setLoadingSpinnerVisible(false);
			// store the response in a member variable for safe keeping.
			mResponse = result;
		}
	}

	public void setAdapter(Party[] favorites) {
		if (mListView != null) {
			// Each result gets a new adapter, so favorite marks toggled on the old adapter are
			// replaced by the new data.
			mListView.setAdapter(new FavoriteClassesAdapter(this, this, R.layout.item_class_info_with_headers, favorites));
		}
	}

	void showNoResults(NoResultsReason reason) {
		cancelLoadFromCache();

		if (mListView != null) {
			mListView.setAdapter(null);
			TextView emptyText = (TextView) findViewById(R.id.empty_text);
			emptyText.setText(R.string.api_unknown_error);
		}

		setLoadingSpinnerVisible(false);
	}

	@Override
	public void checkinClass(Party party, ZumbaClass clazz) {
		CheckinHelper.checkinToClass(this, party, clazz);
	}

	@Override
	public void onRemoveFavoriteSuccess() {
		// This reads the pending pair before it is cleared below, so that order must be kept.
		NotificationHelper.unregisterFavoritePartyNotification(this, this.partyToRemove, this.zClassToRemove);

		// Refresh the list
		fetchFavoriteClasses();
		this.partyToRemove = null;
		this.zClassToRemove = null;
	}

	@Override
	public void onRemoveFavoriteFailure(SuccessOrFailResponse response) {
		showErrorDialog(response);
		// The row unmarked when the request was sent is marked again.
		FavoriteClassesAdapter adapter = getAdapter();
		if (adapter != null && this.zClassToRemove != null) {
			// Reverses the unmarking done in removeFavoriteClassConfirmed for the same class id.
			adapter.setFavoriteClass(this.zClassToRemove.getId(), true);
		}
		this.partyToRemove = null;
		this.zClassToRemove = null;
	}

	public void showOfflineDialog() {
		// show offline dialog
		AlertDialogFragment alertDialog = AlertDialogFragment.factory(AlertDialogFragment.Recipe.REMOVE_FAVORITE_OFFLINE, this);
		alertDialog.show(getSupportFragmentManager(), "tag remove favorite offline");

	}

	@Override
	public void onFavoriteClassesSuccess(FavoriteClassesResponse response) {
		parseResults(response);
	}

	@Override
	public void onFavoriteClassesFailure(NoResultsReason noResultsReason) {
		showNoResults(noResultsReason);
	}

	@Override
	public void onParseFavoritePartiesPostExecute(Serializable result) {
		onLoadFromCacheTaskPostExecute(result);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered only between onResume and onPause, so delete and add events posted while
		// paused do not reach this activity.
		BusProvider.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	@Subscribe
	public void onAddFavoriteClass(AddFavoriteClassEvent event) {
		// Marks the class as a favorite again in the shown list when an add event is posted.
		FavoriteClassesAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setFavoriteClass(event.getZumbaClassId(), true);
		}
	}

	public FavoriteClassesAdapter getAdapter() {
		ListAdapter adapter = null;
		if (mListView != null) {
			adapter = mListView.getAdapter();
		}
		// Returns null when there is no list or no adapter yet. Any other adapter type would fail
		// this cast.
		return (FavoriteClassesAdapter) adapter;
	}

	@Subscribe
	public void onRemoveFavoriteClass(RemoveFavoriteClassEvent event) {
		// Online, the pair is recorded and confirmation is requested. Offline, only a dialog is
		// shown and no pending pair is recorded.
		if (isNetworkConnectedOrConnecting()) {
			this.partyToRemove = event.getParty();
			this.zClassToRemove = event.getZumbaClass();
			showAreYouSureDialog();
		} else {
			showOfflineDialog();
		}
	}

	public void showAreYouSureDialog() {
		// show are you sure dialog
		Bundle dialogArgs = new Bundle();
		dialogArgs.putString("Tag", TAG_DIALOG_ARE_YOU_SURE);
		dialogArgs.putString("Positive Button Text", getString(R.string.favorite_classes_unfavorite));
		dialogArgs.putString("Negative Button Text", getString(R.string.dialog_cancel));
		dialogArgs.putString("Message", getString(R.string.favorite_classes_are_you_sure));
		AlertDialogFragment alertDialog = AlertDialogFragment.factory(dialogArgs);
		alertDialog.show(getSupportFragmentManager(), TAG_DIALOG_ARE_YOU_SURE);
	}

	@Override
	public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
		// The superclass handles the dialogs it knows first. This method returns true in every
		// case, reporting the press as handled.
		if (!super.onAlertDialogPositiveButtonPressed(tag, dialog, which)) {
			if (TAG_DIALOG_ARE_YOU_SURE.equals(tag)) {
				// Uses the stored pair; removeFavoriteClassConfirmed ignores the call if either
				// part is null.
				removeFavoriteClassConfirmed(partyToRemove, zClassToRemove);
			}
			dialog.dismiss();
		}
		return true;
	}

	public void removeFavoriteClassConfirmed(Party party, ZumbaClass zClass) {
		if (party == null || zClass == null) {
			return;
		}
		// Unlike the fetch listener, this one is built directly with the activity and is replaced
		// on every removal.
		mRemoveFavoriteClassApiListener = new RemoveFavoriteClassApiListener(this);
		ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
		HootRequest hootRequest = apiHelper.createHootRequest();
		hootRequest.bindListener(mRemoveFavoriteClassApiListener);
		// The server request identifies the favorite only by the class id.
		apiHelper.removeFavoriteClass(hootRequest, zClass.getId());

		// The row is unmarked before the server answers. On success the refetch replaces the list
		// with server data; on failure the row is marked again.
		FavoriteClassesAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setFavoriteClass(zClass.getId(), false);
		}
	}

	@Override
	public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
		// A cancel only dismisses the dialog, and the pending pair stays in place until the next
		// remove event overwrites it.
		if (!super.onAlertDialogNegativeButtonPressed(tag, dialog, which)) {
			dialog.dismiss();
		}
		return true;
	}

}
