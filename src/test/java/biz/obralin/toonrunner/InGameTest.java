/*
 * Robolectric tests that run a level through startGame and startRun, then drive the gameplay
 * activity by time with idle and idleUntilShown. They check its overlays and what ToonInGameJNI
 * and EconomyHelper report. Level 106 is used for runs that are paused, dashed, or given a
 * keep-running or near-miss continuation. Level 105 is used for finished runs because it holds a
 * card, and finishRun closes that card's popup before the results count up.
 * EngineTestHooks.setRunEnding is called before runLevel so that the next run ends in the chosen
 * way.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import biz.obralin.toonrunner.Game.AlravanLocalization;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.GameTestCase;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** A level run from the map: loading screen, HUD, pause menu, the end of the run and its results. */
public class InGameTest extends GameTestCase {

    /** Starts the game and runs the level as the level popup's Run does. */
    private MyGamePlayActivity runLevel(int level) {
        return startRun(startGame(), level).get();
    }

    /** Plays the run to its end, closes the card it found (level 105 holds one) and lets the results count up. */
    private static View finishRun(MyGamePlayActivity game) {
        View results = game.findViewById(R.id.game_results_menu_id);
        // findViewById already finds the results view while it is hidden, so this waits for it to
        // be shown, not for it to be created.
        idleUntilShown(results);
        idle(200);
        // The popup for the card found in the run covers the results. It is closed first, and the
        // 6000 ms idle then lets the count-up finish.
        assertEquals(View.VISIBLE, game.findViewById(R.id.card_found_popup_layout).getVisibility());
        game.findViewById(R.id.card_found_popup_close_button).performClick();
        idle(6000);
        return results;
    }

