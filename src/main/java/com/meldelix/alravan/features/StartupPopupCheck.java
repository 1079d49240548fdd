package com.meldelix.alravan.features;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import biz.obralin.toonrunner.ToonApplication;

/**
 * Checks at start-up that the installation is complete: an app that the store delivers in split
 * APKs declares so in its manifest, and then must have its split APKs installed.
 */
public class StartupPopupCheck {
    private static final String SPLITS_REQUIRED_KEY = "com.android.vending.splits.required";

    /**
     * True when required split APKs are missing, so the player must be told to reinstall.
     */
    public static boolean shouldShow() {
        try {
            ApplicationInfo info = ToonApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(ToonApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle or a missing key counts as splits not required.
            boolean splitsRequired = metaData != null && metaData.getBoolean(SPLITS_REQUIRED_KEY, false);
            // A null split list and an empty one both mean no split APK is installed.
            return splitsRequired && (info.splitSourceDirs == null || info.splitSourceDirs.length == 0);
        } catch (PackageManager.NameNotFoundException ex) {
            // If the package can't be looked up, no popup is shown.
            return false;
        }
    }
}
