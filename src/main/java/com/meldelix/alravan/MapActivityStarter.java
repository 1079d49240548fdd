package com.meldelix.alravan;

import android.content.Intent;

import com.bunny.ui.MyEpisodeActivity;

/**
 * Leaves the splash for the map, or for the destination the splash was given, and closes the
 * splash.
 */
class MapActivityStarter implements Runnable {

    final SplashScreenActivity activity;

    MapActivityStarter(SplashScreenActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Intent intent = activity.mDestinationIntent;
        // No destination given means the map, MyEpisodeActivity.
        if (intent == null) {
            intent = new Intent(activity, MyEpisodeActivity.class);
        }
        activity.startActivity(intent);
        // Finished after starting the next screen, so the splash does not stay behind it.
        activity.finish();
    }
}
