package com.meldetor.commerce.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.api.FavoriteClassesApiListener;
import com.meldetor.commerce.android.api.FavoriteClassesResponse;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.CheckinPartyClassPair;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.io.NoResultsReason;
import com.meldetor.commerce.android.utility.NotificationHelper;

import org.scribe.utils.Preconditions;

/**
 * Service for querying favorite classes and scheduling notifications for
 * selected party and zumba class.
 *
 */
public class FavoriteClassNotificationService extends IntentService
    implements FavoriteClassesApiListener.FavoriteClassesRequestOwner {

  /**
   * Log tag, which is also the worker thread name passed to super in both constructors.
   */
  private static final String TAG = FavoriteClassNotificationService.class.getSimpleName();
  public static final String PARAM_ACTION_OUT = "com.meldetor.commerce.android.intent.action.FAVORITE_CLASSES_DONE";
  public static final String EXTRA_RESULT = "result success or fail";
  public static final String PARAM_OUT_MSG = "favorite class notification service finished";
  public static final String EXTRA_CHECKIN_PARTY_CLASS_PAIR = "pairing of party/class where checkin is available";
  /**
   * Set by the constructor; the second constructor lets tests supply their own helper.
   */
  private ZumbaApiHelper                apiHelper;
  /**
   * TTL in hours for data loaded from LocalCache.
   */
  private static final int CACHE_TTL_HOURS = 1;

  /**
   * Constructor.
   */
  public FavoriteClassNotificationService() {
    super(FavoriteClassNotificationService.class.getSimpleName());
    apiHelper = ZumbaApiHelper.getInstance();
  }

  /**
   * Constructor.
   * 
   * @param apiHelper for mocking
   */
  public FavoriteClassNotificationService(ZumbaApiHelper apiHelper) {
    super(FavoriteClassNotificationService.class.getSimpleName());
    this.apiHelper = apiHelper;
  }

  /**
   * Runs on the IntentService worker thread. If no user is logged in, nothing is scheduled and
   * nothing is broadcast. The cache path broadcasts before returning. The network path only starts
   * the request, and its outcome arrives later through the listener callbacks.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // only make the request if the user is signed it.
    if (User.getInstance().isLoggedIn()) {
      // first try to load from cache and if any of the tree elements in cache
      // are not fresh, run network request instead.
      FavoriteClassesResponse favorites = getFavoritesFromCache();
      // A missing cache entry (null) counts as stale, so the first run always goes to the network.
      if (favoritesAreFresh(favorites)) {
        scheduleParty(favorites.getFavorites());

      } else {
        // otherwise, reload the favorites cache from the network and schedule
        // the party notifications
        queryAndScheduleFavoriteClasses();
      }
    }
  }

  /**
   * Attempts to load cached favorites.
   * 
   * @return the cached favorites if it exists, null otherwise
   */
  public FavoriteClassesResponse getFavoritesFromCache() {
    return (FavoriteClassesResponse) LocalCache.deserializeSingleton(FavoriteClassesResponse.class);
  }

  /**
   * Helper method to validate the freshness of the cache.
   * 
   * @param favorites cached object to validate
   * @return true if all the tree elements in the cache are fresh, false
   *         otherwise
   * 
   */
  private boolean favoritesAreFresh(FavoriteClassesResponse favorites) {
    return (favorites != null &&
        favorites.isFresh(CACHE_TTL_HOURS));
  }

  /**
   * Schedules favorite notifications for each class of each party that is a
   * favorite. Will broadcast the outcome via
   * {@link #done(boolean, CheckinPartyClassPair)}
   * 
   * @param parties
   */
  public void scheduleParty(Party[] parties) {
    // A null array throws here, before any notification is registered or any outcome is broadcast.
    Preconditions.checkNotNull(parties, "Programmer error");
    for (Party party : parties) {
      for (ZumbaClass zClass : party.getZumbaClasses()) {
        NotificationHelper.registerFavoritePartyNotification(ZumbaCommerceApplication.getInstance(), party, zClass);
      }
    }
    // Success is broadcast only after every class has been registered. The checkin pair may be
    // null.
    done(true, findClassForCheckinNow(parties));
  }

  /**
   * Returns the pair from the first party, in array order, that has a class open for checkin.
   * Returns null for an empty array or when no party has one.
   */
  public CheckinPartyClassPair findClassForCheckinNow(Party[] parties) {
    Preconditions.checkNotNull(parties, "Programmer error");
    for (Party party : parties) {
      CheckinPartyClassPair partyClassPair = party.findFirstZumbaClassCheckin();
      if (partyClassPair != null) {
        return partyClassPair;
      }
    }
    return null;

  }

  /**
   * Called when the service is done handling the intent.
   * 
   * @param outcome
   */
  private void done(boolean outcome) {
    done(outcome, null);
  }

  /**
   * Called when the service is done handling the intent.
   * 
   * @param outcome
   */
  private void done(boolean outcome, CheckinPartyClassPair partyClassCheckinPair) {
    Log.v(TAG, "done(" + String.valueOf(outcome) + ")");
    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
    if (lbm == null) {
      Log.e(TAG, "failed to broadcast outcome");
    } else {
      Intent broadcastIntent = new Intent()
          .setAction(PARAM_ACTION_OUT)
          .putExtra(EXTRA_RESULT, outcome);
      // The extra is left out when there is no pair, so receivers must treat its absence as "no
      // class to check in to".
      if (partyClassCheckinPair != null) {
        broadcastIntent.putExtra(EXTRA_CHECKIN_PARTY_CLASS_PAIR, partyClassCheckinPair);
      }
      lbm.sendBroadcast(broadcastIntent);
    }
  }

  /**
   * Queries favorite classes from the API and schedules notifications for each
   * class.
   */
  public void queryAndScheduleFavoriteClasses() {
    // FavoriteClassesApiListener is bound to this service, so results come back through
    // onFavoriteClassesSuccess or onFavoriteClassesFailure.
    HootRequest req = apiHelper.getHootInstance().createRequest().bindListener(new FavoriteClassesApiListener(this));
    apiHelper.getFavoriteClasses(req);
  }

  /**
   * Upon successfully querying classes for favorites, schedule each party's
   * class as a notification.
   */
  @Override
  public void onFavoriteClassesSuccess(FavoriteClassesResponse favoritesResponse) {
    // A null response is broadcast as a failure and nothing is cached.
    if (favoritesResponse != null) {
      // Scheduling, and so the broadcast, happens before the response is written to the cache.
      scheduleParty(favoritesResponse.getFavorites());
      // cache favorites for re-use
      favoritesResponse.setDataSourceType(DataSourceType.LocalCache);
      LocalCache.serializeSingleton(favoritesResponse);
    } else {
      done(false);
    }
  }

  @Override
  public void onFavoriteClassesFailure(NoResultsReason noResultsReason) {
    Log.e(TAG, "Failed to query favorite classes: " + noResultsReason);
    // A failure broadcast never carries a checkin pair.
    done(false);
  }

}
