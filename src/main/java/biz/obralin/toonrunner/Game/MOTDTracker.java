/*
 * Supports the message of the day in three ways: it posts a refresh event on EventBus, it formats
 * the time until expiry from a seconds delta supplied by native code, and it keeps a cooldown
 * stored in shared preferences as an absolute time in epoch seconds. storeMotdCooldownTime writes
 * now plus the native cooldown length, and isMotdInCooldown compares the current second against
 * that stored value.
 */
package biz.obralin.toonrunner.Game;

import android.content.Context;
import android.content.SharedPreferences;

import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.events.MOTDRefreshed;

import de.greenrobot.event.EventBus;

public class MOTDTracker
{
    
    public static void MOTDRefreshed()
    {
        EventBus.getDefault().post(new MOTDRefreshed());
    }

    public static long getCurrentMotdSystemTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getMotdExpiresDateStr() {
        long delta = ToonInGameJNI.getMotdExpiresDateDelta();

        // A zero or negative delta gives an empty string instead of a duration.
        if (delta <= 0L) {
            return "";
        }
        // Splits the seconds into units; for example, 90061 gives 1 day, 1 hour, 1 minute and 1
        // second, shown as days, hours and minutes.
        long deltaDays = delta / 86400;
        long deltaHours = (delta % 86400) / 3600;
        long deltaMins = (delta % 86400 % 3600) / 60;
        long deltaSecs = (delta % 86400 % 3600 % 60);

        String resultStr = "";

        // All four unit strings are translated up front even when unused; each count is narrowed
        // to int for the Translate overload.
        String strDays = AlravanLocalization.Translate("num_days", "count", (int) deltaDays);
        String strHours = AlravanLocalization.Translate("num_hours", "count", (int) deltaHours);
        String strMinutes = AlravanLocalization.Translate("num_minutes", "count", (int) deltaMins);
        String strSeconds = AlravanLocalization.Translate("num_seconds", "count", (int) deltaSecs);

        if (deltaDays > 0) {
            resultStr = strDays;

            if (deltaHours > 0) {
                if (deltaMins > 0) {
                    // At most three units are shown, and seconds appear only when every larger
                    // unit is zero.
                    resultStr += (" " + strHours + " " + strMinutes);
                } else {
                    resultStr += (" " + strHours);
                }
            } else if (deltaMins > 0) {
                resultStr += (" " + strMinutes);
            }

        } else if (deltaHours > 0) {
            resultStr = strHours;
            if (deltaMins > 0) {
                resultStr += (" " + strMinutes);
            }

        } else if (deltaMins > 0) {
            resultStr = strMinutes;

        } else if (deltaSecs > 0) {
            resultStr = strSeconds;
        }

        return resultStr;
    }

    public static long getStoredMotdCooldownTime() {
        Context context = ToonApplication.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The default of 0 means no stored cooldown, which isMotdInCooldown treats as not cooling
        // down.
        return sharedPref.getLong(context.getString(R.string.motd_cooldown_time_key), 0);
    }

    public static boolean isMotdInCooldown() {
        long storedTime = getStoredMotdCooldownTime();
        // Strict comparison: the cooldown ends exactly at the stored second.
        return getCurrentMotdSystemTimeInSeconds() < storedTime;
    }

    public static void storeMotdCooldownTime() {
        long cooldownTime = getCurrentMotdSystemTimeInSeconds() + ToonInGameJNI.getMotdCooldownSeconds();

        Context context = ToonApplication.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(context.getString(R.string.motd_cooldown_time_key), cooldownTime);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
