/*
 * Robolectric tests of the level, level-item and card debug screens reached from the map's debug
 * button. openLevelDebug starts episode 1's map and asserts the button is visible before following
 * it to the level list. The tests then move between activities with follow and check what
 * ToonInGameJNI reports after each tap. Changes made on a debug screen (stars, shindig items,
 * collected cards) are read back from the engine, and for shindig items also from the map's event
 * icons.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.GameTestCase;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class DebugScreensTest extends GameTestCase {

    /** The map, episode 1 picked in its list, then the zone view's debug button. */
    private LevelDebugActivity openLevelDebug() {
        MyEpisodeActivity map = startOnEpisode(1);
        View debugButton = map.findViewById(R.id.debugBtn);
        // Fails early, before any screen is followed, if debug access is off.
        assertEquals(View.VISIBLE, debugButton.getVisibility());
        debugButton.performClick();
        return follow(map, LevelDebugActivity.class);
    }

    @Test
    public void debugButtonListsEveryLevelOfTheEngineZoneByZone() {
        LevelDebugActivity levels = openLevelDebug();
        ListView list = (ListView) levels.findViewById(R.id.level_debug_list_view);
        // There are two zones of fifteen levels each. Ids run from 101 to 115 and then from 201,
        // so position 14 holds 115 and position 15 holds 201.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals(101, list.getAdapter().getItem(0));
        assertEquals(115, list.getAdapter().getItem(14));
        assertEquals(201, list.getAdapter().getItem(15));
        // A row's label shows the level id, then its zone and its 1-based place within that zone.
        assertEquals("Level 101 (zone 1, #1)",
                ((TextView) list.getChildAt(0).findViewById(R.id.level_debug_cell_identity)).getText().toString());
    }

    @Test
    public void aLevelsPlayStartsTheGameWithThatLevel() {
        LevelDebugActivity levels = openLevelDebug();
        ListView list = (ListView) levels.findViewById(R.id.level_debug_list_view);
        // Row 1 is level 102, which the test data has completed.
        list.getChildAt(1).performClick();
        LevelItemDebugActivity item = follow(levels, LevelItemDebugActivity.class);
        assertEquals("Identity: 102 (completed)", text(item, R.id.level_item_debug_identity));

        item.findViewById(R.id.level_item_debug_play).performClick();
        MyGamePlayActivity game = follow(item, MyGamePlayActivity.class);
        assertFalse(game.isFinishing());
        assertEquals(102, ToonInGameJNI.getActiveLevelId());
    }

    @Test
    public void levelMarkStepsOneStarAtATime() {
        LevelDebugActivity levels = openLevelDebug();
        ((ListView) levels.findViewById(R.id.level_debug_list_view)).getChildAt(1).performClick();
        LevelItemDebugActivity item = follow(levels, LevelItemDebugActivity.class);
        // Level 102 starts at two stars, and each tap of mark moves it one step: 2 to 3, 3 to
        // incomplete, and incomplete back to one star rather than to the starting two.
        View mark = item.findViewById(R.id.level_item_debug_mark);
        mark.performClick();                                     // 2 stars -> 3
        assertEquals(3, ToonInGameJNI.getLevelStarsForHighScore(102));
        mark.performClick();                                     // 3 stars -> incomplete
        assertEquals("Identity: 102 (incomplete)", text(item, R.id.level_item_debug_identity));
        mark.performClick();                                     // incomplete -> 1 star
        assertEquals("Identity: 102 (completed)", text(item, R.id.level_item_debug_identity));
        assertEquals(1, ToonInGameJNI.getLevelStarsForHighScore(102));
    }

    @Test
    public void eventItemMinAndPlusChangeTheLevelsItemsAndTheMapsIcons() {
        EngineTestHooks.setShindigActive(true);
        // Pausing frame callbacks keeps the icons' endless animation from being stepped while the
        // test idles.
        ShadowChoreographer.setPaused(true);                // the event icons rock for ever
        LevelDebugActivity levels = openLevelDebug();
        ((ListView) levels.findViewById(R.id.level_debug_list_view)).getChildAt(1).performClick();
        LevelItemDebugActivity item = follow(levels, LevelItemDebugActivity.class);
        // Level 102 starts with three shindig items, and minusminus clears all of them in a single
        // tap.
        assertEquals("3", text(item, R.id.level_item_debug_shindig_amount));
        item.findViewById(R.id.level_item_debug_shindig_minusminus).performClick();   // 102: none left
        assertEquals("0", text(item, R.id.level_item_debug_shindig_amount));
        assertEquals("111", text(item, R.id.level_item_debug_shindig_mask));

        // prevlevel switches the screen to 101. Clearing it and then adding one leaves exactly one
        // item there.
        item.findViewById(R.id.level_item_debug_prevlevel).performClick();           // 101: none, then one
        item.findViewById(R.id.level_item_debug_shindig_minusminus).performClick();
        item.findViewById(R.id.level_item_debug_shindig_plus).performClick();
        assertEquals("1", text(item, R.id.level_item_debug_shindig_amount));
        assertEquals("Social - CollectGoldenCarrots: 2 / 3", text(item, R.id.level_item_debug_shindig_title));

        item.findViewById(R.id.level_item_debug_back).performClick();
        levels = follow(item, LevelDebugActivity.class);
        levels.findViewById(R.id.level_debug_back).performClick();
        MyEpisodeActivity map = follow(levels, MyEpisodeActivity.class);
        View zone = map.getCurrentFragment().getView();
        // With no items left on 102, the map creates no icon for it, so findViewWithTag returns
        // null. 101's single item keeps its icon visible.
        assertNull(zone.findViewWithTag("event_icon_102"));
        assertEquals(View.VISIBLE, zone.findViewWithTag("event_icon_101").getVisibility());

        // The level list's "Reset all Shindig data" puts the items back on 102.
        map.findViewById(R.id.debugBtn).performClick();
        levels = follow(map, LevelDebugActivity.class);
        levels.findViewById(R.id.level_debug_shindigs).performClick();
        levels.findViewById(R.id.level_debug_back).performClick();
        zone = follow(levels, MyEpisodeActivity.class).getCurrentFragment().getView();
        assertEquals(View.VISIBLE, zone.findViewWithTag("event_icon_102").getVisibility());
    }

    @Test
    public void cardsListCollectsAllThroughTheEngine() {
        LevelDebugActivity levels = openLevelDebug();
        levels.findViewById(R.id.level_debug_cards).performClick();
        CardsDebugActivity cards = follow(levels, CardsDebugActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.cards_debug_list_view);
        // The test data has 18 cards, ids 0 to 17 in the engine, which the loop at the end checks
        // one by one.
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Collect",
                ((TextView) list.getChildAt(1).findViewById(R.id.cards_debug_cell_collect_button_text)).getText().toString());

        // Collect all works through the engine. The rows' button texts change to Un-collect only
        // once the list shows the new state.
        cards.findViewById(R.id.cards_debug_collect_all_text).performClick();
        idle(100);
        assertEquals("Un-collect",
                ((TextView) list.getChildAt(1).findViewById(R.id.cards_debug_cell_collect_button_text)).getText().toString());
        for (int card = 0; card < 18; card++) assertTrue(ToonInGameJNI.isCardInInventory(card));
    }

    @Test
    public void withoutDebugAccessTheLevelDebugScreenReturnsToTheMap() {
        LevelDebugActivity levels = openLevelDebug();
        levels.findViewById(R.id.level_debug_cards).performClick();
        CardsDebugActivity cards = follow(levels, CardsDebugActivity.class);

        // Debug access is turned off only after the cards screen is reached, so the check happens
        // as the level list is returned to.
        EngineTestHooks.setDebugAvailable(false);
        cards.findViewById(R.id.cards_debug_back).performClick();
        LevelDebugActivity again = follow(cards, LevelDebugActivity.class);
        // Without debug access, the level list finishes itself and starts the map. nextStarted
        // reads the intent it launched.
        assertTrue(again.isFinishing());
        Intent next = nextStarted(again);
        assertEquals(MyEpisodeActivity.class.getName(), next.getComponent().getClassName());
    }
}
