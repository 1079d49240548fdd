package com.meldelix.alravan;

import android.content.Intent;
import android.os.Bundle;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.alravan.managers.MeldelixCrashManager;

/**
 * Base of the game's screens. It leaves a crash-report breadcrumb when it is created, resumed and
 * paused, keeps m_ActivityIsPaused, pauses and resumes the background music for screens that play
 * it, and sends any screen other than the splash screen back to the splash screen when the native
 * engine is not loaded and initialized (for example after the process was restarted on a later
 * screen); such a screen finds m_isRedirected set once super.onCreate returns.
 */
public class BaseActivity extends BaseAlravanActivity {
    /**
     * True between onPause and onResume.
     */
    protected boolean m_ActivityIsPaused = false;
    /**
     * Set in onCreate when this screen was sent back to the splash screen and is finishing.
     */
    protected boolean m_isRedirected = false;

    /**
     * Name of this screen in breadcrumbs; the log tag unless a subclass says otherwise.
     */
    protected String getTag() {
        // Used in every breadcrumb below, so overriding it renames this screen in crash reports.
        return getLogTag();
    }

    /**
     * True for screens whose background music plays while they are in front.
     */
    public boolean shouldPlayBackgroundMusic() {
        return false;
    }

    /**
     * True for the debug screens.
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * True for screens that offer the debug menu.
     */
    public boolean usesDebugMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MeldelixCrashManager.leaveBreadcrumb(getTag() + " onCreate");

        // The splash screen is exempt because it runs the native load; every other screen needs
        // the engine ready before it can work.
        if (!(this instanceof SplashScreenActivity) && !isEngineReady()) {
            // Set before finishing so subclasses can check it after super.onCreate and skip their
            // own setup.
            m_isRedirected = true;
            MeldelixCrashManager.leaveBreadcrumb("Redirecting " + getTag() + " to the splash screen");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // NEW_TASK with CLEAR_TASK drops every screen of the task, this one included, leaving
            // the splash as the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_ActivityIsPaused = false;
        MeldelixCrashManager.leaveBreadcrumb(getTag() + " onResume");
        // Checked first because calling a native method before its library is loaded throws
        // UnsatisfiedLinkError.
        if (shouldPlayBackgroundMusic() && ToonApplication.sNativeLibrariesLoaded) {
            AudioWrapperJNI.ResumeBackgroundMusic();
        }
    }

    @Override
    protected void onPause() {
        // Flag and music are handled before super.onPause, the mirror of onResume, which clears
        // the flag after super.onResume.
        m_ActivityIsPaused = true;
        MeldelixCrashManager.leaveBreadcrumb(getTag() + " onPause");
        if (shouldPlayBackgroundMusic() && ToonApplication.sNativeLibrariesLoaded) {
            AudioWrapperJNI.PauseBackgroundMusic();
        }
        super.onPause();
    }

    /**
     * True once the native libraries are loaded and the engine reports its start-up done. A
     * library that cannot be linked ends the process, as everywhere else in the game.
     */
    private static boolean isEngineReady() {
        try {
            // Short-circuits, so isInitializationComplete is only called once the libraries are
            // loaded.
            return ToonApplication.sNativeLibrariesLoaded && AlravanJNI.isInitializationComplete();
        } catch (UnsatisfiedLinkError error) {
            MeldelixCrashManager.logHandledException(error);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            // Ends the process if killProcess has not already done so; the return after it is
            // never reached but is required by the language.
            System.exit(3);
            return false;
        }
    }
}
