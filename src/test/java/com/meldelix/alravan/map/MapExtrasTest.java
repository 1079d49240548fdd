package com.meldelix.alravan.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import biz.obralin.toonrunner.EngineTestHooks;
import biz.obralin.toonrunner.HatUnlockedPopup;
import biz.obralin.toonrunner.HatsArrivedPopup;
import biz.obralin.toonrunner.MainMenuDialogFragment;
import biz.obralin.toonrunner.MapPlayerMarker;
import biz.obralin.toonrunner.ToonInGameJNI;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.GameTestCase;
import com.meldelix.alravan.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class MapExtrasTest extends GameTestCase {

    /**
     * Starts the event. The rocking icons of the levels that hold its items swing for ever, so
     * frames come only as the clock advances, as on a device.
     */
    private static void startShindig() {
        EngineTestHooks.setShindigActive(true);
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the level as the level popup's Run does, plays it to its results, closes the card found
     * on it, if any, and goes on with Next, back to the map. As on a device, the game screen gets
     * the window's focus before the engine's first step, and stops once it has left.
     */
    private ActivityController<MyEpisodeActivity> playLevel(MyEpisodeActivity map, int level) {
        ActivityController<MyGamePlayActivity> controller = startRun(map, level);
        MyGamePlayActivity game = controller.get();
        // The test waits until the run has reached its results menu; the short idle afterwards
        // lets the card popup settle.
        idleUntilShown(game.findViewById(R.id.game_results_menu_id));
        idle(200);
        View card = game.findViewById(R.id.card_found_popup_close_button);
        // The card shows only on some runs; when it is not shown, it is left alone.
        if (card.isShown()) card.performClick();
        // The event text is read before Next, because Next leaves the game screen.
        resultsShindigText = text(game, R.id.game_results_shindig_text);
        game.findViewById(R.id.game_results_next_button_id).performClick();
        Intent back = nextStarted(game);
        assertEquals(MyEpisodeActivity.class.getName(), back.getComponent().getClassName());
        // Taking the game to destroyed keeps it from stepping once the map is back.
        controller.pause().stop().destroy();
        // The returned map is built from the intent the game started; the map passed in is not
        // resumed.
        ActivityController<MyEpisodeActivity> next = Robolectric.buildActivity(MyEpisodeActivity.class, back).setup();
        idle(200);
        return next;
    }

    private String resultsShindigText;

    @Test
    public void duringAnUnlimitedLivesPromotionTheMapShowsNoLivesCount() {
        EngineTestHooks.setNoLivesLostActive(true);
        MyEpisodeActivity map = startOnEpisode(1);
        // The empty lives count comes from ToonInGameJNI.energyMgrNoLivesLostActive, which the
        // hook makes answer true.
        assertEquals("", text(map, R.id.energytext));
    }

    @Test
    public void theMotdButtonOpensTheStore() {
        EngineTestHooks.setMotdActive(true);
        MyEpisodeActivity map = startOnEpisode(1);

        View button = map.findViewById(R.id.motd_hud_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent store = nextStarted(map);
        assertEquals(MyStoreCombinedActivity.class.getName(), store.getComponent().getClassName());
        // Page 0 is asked for; the default of -1 tells a missing extra apart.
        assertEquals(0, store.getIntExtra("store_page", -1));
    }

    @Test
    public void aNeededDataSyncShowsItsViewOnTheMap() {
        EngineTestHooks.setDataSyncNeeded(true);
        MyEpisodeActivity map = startGame();

        assertEquals(View.VISIBLE, map.findViewById(R.id.data_sync_tower).getVisibility());
    }

    @Test
    public void runsFindTheShindigItemsWhoseTiersGrantTheirRewardsTillTheEventIsOver() {
        startShindig();
        MyEpisodeActivity map = playLevel(startGame(), 102).get();
        // Level 102 holds all three items of the first tier.
        assertEquals("3/3", resultsShindigText);
        assertEquals(3, ToonInGameJNI.getShindigCollectedCount());
        View zone = map.getCurrentFragment().getView();
        // Event icons are tagged with their level id; level 102's icon is gone once its items are
        // found, and 105's is still there.
        assertNull(zone.findViewWithTag("event_icon_102"));
        assertNotNull(zone.findViewWithTag("event_icon_105"));
        assertEquals("COLLECT!", text(map, R.id.shindig_map_toaster_title));

        map.findViewById(R.id.shindig_map_toaster).performClick();
        idle(500);
        Fragment collect = map.getSupportFragmentManager().findFragmentByTag("fragment_shindig_collect_popup");
        collect.getView().findViewById(R.id.shindig_collect_button).performClick();
        idle(300);
        // The tier's reward lands in the economy inventory as helmets.
        assertEquals(3, AlravanJNI.alravanEconomyGetQuantityInInventory("boosts.helmet"));
        // Collecting opens the progress popup in the zone, which must be closed before the next
        // run.
        zonePopup(map, "fragment_shindig_progress_popup").getView().findViewById(R.id.shindig_progress_close_button).performClick();
        idle(300);

        // The last tier completes the event. The map queues its end, which its popup queue shows
        // on the map's next resume.
        ActivityController<MyEpisodeActivity> back = playLevel(map, 105);
        assertEquals(6, ToonInGameJNI.getShindigCollectedCount());
        // Pausing and resuming the map is what lets its popup queue show the end of the event.
        back.pause().resume();
        idle(500);
        map = back.get();
        View progress = zonePopup(map, "fragment_shindig_progress_popup").getView();
        assertEquals("Collect", text(progress, R.id.shindig_event_over_button));
        progress.findViewById(R.id.shindig_event_over_button).performClick();
        idle(300);
        // The end of the event grants its hat once.
        assertEquals(1, AlravanJNI.alravanEconomyGetQuantityInInventory("hats.bugs.viking"));
        assertEquals(View.GONE, map.findViewById(R.id.shindig_map_toaster).getVisibility());
    }

    @Test
    public void winningLevel106UnlocksThePirateHatWhosePopupShowsOnTheMap() {
        // The map's animations would otherwise keep producing frames and keep the idles from
        // settling.
        ShadowChoreographer.setPaused(true);
        MyEpisodeActivity map = playLevel(startGame(), 106).get();
        Fragment popup = zonePopup(map, "fragment_hat_unlocked_v2");
        assertTrue(popup instanceof HatUnlockedPopup);
        assertEquals("Pirate Hat is now available!", text(popup.getView(), R.id.hat_unlocked_subtitle));
    }

    @Test
    public void arrivedHatsShowTheirPopupWhoseButtonOpensTheMainMenu() {
        EngineTestHooks.setHatsArriveIn(0);
        MyEpisodeActivity map = startOnEpisode(1);
        Fragment popup = zonePopup(map, "fragment_hats_arrived");
        assertTrue(popup instanceof HatsArrivedPopup);
        // The flag is used up once the popup has shown.
        assertFalse(AlravanJNI.shouldSurfaceHatsArrived());

        popup.getView().findViewById(R.id.hats_arrived_menubtn_image).performClick();
        idle(300);
        assertTrue(zonePopup(map, "fragment_main_menu") instanceof MainMenuDialogFragment);
    }

    @Test
    public void inTheUnlockEpisodesExperimentZoneOneShowsItsPlayerMarkerAndGoesBackToTheEpisodes() {
        EngineTestHooks.setUnlockEpisodesExperiment(true);
        MyEpisodeActivity map = startOnEpisode(1);

        // findViewWithTag compares with equals, so the boxed Integer -1 finds the marker.
        View marker = map.getCurrentFragment().getView().findViewWithTag(-1);
        assertTrue(marker instanceof MapPlayerMarker);
        assertEquals(View.VISIBLE, marker.getVisibility());

        map.onBackPressed();
        idle(300);
        // Back from the zone stays in the same activity and shows its episode list.
        assertNotNull(map.findViewById(R.id.map_episode_list));
    }

    /** Starts the game on the first zone and closes the no-ads offer that the returning player gets first. */
    private MyEpisodeActivity startPastNoAdsOffer() {
        MyEpisodeActivity map = startOnEpisode(1);
        // The offer comes first, and the event popups follow only after it has closed.
        zonePopup(map, "fragment_NoAdsPromoPopup").getView().findViewById(R.id.no_ads_promo_close_button).performClick();
        idle(500);
        return map;
    }

    @Test
    public void theShindigSpotlightShowsAfterItsIntroTillTheToasterIsTapped() {
        startShindig();
        MyEpisodeActivity map = startPastNoAdsOffer();
        zonePopup(map, "fragment_shindig_intro_popup").getView().findViewById(R.id.shindig_intro_button).performClick();
        idle(500);
        View spotlight = map.findViewById(R.id.shindig_map_toaster_spotlight);
        assertEquals(View.VISIBLE, spotlight.getVisibility());

        map.findViewById(R.id.shindig_map_toaster).performClick();
        idle(500);
        // Tapping the toaster hides the spotlight as INVISIBLE and opens the progress popup.
        assertEquals(View.INVISIBLE, spotlight.getVisibility());
        assertNotNull(zonePopup(map, "fragment_shindig_progress_popup"));

        map = startOnEpisode(1);
        // The tap is remembered, so a new map keeps the spotlight hidden.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.shindig_map_toaster_spotlight).getVisibility());
    }

    @Test
    public void aShindigPastItsEndShowsItIsOverAndEnds() {
        startShindig();
        // A length of 0 puts the event past its end as soon as it starts.
        EngineTestHooks.setShindigLength(0);
        MyEpisodeActivity map = startPastNoAdsOffer();
        View progress = zonePopup(map, "fragment_shindig_progress_popup").getView();
        assertEquals("Event over", text(progress, R.id.shindig_progress_time_remaining_text));

        progress.findViewById(R.id.shindig_event_over_button).performClick();
        idle(300);
        // Collecting from the popup that says the event is over ends it in the engine and hides
        // the toaster.
        assertFalse(ToonInGameJNI.isThereAnActiveShindig());
        assertEquals(View.GONE, map.findViewById(R.id.shindig_map_toaster).getVisibility());
    }
}
