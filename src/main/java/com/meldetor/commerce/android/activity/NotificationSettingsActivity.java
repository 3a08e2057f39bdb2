package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.urbanairship.push.PushManager;
import com.meldetor.commerce.android.R;

import java.util.Set;

import org.holoeverywhere.widget.Switch;

/**
 * Notification switches screen. Only the alerts switch is wired here. Each change is saved to
 * preferences and mirrored as an Urban Airship tag.
 */
public class NotificationSettingsActivity extends BaseFragmentActivity{
	private PushManager pushManager;
	private SharedPreferences mZumbaPrefs;
	private static final String TAG = "NotificationSettingsActivity";
	
	public static final String UA_ALERTS_TAG = "alerts";
	public static final boolean UA_ALERTS_DEFAULT = true;
	public static final String UA_OFFERS_TAG = "special_offers";
	public static final boolean UA_OFFERS_DEFAULT = true;
	public static final String PREF_ALERTS = "is_notify_alerts";
	private static final String PREF_SALES = "is_notify_sales";
	public static final String PREF_OFFERS = "is_notify_offers";
	public static final String PREF_NEEDS_UPDATE_WHEN_ONLINE = "need_update_when_online";
	private static final String PREF_CART = "is_notify_cart";
	private static final boolean DEFAULT_SWITCH_VALUE = true;
	
	private Switch switchAlerts, switchSales, switchOffers, switchCart;
	
	/**
	 * Preferences are not read here but loaded lazily in getZumbaPrefs, after the activity has a
	 * Context.
	 */
	public NotificationSettingsActivity(){
		pushManager = PushManager.shared();
	}
	
	/**
	 * When preferences are supplied here, getZumbaPrefs returns them and never opens the Context's
	 * own file.
	 */
	public NotificationSettingsActivity(SharedPreferences zumbaPrefs, PushManager pushManager){
		this.mZumbaPrefs = zumbaPrefs;
		this.pushManager = pushManager;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setActionBarTitle(R.string.notifications_actionbar_title);
        
        setContentView(R.layout.activity_notification_settings);
        
        if (!isNetworkConnectedOrConnecting()) {
            Toast.makeText(this, R.string.notifications_offline_message, Toast.LENGTH_LONG).show();
        }

        //Set up switches
        switchAlerts = (Switch) findViewById(R.id.switch_alerts);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not save it again or touch the tags.
        switchAlerts.setChecked(getZumbaPrefs().getBoolean(PREF_ALERTS, DEFAULT_SWITCH_VALUE));
        switchAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggledSwitchAlerts(buttonView, isChecked);
			}
        });
    }

    /**
     * Saves the alerts setting and updates the matching Urban Airship tag.
     * @param buttonView the view switched on/off
     * @param isChecked whether the switch is on (true) or off (false)
     * @return a set of string tags associated with the notifications.
     */
    public Set<String> toggledSwitchAlerts(CompoundButton buttonView, boolean isChecked) {
    	// The preference is committed first, so it already holds the new value if the tag update
    	// fails.
    	saveSetting(PREF_ALERTS, isChecked);
    	return updateUrbanAirshipTag(UA_ALERTS_TAG, isChecked);
    }
    
    private void saveSetting(String prefName, boolean value) {
    	// commit() writes synchronously and blocks until the value is stored.
    	getZumbaPrefs().edit().putBoolean(prefName, value).commit();
    }

	private SharedPreferences getZumbaPrefs() {
		if (mZumbaPrefs == null) {
			mZumbaPrefs = getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE);
		}
		return mZumbaPrefs;
	}
    
    /**
     * Adds or removes a UA tag from the set of local tags, then sets all those tags to Urban Airship.
     * @param tag The UA tag to add or remove
     * @param addTag Whether to add the tag (true) or remove the tag (false)
     * @return The set of notification tags now set to urban airship.
     */
    private Set<String> updateUrbanAirshipTag(String tag, boolean addTag) {
    	// Adding a tag already present, or removing one that is absent, leaves the set unchanged,
    	// so repeated toggles are harmless.
    	Set<String> tags = pushManager.getTags();
		if (addTag) {
			tags.add(tag);
		} else {
			tags.remove(tag);
		}
		Log.v(TAG, "updated UA tags: " + tags);
		pushManager.setTags(tags);
		return tags;
    }
}
