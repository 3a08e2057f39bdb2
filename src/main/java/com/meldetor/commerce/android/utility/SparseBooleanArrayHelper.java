/*
 * Counts and lists the keys whose value is true in a SparseBooleanArray. The listing method sizes
 * its array from the count.
 */
package com.meldetor.commerce.android.utility;

import android.util.SparseBooleanArray;

public class SparseBooleanArrayHelper {

  public static int getCountOfTruesIn(SparseBooleanArray array) {
    int count = 0;
    for (int i = 0; i < array.size(); i++) {
      if (array.valueAt(i)) {
        count++;
      }
    }
    return count;
  }

  /**
   * The keys (e.g. list positions) whose value is true, in ascending order.
   */
  public static int[] getIndicesOfTruesIn(SparseBooleanArray array) {
    int[] indices = new int[getCountOfTruesIn(array)];
    // j moves only on a true value, so it fills exactly the slots counted. For example, {2:true,
    // 5:false, 7:true} gives [2, 7].
    for (int i = 0, j = 0; i < array.size(); i++) {
      if (array.valueAt(i)) {
        indices[j++] = array.keyAt(i);
      }
    }
    return indices;
  }
}
