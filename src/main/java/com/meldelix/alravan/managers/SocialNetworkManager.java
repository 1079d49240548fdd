package com.meldelix.alravan.managers;

import android.content.Context;

import biz.obralin.toonrunner.ToonApplication;

import com.bunnydash.looneytoonesdash202.R;

/**
 * The player's social sign-in. The sign-in service is not part of this build, so the player is
 * never signed in and no player id is stored.
 */
public class SocialNetworkManager {
    private static final String KEY_PID = "pid";

    /**
     * The player id saved at the last sign-in; "" when the player has not signed in.
     */
    public static String getPidFromSharedPreferences() {
        Context context = ToonApplication.getAppContext();
        // Same file as AlravanSharedPreferences; nothing shown here writes the pid key.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString(KEY_PID, "");
    }
}
