/*
 * Shows the card collection screen: a three-by-three grid of card slots for the selected deck, a
 * scrolling row of deck icons, and an info bar with the selected deck's title, remaining rewards
 * and completion state. onCreate builds the views once (card rows, then the deck list, which
 * records the base icon size), picks the starting deck from the active zone, and then calls
 * refreshAll, which redraws everything from ToonInGameJNI state. currentDeck is the state the
 * methods share: card and deck click listeners read it when tapped, and selectDeck changes it and
 * then redraws. Deck index i corresponds to zone i + 1, and selectDeck accepts a deck only when
 * that zone is unlocked.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.DeviceUtils;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import java.util.ArrayList;
import java.util.List;

public class CardCollectionsActivity extends BaseActivity
{
  private static final String logTag = CardCollectionsActivity.class.getSimpleName();

  /**
   * Card slot containers in grid order, row by row and left to right; a slot's index here is the
   * card's position within the deck.
   */
  private List<View> cardViews;
  /**
   * One container per deck from getNumDecks; the list index is the zero-based deck index.
   */
  private List<View> deckViews;

  /**
   * Zero-based selected deck; card ids shown in the grid are offset by currentDeck times the
   * number of cards per deck.
   */
  int currentDeck;

  /**
   * Size declared in the layout for the first deck icon, captured in initDeckList; refreshDecks
   * draws the selected deck at this size and every other deck at 85% of it.
   */
  private float baseWidth;
  private float baseHeight;

  private ImageView starIcon;

  /**
   * Zone id passed as "dest" when back leaves from the task root; read from the "episode_source"
   * extra, and 0 means use the active zone at that time.
   */
  private int episodeSource = 0;


  /**
   * Opens the card detail popup only for cards in the inventory, so tapping an unowned slot does
   * nothing.
   */
  final void showCardPopup(int cardId)
  { if (ToonInGameJNI.isCardInInventory(cardId)) {
      CardPopup p = CardPopup.newInstance(cardId);
      Popup.tryShowPopup(p, "fragment_card", this); } }


  /**
   * Card id is the slot index plus currentDeck * cardsPerDeck; for example, with 9 cards per deck,
   * slot 4 of deck 2 is card 22. Owned cards get their face image and all others get the dimmed
   * card back.
   */
  private void refreshCards()
  { for (int i = 0; i < cardViews.size(); ++i) {
      int cardId = i + (currentDeck * ToonInGameJNI.getNumCardsPerDeck());
      View cardPendingContainer = cardViews.get(i);

      // Configure highlight
      if(ToonInGameJNI.isCardJustCollected(cardId)) {
        cardPendingContainer.findViewById(R.id.card_collections_card_highlight).setVisibility(View.INVISIBLE);
      }
      else {
        cardPendingContainer.findViewById(R.id.card_collections_card_highlight).setVisibility(View.INVISIBLE);
      }

      // Configure card contents
      ImageView cardImageView = (ImageView) cardPendingContainer.findViewById(R.id.card_collections_card_image);
      ImageView cardShadowView = (ImageView) cardPendingContainer.findViewById(R.id.card_collections_card_shadow);

      Picasso.with(this)
        .load(R.drawable.card_shadow)
        .fit()
        .into(cardShadowView);

      if (ToonInGameJNI.isCardInInventory(cardId)) {
        String imageFileName = ToonInGameJNI.getCardImageFileName(cardId);
        try {
          PatchingUtils.populateWithImage(this, imageFileName, cardImageView, R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError outOfMemoryError) {
          Log.e(logTag, outOfMemoryError.toString());
          MeldelixCrashManager.logHandledException(outOfMemoryError);
        }
      }
      else {
        try {
          PatchingUtils.populateWithImage(this, ToonInGameJNI.getCardBackDimImageFileName(cardId), cardImageView, R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError outOfMemoryError) {
          Log.e(logTag, outOfMemoryError.toString());
          MeldelixCrashManager.logHandledException(outOfMemoryError);
        }
      }
    }
  }


  /**
   * deckIndex is zero-based while zone ids start at 1, hence the +1. Tapping a locked deck leaves
   * currentDeck and the screen unchanged.
   */
  final void selectDeck(int deckIndex)
  { if (ToonInGameJNI.getZoneUnlocked(deckIndex + 1)) {
      currentDeck = deckIndex;
      refreshAll(); } }


  /**
   * For each deck, sets the number label to i + 1 and either the deck icon or a question mark. The
   * selected deck also gets the arrow, the full icon size and sets the info bar title.
   */
  private void refreshDecks()
  { for (int i = 0; i < deckViews.size(); ++i) {
      View deckPendingContainer = deckViews.get(i);

      // Configure arrow display
      View deckArrow = deckPendingContainer.findViewById(R.id.card_collections_set_arrow);

      // Configure card icon contents
      ImageView cardIconImageView = (ImageView) deckPendingContainer.findViewById(R.id.card_collections_set_card);
      //Configure card number text, currently set to the deck number
      TextView cardIconText = (TextView) deckPendingContainer.findViewById(R.id.card_collections_epi_num);
      cardIconText.setText(String.valueOf(i+1));
      cardIconText.setVisibility(View.VISIBLE);
      // if the zone is not unlocked, just show the question mark image
      if (ToonInGameJNI.getZoneUnlocked(i + 1)) {
          try {
            PatchingUtils.populateWithImage(this, ToonInGameJNI.getDeckIconImageFileName(i), cardIconImageView, R.drawable.card_icon_question_mark);
          } catch (OutOfMemoryError outOfMemoryError) {
            Log.e(logTag, outOfMemoryError.toString());
            MeldelixCrashManager.logHandledException(outOfMemoryError);
          }
      }
      else {
        // hide the card number
        cardIconText.setVisibility(View.INVISIBLE);
        // A locked deck shows only the question mark, scaled to fit inside the icon view, with its
        // number label hidden.
        Picasso.with(this)
                .load(R.drawable.card_icon_question_mark)
                .fit()
                .centerInside()
                .into(cardIconImageView);
      }
      // Configure deck size/selection
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardIconImageView.getLayoutParams();
      if (i == currentDeck) {
        // Configure title text
        String titleText = ToonInGameJNI.getDeckTitle(i);
        ((TextView) findViewById(R.id.card_collections_infobar_title_text)).setText(AlravanLocalization.Translate(titleText));

        deckArrow.setVisibility(View.VISIBLE);

        layoutParams.width = (int) baseWidth;
        layoutParams.height = (int) baseHeight;
      }
      else {
        deckArrow.setVisibility(View.INVISIBLE);

        // With a 100 by 120 base, for example, an unselected icon becomes 85 by 102.
        layoutParams.width = (int) (baseWidth * 0.85f);
        layoutParams.height = (int) (baseHeight * 0.85f);
      }

      // Apply final LayoutParams
      cardIconImageView.setLayoutParams(layoutParams);
      ((RelativeLayout) deckPendingContainer).updateViewLayout(cardIconImageView, layoutParams);
    }
  }


  /**
   * Fills the info bar for currentDeck: the bucks and mastery stars left to award, and either the
   * completion text or the description with the incomplete layout.
   */
  private void refreshInfoBar()
  {
    // find the first card of the deck that was just collected
    int startDeckIndex = currentDeck * ToonInGameJNI.getNumCardsPerDeck();
    int endDeckIndex = startDeckIndex + ToonInGameJNI.getNumCardsPerDeck();
    int i;
    for (i = startDeckIndex; i < endDeckIndex; i++)
    {
      // if there's a card that was just collected, stop
      if (ToonInGameJNI.isCardJustCollected(i))
      {
        break;
      }
    }

    TextView descriptionTextView = (TextView)findViewById(R.id.card_collections_infobar_description_text);
    TextView completionTextView = (TextView)findViewById(R.id.card_collections_infobar_completion_text);
    View incompleteLayout = findViewById(R.id.card_collections_infobar_incomplete_layout);

    TextView buckCountTextView = (TextView)findViewById(R.id.card_collections_infobar_buck_count_text);
    int bucksLeftToAward = ToonInGameJNI.getDeckBucksReward(currentDeck);
    // A count of zero or less shows a single space, which blanks the label.
    if(bucksLeftToAward > 0)
    {
      buckCountTextView.setText(String.valueOf(bucksLeftToAward));
    }
    else
    {
      buckCountTextView.setText(" ");
    }

    TextView starCountTextView = (TextView)findViewById(R.id.card_collections_infobar_star_count_text);
    int starsLeftToAward = ToonInGameJNI.getDeckMasteryStars(currentDeck);
    if(starsLeftToAward > 0)
    {
      starCountTextView.setText(String.valueOf(starsLeftToAward));
    }
    else
    {
      starCountTextView.setText(" ");
    }


    // hide if not complete, show if complete
    if (ToonInGameJNI.isDeckComplete(currentDeck))
    {
      descriptionTextView.setVisibility(View.INVISIBLE);
      completionTextView.setVisibility(View.VISIBLE);
      incompleteLayout.setVisibility(View.INVISIBLE);
    }
    else
    {
      descriptionTextView.setVisibility(View.VISIBLE);
      completionTextView.setVisibility(View.INVISIBLE);
      incompleteLayout.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Clears the just-collected flag for card ids currentDeck * n up to but excluding currentDeck *
   * n + n, where n is the number of cards per deck. It runs last in refreshAll, so the other
   * refresh steps still see the flags.
   */
  private void clearJustCollected()
  {
    int startDeckIndex = currentDeck * ToonInGameJNI.getNumCardsPerDeck();
    int endDeckIndex = startDeckIndex + ToonInGameJNI.getNumCardsPerDeck();
    for (int i = startDeckIndex; i < endDeckIndex; i++)
    {
      // if there's a card that was just collected, clear flag
      if (ToonInGameJNI.isCardJustCollected(i))
      {
        ToonInGameJNI.clearCardJustCollected(i);
      }
    }
  }


  private void initStarIcon()
  { starIcon = (ImageView) findViewById(R.id.card_collections_infobar_star); }


  /**
   * Routes the back button through onBackPressed so the task-root handling applies; onDestroy
   * removes the listener and unregisters the button.
   */
  private void initBackButton()
  { final View backButton = findViewById(R.id.card_collections_back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          onBackPressed();
      } });
    UIUtils.setupButton(backButton); }


  /**
   * Inflates three cards into each of the three rows, nine slots in all. A width of 0 with weight
   * 1 splits each row evenly.
   */
  private void initCardRows()
  { cardViews = new ArrayList<View>();

    final int[] rows = {R.id.card_collections_row1,
                  R.id.card_collections_row2,
                  R.id.card_collections_row3};
    int image = 0;
    for (int r = 0; r < rows.length; ++r) {
      LinearLayout row_layout = (LinearLayout) findViewById(rows[r]);

      for (int i = 0; i < 3; ++i) {
        View cardPendingContainer = getLayoutInflater().inflate(R.layout.card_collections_card, row_layout, false);

        row_layout.addView(cardPendingContainer);
        cardViews.add(cardPendingContainer);

        // Finish LayoutParams configuration
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardPendingContainer.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = 1.0f;

        // Only the slot position is captured; the card id is computed at tap time, so a slot opens
        // the card of whichever deck is selected at that moment.
        final int cardIndex = image;
        cardPendingContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int cardId = cardIndex + (currentDeck * ToonInGameJNI.getNumCardsPerDeck());

            showCardPopup(cardId);
            AlravanJNI.playUISoundGroupEvent("Menu", "Click"); } });

        image += 1; } } }


  private void initDeckList()
  { deckViews = new ArrayList<View>();

    LinearLayout deckList = (LinearLayout) findViewById(R.id.card_collections_scrollable_linear_layout);

    int deckCount = ToonInGameJNI.getNumDecks();
    for (int i = 0; i < deckCount; ++i) {
      View deckPendingContainer = getLayoutInflater().inflate(R.layout.card_collections_set_card, deckList, false);

      deckList.addView(deckPendingContainer);
      deckViews.add(deckPendingContainer);

      // Setup connectors
      if (i == 0) deckPendingContainer.findViewById(R.id.card_collections_set_connector_1).setVisibility(View.GONE);
      if (i + 1 == deckCount) deckPendingContainer.findViewById(R.id.card_collections_set_connector_2).setVisibility(View.GONE);

      // Configure deck selection
      final int deckIndex = i;
      deckPendingContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          selectDeck(deckIndex);
          AlravanJNI.playUISoundGroupEvent("Menu", "Click"); } });


      // Every deck container inflates the same layout, so the first icon's declared size serves as
      // the base for all decks.
      if (i == 0) {
        // Get LayoutParams for the Card ImageView
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deckPendingContainer.findViewById(R.id.card_collections_set_card).getLayoutParams();

        // Store base values
        baseWidth = layoutParams.width;
        baseHeight = layoutParams.height; } } }


  private void initCurrentDeck()
  { // ZONE ids start at 1 but decks start at 0
    // Zone 3, for example, maps to deck 2.
    currentDeck = ToonInGameJNI.getActiveZoneId() - 1;

    // Check for "no active zone"
    currentDeck = (currentDeck >= 0) ? currentDeck : 0; }


  /**
   * clearJustCollected must run after the other refresh steps, because they read the
   * just-collected flags it resets.
   */
  public void refreshAll()
  { refreshCards();
    refreshDecks();
    refreshInfoBar();
    clearJustCollected(); }


  @Override
  protected String getTag()
  { return logTag; }


  @Override
  public void onBackPressed()
  { if (isTaskRoot()) {
      Intent intent = new Intent(this, MyEpisodeActivity.class);
      if(episodeSource == 0)
        episodeSource = ToonInGameJNI.getActiveZoneId();
      intent.putExtra("dest", episodeSource);

      int androidVersion = DeviceUtils.getAndroidVersion();
      // At or below this value from DeviceUtils, the episode screen starts in a fresh task that
      // replaces the current one; above it, CLEAR_TOP is added instead.
      if (androidVersion <= 128) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        MeldelixCrashManager.leaveBreadcrumb("Starting new task when returning to activity: " + androidVersion); }
      else intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      startActivity(intent);
      finish(); }
    else super.onBackPressed(); }


  @Override
  protected void onCreate(Bundle savedInstanceState)
  { super.onCreate(savedInstanceState);

    // The card rows and deck list must exist before initCurrentDeck and refreshAll, since
    // refreshing walks cardViews and deckViews and uses the base size recorded in initDeckList.
    setContentView(R.layout.card_collections);

    episodeSource = getIntent().getIntExtra("episode_source", 0);

    initStarIcon();
    initBackButton();
    initCardRows();
    initDeckList();
    initCurrentDeck();
    refreshAll();
    ToonInGameJNI.resetCardJustCollectedCount(); }


  /**
   * Undoes the listener and the UIUtils registration made in initBackButton.
   */
  @Override
  protected void onDestroy()
  { final View backButton = findViewById(R.id.card_collections_back_button);
    backButton.setOnClickListener(null);
    UIUtils.unregisterButton(backButton);

    super.onDestroy(); }


  @Override
  public void onPause()
  { super.onPause(); }


  @Override
  public void onResume()
  { super.onResume(); }


  @Override
  public void onStart()
  { super.onStart(); }


  @Override
  public void onStop()
  { super.onStop(); }

  @Override
  public boolean shouldPlayBackgroundMusic()
  { return true; }

}
