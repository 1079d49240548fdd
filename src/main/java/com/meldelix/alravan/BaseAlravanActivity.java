package com.meldelix.alravan;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Base of the game's activities: a support FragmentActivity that knows its log tag and whether
 * this is a development (debuggable) build, in which it logs its creation.
 */
public class BaseAlravanActivity extends FragmentActivity {

    /**
     * Tag for this activity's log lines; the class name unless a subclass says otherwise.
     */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * True when the app was built debuggable.
     */
    public boolean isDevelopmentBuild() {
        // Reads the debuggable flag of the installed app, so it follows the build, not the device.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Release builds log nothing here.
        if (isDevelopmentBuild()) {
            Log.d(getLogTag(), "onCreate");
        }
    }
}
