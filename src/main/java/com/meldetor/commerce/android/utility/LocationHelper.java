package com.meldetor.commerce.android.utility;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LocationHelper {
  /**
   * 120000 ms. Fixes closer together than this are compared by accuracy rather than age.
   */
  private static final int TWO_MINUTES = 1000 * 60 * 2;

  /**
   * Returns the best last known location over all providers, or null if none.
   */
  public static Location getBestLastKnownLocation(LocationManager locationManager) {
    Location currentBestLocation = null;
    if (locationManager != null) {
      List<String> providers = locationManager.getAllProviders();
      // Providers with no cached fix return null and are skipped. The result is the best of the
      // remaining fixes.
      for (String provider : providers) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
          if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
          }
        }
      }
    }
    return currentBestLocation;
  }

  /**
   * A fix is fresh when its time is later than now minus maxAgeMin minutes. A null location is
   * never fresh. Location time is epoch millis, so the time zone set below does not change the
   * comparison.
   */
  public static boolean isLocationFresh(Location location, int maxAgeMin) {
    boolean fresh = false;
    if (location != null) {
      Calendar maxAge = Calendar.getInstance();
      maxAge.add(Calendar.MINUTE, (0 - maxAgeMin));

      Calendar locationTime = Calendar.getInstance();
      locationTime.setTimeZone(TimeZone.getTimeZone("UTC"));
      locationTime.setTimeInMillis(location.getTime());

      fresh = maxAge.before(locationTime);
    }
    return fresh;
  }

  /**
   * Determines whether one Location reading is better than the current Location
   * fix.
   *
   * @param location            The new Location that you want to evaluate.
   * @param currentBestLocation The current Location fix, to which you want to
   *                            compare the new one.
   */
  public static boolean isBetterLocation(Location location, Location currentBestLocation) {
    boolean better = false;
    if (currentBestLocation == null) {
      // A new location is always better than no location
      better = true;
    } else {
      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      // For example, a delta of 150000 ms is significantly newer and wins regardless of accuracy.
      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
      boolean isNewer = timeDelta > 0;

      if (isSignificantlyNewer) {
        better = true;
      } else if (isSignificantlyOlder) {
        better = false;
      } else {
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
          better = true;
        } else if (isNewer && !isLessAccurate) {
          better = true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
          better = true;
        }
      }
    }
    return better;
  }

  /**
   * Checks whether two providers are the same
   */
  public static boolean isSameProvider(String provider1, String provider2) {
    // Two null providers count as the same.
    if (provider1 == null) {
      return provider2 == null;
    }
    return provider1.equals(provider2);
  }

  /**
   * Only latitude and longitude are set. Time, accuracy and altitude stay unset.
   */
  public static Location getLocationForLatLng(LatLng latlng, String provider) {
    Location loc = new Location(provider);
    loc.setLatitude(latlng.latitude);
    loc.setLongitude(latlng.longitude);
    return loc;
  }
}
