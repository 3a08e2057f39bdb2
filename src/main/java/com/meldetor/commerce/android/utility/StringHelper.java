/*
 * Null-tolerant string helpers: case conversion returns null for null input, text is set only when
 * both the view and the text are present, and the empty check treats null and zero length alike.
 */
package com.meldetor.commerce.android.utility;

import android.widget.TextView;

public class StringHelper {

  public static String toUpperCaseSafe(String input)
  {
    return input != null ? input.toUpperCase() : input;
  }

  public static String toLowerCaseSafe(String input)
  {
    return input != null ? input.toLowerCase() : input;
  }

  public static void setTextSafe(TextView textView, String text)
  {
    // Only set text when both the view and the text are non-null
    if( textView != null && text != null )
      textView.setText(text);
  }

  public static boolean isNullOrEmpty(String input) {
    return input == null || input.length() == 0;
  }
}
