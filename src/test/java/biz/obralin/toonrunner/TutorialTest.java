package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import biz.obralin.toonrunner.animation.MapAnimator;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.GameTestCase;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A new player's start: the map's first-time experience (FTUE), the first run's tutorial and the ability's. */
public class TutorialTest extends GameTestCase {

    /** The run stands still: the HUD's score (shown anew every 750 ms) does not change. */
    private static String stillScore(MyGamePlayActivity game) {
        // The HUD shows the score anew every 750 ms, so a first wait of 1500 ms lets at least one
        // refresh land. The next 1000 ms then spans another refresh, so an unchanged text means
        // the run is not moving.
        idle(1500);
        String score = text(game, R.id.hud_player_score);
        idle(1000);
        assertEquals(score, text(game, R.id.hud_player_score));
        return score;
    }

    @Test
    public void aNewPlayerStartsInLevelOneWhosePopupAndFooterHoldTheRunUntilContinueAndTheTap() {
        EngineTestHooks.startNewPlayer();
        MyEpisodeActivity map = startGame();
        // A new player's map finishes itself right after it starts, because it has already started
        // the first run; openRun picks up that run from the map.
        assertTrue(map.isFinishing());
        MyGamePlayActivity game = openRun(map).get();
        assertEquals(101, ToonInGameJNI.getActiveLevelId());

        View popup = game.findViewById(R.id.ftue_popup_layout);
        idleUntilShown(popup);
        assertEquals("Welcome!", text(popup, R.id.ftue_popup_title));
        assertEquals("Tap the screen to jump over the gaps.", text(popup, R.id.ftue_popup_subtitle));
        // While the welcome popup shows, the run holds; this score is compared once the footer
        // appears.
        String score = stillScore(game);
        game.findViewById(R.id.ftue_popup_continue_btn_id).performClick();

        View footer = game.findViewById(R.id.hud_footer_a);
        idleUntilShown(footer);
        assertEquals("Tap to jump!", text(game, R.id.hud_footer_a));
        // Java evaluates the left operand first, so the popup's score is compared with the
        // footer's still score, and score then holds the footer's one. The run moved between
        // Continue and the footer, then stood still again.
        assertNotEquals(score, score = stillScore(game));
        game.findViewById(R.id.hud_input_blocker).performClick();
        idle(1000);
        // Only the tap releases the footer's hold, so the score moves again within a second.
        assertNotEquals(score, text(game, R.id.hud_player_score));

        // Won, the level's Next leads to the map, which opens on the episode list with zone 1 blinking.
        idleUntilShown(game.findViewById(R.id.game_results_menu_id));
        idle(6000);
        game.findViewById(R.id.game_results_next_button_id).performClick();
        map = follow(game, MyEpisodeActivity.class);
        ListView list = map.findViewById(R.id.map_episode_list);
        // A running animation on the first row is the blink; after the zone has been seen, the row
        // has none.
        assertNotNull(list.getChildAt(0).getAnimation());
        pickEpisode(map, 1);
        // Zone 1 is still in its FTUE (level 102 next): its animated figures stand still.
        ViewGroup zone = map.findViewById(R.id.zone_layout);
        // All children are checked, and only MapAnimator ones must sit at translation 0.
        for (int i = 0; i < zone.getChildCount(); i++)
            if (zone.getChildAt(i) instanceof MapAnimator) assertEquals(0f, zone.getChildAt(i).getTranslationX(), 0f);
        // Seen once: back on the list, no row blinks.
        map.onBackPressed();
        idle(1500);
        list = map.findViewById(R.id.map_episode_list);
        assertNull(list.getChildAt(0).getAnimation());
    }

    @Test
    public void theFirstRunWithTheAbilityWonOnLevel104WaitsForItsTapThenRunsOn() {
        EngineTestHooks.startNewPlayer();
        // Levels 101 to 103 done, as the level debug screen sets them.
        for (int level = 101; level < 104; level++) ToonInGameJNI.debugSetLevelCompleteWithStar(level, 2);
        ActivityController<MyGamePlayActivity> run = startRun(startGame(), 104);
        MyGamePlayActivity game = run.get();
        // Level 104 finds a card; its popup must be closed before the results show.
        idleUntilShown(game.findViewById(R.id.card_found_popup_layout));
        game.findViewById(R.id.card_found_popup_close_button).performClick();
        idle(6000);
        game.findViewById(R.id.game_results_next_button_id).performClick();
        MyEpisodeActivity map = follow(game, MyEpisodeActivity.class);
        run.pause().stop().destroy();   // the finished game screen goes, as on the device, before the next run
        game = startRun(map, 105).get();
        View tutorial = game.findViewById(R.id.hud_ability_tutorial_text);
        idleUntilShown(tutorial);
        // The ability tutorial's text is in the second footer, not the first one the level 101 run
        // used.
        assertEquals("Tap the button to use your ability!", text(game, R.id.hud_footer_b));
        String score = stillScore(game);
        // The run holds until the ability area is tapped; the same still-score check as on level
        // 101 proves the hold.
        game.findViewById(R.id.hud_ability_tappable_area).performClick();
        idle(1000);
        assertEquals(View.GONE, tutorial.getVisibility());
        assertNotEquals(score, text(game, R.id.hud_player_score));
    }
}
