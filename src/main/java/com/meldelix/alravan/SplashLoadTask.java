package com.meldelix.alravan;

import android.os.AsyncTask;

import biz.obralin.toonrunner.ToonApplication;

/**
 * First step of the splash load: has the application load the native libraries, if its own start
 * could not, and post NativeLibrariesLoadedEvent with the result. On success the splash pushes the
 * device details to the engine and starts GameLoadTask; on failure it stays on screen.
 */
class SplashLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // Runs off the UI thread; the result reaches the splash through
        // NativeLibrariesLoadedEvent, not through this task's return value.
        ToonApplication.loadNativeLibraries();
        return null;
    }
}
