package com.meldelix.alravan;

import android.os.Build;

/**
 * Facts about the device the game runs on.
 */
public class DeviceUtils {

    /**
     * The Android API level of the device, e.g. 35 for Android 15.
     */
    public static int getAndroidVersion() {
        // The device's own level, not the app's target or minimum level.
        return Build.VERSION.SDK_INT;
    }
}
