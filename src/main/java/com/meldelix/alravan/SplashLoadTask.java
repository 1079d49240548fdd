package com.meldelix.alravan;

import android.os.AsyncTask;

import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.alravan.events.NativeLibrariesLoadedEvent;

import de.greenrobot.event.EventBus;

/**
 * First step of the splash load: tells the splash whether the application has loaded the native
 * libraries. On success the splash pushes the device details to the engine and starts GameLoadTask;
 * on failure it stays on screen.
 */
class SplashLoadTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        return ToonApplication.sNativeLibrariesLoaded;
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        EventBus.getDefault().post(new NativeLibrariesLoadedEvent(loaded));
    }
}
