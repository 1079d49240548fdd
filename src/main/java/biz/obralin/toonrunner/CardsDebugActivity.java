/*
 * Provides a debug screen that lists every card of every deck. It has buttons to mark all cards
 * collected or uncollected, and a back button to the level debug screen. onCreate sets the layout,
 * wires the buttons, then builds the list once from native card data. The bulk buttons change
 * native inventory state and then only redraw the visible rows. Fresh state shows up because the
 * adapter queries the inventory each time it binds a row. A card's global index is its deck index
 * times the cards per deck, plus its position in the deck.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.BaseActivity;

import java.util.ArrayList;

public class CardsDebugActivity extends BaseActivity {

    private final static String TAG = CardsDebugActivity.class.getSimpleName();

    /**
     * Walks every card of every deck and sets or clears its collected-and-in-inventory state in
     * native code.
     */
    final void setAllCardsCollected(boolean collected) {
        for (int deckIndex = 0; deckIndex < ToonInGameJNI.getNumDecks(); deckIndex++) {
            for (int cardInDeck = 0; cardInDeck < ToonInGameJNI.getNumCardsPerDeck(); cardInDeck++) {
                // For example, with 5 cards per deck, deck 2 card 3 is global card 13. Both counts
                // are fetched from native code again on each loop pass.
                int card = ToonInGameJNI.getNumCardsPerDeck() * deckIndex + cardInDeck;
                if (collected) {
                    ToonInGameJNI.setCardJustCollectedAndInInventory(card);
                }
                else {
                    ToonInGameJNI.clearCardJustCollectedAndInInventory(card);
                }
            }
        }
    }

    private void setupButtons() {
        View backButton = findViewById(R.id.cards_debug_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent homeIntent = new Intent(CardsDebugActivity.this, LevelDebugActivity.class);
                // CLEAR_TOP brings back an existing LevelDebugActivity and finishes the activities
                // above it, instead of stacking a new copy.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        });

        View collectAllButton = findViewById(R.id.cards_debug_collect_all_text);
        collectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setAllCardsCollected(true);
                // The card objects stay the same; only the rows are redrawn to show the new
                // inventory state.
                refreshList();
            }
        });

        View unCollectAllButton = findViewById(R.id.cards_debug_uncollect_all_text);
        unCollectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setAllCardsCollected(false);
                refreshList();
            }
        });
    }

    private void populateCardList() {
        // The list is built once, so titles and image names are fixed for the life of the
        // activity.
        ArrayList<CardsDebugActivity$DebugCard> cards = new ArrayList<CardsDebugActivity$DebugCard>();
        for (int deckIndex = 0; deckIndex < ToonInGameJNI.getNumDecks(); deckIndex++) {
            for (int cardInDeck = 0; cardInDeck < ToonInGameJNI.getNumCardsPerDeck(); cardInDeck++) {
                CardsDebugActivity$DebugCard card = new CardsDebugActivity$DebugCard();
                card.index = ToonInGameJNI.getNumCardsPerDeck() * deckIndex + cardInDeck;
                card.imageFileName = ToonInGameJNI.getCardImageFileName(card.index);
                card.title = ToonInGameJNI.getCardTitle(card.index);
                cards.add(card);
            }
        }

        CardsDebugAdapter adapter = new CardsDebugAdapter(this, R.layout.cards_debug_cell, cards);
        ListView listView = (ListView) findViewById(R.id.cards_debug_list_view);
        listView.setAdapter(adapter);
    }

    final void refreshList() {
        ListView listView = (ListView) findViewById(R.id.cards_debug_list_view);
        // invalidateViews makes the ListView rebind its visible rows through the adapter's getView
        // without replacing the adapter.
        listView.invalidateViews();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean usesDebugMenu() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cards_debug);
        setupButtons();
        populateCardList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
