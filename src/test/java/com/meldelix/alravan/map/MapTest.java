/*
 * Robolectric tests drive the game's map screen the way a user would, by tapping or clicking views
 * and then waiting with idle so posted work finishes before the asserts run. Tests that need a
 * given save state set it up first, through engine debug calls or test hooks, and only then start
 * the map. winLevel takes a level run through its results screen and returns the map activity that
 * opens next, so callers switch to that instance. One test edits the static AssetManifest.paths,
 * and it puts the entry back in finally so later tests see the full manifest.
 */
package com.meldelix.alravan.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import biz.obralin.toonrunner.EngineTestHooks;
import biz.obralin.toonrunner.ToonInGameJNI;
import biz.obralin.toonrunner.ZoneLayout;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.meldelix.alravan.AssetManifest;
import com.meldelix.alravan.GameTestCase;
import com.meldelix.alravan.R;
import com.meldelix.alravan.SplashScreenActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends GameTestCase {

    /** A finger down and up on the view, as the user taps it. */
    private static void tap(View view) {
        // Both events share one down time, and the up comes 50 ms later, well under the long-press
        // timeout. Because the events go through touch dispatch rather than performClick, a
        // disabled view takes the touch without clicking. The point (2,2) lies inside any view
        // larger than 2 px.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(300);
    }

    /**
     * The generic findViewById infers TextView from the return type, so an id that belongs to
     * another kind of view fails with ClassCastException here.
     */
    private static TextView text(MyEpisodeActivity map, int id) {
        return map.findViewById(id);
    }

    /** Runs the level as the level popup's Run does and plays it to its results, whose Next opens the map again. */
    private static MyEpisodeActivity winLevel(MyEpisodeActivity map, int level) {
        // idleUntilShown waits for the results menu, and then a further fixed 6000 ms passes
        // before Next is pressed.
        MyGamePlayActivity game = startRun(map, level).get();
        idleUntilShown(game.findViewById(R.id.game_results_menu_id));
        idle(6000);
        game.findViewById(R.id.game_results_next_button_id).performClick();
        // The map that was passed in is left behind, and callers must use the map activity
        // returned here.
        return follow(game, MyEpisodeActivity.class);
    }

    @Test
    public void anEpisodeShowsItsZoneWithLevelButtonsAndTheEngineHud() {
        MyEpisodeActivity map = startGame();
        // Tags are level numbers written as strings. 105 is done, shows its score "5" and has a
        // "-star" view. 106 is the next open level. 107 is locked, so it has empty text and no
        // listener.
        pickEpisode(map, 1);

        View zone = map.findViewById(R.id.zone_layout);
        View done = zone.findViewWithTag("105");
        View next = zone.findViewWithTag("106");
        View locked = zone.findViewWithTag("107");
        assertEquals("5", ((TextView) done).getText().toString());
        assertTrue(done.hasOnClickListeners() && next.hasOnClickListeners());
        assertEquals("", ((TextView) locked).getText().toString());
        assertFalse(locked.hasOnClickListeners());
        assertNotNull(zone.findViewWithTag("105-star"));
        // zone 1's file places its gate "zonegate_2", the gate on to the next zone
        assertEquals(R.id.zonegate_2, ((ZoneLayout) zone).getNextZoneGate().getId());
        assertNull(((ZoneLayout) zone).getPreviousZoneGate());
        assertEquals("5", text(map, R.id.energytext).getText().toString());
        // The coin total is shown with a grouping separator, so 2500 reads "2,500".
        assertEquals("2,500", text(map, R.id.map_hud_coins_text).getText().toString());
        assertEquals("25", text(map, R.id.map_hud_bucks_text).getText().toString());
    }

    @Test
    public void theZoneImageFitsInsideAViewOfAnotherShape() {
        MyEpisodeActivity map = startOnEpisode(1);
        ZoneLayout zone = map.findViewById(R.id.zone_layout);
        // EXACTLY on both axes forces a 600 by 600 square, whatever the layout params say. For an
        // image of width w and height 3w, the scale is min(600/w, 600/3w) = 200/w, which gives 200
        // by 600 drawn from the left edge.
        int exactly = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        zone.measure(exactly, exactly);
        zone.layout(0, 0, 600, 600);
        // the image, three times as tall as wide, takes the square's height and a third of its width
        assertEquals(new Rect(0, 0, 200, 600), zone.getBitmapDestRect());
    }

    @Test
    public void theLockedNextZoneArrowIsDisabledAndWinningTheZonesLastLevelShowsTheUnlockWhoseBuyUnlocksZoneTwo() {
        // Levels 106 to 114 done with three stars, as the level debug screen sets them.
        for (int level = 106; level < 115; level++) ToonInGameJNI.debugSetLevelCompleteWithStar(level, 2);
        MyEpisodeActivity map = startOnEpisode(1);
        View arrow = map.findViewById(R.id.episode_next_zone);
        assertFalse(arrow.isEnabled());
        // The arrow is disabled, so the touch must not bring up the unlock popup.
        tap(arrow);
        assertNull(zonePopup(map, "fragment_zone_unlock"));

        map = winLevel(map, 115);
        View unlock = zonePopup(map, "fragment_zone_unlock").getView();
        assertEquals("40/30", text(unlock, R.id.zone_unlock_item1_fraction_text));
        // The item button opens the stars unlock popup, and its back button returns to the zone
        // unlock, where Buy is then pressed.
        unlock.findViewById(R.id.zone_unlock_item1_button).performClick();
        idle(300);
        zonePopup(map, "fragment_zone_stars_unlock").getView().findViewById(R.id.zone_stars_back_btn).performClick();
        idle(300);
        zonePopup(map, "fragment_zone_unlock").getView().findViewById(R.id.zone_unlock_buy_button).performClick();
        idle(300);

        // Back leaves the zone for the episode list. Level 201 taking clicks in episode 2 shows
        // that zone two is now unlocked.
        map.onBackPressed();
        idle(300);
        pickEpisode(map, 2);
        assertTrue(map.findViewById(R.id.zone_layout).findViewWithTag("201").hasOnClickListeners());
    }

    @Test
    public void theLockedNextZoneArrowIsEnabledWhenTheMapResumesWithTheZoneUnlocked() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Intent mapIntent = nextStarted(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get());
        // The controller is kept so the same activity instance can later be paused and resumed.
        ActivityController<MyEpisodeActivity> controller = Robolectric.buildActivity(MyEpisodeActivity.class, mapIntent).setup();
        idle(200);
        pickEpisode(controller.get(), 1);
        View arrow = controller.get().findViewById(R.id.episode_next_zone);
        assertFalse(arrow.isEnabled());

        // The engine unlocks the zone while the map is open. The test expects the arrow to update
        // only after the map passes through pause and resume.
        ToonInGameJNI.setZoneUnlocked(2);
        controller.pause().resume();
        idle(300);
        assertTrue(arrow.isEnabled());
    }

    @Test
    public void theStarterPackButtonOpensTheStarterPack() {
        // With this variant, the map shows the starter pack on its own when it opens. That popup
        // is closed first so the promo button's popup can be checked separately.
        EngineTestHooks.setStarterPackVariant(2);
        MyEpisodeActivity map = startOnEpisode(1);
        // The map offers the pack by itself first.
        zonePopup(map, "fragment_starter_pack").getView().findViewById(R.id.starter_pack_back_button).performClick();
        idle(300);

        map.findViewById(R.id.promo_hud_button).performClick();
        idle(300);
        ViewGroup items = zonePopup(map, "fragment_promo_starter_pack").getView().findViewById(R.id.starter_pack_item_layout);
        assertTrue(items.getChildCount() > 0);
    }

    @Test
    public void anEpisodeWithoutItsZoneFileGivesTheErrorToast() {
        MyEpisodeActivity map = startGame();
        // Removing the entry makes the zone file look absent without touching the assets
        // themselves.
        String[] zoneFile = AssetManifest.paths.remove("epi_map_zone2.xml");
        try {
            pickEpisode(map, 2);
        } finally {
            AssetManifest.paths.put("epi_map_zone2.xml", zoneFile);
        }

        assertEquals("Error: Zone File Missing!", ShadowToast.getTextOfLatestToast());
        // After the error, no fragment replaces the episode list.
        assertNull(map.getCurrentFragment());
    }

    @Test
    public void backOnTheEpisodeListAsksToQuitAndOkClosesTheMap() {
        MyEpisodeActivity map = startGame();
        map.onBackPressed();
        idle(300);

        // Back with no zone chosen shows the quit confirmation rather than leaving at once.
        View popup = map.getSupportFragmentManager().findFragmentByTag("fragment_confirmation_quit").getView();
        popup.findViewById(R.id.confirmation_quit_popup_ok_btn).performClick();
        idle(300);

        assertTrue(map.isFinishing());
    }

    @Test
    public void backInTheQuitConfirmationKeepsTheMap() {
        MyEpisodeActivity map = startGame();
        map.onBackPressed();
        idle(300);

        View popup = map.getSupportFragmentManager().findFragmentByTag("fragment_confirmation_quit").getView();
        popup.findViewById(R.id.confirmation_quit_popup_back_btn).performClick();
        idle(300);

        assertFalse(map.isFinishing());
        // Back removes the popup, and the episode list stays on screen.
        assertNull(map.getSupportFragmentManager().findFragmentByTag("fragment_confirmation_quit"));
        assertNotNull(map.findViewById(R.id.map_episode_list));
    }

    @Test
    public void aLevelTapAsksTheAdNetworkForTheLevelsVideo() {
        MyEpisodeActivity map = startGame();
        pickEpisode(map, 1);

        map.findViewById(R.id.zone_layout).findViewWithTag("102").performClick();
        idle(300);

        boolean asked = false;
        // The ad network logs "No ad for video_" plus the level number. The OR over every entry
        // passes as soon as any entry matches, whatever its position in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdBillingNetwork")) {
            asked |= item.msg.equals("No ad for video_102");
        }
        assertTrue(asked);
    }
}
