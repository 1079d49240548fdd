/*
 * Drives the game from the launcher splash screen to the episode map under Robolectric, using the
 * startGame, follow and idle helpers of GameTestCase. EngineTestHooks switches shape what the
 * engine reports. The tests check that the map starts even with bad notification data, and that a
 * fresh start counts one session and passes the saved music volume to the engine. They also check
 * that a forced upgrade stops at an alert, and that the map's list follows the engine's zones.
 */
package com.meldelix.alravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import biz.obralin.toonrunner.EngineTestHooks;
import com.bunny.ui.MyEpisodeActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpTest extends GameTestCase {

    @Test
    public void launcherLoadsTheGameAndStartsTheMap() {
        MyEpisodeActivity map = startGame();
        assertFalse(map.isFinishing());
        assertNotNull(map.findViewById(R.id.episode_frame_layout));
    }

    @Test
    public void notificationDataThatIsNotJsonIsDroppedAndStartUpGoesOn() {
        // The userData extra is not valid JSON. The test passes only if start-up neither throws
        // nor finishes the map over it.
        MyEpisodeActivity map = startGame(new Intent().putExtra("userData", "not json {"));
        assertFalse(map.isFinishing());
    }

    /** A new process: the splash loads the game once, its bar fills from the engine's progress. */
    @Test
    public void freshStartLoadsOnceFillsTheBarAndPushesSavedVolumes() {
        EngineTestHooks.restart();
        Context app = RuntimeEnvironment.getApplication();
        // Writing with commit() stores the volume synchronously before the splash starts, so the
        // splash already sees 0.25 when it hands volumes to the engine.
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        prefs.edit().putFloat(app.getString(R.string.bgm_volume_key), 0.25f).commit();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreenActivity.class)).setup().get();
        follow(splash, MyEpisodeActivity.class);

        // mScreenWidth and mStatusBarLayout are fields read straight off the splash. Equal widths
        // mean the progress bar ended at its full length.
        assertEquals(splash.mScreenWidth, splash.mStatusBarLayout.getLayoutParams().width);
        // Reading 1 against a default of 0 shows the session counter was raised exactly once
        // during the whole splash-to-map run.
        assertEquals(1, prefs.getInt(app.getString(R.string.mfs_sessions_since_last_shown), 0));
        // The value read back from AlravanJNI matches the saved 0.25 within 0.001, which allows
        // for float rounding.
        assertEquals(0.25f, AlravanJNI.getBGMVol(), 0.001f);
    }

    @Test
    public void notificationDataGoesToTheNotificationManager() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification.Builder(app, "lives").setSmallIcon(R.drawable.buck).build());

        startGame(new Intent().putExtra("userData", "{\"id\":7}"));
        assertNull(shadowOf(manager).getNotification(7));
    }

    /** The alert's title is the locale file's text for alravan_update_available. */
    @Test
    public void forcedUpgradeShowsTheAlertAndTheMapDoesNotStart() {
        EngineTestHooks.setForceUpgrade(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The alert appears only after start-up work runs, so the loop calls idle(50) between
        // checks. It stops at the first alert or after 100 tries.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle(50);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Update Available", shadowOf(alert).getTitle().toString());
        // No started activity and an unfinished splash together show that the map was never
        // launched.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /** The map's episode list shows the engine stand-in's two zones, the second one locked. */
    @Test
    public void mapListsTheEnginesZones() {
        ListView list = (ListView) startGame().findViewById(R.id.map_episode_list);
        // ListView children are the rows created by layout, so 2 means both zones got a row.
        assertEquals(2, list.getChildCount());
        // The second row shows "2", so the numbers count from 1 by position.
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.map_episode_list_item_number)).getText().toString());
        // The lock view is GONE on the first row and VISIBLE on the second, matching one open zone
        // followed by a locked one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.map_episode_list_item_lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.map_episode_list_item_lock).getVisibility());
    }
}
