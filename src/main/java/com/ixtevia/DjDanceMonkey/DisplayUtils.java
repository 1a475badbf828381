/*
 * Static screen helpers read from the context's resources at call time, so after a rotation they
 * return the new orientation and pixel height.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts read from the context's current configuration and display metrics.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
