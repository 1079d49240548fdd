package com.meldelix.alravan;

import android.os.AsyncTask;

import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.alravan.events.InitializationCompleteEvent;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

/**
 * Second step of the splash load, started once the splash has registered for the engine's
 * progress callbacks: counts the session, pushes the app, device and Google Play details to the
 * engine, then waits until the engine reports its initialization complete and posts
 * InitializationCompleteEvent, which starts the map.
 */
class GameLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * At 50 ms, an initialization taking 3 seconds is checked about 60 times.
     */
    private static final long INITIALIZATION_POLL_MS = 50;

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // These run before the wait, while the engine is still initializing.
            SplashScreenActivity.incrementSessions(ToonApplication.getAppContext());
            SplashScreenActivity.initializeForceUpgradeParams();
            SplashScreenActivity.setGooglePlayConnectionStatus();

            // Progress reaches the splash through initializationProgressCallback while the engine
            // initializes; this only waits for the end.
            while (!AlravanJNI.isInitializationComplete()) {
                Thread.sleep(INITIALIZATION_POLL_MS);
            }
        } catch (UnsatisfiedLinkError ex) {
            MeldelixCrashManager.logHandledException(ex);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            // The process ends here, so the return true below is not reached on this path.
            System.exit(3);
        } catch (InterruptedException ex) {
            MeldelixCrashManager.logHandledException(ex);
            // An interrupted wait posts no event, so this task does not start the map.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean initializationComplete) {
        // Runs on the UI thread, so the event is posted from there.
        if (initializationComplete) {
            EventBus.getDefault().post(new InitializationCompleteEvent());
        }
    }
}
