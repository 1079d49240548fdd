/*
 * Robolectric tests that start on episode 1's map and reach the wardrobe and the card screens
 * through the map's main menu or its buttons. They check the shown texts, and the balances
 * EconomyHelper and ToonInGameJNI report, against the engine's fixed test data. pickMenuItem and
 * buyHolidayHat are the shared routes in, and every test builds its own path from startOnEpisode.
 * The coin upgrade test first buys coins in the store, with real-money purchases answered as paid.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import biz.obralin.toonrunner.Game.AlravanLocalization;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.GameTestCase;
import org.junit.Test;

/** The wardrobe, the card collections and the card event, reached from the running map. */
public class CostumesAndCardsTest extends GameTestCase {

    /** Opens the map's main menu and taps the item with the given title's key. */
    private void pickMenuItem(MyEpisodeActivity map, String titleKey) {
        map.findViewById(R.id.map_button_menu).performClick();
        idle(300);
        // The menu is looked up by its fragment tag, so it must have been shown during the idle
        // above; if it is absent, getView fails here with a NullPointerException.
        MainMenuDialogFragment menu = (MainMenuDialogFragment) map.getSupportFragmentManager().findFragmentByTag("fragment_main_menu");
        ListView items = (ListView) menu.getView().findViewById(R.id.main_menu_list_view);
        for (int i = 0; i < items.getCount(); i++) {
            // Titles are matched after translation, so the key must resolve to the same string the
            // menu item was built with. The first matching row wins.
            if (((MainMenuItem) items.getItemAtPosition(i)).title.equals(AlravanLocalization.Translate(titleKey))) {
                // Scrolled to, as the menu shows only its first rows.
                items.setSelection(i);
                idle(100);
                // getChildAt indexes only the rows on screen, hence the offset. For example, with
                // the item at adapter position 7 and the first visible row at 5, the child is at
                // index 2.
                items.getChildAt(i - items.getFirstVisiblePosition()).findViewById(R.id.main_menu_linear_layout).performClick();
                return;
            }
        }
        // Reached only when no row's title matches, so a removed or renamed menu entry fails the
        // test here instead of clicking the wrong row.
        throw new AssertionError("no menu item " + titleKey);
    }

    @Test
    public void wardrobeListsTheEngineCostumesAndABuckPurchaseLowersTheBalance() {
        MyEpisodeActivity map = startOnEpisode(1);
        pickMenuItem(map, "costume_wardrobe");
        CostumeActivity wardrobe = follow(map, CostumeActivity.class);

        // The test data holds four costumes and starts the player with 25 bucks. The first costume
        // is the one selected when the wardrobe opens.
        assertEquals(4, wardrobe.mCostumeSelectLayout.getAdapter().getCount());
        assertEquals("Pirate Hat", text(wardrobe, R.id.costume_title_text));
        assertEquals("25", text(wardrobe, R.id.costume_buck_bank_text));

        // performItemClick takes the row's view, its position and its id. Position 2 is the
        // Holiday Hat, whose 25-buck price equals the whole bank.
        wardrobe.mCostumeSelectLayout.performItemClick(wardrobe.mCostumeSelectLayout.getChildAt(2), 2, 2);
        idle(100);
        assertEquals("Holiday Hat", text(wardrobe, R.id.costume_title_text));
        assertEquals("25", text(wardrobe, R.id.costume_cost_text));

        wardrobe.findViewById(R.id.costume_action_button).performClick();
        idle(100);
        // 25 - 25 leaves 0. It is checked both on screen and in EconomyHelper, so both the label
        // and the stored balance must change.
        assertEquals("0", text(wardrobe, R.id.costume_buck_bank_text));
        assertEquals(0, EconomyHelper.getBuckBalance());
        assertEquals("WEAR NONE", ToonInGameJNI.getCurrentCostumeAction());   // bought and worn

        wardrobe.findViewById(R.id.costume_back_button).performClick();
        assertNotNull(follow(wardrobe, MyEpisodeActivity.class));
    }

