/*
 * Drives the store screen through its UI under Robolectric. Each test starts the game on episode
 * 1, taps a HUD control on the map, follows the store activity that the tap starts, then reads or
 * taps views on the pager's pages. The base class resets engine state before every test, so each
 * test opens the store holding 2,500 coins and 25 bucks. EngineTestHooks switches are set before
 * the store opens, and they choose how billing answers and whether the bucks page is a coin
 * exchange.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.GameTestCase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The store, opened from the HUD of the map's zone view, with the catalog of the stand-ins. */
public class StoreTest extends GameTestCase {

    /**
     * follow waits for the intent the click starts and builds that activity. It throws
     * AssertionError if nothing starts or a different class starts, so a wrong HUD id fails here
     * rather than later.
     */
    private static MyStoreCombinedActivity tap(MyEpisodeActivity map, int hudButton) {
        map.findViewById(hudButton).performClick();
        return follow(map, MyStoreCombinedActivity.class);
    }

    /** The view of the store page at the given index, as the pager shows it. */
    private static View page(MyStoreCombinedActivity store, int index) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". A page
        // the pager has not yet created has no such fragment, so page is null and the next line
        // throws.
        Fragment page = store.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_viewpager + ":" + index);
        return page.getView();
    }

    /** The texts of the shown views with the given id, in layout order. */
    private static List<String> texts(View root, int id) {
        // Collects the texts in depth-first pre-order, which matches the layout order of the rows.
        List<String> found = new ArrayList<String>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree, so texts inside a
        // hidden row or hidden cell never appear.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids repeat across list rows, so every matching TextView is kept, one entry per row.
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Shop, lives, bucks and coins open pages 0 to 3; the store's back button returns to the map's zone. */
    @Test
    public void hudButtonsOpenTheirStorePagesAndBackReturnsToTheMap() {
        MyEpisodeActivity map = startOnEpisode(1);

        MyStoreCombinedActivity store = tap(map, R.id.map_button_shop);
        assertEquals(0, ((ViewPager) store.findViewById(R.id.store_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("Helmet Upgrade", "Gap Cap Upgrade", "Multiplier Upgrade"), texts(page(store, 0), R.id.store_cell_title_text));
        // Costs are formatted with grouping separators, so 1500 reads "1,500".
        assertEquals(Arrays.asList("1,500", "500", "750"), texts(page(store, 0), R.id.store_cell_coin_cost_text));
        assertEquals("2,500", text(store, R.id.store_coins_text));
        assertEquals("25", text(store, R.id.store_bucks_text));

        store.findViewById(R.id.store_back_button).performClick();
        map = follow(store, MyEpisodeActivity.class);
        // The map that the back button starts carries dest 1, the episode whose zone was open.
        assertEquals(1, map.getIntent().getIntExtra("dest", 0));
        store = tap(map, R.id.map_button_lives);
        assertEquals(1, ((ViewPager) store.findViewById(R.id.store_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("Super Dash", "Coin Magnet"), texts(page(store, 1), R.id.store_cell_title_text));
        // There are two titles but only one cost. The Coin Magnet row's cost view is not VISIBLE,
        // and collect skips it.
        assertEquals(Arrays.asList("8,000"), texts(page(store, 1), R.id.store_cell_coin_cost_text));

        store.findViewById(R.id.store_back_button).performClick();
        map = follow(store, MyEpisodeActivity.class);
        store = tap(map, R.id.map_hud_bucks_icon);
        assertEquals(2, ((ViewPager) store.findViewById(R.id.store_viewpager)).getCurrentItem());
        // The bucks page uses a different cell layout, so its titles and prices sit under the
        // toonStoreCell ids.
        assertEquals(Arrays.asList("Stack of Bucks", "Large Stack of Bucks", "Bag of Bucks", "Big Bag of Bucks"),
                texts(page(store, 2), R.id.toonStoreCellDescriptionTextTitle));
        assertEquals(Arrays.asList("$0.99", "$4.99", "$9.99", "$19.99"), texts(page(store, 2), R.id.toonStoreCellPriceText));

        store.findViewById(R.id.store_back_button).performClick();
        map = follow(store, MyEpisodeActivity.class);
        store = tap(map, R.id.map_hud_coins_icon);
        assertEquals(3, ((ViewPager) store.findViewById(R.id.store_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("2,500 coins", "15,000 coins", "35,000 coins", "80,000 coins"),
                texts(page(store, 3), R.id.toonStoreCellDescriptionText));
    }

    /** Power-ups: an upgrade bought with coins lowers the balance and the row offers the next level. */
    @Test
    public void upgradeBoughtWithCoinsLowersTheCoinBalance() {
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_button_shop);
        // Row 1 of the upgrade list is the Gap Cap, following the title order checked in the first
        // test.
        View gapCap = ((ViewGroup) page(store, 0).findViewById(R.id.store_upgrade_list_view)).getChildAt(1);
        assertEquals("500", text(gapCap, R.id.store_cell_coin_cost_text));

        gapCap.findViewById(R.id.store_cell_buy_button).performClick();
        // Lets the purchase's posted UI updates run before the balances are read.
        idle(200);

        // 2,500 coins minus the 500 cost leaves 2,000.
        assertEquals("2,000", text(store, R.id.store_coins_text));
        // The row is looked up again instead of reusing gapCap, so the check reads whatever view
        // the list shows after the purchase.
        View row = ((ViewGroup) page(store, 0).findViewById(R.id.store_upgrade_list_view)).getChildAt(1);
        // The row now offers the next upgrade level, at 1,500.
        assertEquals("1,500", text(row, R.id.store_cell_coin_cost_text));
    }

    /** Abilities: too few coins for the next level opens the coin store; a level-locked ability shows its lock. */
    @Test
    public void tooFewCoinsOpensTheCoinStoreAndALockedAbilityStaysLocked() {
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_button_lives);
        ViewGroup list = page(store, 1).findViewById(R.id.store_upgrade_list_view);
        assertEquals("8,000", text(list.getChildAt(0), R.id.store_cell_coin_cost_text));

        // 8,000 is more than the 2,500 held, so the buy opens the coin store instead of buying.
        list.getChildAt(0).findViewById(R.id.store_cell_buy_button).performClick();
        idle(200);

        assertNotNull(store.getSupportFragmentManager().findFragmentByTag("fragment_toon_store"));
        // The refused purchase leaves the coin balance untouched.
        assertEquals("2,500", text(store, R.id.store_coins_text));
        View magnet = ((ViewGroup) page(store, 1).findViewById(R.id.store_upgrade_list_view)).getChildAt(1);
        assertEquals("Unlocks at level 8", text(magnet, R.id.store_cell_description_text));
        assertEquals(View.VISIBLE, magnet.findViewById(R.id.store_cell_lock).getVisibility());
        // A locked ability hides its buy button entirely, so it cannot be tapped.
        assertEquals(View.GONE, magnet.findViewById(R.id.store_cell_buy_button).getVisibility());
    }

    /** A bucks pack goes to billing, which answers unpaid (failed): the code's alert, the guard released, no bucks. */
    @Test
    public void bucksPackAnswersUnpaidAndTheBalanceStays() {
        // resetEngine set paid purchases to false, so billing answers this purchase as failed.
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_hud_bucks_icon);
        ViewGroup list = page(store, 2).findViewById(R.id.store_coins_list_view);

        list.getChildAt(0).findViewById(R.id.toonStoreCellBuyButton).performClick();
        idle(200);

        // The in-progress flag must be cleared on failure, or every later purchase would stay
        // blocked.
        assertFalse(BuckStoreAdapter.isPurchaseInProgress());
        assertEquals("Purchase failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("25", text(store, R.id.store_bucks_text));
    }

    /** The same pack when the test lets billing answer paid: the code's "purchase complete" alert and the bucks. */
    @Test
    public void bucksPackPaidShowsTheCompleteAlertAndAddsTheBucks() {
        // The hook must be set before the store opens so that the purchase sees paid billing.
        EngineTestHooks.setRealMoneyPurchasesPaid(true);
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_hud_bucks_icon);
        ViewGroup list = page(store, 2).findViewById(R.id.store_coins_list_view);

        list.getChildAt(0).findViewById(R.id.toonStoreCellBuyButton).performClick();
        idle(200);

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Purchase complete!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The first pack adds 10 bucks: 25 becomes 35.
        assertEquals("35", text(store, R.id.store_bucks_text));
    }

    /** The free tab's offer wall: its button waits for the offers, the ad network answers none, the button comes back. */
    @Test
    public void earnTabOfferWallAnsweredNoAdGivesItsButtonBack() {
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_button_shop);
        ScrollingTitledFragmentPager titles = store.findViewById(R.id.scrollingTitledFragmentPager);
        // Titles are indexed like the pages, so title 4 selects page 4.
        assertEquals("Free", titles.getTitleAt(4).getText().toString());
        titles.getTitleAt(4).performClick();
        idle(500);
        assertEquals(4, ((ViewPager) store.findViewById(R.id.store_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("Earn Alravan Bucks", "Free Alravan Bucks"), texts(page(store, 4), R.id.earn_item_title));
        // Child 1 of the options list is the offer wall. Child 0 is Watch, used in the next test.
        View offers = ((ViewGroup) page(store, 4).findViewById(R.id.options_sub_linearlayout)).getChildAt(1).findViewById(R.id.earn_item_button);

        offers.performClick();
        // The button is disabled right on the click, before any idling, while it waits for the
        // offers.
        assertFalse(offers.isEnabled());
        idle(300);

        // With no offers, the button is enabled again and the bucks stay at 25.
        assertTrue(offers.isEnabled());
        assertEquals("25", text(store, R.id.store_bucks_text));
    }

    /** The free tab's Watch: the ad network has no video, so the item greys out to check back later. */
    @Test
    public void earnTabWatchWithNoVideoLeavesItsButtonDisabled() {
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_button_shop);
        ((ScrollingTitledFragmentPager) store.findViewById(R.id.scrollingTitledFragmentPager)).getTitleAt(4).performClick();
        idle(500);
        View watch = ((ViewGroup) page(store, 4).findViewById(R.id.options_sub_linearlayout)).getChildAt(0).findViewById(R.id.earn_item_button);
        // Watch starts enabled, so its disabled state below comes from the click.
        assertTrue(watch.isEnabled());

        watch.performClick();
        idle(300);

        // With no video, Watch stays disabled instead of returning like the offer wall button.
        assertFalse(watch.isEnabled());
    }

    /** Titan: the bucks page is the exchange, which turns coins into bucks. */
    @Test
    public void exchangeTurnsCoinsIntoBucks() {
        // Titan mode turns the bucks page into the coin exchange, so it must be set before the
        // store opens.
        EngineTestHooks.setTitan(true);
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_hud_bucks_icon);
        View tenBucks = ((ViewGroup) page(store, 2).findViewById(R.id.store_coins_list_view)).getChildAt(2);
        // Exchange prices show no grouping: "1000", while balances read "1,500".
        assertEquals("1000", text(tenBucks, R.id.toon_store_cell_exchange_price_label));

        tenBucks.findViewById(R.id.toonStoreCellBuyButton).performClick();
        idle(200);

        // 2,500 minus 1,000 is 1,500 coins, and 25 plus 10 is 35 bucks.
        assertEquals("1,500", text(store, R.id.store_coins_text));
        assertEquals("35", text(store, R.id.store_bucks_text));
    }

    /** Titan: the bucks page is the exchange; an offer dearer than the coins held gives the code's message. */
    @Test
    public void exchangeWithoutEnoughCoinsSaysSo() {
        EngineTestHooks.setTitan(true);
        MyStoreCombinedActivity store = tap(startOnEpisode(1), R.id.map_hud_bucks_icon);
        ViewGroup list = page(store, 2).findViewById(R.id.store_coins_list_view);
        // Child 4 costs 5,000, twice the coins held.
        View bigBag = list.getChildAt(4);
        assertEquals("5000", text(bigBag, R.id.toon_store_cell_exchange_price_label));

        bigBag.findViewById(R.id.toonStoreCellBuyButton).performClick();
        idle(200);

        // The refusal comes as a text popup under this tag, and both balances stay unchanged.
        Fragment dialog = store.getSupportFragmentManager().findFragmentByTag("meco_offline_start_up");
        assertEquals("Not Enough Coins", text(dialog.getView(), R.id.text_popup_title));
        assertEquals("2,500", text(store, R.id.store_coins_text));
        assertEquals("25", text(store, R.id.store_bucks_text));
    }
}
