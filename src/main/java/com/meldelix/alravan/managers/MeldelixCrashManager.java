package com.meldelix.alravan.managers;

import com.crittercism.app.Crittercism;

/**
 * Crash reporting, handed on to Crittercism. Crittercism ignores these calls until it is
 * initialized, so they are safe at any time.
 */
public class MeldelixCrashManager {

    /**
     * Records a step for the next crash report.
     */
    public static void leaveBreadcrumb(String msg) {
        Crittercism.leaveBreadcrumb(msg);
    }

    /**
     * Reports an exception that the game caught and survived.
     */
    public static void logHandledException(Throwable t) {
        Crittercism.logHandledException(t);
    }

    /**
     * True when the previous run of the app ended in a crash.
     */
    public static boolean didCrashOnLastLoad() {
        return Crittercism.didCrashOnLastLoad();
    }
}
