package com.meldelix.alravan;

import android.content.res.Configuration;

import biz.obralin.toonrunner.ToonApplication;

/**
 * Analytics counters. Every counter goes to the native tracker through AlravanJNI.ztCount; the
 * counter ids are written at the call sites.
 */
public class AlravanTrackConstants {
    private static final String TRACK_CATEGORY = "ztrack";

    /**
     * Counts one event. The six strings are free-form details (mostly empty); count is usually 1.
     */
    public static void ztCount(int counterId, String s1, String s2, String s3, String s4, String s5, String s6, int count) {
        AlravanJNI.ztCount(counterId, s1, s2, s3, s4, s5, s6, count);
    }

    /**
     * Counts an event that carries only a value, such as a memory size or a 0/1 flag.
     */
    public static void ztCount(int counterId, int value) {
        // The value travels as the count argument, with all six detail strings empty.
        ztCount(counterId, "", "", "", "", "", "", value);
    }

    /**
     * Counts an economy event: amount granted out of a maximum, plus an optional detail.
     */
    public static void ztEconomy(int counterId, int amount, int max, String extra) {
        // max becomes the fifth detail string, extra the sixth and amount the count; e.g. 50 of
        // 200 sends s5 "200" with count 50.
        ztCount(counterId, "", "", "", "", String.valueOf(max), extra, amount);
    }

    /**
     * Logs the first start of a fresh install.
     */
    public static void ztInstall() {
        AlravanJNI.logSplunk(TRACK_CATEGORY, "install");
    }

    /**
     * Logs the start of a session; the splash screen calls it once per start-up.
     */
    public static void sessionStartZTrack() {
        AlravanJNI.logSplunk(TRACK_CATEGORY, "session_start");
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet() {
        // Masks the size bits out of screenLayout; only LARGE and XLARGE are at or above
        // SCREENLAYOUT_SIZE_LARGE, while undefined, small and normal fall below.
        int size = ToonApplication.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
