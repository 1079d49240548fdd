/*
 * This runs when a run ends: it sends the player either to the store or to the episode screen for
 * the current level's zone, then finishes the in-game activity. The activity's
 * mMarkForStoreInsteadOfMapOnReturn flag picks the destination. The flag is cleared afterwards, so
 * a later return goes to the episode screen unless the flag is set again.
 */
package biz.obralin.toonrunner;

import android.content.Intent;

import com.meldelix.alravan.DeviceUtils;

class EndOfRunRunnable implements Runnable {

        final ToonInGameActivity activity;

        EndOfRunRunnable(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void run() {
            if (activity.mMarkForStoreInsteadOfMapOnReturn) {
                Intent myStoreIntent = new Intent(activity, com.bunny.ui.MyStoreCombinedActivity.class);
                // With CLEAR_TOP an existing store activity is reused and
                // those above it close.
                myStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myStoreIntent.putExtra("store_source", "end_of_run");
                // Both branches get the zone id from ToonInGameJNI.getLevelZoneId for the level
                // just played; the store receives it under "episode_source".
                myStoreIntent.putExtra("episode_source", ToonInGameJNI.getLevelZoneId(activity.mCurrentLevel));
                activity.startActivity(myStoreIntent);
                activity.finish();
            } else {
                Intent myEpisodeActivityIntent = new Intent(activity, com.bunny.ui.MyEpisodeActivity.class);
                // The episode screen receives the same zone id, here under the key "dest".
                myEpisodeActivityIntent.putExtra("dest", ToonInGameJNI.getLevelZoneId(activity.mCurrentLevel));
                // The value named taskId is the Android version reported by DeviceUtils, not a
                // task id.
                int taskId = DeviceUtils.getAndroidVersion();
                // An Android version of 128 or less starts a new, cleared task; the breadcrumb records the
                // version for crash reports.
                if (taskId <= 128) {
                    myEpisodeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    com.meldelix.alravan.managers.MeldelixCrashManager.leaveBreadcrumb((new StringBuilder()).append("Starting new task when returning to activity: ").append(taskId).toString());
                } else {
                    // Above that version, CLEAR_TOP reuses an existing episode activity instead of
                    // starting a new task.
                    myEpisodeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                activity.startActivity(myEpisodeActivityIntent);
                activity.finish();
            }
            // The flag is reset on both branches, so each mark sends the player to the store once.
            activity.mMarkForStoreInsteadOfMapOnReturn = false;
        }
    }
