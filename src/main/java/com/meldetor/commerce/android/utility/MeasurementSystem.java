/*
 * Maps a locale to one of two shared instances by its country code: US, LR and MM give Imperial,
 * and any other country, or a null locale, gives Metric.
 */
package com.meldetor.commerce.android.utility;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MeasurementSystem {
  public static final MeasurementSystem Metric = new MeasurementSystem();
  public static final MeasurementSystem Imperial = new MeasurementSystem();

  private static final List<String> imperialCountries = Arrays.asList("US", "LR", "MM");

  /**
   * A private constructor keeps the two constants the only instances, so callers can compare by
   * identity.
   */
  private MeasurementSystem() {}

  public static final MeasurementSystem getCurrent() {
    return get(Locale.getDefault());
  }

  public static final MeasurementSystem get(Locale locale) {
    if(locale != null) {
      String countryCode = locale.getCountry();
      if(imperialCountries.contains(countryCode)) {
        return Imperial;
      }
    }
    return Metric;
  }
}
