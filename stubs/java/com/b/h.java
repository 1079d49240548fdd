/*
 * Stand-in for an install-attribution SDK's tracker singleton that the game knows only under
 * the obfuscated name com.b.h (no published artifact has this name). The real SDK reports
 * installs and events over the network; this one only logs. The names are the callers' own:
 *   a()          the shared instance,
 *   e(String)    sets the user id (the player id) sent with later events,
 *   a(String)    reports an event ("open", "login").
 */
package com.b;

import android.util.Log;

public class h {
    private static final String TAG = "AttributionSDK";
    private static h instance;

    private String userId;

    public static synchronized h a() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    public void e(String userId) {
        this.userId = userId;
    }

    public void a(String eventName) {
        Log.i(TAG, "event " + eventName + " user " + userId);
    }
}
