package com.meldelix.alravan;

import android.content.res.AssetManager;
import android.util.Log;

import biz.obralin.toonrunner.ToonApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Every file packaged in the APK assets, keyed by bare file name (the name native code and the
 * patcher use), giving its path inside the assets. The list is read from the assets themselves
 * the first time the class is used, so it always matches what was packaged. Each entry holds one
 * path; PatchingUtils also accepts three per-density paths.
 */
public class AssetManifest {
    private static final String TAG = AssetManifest.class.getSimpleName();

    /**
     * Filled once by the static block; this class never changes it afterwards.
     */
    public static final Map<String, String[]> paths = new HashMap<String, String[]>();

    static {
        // Runs on first use of the class, so the application context must already exist by then.
        addFolder(ToonApplication.getAppContext().getAssets(), "");
    }

    private static void addFolder(AssetManager assets, String folder) {
        String[] names;
        try {
            names = assets.list(folder);
        } catch (IOException ex) {
            Log.e(TAG, "Cannot list assets in '" + folder + "': " + ex);
            return;
        }
        // Treated like an empty folder: nothing is added.
        if (names == null) {
            return;
        }
        for (String name : names) {
            // Root entries get no leading slash, e.g. "font/NewRunning-Regular.otf".
            String path = folder.length() == 0 ? name : folder + "/" + name;
            String[] children;
            try {
                // Listing a path is how folders are told from files: a file, or an empty folder,
                // lists nothing and is stored as a file.
                children = assets.list(path);
            } catch (IOException ex) {
                // An entry that cannot be listed is stored as a file.
                children = null;
            }
            if (children != null && children.length > 0) {
                addFolder(assets, path);
            } else if (!paths.containsKey(name)) {
                // The first file found under a name wins.
                paths.put(name, new String[] { path });
            }
        }
    }
}
