package com.meldetor.commerce.android.view;

import android.os.Build;
import android.view.View;

/** Helper shared by custom ListView and ScrollView sub-classes. */
public class CustomOverscrollHelper {
    
    /** The gingerbread check. */
    private static final boolean HAS_ORANGE_OVERSCROLL = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    
    /** Disables overscrolling for Gingerbread devices. */
    public static void disableOverscrollForGingerbread(View view) {
        // Checked once, when the class loads. On API 11 and later views keep their own mode.
        if (HAS_ORANGE_OVERSCROLL) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
