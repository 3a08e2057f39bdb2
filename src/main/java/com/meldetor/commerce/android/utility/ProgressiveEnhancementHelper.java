/*
 * Picks a Standard or Enhanced experience from the per-app heap limit in megabytes: a memory class
 * of 64 or more gives Enhanced, so a memory class of 48 gives Standard.
 */
package com.meldetor.commerce.android.utility;

import android.app.ActivityManager;
import android.content.Context;

public class ProgressiveEnhancementHelper {
  private static final int ENHANCED_EXPERIENCE_MEMORY_CLASS_MINIMUM = 64;
  
  public static enum Experience {
    Standard,
    Enhanced,
  }

  /**
   * Cached for the life of the process after the first call, so later calls ignore their context.
   */
  private static Experience experience;

  public static Experience getExperience(Context context) {
    if(experience == null) {
      ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      if(am.getMemoryClass() >= ENHANCED_EXPERIENCE_MEMORY_CLASS_MINIMUM) {
        experience = Experience.Enhanced;
      } else {
        experience = Experience.Standard;
      }
    }
    return experience;
  }
}
