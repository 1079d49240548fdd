package com.meldelix.alravan.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the zone map when friend data arrives: friend progress moves the map markers, level
 * leaderboards change the level buttons' stars. Broadcasts that come in after the zone is
 * detached are ignored.
 */
public class AlravanEpisodeActivityBroadcastReceiver extends BroadcastReceiver {

    final AlravanEpisodeZoneFragment fragment;

    public AlravanEpisodeActivityBroadcastReceiver(AlravanEpisodeZoneFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver can outlive the fragment's attachment, and touching the zone then would
        // fail.
        if (!fragment.isAdded()) {
            return;
        }

        // Actions must match these strings exactly; any other action is ignored.
        if ("ProgressLeaderboardDataLoaded".equals(intent.getAction())) {
            // If markers are not set up yet, nothing is refreshed.
            if (fragment.mMarkerController != null) {
                // Friend markers are cleared first so the refresh does not keep stale ones.
                fragment.mMarkerController.clearFriendMarkers();
                fragment.mMarkerController.refresh();
            }
        } else if ("LevelLeaderboardDataLoaded".equals(intent.getAction())) {
            fragment.refreshMap();
        }
    }
}
