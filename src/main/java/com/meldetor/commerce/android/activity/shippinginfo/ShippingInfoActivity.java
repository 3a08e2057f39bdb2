/*
 * Shows the current User's shipping addresses, filled from a cached ShippingInfoResponse and from
 * a network request whose ShippingInfoApiListener calls showResults or showNoResults. onCreate
 * reuses a response stashed across a configuration change; without one it starts the cache load
 * and the network fetch together. A network result cancels the cache task, is saved to cache,
 * hides the spinner and becomes mResponse. mResponse is stashed for the next instance under the
 * response class's simple name. A retained request is reattached to the listener when its tag
 * matches.
 */
package com.meldetor.commerce.android.activity.shippinginfo;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.api.Address;
import com.meldetor.commerce.android.api.ShippingInfoResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.io.NoResultsReason;
import com.meldetor.commerce.android.task.LoadFromCacheTask;

import java.io.Serializable;
import java.util.HashMap;

public class ShippingInfoActivity extends BaseFragmentActivity implements HootActivityHelper.OnHootRequestReconnect, LoadFromCacheTask.LoadFromCacheTaskOwner {

	private ListView mAddressList;
	private ShippingInfoApiListener mShippingInfoApiListener;
	/**
	 * Set only from the stash or from a network-sourced result, so a response read from cache is
	 * never retained and a recreated activity without network data loads again.
	 */
	private ShippingInfoResponse mResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.shipping_info_actionbar_title);
		setContentView(R.layout.activity_shipping_info);
		
		mShippingInfoApiListener = new ShippingInfoApiListener(this);
		
		mAddressList = (ListView) findViewById(R.id.address_list);
		mAddressList.setEmptyView(findViewById(R.id.empty_text_view));
		
		// retrieve response from stash, if available
		Object stash = getLastCustomNonConfigurationInstance();
		// Anything other than a HashMap from the base class, including null, leaves mResponse null
		// and forces a fresh load.
		if (stash instanceof HashMap) {
			Object response = ((HashMap<?, ?>)stash).get(ShippingInfoResponse.class.getSimpleName());
			if (response instanceof ShippingInfoResponse) {
				mResponse = (ShippingInfoResponse)response;
			}
		}
		
		if (mResponse == null) {
			// Cache and network run side by side; offline, fetchShippingInfo does nothing and only
			// the cached data appears.
			loadFromCache(this, ShippingInfoResponse.class);
			fetchShippingInfo();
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
		Object stash = super.onRetainCustomNonConfigurationInstance();
		if (stash instanceof HashMap) {
			((HashMap<String, Object>)stash).put(ShippingInfoResponse.class.getSimpleName(), mResponse);
		}
		return stash;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.activity_shipping_info, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_plus) {
			Toast.makeText(this, "TODO: Show Add Shipping Address screen", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onRequestReconnect(HootRequest request) {
		// Returning false tells the helper this activity does not take the request back.
		if (request.getTag().equals("user/shipping_address")) {
			// reconnect shipping info request
			connectHootRequest(request, mShippingInfoApiListener);
			return true;
		} else {
			return false;
		}
	}
	
	private void fetchShippingInfo() {
		if (isNetworkConnectedOrConnecting()) {
			setLoadingSpinnerVisible(true);
			User user = User.getInstance();
			// A missing User gives a null username to the API call.
			String userName = (user != null) ? user.getUsername() : null;
			ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
			HootRequest hr = createHootRequest(apiHelper.getHootInstance(), mShippingInfoApiListener);
			apiHelper.getShippingInfo(hr, userName);
		}
	}

	@Override
	public void onLoadFromCacheTaskPostExecute(Serializable result) {
		if (result instanceof ShippingInfoResponse) {
			showResults((ShippingInfoResponse)result);
		}
	}

	void showResults(ShippingInfoResponse result) {
		if (result != null) {
			// Network data cancels the cache task because fresher data has arrived.
			if (result.getDataSourceType() == DataSourceType.Network) {
				cancelLoadFromCache();
			}
			
			if (mAddressList != null) {
				Address[] addresses = result.getAddresses();
				ShippingInfoAdapter adapter = new ShippingInfoAdapter(this, R.layout.item_shipping_address, addresses);
				mAddressList.setAdapter(adapter);
			}
			
			// Cached data leaves the spinner on while the network request is still pending, and is
			// not re-saved or retained.
			if (result.getDataSourceType() == DataSourceType.Network) {
				saveToCache(result);
				setLoadingSpinnerVisible(false);
				mResponse = result;
			}
		}
	}
	
	void showNoResults(NoResultsReason reason) {
		// Failure also cancels the cache load and clears the adapter, so the empty view shows the
		// generic API error text; the reason argument is not consulted.
		cancelLoadFromCache();
		if (mAddressList != null) {
			mAddressList.setAdapter(null);
			((TextView)findViewById(R.id.empty_text)).setText(R.string.api_unknown_error);
		}
		setLoadingSpinnerVisible(false);
	}
	
}