    /**
     * Collects the text of every visible TextView, depth first. A hidden view skips its whole
     * subtree, so text under an invisible parent is left out even when the child itself is
     * VISIBLE.
     */
    private static List<String> shownTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    @Test
    public void runFromTheLevelPopupShowsTheLoadingTipThenTheGameWithItsHud() {
        MyGamePlayActivity game = runLevel(106);
        ViewGroup loadingBody = game.findViewById(R.id.game_loading_body);
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_loading_layout_attractions).getVisibility());
        assertTrue(loadingBody.getChildAt(0) instanceof GenericTipsView);

        idle(1000);
        assertEquals(View.GONE, game.findViewById(R.id.game_loading_layout_attractions).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.hud_game_stats).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.pause_button).getVisibility());
        String score = ((TextView) game.findViewById(R.id.hud_player_score)).getText().toString();
        // The label must be a non-zero number, possibly with grouping commas, followed by " pts",
        // for example "1,240 pts".
        assertTrue(score, score.matches("[1-9][0-9,]* pts"));
    }

    @Test
    public void resumeCountsDownWithTheRunStillThenRunsOnAtGo() {
        MyGamePlayActivity game = runLevel(106);
        idle(1000);
        game.findViewById(R.id.pause_button).performClick();
        idle(1000);
        String score = text(game, R.id.hud_player_score);
        game.findViewById(R.id.pause_resume_button).performClick();

        // 3500 ms covers the countdown up to Go. The score still equals the paused value, showing
        // that the run did not advance during the countdown.
        idle(3500);
        assertEquals(AlravanLocalization.Translate("start_run_go"), text(game, R.id.hud_respawn_text));
        assertEquals(score, text(game, R.id.hud_player_score));
        idle(1000);
        assertEquals(View.GONE, game.findViewById(R.id.hud_respawn_text).getVisibility());
        // A second later the Go text is gone and the score has moved on.
        assertNotEquals(score, text(game, R.id.hud_player_score));
    }

    @Test
    public void pauseThenQuitWithConfirmationKeepsTheRunsCoinsAndReturnsToTheMap() {
        MyGamePlayActivity game = runLevel(106);
        idle(1000);
        game.findViewById(R.id.pause_button).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.pause_menu_layout).getVisibility());
        // Both values are read before quitting, because the run's coins are added to the bank on
        // quit. For example, 300 in the bank and 40 from the run gives 340.
        long balance = EconomyHelper.getCoinBalance();
        int coins = ToonInGameJNI.getPlayerCoinCount();
        assertTrue(coins > 0);

        game.findViewById(R.id.pause_quit_button).performClick();
        idle(200);
        ConfirmationPopup confirm = (ConfirmationPopup) game.getSupportFragmentManager().findFragmentByTag("fragment_confirmation");
        confirm.getView().findViewById(R.id.confirmation_popup_ok_btn).performClick();

        follow(game, MyEpisodeActivity.class);
        assertTrue(game.isFinishing());
        assertEquals(balance + coins, EconomyHelper.getCoinBalance());
    }

    @Test
    public void finishedRunShowsTheResultsWithTheScoreAndCoins() {
        MyGamePlayActivity game = runLevel(105);
        List<String> texts = shownTexts(finishRun(game), new ArrayList<String>());
        // The score is formatted with the default locale's grouping, as the results view shows it;
        // for example, 12345 becomes "12,345" in an English locale.
        assertTrue(texts.toString(), texts.contains(NumberFormat.getNumberInstance().format(ToonInGameJNI.getPlayerScore())));
        assertTrue(texts.toString(), texts.contains("+" + ToonInGameJNI.getPlayerCoinCount()));
    }

    @Test
    public void retryWithNoLivesLeftOpensTheGiftLivesDialog() {
        MyGamePlayActivity game = runLevel(105);
        finishRun(game);
        while (ToonInGameJNI.getNumHeartsAvailable() > 0) ToonInGameJNI.energyMgrDecrementEnergy();

        // Hearts were drained to zero just above, so retry cannot take a life and opens the gift
        // lives dialog instead of a new run.
        game.findViewById(R.id.game_results_close_button_id).performClick();
        idle(500);
        assertTrue(game.getSupportFragmentManager().findFragmentByTag("gift_lives_dialog_fragment") instanceof GiftLivesDialogFragment);
    }

    @Test
    public void retryTakesALifeAndLoadsTheLevelAgain() {
        MyGamePlayActivity game = runLevel(105);
        View results = finishRun(game);
        // Read after the results are shown, so the drop to lives - 1 counts only the retry.
        int lives = ToonInGameJNI.getNumHeartsAvailable();

        game.findViewById(R.id.game_results_close_button_id).performClick();
        idle(500);
        assertEquals(lives - 1, ToonInGameJNI.getNumHeartsAvailable());
        assertEquals(View.GONE, results.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.hud_game_stats).getVisibility());
    }

    @Test
    public void storeOnTheResultsOpensTheStore() {
        MyGamePlayActivity game = runLevel(105);
        finishRun(game);
        game.findViewById(R.id.game_results_store_button).performClick();
        Intent next = nextStarted(game);
        assertEquals(MyStoreCombinedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCrashOffersKeepRunningWhichTakesTheBucksAndResumesTheRun() {
        // Applies once, to the next run, so it must be set before runLevel. Ending 1 is a crash
        // that brings the keep-running offer.
        EngineTestHooks.setRunEnding(1);
        MyGamePlayActivity game = runLevel(106);
        View offer = game.findViewById(R.id.keep_running_menu_layout);
        idleUntilShown(offer);
        idle(1000);
        String score = text(game, R.id.hud_player_score);
        long bucks = EconomyHelper.getBuckBalance();
        int price = Integer.parseInt(text(game, R.id.keep_running_num_bucks_cnt));
        idle(500);
        // Half a second later the score is unchanged, because the run stays still while the offer
        // is shown.
        assertEquals(score, text(game, R.id.hud_player_score));

        game.findViewById(R.id.keep_running_button).performClick();
        // The price is taken as soon as keep running is tapped, before the boosts popup's run
        // button is pressed.
        assertEquals(bucks - price, EconomyHelper.getBuckBalance());
        idle(500);
        Popup boosts = (Popup) game.getSupportFragmentManager().findFragmentByTag("fragment_keep_running_boosts");
        boosts.getView().findViewById(R.id.keep_running_boosts_run_btn).performClick();
        idle(1000);
        assertEquals(View.GONE, offer.getVisibility());
        assertNotEquals(score, text(game, R.id.hud_player_score));
        finishRun(game);
        assertTrue(ToonInGameJNI.isLevelCompleted(106));
    }

    @Test
    public void endRunOnTheKeepRunningOfferShowsTheFailedResultsWithRetry() {
        EngineTestHooks.setRunEnding(1);
        MyGamePlayActivity game = runLevel(106);
        idleUntilShown(game.findViewById(R.id.keep_running_menu_layout));

        game.findViewById(R.id.keep_running_end_button).performClick();
        idleUntilShown(game.findViewById(R.id.game_results_menu_id));
        idle(500);
        assertEquals(AlravanLocalization.Translate("retry"), text(game, R.id.game_results_next_button_id));
        assertFalse(ToonInGameJNI.isLevelCompleted(106));
    }

    @Test
    public void nearMissKeepRunningResumesTheRunToItsGoal() {
        EngineTestHooks.setRunEnding(2);
        MyGamePlayActivity game = runLevel(106);
        idleUntilShown(game.findViewById(R.id.near_miss_menu_id));
        assertEquals(View.VISIBLE, game.findViewById(R.id.outro_near_miss_layout_id).getVisibility());
        // Shows that one more is needed, with a space on each side of the number.
        assertEquals(" 1 ", text(game, R.id.outro_near_miss_need_val_id));
        long bucks = EconomyHelper.getBuckBalance();
        int price = Integer.parseInt(text(game, R.id.near_miss_num_bucks_cnt));

        game.findViewById(R.id.near_miss_keep_running_button).performClick();
        assertEquals(bucks - price, EconomyHelper.getBuckBalance());
        finishRun(game);
        assertTrue(ToonInGameJNI.isLevelCompleted(106));
    }

    @Test
    public void theAbilityTapDashesTheRunAheadAndItsButtonComesBackCharged() {
        MyGamePlayActivity game = runLevel(106);
        idle(1000);
        View button = game.findViewById(R.id.special_ability_button_id);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The progress made in 500 ms of plain running is the baseline. After the tap, the gain
        // over the same time must exceed 1.5 times that baseline; for example, 2 percent plain
        // requires more than 3 during the dash.
        float start = ToonInGameJNI.getLevelPercentComplete();
        idle(500);
        float running = ToonInGameJNI.getLevelPercentComplete() - start;

        game.findViewById(R.id.hud_ability_tappable_area).performClick();
        start = ToonInGameJNI.getLevelPercentComplete();
        idle(500);
        assertTrue(ToonInGameJNI.getLevelPercentComplete() - start > 1.5f * running);
        // The button is hidden while its charge refills. It comes back while the run is still in
        // game.
        assertEquals(View.INVISIBLE, button.getVisibility());
        idleUntilShown(button);
        assertTrue(ToonInGameJNI.isInGame());
    }

    @Test
    public void reachingAScoreGoalShowsTheGoalCompleteToaster() {
        MyGamePlayActivity game = runLevel(106);
        idleUntilShown(game.findViewById(R.id.info_toaster_menu_id));
        assertEquals(AlravanLocalization.Translate("goal_complete"), text(game, R.id.info_toaster_message_id));
        // The goal is also confirmed through the engine, as task 0 of the active level, not only
        // on screen.
        assertTrue(ToonInGameJNI.isActiveLevelTaskCompleted(0));
    }

    @Test
    public void aCrashPastThreeQuartersOffersSoCloseWhoseKeepRunningGoesOn() {
        EngineTestHooks.setRunEnding(3);
        MyGamePlayActivity game = runLevel(106);
        View offer = game.findViewById(R.id.keep_running_soclose_menu_layout);
        idleUntilShown(offer);
        // Past 75%, the so-close offer replaces the normal keep-running layout, which stays
        // hidden.
        assertEquals(View.GONE, game.findViewById(R.id.keep_running_menu_layout).getVisibility());
        long bucks = EconomyHelper.getBuckBalance();
        int price = Integer.parseInt(text(game, R.id.keep_running_soclose_num_bucks_cnt));

        // Same flow as the plain keep-running offer: the price leaves the bucks at once, and the
        // boosts popup's run button restarts the run.
        game.findViewById(R.id.keep_running_soclose_ctn_button).performClick();
        assertEquals(bucks - price, EconomyHelper.getBuckBalance());
        idle(500);
        Popup boosts = (Popup) game.getSupportFragmentManager().findFragmentByTag("fragment_keep_running_boosts");
        boosts.getView().findViewById(R.id.keep_running_boosts_run_btn).performClick();
        finishRun(game);
        assertTrue(ToonInGameJNI.isLevelCompleted(106));
    }
}
