package com.meldelix.alravan;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    /**
     * Width of the activity's display in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Follows the current orientation, so the width changes when the device rotates.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