    @Test
    public void aCostumeDearerThanTheCoinsOpensTheCoinStore() {
        MyEpisodeActivity map = startOnEpisode(1);
        pickMenuItem(map, "costume_wardrobe");
        CostumeActivity wardrobe = follow(map, CostumeActivity.class);

        // The costume at position 1 costs more than the player's coins. The coin balance stays at
        // its starting 2500, and the store fragment opens instead of a purchase.
        wardrobe.mCostumeSelectLayout.performItemClick(wardrobe.mCostumeSelectLayout.getChildAt(1), 1, 1);
        wardrobe.findViewById(R.id.costume_action_button).performClick();
        idle(300);
        assertNotNull(wardrobe.getSupportFragmentManager().findFragmentByTag("fragment_toon_store"));
        assertEquals(2500, EconomyHelper.getCoinBalance());
    }

    /** Opens the wardrobe from the map's menu, buys the Holiday Hat with bucks and pulls out its upgrade panel. */
    private CostumeActivity buyHolidayHat(MyEpisodeActivity map) {
        pickMenuItem(map, "costume_wardrobe");
        CostumeActivity wardrobe = follow(map, CostumeActivity.class);
        wardrobe.mCostumeSelectLayout.performItemClick(wardrobe.mCostumeSelectLayout.getChildAt(2), 2, 2);
        // This relies on the 25-buck starting bank; a test that spent bucks before calling it
        // would leave the hat unbought.
        wardrobe.findViewById(R.id.costume_action_button).performClick();
        idle(100);
        wardrobe.findViewById(R.id.costume_upgrade_layout).performClick();
        idle(100);
        return wardrobe;
    }

    @Test
    public void aBoughtHatIsUpgradedStepByStepWithCoinsUntilFull() {
        // Set before startOnEpisode so the coin pack bought below is credited. With purchases
        // unpaid, the balance would stay at 2,500.
        EngineTestHooks.setRealMoneyPurchasesPaid(true);
        MyEpisodeActivity map = startOnEpisode(1);
        map.findViewById(R.id.map_hud_coins_icon).performClick();
        MyStoreCombinedActivity store = follow(map, MyStoreCombinedActivity.class);
        // Store pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:" +
        // pager id + ":" + position, so page 3 must already have been created.
        Fragment coins = store.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_viewpager + ":3");
        ((ViewGroup) coins.getView().findViewById(R.id.store_coins_list_view)).getChildAt(2).findViewById(R.id.toonStoreCellBuyButton).performClick();
        idle(200);
        store.findViewById(R.id.store_back_button).performClick();
        CostumeActivity wardrobe = buyHolidayHat(follow(store, MyEpisodeActivity.class));
        // 37,500 is the 2,500 starting coins plus the third coin pack's 35,000. The Holiday Hat
        // was paid in bucks, so it left the coins untouched.
        assertEquals("37,500", text(wardrobe, R.id.costume_coin_bank_text));
        assertEquals("+15", text(wardrobe, R.id.costume_upgrade_layout_text));
        assertEquals("5,000", text(wardrobe, R.id.costume_upgrade_layout_currency_text));

        View buy = wardrobe.findViewById(R.id.costume_upgrade_layout_button);
        // The first tier (+15) costs 5,000, so 37,500 - 5,000 = 32,500. The next tier (+20) is
        // then offered at 10,000.
        buy.performClick();
        idle(100);
        assertEquals("32,500", text(wardrobe, R.id.costume_coin_bank_text));
        assertEquals("+15 carrots", text(wardrobe, R.id.costume_hat_func_descript));
        assertEquals("+20", text(wardrobe, R.id.costume_upgrade_layout_text));
        assertEquals("10,000", text(wardrobe, R.id.costume_upgrade_layout_currency_text));

