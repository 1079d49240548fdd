package com.meldelix.alravan;

import android.util.Log;

import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.alravan.managers.MeldelixCrashManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A/B experiment variants, read from assets/experiments.json: one JSON object mapping each
 * experiment name to its variant number (1 is the control group; 2 and up are the test variants).
 * The splash screen hands the same file to native code.
 */
public class AlravanExperiments {
    private static final String TAG = AlravanExperiments.class.getSimpleName();
    private static final String EXPERIMENTS_FILE = "experiments.json";

    private static JSONObject sExperiments;

    /**
     * The variant of the named experiment, or 0 when the player is not in it.
     */
    public static int getExperiment(String name) {
        // A name that is not in the file gives 0.
        return getExperimentData().optInt(name, 0);
    }

    /**
     * One line per experiment, "name: variant", for the debug screen. Experiments on a test
     * variant (2 or more) end in "*".
     */
    public static String[] getExperiments() {
        JSONObject experiments = getExperimentData();
        List<String> lines = new ArrayList<String>();
        Iterator<String> names = experiments.keys();
        while (names.hasNext()) {
            String name = names.next();
            int variant = experiments.optInt(name, 0);
            // For example, a variant of 2 gives "name: 2 *", while the control group 1 gets no
            // mark.
            lines.add(name + ": " + variant + (variant >= 2 ? " *" : ""));
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Synchronized so the file is read only once, even when several threads ask for it first.
     */
    private static synchronized JSONObject getExperimentData() {
        if (sExperiments == null) {
            // Set to an empty object first, so a failed read is not retried and callers never get
            // null.
            sExperiments = new JSONObject();
            try {
                InputStream input = ToonApplication.getAppContext().getAssets().open(EXPERIMENTS_FILE);
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    // The empty object is replaced only when the whole file has been read and
                    // parsed, so no partial result is ever kept.
                    sExperiments = new JSONObject(bytes.toString("UTF-8"));
                } finally {
                    input.close();
                }
            } catch (Exception ex) {
                // No file or bad JSON: the player is in no experiment.
                Log.e(TAG, "Cannot read " + EXPERIMENTS_FILE + ": " + ex);
                MeldelixCrashManager.logHandledException(ex);
            }
        }
        return sExperiments;
    }
}
