package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.GameTestCase;
import com.meldelix.alravan.R;
import org.junit.Test;

/** The level popup from a tap on a level button of the map: goal, boosts, Buy, Run, the spinner, lives. */
public class LevelStartTest extends GameTestCase {

    private MyEpisodeActivity map;

    /** From the launcher to the map, episode 1 picked from the list, and its level button of the given ordinal tapped. */
    private BoostSelectPopup openLevel(int ordinal) {
        map = startOnEpisode(1);
        return tapLevel(ordinal);
    }

    private BoostSelectPopup tapLevel(int ordinal) {
        ZoneLayout zone = map.findViewById(R.id.zone_layout);
        zone.getWrappedLevelButtonView(ordinal).performClick();
        idle(500);
        return (BoostSelectPopup) map.getSupportFragmentManager().findFragmentByTag("fragment_boost_select");
    }

    /** The button of the boost item at the given place in the popup's boost row. */
    private static View boostButton(BoostSelectPopup popup, int index) {
        View boosts = popup.getView().findViewById(R.id.boost_select_boost_layout_id);
        return ((android.view.ViewGroup) boosts).getChildAt(index).findViewById(R.id.boost_select_item_button_id);
    }

    @Test
    public void levelTapShowsGoalAndBoosts() {
        BoostSelectPopup popup = openLevel(3);

        View root = popup.getView();
        assertEquals("Level 3", text(root, R.id.boost_select_title_id));
        assertEquals("Reach the end of the level!", text(root, R.id.boost_select_goal_target_id));
        View boosts = root.findViewById(R.id.boost_select_boost_layout_id);
        assertTrue(boosts.isShown());
        // helmet 2 and gap cap 1 in stock; the multiplier is not owned and offers the add icon
        View helmet = ((android.view.ViewGroup) boosts).getChildAt(0);
        View multiplier = ((android.view.ViewGroup) boosts).getChildAt(2);
        assertEquals("2", text(helmet, R.id.boost_select_item_quantity_id));
        assertTrue(multiplier.findViewById(R.id.boost_select_item_add_image_id).isShown());
    }