        // Two more taps buy the 10,000 tier and then the final one. 32,500 - 2,500 shows those two
        // together cost 30,000, and after the last one (+25) the buy button is hidden.
        buy.performClick();
        idle(100);
        buy.performClick();
        idle(100);
        assertEquals("2,500", text(wardrobe, R.id.costume_coin_bank_text));
        assertEquals("+25", text(wardrobe, R.id.costume_upgrade_layout_text));
        assertEquals(View.VISIBLE, wardrobe.findViewById(R.id.costume_upgrade_layout_subtext).getVisibility());   // "Fully upgraded!"
        assertEquals(View.INVISIBLE, buy.getVisibility());
    }

    @Test
    public void anUpgradeDearerThanTheCoinsOpensTheCoinStore() {
        CostumeActivity wardrobe = buyHolidayHat(startOnEpisode(1));
        // Without the paid coin pack only 2,500 coins remain, below the 5,000 first tier. The tap
        // therefore opens the store and leaves both the bank and the +15 tier as they were.
        wardrobe.findViewById(R.id.costume_upgrade_layout_button).performClick();
        idle(300);
        assertNotNull(wardrobe.getSupportFragmentManager().findFragmentByTag("fragment_toon_store"));
        assertEquals("2,500", text(wardrobe, R.id.costume_coin_bank_text));
        assertEquals("+15", text(wardrobe, R.id.costume_upgrade_layout_text));
    }

    @Test
    public void cardBinShowsTheDecksAndOnlyACollectedCardOpensItsPopup() {
        MyEpisodeActivity map = startOnEpisode(1);
        pickMenuItem(map, "menu_alravan_bin");
        CardCollectionsActivity cards = follow(map, CardCollectionsActivity.class);
        // Episode 1's deck is the one selected when the screen opens.
        assertEquals("Episode 1", text(cards, R.id.card_collections_infobar_title_text));

        // A row's children are its cards in deck order: index 0 is card 1 and index 1 is card 2.
        View row1 = cards.findViewById(R.id.card_collections_row1);
        ((ViewGroup) row1).getChildAt(1).performClick();        // card 2: not found yet
        idle(300);
        // Tapping an uncollected card opens nothing, so after the idle there is still no fragment
        // with the card tag.
        assertNull(cards.getSupportFragmentManager().findFragmentByTag("fragment_card"));

        ((ViewGroup) row1).getChildAt(0).performClick();        // card 1: found in level 102
        idle(300);
        CardPopup popup = (CardPopup) cards.getSupportFragmentManager().findFragmentByTag("fragment_card");
        assertEquals("Card 1", text(popup.getView(), R.id.card_popup_name_text));
    }

    @Test
    public void aLockedDeckCannotBePicked() {
        MyEpisodeActivity map = startOnEpisode(1);
        pickMenuItem(map, "menu_alravan_bin");
        CardCollectionsActivity cards = follow(map, CardCollectionsActivity.class);

        ViewGroup decks = (ViewGroup) cards.findViewById(R.id.card_collections_scrollable_linear_layout);
        // There is one child per deck; the test data has episodes 1 and 2.
        assertEquals(2, decks.getChildCount());
        decks.getChildAt(1).performClick();                                  // episode 2 is locked
        idle(100);
        // Both the title and the arrow still mark episode 1, so tapping the locked deck changed
        // neither the selection nor its indicator.
        assertEquals("Episode 1", text(cards, R.id.card_collections_infobar_title_text));
        assertEquals(View.VISIBLE, decks.getChildAt(0).findViewById(R.id.card_collections_set_arrow).getVisibility());
        assertEquals(View.INVISIBLE, decks.getChildAt(1).findViewById(R.id.card_collections_set_arrow).getVisibility());
    }

    @Test
    public void theMapsCardEventButtonOpensTheEventCards() {
        MyEpisodeActivity map = startOnEpisode(1);
        View eventButton = map.findViewById(R.id.map_card_collection_event);
        assertEquals(View.VISIBLE, eventButton.getVisibility());
        eventButton.performClick();
        CardCollectionsEventActivity event = follow(map, CardCollectionsEventActivity.class);

        // The remaining time is formatted as days followed by two-digit hours, so the test data
        // fixes both the event's end and the current time.
        assertEquals("Ends in 2d 04h", text(event, R.id.card_collections_sub_title_text));
        ViewGroup row1 = (ViewGroup) event.findViewById(R.id.card_collections_row1);
        assertEquals(View.GONE, row1.getChildAt(0).findViewById(R.id.card_event_zone).getVisibility());   // collected
        // Collected cards hide their zone hint, while uncollected ones name the episode where they
        // can be found.
        assertEquals("Find it in episode 1", text(row1.getChildAt(1), R.id.card_event_zone));
        // The reward button stays hidden while the event's set is still incomplete.
        assertEquals(View.GONE, event.findViewById(R.id.card_collections_reward_button).getVisibility());
    }
}
