/*
 * Turns the service's broadcast into a direct call. The pair is read from the intent's
 * serializable extra and handed to the owner given at construction.
 */
package com.meldetor.commerce.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldetor.commerce.android.data.CheckinPartyClassPair;
import com.meldetor.commerce.android.service.FavoriteClassNotificationService;

/**
 * Passes the favorite class open for check-in, when the service's broadcast names one, to the
 * owner.
 */
public class FavoriteClassCheckinAvailableReceiver extends BroadcastReceiver {

  public interface Owner {
    public void onReceivePartyClassAvailableForCheckin(CheckinPartyClassPair partyClassPair);
  }

  private final Owner mOwner;

  public FavoriteClassCheckinAvailableReceiver(Owner owner) {
    mOwner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The cast expects a CheckinPartyClassPair under the service's key. A broadcast without that
    // extra gives null and is dropped.
    CheckinPartyClassPair pair = (CheckinPartyClassPair) intent
        .getSerializableExtra(FavoriteClassNotificationService.EXTRA_CHECKIN_PARTY_CLASS_PAIR);
    if (pair != null) {
      mOwner.onReceivePartyClassAvailableForCheckin(pair);
    }
  }
}