    @Test
    public void selectedBoostAndRunStartTheGameWithTheLevel() {
        BoostSelectPopup popup = openLevel(3);
        int hearts = ToonInGameJNI.getNumHeartsAvailable();

        boostButton(popup, 0).performClick();
        View helmet = ((View) boostButton(popup, 0).getParent());
        assertTrue(helmet.findViewById(R.id.boost_select_item_check_id).isShown());
        popup.getView().findViewById(R.id.boost_select_run_button_id).performClick();

        Intent game = nextStarted(map);
        assertEquals(MyGamePlayActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(103, game.getIntExtra("SELECTED_LEVEL", 0));
        assertEquals(hearts - 1, ToonInGameJNI.getNumHeartsAvailable());
        assertEquals(1, EconomyHelper.getQuantityInInventory("boosts.helmet"));
        assertTrue(ToonInGameJNI.getBoostIsActive("boosts.helmet"));
    }

    @Test
    public void buyWithoutEnoughBucksOpensOutOfBucks() {
        // the player has spent his bucks on helmets: 1 buck is left, the multiplier costs 5
        while (AlravanJNI.alravanEconomyPurchaseVirtualItemWithBucks("boosts.helmet.buy")) { }
        BoostSelectPopup popup = openLevel(3);

        boostButton(popup, 2).performClick();
        idle(300);
        BoostBuyPopup buy = (BoostBuyPopup) map.getSupportFragmentManager().findFragmentByTag("fragment_boost_buy");
        assertEquals("5", text(buy.getView(), R.id.boost_buy_button_buck_cnt_id));
        buy.getView().findViewById(R.id.boost_buy_button_id).performClick();
        idle(300);

        assertNotNull(map.getSupportFragmentManager().findFragmentByTag("fragment_out_of_bucks"));
        assertEquals(0, EconomyHelper.getQuantityInInventory("boosts.multiplier"));
    }

    @Test
    public void secondLevelTapWhileThePopupIsOpenDoesNothing() {
        BoostSelectPopup first = openLevel(3);

        BoostSelectPopup shown = tapLevel(4);

        assertTrue(shown == first);
        assertEquals("Level 3", text(shown.getView(), R.id.boost_select_title_id));
        int popups = 0;
        for (Fragment fragment : map.getSupportFragmentManager().getFragments())
            if (fragment instanceof BoostSelectPopup) popups++;
        assertEquals(1, popups);
    }

    @Test
    public void spinnerSpinsAndKeepsTheWonBoostsForTheLevel() {
        EngineTestHooks.setBoostSpinActive(true);
        BoostSelectPopup popup = openLevel(4);
        assertTrue(popup.getView().findViewById(R.id.boost_spinner_layout).isShown());

        popup.getView().findViewById(R.id.boost_spinner_spin_button).performClick();
        idle(2500);
        assertTrue(popup.getView().findViewById(R.id.boost_slot_three).isShown());
        assertEquals("Tap a prize for info", text(popup.getView(), R.id.boost_spinner_description_text));
        popup.getView().findViewById(R.id.boost_select_close_button_id).performClick();
        idle(300);

        // open again: the won boosts stand on the wheels and there is no second spin
        popup = tapLevel(4);
        assertTrue(popup.getView().findViewById(R.id.boost_slot_one).isShown());
        assertTrue(!popup.getView().findViewById(R.id.boost_spinner_spin_button).isShown());
        popup.getView().findViewById(R.id.boost_select_run_button_id).performClick();
        assertEquals(104, nextStarted(map).getIntExtra("SELECTED_LEVEL", 0));
        for (BoostEntry won : AlravanJNI.GetSelectedBoostsVec()) assertNotNull(won);
    }

    @Test
    public void spinnerVideoAnsweredNoAdGivesTheSpinAndThePopupGoesOn() {
        EngineTestHooks.setBoostSpinActive(true);
        map = startOnEpisode(1);

        // the tap asks the ad network for the level's video; the popup's spinner offers the video slot, waiting for it
        ((ZoneLayout) map.findViewById(R.id.zone_layout)).getWrappedLevelButtonView(5).performClick();
        idle(50);
        BoostSelectPopup popup = (BoostSelectPopup) map.getSupportFragmentManager().findFragmentByTag("fragment_boost_select");
        View video = popup.getView().findViewById(R.id.boost_spinner_w2e_button);
        View spin = popup.getView().findViewById(R.id.boost_spinner_spin_button);
        assertTrue(video.isShown());
        assertFalse(video.isEnabled());
        assertFalse(spin.isShown());

        // the network answers that no video is there: the slot goes, the plain spin comes
        idle(500);
        assertFalse(video.isShown());
        assertTrue(spin.isShown());
        spin.performClick();
        idle(2500);
        assertEquals("Tap a prize for info", text(popup.getView(), R.id.boost_spinner_description_text));
        assertFalse(popup.getView().findViewById(R.id.boost_select_respin_button).isShown());
        popup.getView().findViewById(R.id.boost_select_run_button_id).performClick();
        assertEquals(105, nextStarted(map).getIntExtra("SELECTED_LEVEL", 0));
    }

    /** With no lives left, Run in level 3's popup opens the gift lives popup, answered here. */
    private GiftLivesDialogFragment runWithNoLives() {
        for (int i = 0; i < ToonInGameJNI.energyMgrGetMaxHearts(); i++) ToonInGameJNI.energyMgrDecrementEnergy();
        BoostSelectPopup popup = openLevel(3);

        popup.getView().findViewById(R.id.boost_select_run_button_id).performClick();
        idle(300);
        return (GiftLivesDialogFragment) map.getSupportFragmentManager().findFragmentByTag("gift_lives_dialog_fragment");
    }

    @Test
    public void runWithNoLivesOpensGiftLivesWhichRefillsThem() {
        GiftLivesDialogFragment gift = runWithNoLives();
        assertNull(nextStarted(map));
        gift.getView().findViewById(R.id.gift_lives_button).performClick();
        idle(3000);

        assertEquals(ToonInGameJNI.energyMgrGetMaxHearts(), ToonInGameJNI.getNumHeartsAvailable());
        assertNull(map.getSupportFragmentManager().findFragmentByTag("gift_lives_dialog_fragment"));
    }

    @Test
    public void giftLivesClosedBeforeItsAnimationsEndStillRefillsThem() {
        GiftLivesDialogFragment gift = runWithNoLives();
        gift.getView().findViewById(R.id.gift_lives_button).performClick();
        // the popup goes before its animations have ended
        gift.dismiss();
        idle(1000);
        assertNull(map.getSupportFragmentManager().findFragmentByTag("gift_lives_dialog_fragment"));
        assertEquals(ToonInGameJNI.energyMgrGetMaxHearts(), ToonInGameJNI.getNumHeartsAvailable());
    }

    @Test
    public void levelOfAZoneWithoutItsAssetsIsPatchedFirstAndThenOpens() {
        map = startOnEpisode(1);
        EngineTestHooks.setLevelAssetsMissing(1);

        // the tap starts the patch and no more: the patching popup shows that it began
        ((ZoneLayout) map.findViewById(R.id.zone_layout)).getWrappedLevelButtonView(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View patching = map.getSupportFragmentManager().findFragmentByTag("patching_popup_fragment").getView();
        assertEquals("More fun is on its way!", text(patching, R.id.expansion_downloader_subtitle));
        assertEquals("???", text(patching, R.id.expansion_downloader_progress_text));
        assertNull(map.getSupportFragmentManager().findFragmentByTag("fragment_boost_select"));

        // the patcher's thread fetches the zone's 15 files and reports each, then that all are there
        assertEquals("A download is in progress. Please wait.", reported(patching, R.id.expansion_downloader_subtitle, "A download is in progress. Please wait."));
        assertTrue(text(patching, R.id.expansion_downloader_progress_text).matches("\\d+%"));
        String done = "Congratulations! New levels are ready to play.";
        assertEquals(done, reported(patching, R.id.expansion_downloader_subtitle, done));
        assertEquals("More Content", text(patching, R.id.expansion_downloader_title));
        assertEquals("100%", text(patching, R.id.expansion_downloader_progress_text));

        // the popup closes itself, and the next tap opens the level
        idle(2500);
        assertNull(map.getSupportFragmentManager().findFragmentByTag("patching_popup_fragment"));
        assertEquals("Level 3", text(tapLevel(3).getView(), R.id.boost_select_title_id));
    }

    /** Lets the patcher's thread report until the view with the given id shows the given text (within a few seconds); answers what it shows. */
    private static String reported(View root, int id, String expected) {
        for (int i = 0; i < 1000 && !text(root, id).equals(expected); i++) idle(10);
        return text(root, id);
    }
}
