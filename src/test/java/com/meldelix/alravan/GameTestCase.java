package com.meldelix.alravan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import biz.obralin.toonrunner.EngineTestHooks;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Base of the screen tests: the engine stand-in's player state starts over before each test, and
 * the program is started as the device starts it, from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

    @Before
    public void resetEngine() {
        EngineTestHooks.setRealMoneyPurchasesPaid(false);
        EngineTestHooks.reset();
    }

    /** Activities of an earlier test stay registered on the default bus: each test gets a new bus. */
    @After
    public void dropEventBus() throws Exception {
        // The default bus is kept in this static field of the library. Setting it to null makes
        // the next getDefault() build a new bus. If the library renames the field,
        // getDeclaredField throws and every test fails in teardown.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Starts the launcher activity with the given extras (or none) and follows it to the map. */
    protected MyEpisodeActivity startGame(Intent launch) {
        // With no intent given, a plain launcher intent is built. Given extras keep their extras,
        // but the class is always set to the splash, so they always start the splash.
        Intent intent = (launch != null ? launch : new Intent(Intent.ACTION_MAIN))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        return follow(splash, MyEpisodeActivity.class);
    }

    protected MyEpisodeActivity startGame() {
        return startGame(null);
    }

    /** Starts the game and picks the given episode (from 1) in the list it starts on, which then shows its zone. */
    protected MyEpisodeActivity startOnEpisode(int episode) {
        MyEpisodeActivity map = startGame();
        pickEpisode(map, episode);
        return map;
    }

    /** Taps the given episode's row (from 1) in the map's episode list. */
    protected static void pickEpisode(MyEpisodeActivity map, int episode) {
        ListView list = map.findViewById(R.id.map_episode_list);
        // Episodes count from 1 and list positions from 0, so episode 1 is child 0. The 1500 ms
        // gives the zone time to show.
        list.performItemClick(list.getChildAt(episode - 1), episode - 1, episode);
        idle(1500);
    }

    /** The popup with the given tag that the map's zone shows; null if none. */
    protected static Fragment zonePopup(MyEpisodeActivity map, String tag) {
        return map.getCurrentFragment().getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Starts the level as the level popup's Run does (runSelectedLevel) and opens the game screen it starts. */
    protected static ActivityController<MyGamePlayActivity> startRun(MyEpisodeActivity map, int level) {
        map.runSelectedLevel(level);
        return openRun(map);
    }

    /**
     * Opens the game screen that the given screen started. Frames then come only as the clock
     * advances, so the window has focus, as on a device, before the engine takes its first step.
     */
    protected static ActivityController<MyGamePlayActivity> openRun(Activity from) {
        Intent intent = nextStarted(from);
        assertEquals(MyGamePlayActivity.class.getName(), intent.getComponent().getClassName());
        // Frames are paused before the activity is built, so none runs during setup. Then exactly
        // one frame delay is advanced, and only after that does the window get its focus.
        ShadowChoreographer.setPaused(true);
        ActivityController<MyGamePlayActivity> game = Robolectric.buildActivity(MyGamePlayActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        return game.windowFocusChanged(true);
    }

    /** Lets the program run until the given view shows (within ten seconds of its clock). */
    protected static void idleUntilShown(View view) {
        // This polls every 100 ms, 100 times at most. If the view never shows, the assertion after
        // the loop fails with its last visibility.
        for (int t = 0; t < 10000 && view.getVisibility() != View.VISIBLE; t += 100) idle(100);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** The text of the TextView with the given id below the given view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Runs the main looper for the given time, letting background tasks post back. */
    protected static void idle(long millis) {
        // Time goes in 50 ms steps, so a time that is not a multiple of 50 rounds up: idle(120)
        // runs 150 ms, and 0 or less runs nothing. The short real sleep gives background threads a
        // chance to post back to the looper.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The interrupt flag is set again so the caller can still see it.
            try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** The next activity of this program that the given one started, within a few seconds; null if none. */
    protected static Intent nextStarted(Activity from) {
        // At most 100 rounds of 50 ms, which is 5000 ms of looper clock. Intents of other
        // packages, or with no component, are taken off the queue and skipped for good.
        for (int i = 0; i < 100; i++) {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(from.getPackageName()))
                    return next;
            idle(50);
        }
        return null;
    }

    /** Creates, starts and resumes the activity that the given one started, which must be of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        // If nothing was started, the message reads "got null".
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getName() + " to start, got " + intent);
        // setup() runs create, start and resume; the short idle after it lets the new screen's
        // first posts run.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle(200);
        return activity;
    }
}
