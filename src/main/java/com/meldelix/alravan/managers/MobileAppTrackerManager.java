package com.meldelix.alravan.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Install attribution. The attribution service (com.b.h) only logs in this build, so this class
 * logs too: the app being tracked, and where it was opened from.
 */
public class MobileAppTrackerManager {
    private static final String TAG = MobileAppTrackerManager.class.getSimpleName();

    public static void initialize(Context appContext) {
        Log.i(TAG, "Tracking installs of " + appContext.getPackageName());
    }

    /**
     * Logs the package that started the activity and the link it was opened with, if any.
     */
    public static void setReferralSources(Activity activity) {
        Intent intent = activity.getIntent();
        String url = intent == null ? null : intent.getDataString();
        // getCallingPackage is null unless the activity was started for a result, and the URL is
        // null without a link or intent; both then log as null.
        Log.i(TAG, "Opened by " + activity.getCallingPackage() + " with " + url);
    }
}
