/*
 * Holds a start time range as two fixed hour and minute pairs. It writes them into a
 * PartyLocateInput as two colon separated strings, the start time and the end of its range. The
 * values are stored as given, without range checks.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateInput;

import java.text.NumberFormat;
import java.util.Locale;

public class StartTimeRangeFilter implements FilterInterface {

  private final int afterHour;
  private final int afterMinute;
  private final int beforeHour;
  private final int beforeMinute;

  public StartTimeRangeFilter(int afterHour, int afterMinute,
                              int beforeHour, int beforeMinute) {
    this.afterHour = afterHour;
    this.afterMinute = afterMinute;
    this.beforeHour = beforeHour;
    this.beforeMinute = beforeMinute;
  }

  public int getAfterHour() {
    return afterHour;
  }

  public int getAfterMinute() {
    return afterMinute;
  }

  public int getBeforeHour() {
    return beforeHour;
  }

  public int getBeforeMinute() {
    return beforeMinute;
  }

  /**
   * Pads each part to at least two digits: hour 9 and minute 5 give "09:05", in ASCII digits
   * whatever the default locale.
   */
  private static String getFormattedAsTimestamp(int hour, int minute) {
    NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
    numberFormat.setMinimumIntegerDigits(2);
    // Arguments are positional, so the hour always comes before the minute.
    return String.format("%1$s:%2$s", numberFormat.format(hour), numberFormat.format(minute));
  }

  @Override
  public void applyTo(PartyLocateInput partyLocateInput) {
    // With after 6:30 and before 21:00 this sets start time "06:30" and end of range "21:00".
    partyLocateInput.setStartTime(getFormattedAsTimestamp(afterHour, afterMinute));
    partyLocateInput.setStartTimeEndOfRange(getFormattedAsTimestamp(beforeHour, beforeMinute));
  }

}
