package com.meldelix.alravan.managers;

import android.content.Context;
import android.content.SharedPreferences;

import biz.obralin.toonrunner.ToonApplication;

import com.bunnydash.looneytoonesdash202.R;

/**
 * Values the game keeps in its preferences file (the file named by R.string.preference_file_key,
 * which other screens also write directly).
 */
public class AlravanSharedPreferences {
    /**
     * These key strings are stored on disk; renaming one loses the value already saved under it.
     */
    private static final String KEY_LAPSER_REWARD = "lapser_reward";
    private static final String KEY_LAST_FB_LOGIN_ZID = "last_fb_login_zid";
    private static final String KEY_SEEN_EPISODE_LIST_FTUE = "seen_episode_list_ftue";
    private static final String KEY_SEEN_NEWS_PREFIX = "seen_news_";
    private static final String KEY_HOLIDAY_SPLASH = "holiday_splash";

    /**
     * Coins waiting for a returning player; 0 when there are none.
     */
    public static int getLapserReward() {
        return getPreferences().getInt(KEY_LAPSER_REWARD, 0);
    }

    /**
     * The zid of the last Facebook sign-in; "" before the first.
     */
    public static String getLastFBLoginZid() {
        return getPreferences().getString(KEY_LAST_FB_LOGIN_ZID, "");
    }

    public static boolean hasSeenEpisodeListFTUE() {
        return getPreferences().getBoolean(KEY_SEEN_EPISODE_LIST_FTUE, false);
    }

    public static void setSeenEpisodeListFTUE() {
        // commit() writes on the calling thread; its success result is ignored.
        getPreferences().edit().putBoolean(KEY_SEEN_EPISODE_LIST_FTUE, true).commit();
    }

    /**
     * Whether the news page at this URL was opened already.
     */
    public static boolean hasSeenNews(String url) {
        // There is one key per URL ("seen_news_" plus the URL), so keys accumulate with each
        // distinct URL.
        return getPreferences().getBoolean(KEY_SEEN_NEWS_PREFIX + url, false);
    }

    public static void setSeenNews(String url, boolean seen) {
        // Passing false stores false instead of removing the key, and reads see the same result.
        getPreferences().edit().putBoolean(KEY_SEEN_NEWS_PREFIX + url, seen).commit();
    }

    /**
     * Whether the next start shows the holiday splash screen.
     */
    public static void setHolidaySplash(boolean on) {
        getPreferences().edit().putBoolean(KEY_HOLIDAY_SPLASH, on).commit();
    }

    private static SharedPreferences getPreferences() {
        Context context = ToonApplication.getAppContext();
        // The file is looked up on every call, and its name must match what the other screens use.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }
}
