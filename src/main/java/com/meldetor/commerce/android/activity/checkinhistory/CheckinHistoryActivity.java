/*
 * Shows the list of check-ins returned by the "party/check-in/history" request, first from cache
 * and then from the network. onCreate either restores a response kept across a configuration
 * change through the retained HashMap, or starts a cache load and a network fetch side by side.
 * Both sources report to showResults. There a network result cancels any pending cache load, and
 * only network results are saved to cache and kept in mResponse. API failures reach showNoResults,
 * and check-in button clicks from the list come back through checkinClass.
 */
package com.meldetor.commerce.android.activity.checkinhistory;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.api.Checkin;
import com.meldetor.commerce.android.api.CheckinHistoryResponse;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.NoResultsReason;
import com.meldetor.commerce.android.task.LoadFromCacheTask;
import com.meldetor.commerce.android.utility.CheckinHelper;

import java.io.Serializable;
import java.util.HashMap;

public class CheckinHistoryActivity extends BaseFragmentActivity implements HootActivityHelper.OnHootRequestReconnect, LoadFromCacheTask.LoadFromCacheTaskOwner, OnCheckinClickListener.CheckinClassHost, CheckinHistoryApiListener.CheckinHistoryRequestOwner
{
	
	private ListView mListView;
	
	private CheckinHistoryApiListener mApiListener;
	
	/**
	 * Set only from network data, so after a cache-only load it stays null and a recreated
	 * activity fetches again.
	 */
	private CheckinHistoryResponse mResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(R.string.checkin_history_actionbar_title);
		
		setContentView(R.layout.activity_checkin_history);
		
		mApiListener = new CheckinHistoryApiListener(this);

		mListView = (ListView) findViewById(R.id.checkin_history_list);
		// The ListView shows this view whenever its adapter has no items, including the empty
		// array that showResults substitutes for null check-ins.
		mListView.setEmptyView(findViewById(R.id.empty_text_view));
		
		// restore any data previously retrieved or begin new api calls
		Object last = getLastCustomNonConfigurationInstance();
		// The retained object is a map keyed by simple class name, filled in
		// onRetainCustomNonConfigurationInstance below; any other retained object is ignored.
		if (last instanceof HashMap<?, ?>)
		{
			Object response = ((HashMap<?, ?>)last).get(CheckinHistoryResponse.class.getSimpleName());
			if (response instanceof CheckinHistoryResponse)
			{
				mResponse = (CheckinHistoryResponse) response;
			}
		}
		if (mResponse == null)
		{
			// Both loads run at once, so the cached list may appear first and then be replaced by
			// the network result.
			loadFromCache(this, CheckinHistoryResponse.class);
			fetchCheckinHistory();
		}
		else
		{
			showResults(mResponse);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cancelLoadFromCache();
		setLoadingSpinnerVisible(false);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() 
	{
		Object retainData = super.onRetainCustomNonConfigurationInstance();
		
		// The response is stored only when the superclass returned a HashMap; otherwise nothing is
		// kept and the next onCreate fetches again.
		if (retainData instanceof HashMap<?, ?>)
		{
			((HashMap<Object, Object>)retainData).put(CheckinHistoryResponse.class.getSimpleName(), mResponse);
		}
		return retainData;
	}
	
	@Override
	public boolean onRequestReconnect(HootRequest request)
	{
		boolean result = false;
		// Only a request carrying this tag is reattached to mApiListener; returning false for any
		// other tag leaves it to other handlers.
		if (request.getTag().equals("party/check-in/history"))
		{
			connectHootRequest(request, mApiListener);
			result = true;
		}
		return result;
	}

	private void fetchCheckinHistory()
	{
		// With no connection no request is made and the spinner stays hidden, so only a cached
		// result, if any, is shown.
		if (isNetworkConnectedOrConnecting())
		{
			setLoadingSpinnerVisible(true);
			ZumbaApiHelper helper = ZumbaApiHelper.getInstance();
			final HootRequest request = createHootRequest(helper.getHootInstance(), mApiListener);
			helper.getCheckinHistory(request);
		}
	}

	@Override 
	public void onLoadFromCacheTaskPostExecute(Serializable result)
	{
		if (result instanceof CheckinHistoryResponse)
		{
			showResults((CheckinHistoryResponse)result);
		}
	}
	
	@Override
	public void onCheckinHistorySuccess(CheckinHistoryResponse response)
	{
		showResults(response);
	}
	
	@Override
	public void onCheckinHistoryFailure(NoResultsReason reason)
	{
		showNoResults(reason);
	}

	void showResults(CheckinHistoryResponse result)
	{
		if (result != null)
		{
			if (result.getDataSourceType() == DataSourceType.Network)
			{
				// protect against the case where cache load finishes after network connection
				cancelLoadFromCache();
			}
			
			if (mListView != null)
			{
				Checkin[] checkins = result.getCheckins();
				// A null array becomes length zero, so the adapter reports no rows and the empty
				// view appears.
				if (checkins == null)
				{
					checkins = new Checkin[0];
				}
				CheckinHistoryAdapter adapter = new CheckinHistoryAdapter(this, R.layout.item_class_info_with_headers, checkins);
				mListView.setAdapter(adapter);
			}

			// Cache results leave the spinner visible while the fetch is still running; only a
			// network result hides it, is written back to cache and is retained.
			if (result.getDataSourceType() == DataSourceType.Network)
			{
				saveToCache(result);
				setLoadingSpinnerVisible(false);
				mResponse = result;
			}
		}
	}
	
	void showNoResults(NoResultsReason reason)
	{
		// Stops a cache load that would otherwise call showResults later and replace the error
		// state with stale rows.
		cancelLoadFromCache();
		
		if (mListView != null)
		{
			mListView.setAdapter(null);
			TextView txt = (TextView) findViewById(R.id.empty_text);
			txt.setText(R.string.api_unknown_error);
		}
		setLoadingSpinnerVisible(false);
	}
	
	
	@Override
	public void checkinClass(Party party, ZumbaClass clazz)
	{
		CheckinHelper.checkinToClass(this, party, clazz);
	}
	
}
