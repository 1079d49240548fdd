/*
 * Static helpers for a timed event. They format the remaining time from a seconds delta supplied
 * by native code, post EventBus notifications for refreshed levels, map icon animation and a
 * completed reward, and check whether a package is installed.
 */
package biz.obralin.toonrunner.Game;

import android.content.pm.PackageManager;
import android.util.Log;

import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;

import com.meldelix.alravan.events.ShindigAnimateMapLevelIcons;
import com.meldelix.alravan.events.ShindigGrantRewardComplete;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;

import de.greenrobot.event.EventBus;

public class ShindigTracker {

    // Shindig constants
    public static final int COLLECT_AUTO_TIME = 5000;
    public static final int COLLECT_AUTO_TIME_BETWEEN = 500;
    public static final int LIGHT_FRAME_DELAY = 500;
    public static final int PROGRESS_BAR_FILL_TIME = 500;
    public static final int PROGRESS_BAR_SOUND_TICK = 100;


    public static String getShindigExpiresDateStr()
    {
        // There is no early return here: a zero delta falls through every branch to the
        // "event_over" text. A negative delta does the same, because Java's division and remainder
        // keep the sign, so no part is greater than zero.
        long deltaSft = ToonInGameJNI.getShindigExpiresDateDelta();
        // Example: 3700 seconds gives 0 days, 1 hour, 1 minute and 40 seconds, shown as hours plus
        // minutes with the seconds dropped.
        long deltaDays = deltaSft / 86400;
        long deltaHours = (deltaSft % 86400) / 3600;
        long deltaMins = (deltaSft % 86400 % 3600) / 60;
        long deltaSecs = (deltaSft % 86400 % 3600 % 60);

        String resultStr = "";

        String strDays = AlravanLocalization.Translate("num_days", "count", (int)deltaDays);
        String strHours = AlravanLocalization.Translate("num_hours", "count", (int)deltaHours);
        String strMinutes = AlravanLocalization.Translate("num_minutes", "count", (int)deltaMins);
        String strSeconds = AlravanLocalization.Translate("num_seconds", "count", (int)deltaSecs);

        if(deltaDays > 0)
        {
            resultStr = strDays;

            if(deltaHours > 0)
            {
                if(deltaMins > 0)
                {
                    resultStr += (" " + strHours + " " + strMinutes);
                }
                else
                {
                    resultStr += (" " + strHours);
                }
            }
            else
            {
                // With days but zero hours, minutes follow days directly.
                if(deltaMins > 0)
                {
                    resultStr += (" " + strMinutes);
                }
            }

        }
        else
        {
            if(deltaHours > 0)
            {
                resultStr = strHours;
                if(deltaMins > 0)
                {
                    resultStr += (" " + strMinutes);
                }
            }
            else
            {
                if(deltaMins > 0)
                {
                    resultStr = strMinutes;
                }
                else
                {

                    // Seconds are shown only when every larger unit is zero.
                    if(deltaSecs > 0)
                    {
                        resultStr = strSeconds;
                    }
                    else
                    {
                        resultStr = AlravanLocalization.Translate("event_over");
                    }


                }
            }

        }

        return resultStr;
    }

    public static void activeLevelsRefreshed()
    {
        EventBus.getDefault().post(new ShindigLevelsRefreshed());
    }

    public static void animateMapLevelIcons()
    {
        EventBus.getDefault().post(new ShindigAnimateMapLevelIcons());
    }

    public static void grantRewardComplete()
    {
        EventBus.getDefault().post(new ShindigGrantRewardComplete());
    }

    /**
     * Tells whether a package is installed only by whether getPackageInfo throws
     * NameNotFoundException.
     */
    public static boolean installCheck(String packageName) {
        Log.v("xig_ShindigTracker", "hem- check install status for" + packageName);

        boolean installed;

        PackageManager pm = ToonApplication.getAppContext().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }
}
