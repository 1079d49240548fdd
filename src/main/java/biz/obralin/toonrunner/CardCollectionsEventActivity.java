/*
 * Shows a single event deck of nine card slots, where each slot's card id comes from
 * ToonInGameJNI.getCardCollectionEventCardId by slot position rather than from a deck offset.
 * Owned cards show their image; unowned ones show the dim back plus a localized hint naming the
 * episode where the card is found. A reward button appears once the event deck is complete,
 * reports a "continue" status and opens the prize popup. A main-thread Handler rewrites the
 * remaining-time subtitle every second while the screen is active; startRefreshLoop clears pending
 * callbacks before posting, and onPause, onStop and onDestroy clear them too.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.DeviceUtils;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import java.util.ArrayList;
import java.util.List;

public class CardCollectionsEventActivity extends BaseActivity
{
  private static final String logTag = CardCollectionsEventActivity.class.getSimpleName();

  /**
   * Nine slot containers in grid order; the list index is passed to getCardCollectionEventCardId.
   */
  private List<View> cardViews;
  private TextView subTitleText;
  /**
   * Created lazily on the main looper by startRefreshLoop; drives the once-a-second subtitle
   * refresh.
   */
  Handler refreshHandler;

  private ImageView starIcon;

  /**
   * Zone id sent as "dest" when back leaves from the task root; 0 means use the active zone at
   * that time.
   */
  private int episodeSource = 0;


  final void showCardPopup(int cardId)
  { if (ToonInGameJNI.isCardInInventory(cardId)) {
      CardPopup p = CardPopup.newInstance(cardId);
      Popup.tryShowPopup(p, "fragment_card", this); } }


  private void refreshCards()
  { for (int i = 0; i < cardViews.size(); ++i) {
      // Slot i maps to its event card id, so card ids need not be contiguous.
      int cardId = ToonInGameJNI.getCardCollectionEventCardId(i);
      View cardPendingContainer = cardViews.get(i);

      // Configure highlight
      if(ToonInGameJNI.isCardJustCollected(cardId)) {
        cardPendingContainer.findViewById(R.id.card_collections_card_highlight).setVisibility(View.VISIBLE);
      }
      else {
        cardPendingContainer.findViewById(R.id.card_collections_card_highlight).setVisibility(View.VISIBLE);
      }

      // Configure card contents
      ImageView cardImageView = (ImageView) cardPendingContainer.findViewById(R.id.card_collections_card_image);
      // The hint is the "find_in_episode" string with the card's episode number as its "number"
      // parameter.
      TextView cardEventZoneText = (TextView) cardPendingContainer.findViewById(R.id.card_event_zone);
      // set text
      cardEventZoneText.setText(AlravanLocalization.Translate(
              "find_in_episode",
              "number",
              ToonInGameJNI.getCardEpisodeNumber(cardId)));
      refreshSubTitle();


      // An owned card hides the hint and shows its face image.
      if (ToonInGameJNI.isCardInInventory(cardId)) {
        String imageFileName = ToonInGameJNI.getCardImageFileName(cardId);
        // hide the text on the card image
        cardEventZoneText.setVisibility(View.GONE);
        try {
          PatchingUtils.populateWithImage(this, imageFileName, cardImageView, R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError outOfMemoryError) {
          Log.e(logTag, outOfMemoryError.toString());
          MeldelixCrashManager.logHandledException(outOfMemoryError);
        }
      }
      else {
        // The hint becomes visible only after the image call returns; if that throws
        // OutOfMemoryError, the hint keeps its previous visibility.
        try {
          PatchingUtils.populateWithImage(this, ToonInGameJNI.getCardBackDimImageFileName(cardId), cardImageView, R.drawable.deck_back_bb_dim);
          //show text explaining how to get the card
          cardEventZoneText.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError outOfMemoryError) {
          Log.e(logTag, outOfMemoryError.toString());
          MeldelixCrashManager.logHandledException(outOfMemoryError);
        }
      }
    }
  }


  /**
   * The button is enabled and shown only for a complete event deck; otherwise it is GONE, so it
   * takes no layout space.
   */
  private void refreshRewardButton()
  {
    View rewardButton = findViewById(R.id.card_collections_reward_button);
    // show button when complete
    if (ToonInGameJNI.isCardCollectionEventDeckComplete())
    {
      rewardButton.setEnabled(true);
      rewardButton.setVisibility(View.VISIBLE);
    }
    else
    {
      rewardButton.setEnabled(false);
      rewardButton.setVisibility(View.GONE);
    }
  }

  /**
   * Clears the just-collected flag for the event card ids of slots 0 to getNumCardsPerDeck() - 1.
   * refreshAll runs it last, after refreshCards has read the flags.
   */
  private void clearJustCollected()
  {
    int numcards = ToonInGameJNI.getNumCardsPerDeck();

    for (int i = 0; i < numcards; i++)
    {
      int cardId = ToonInGameJNI.getCardCollectionEventCardId(i);

      // if there's a card that was just collected, clear flag
      if (ToonInGameJNI.isCardJustCollected(cardId))
      {
        ToonInGameJNI.clearCardJustCollected(cardId);
      }
    }
  }


  private void initStarIcon()
  { starIcon = (ImageView) findViewById(R.id.card_collections_infobar_star); }


  private void initButtons()
  {
    final View backButton = findViewById(R.id.card_collections_back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      } });
    UIUtils.setupButton(backButton);

    final View rewardButton = findViewById(R.id.card_collections_reward_button);
    rewardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlravanJNI.ztCardCollectionEventStatus("continue");
        showPrizePopup(); } });
    UIUtils.setupButton(rewardButton);
  }


  private void initCardRows()
  { cardViews = new ArrayList<View>();

    final int[] rows = {R.id.card_collections_row1,
            R.id.card_collections_row2,
            R.id.card_collections_row3};
    int image = 0;
    for (int r = 0; r < rows.length; ++r) {
      LinearLayout row_layout = (LinearLayout) findViewById(rows[r]);

      for (int i = 0; i < 3; ++i) {
        View cardPendingContainer = getLayoutInflater().inflate(R.layout.card_collections_event_card, row_layout, false);

        row_layout.addView(cardPendingContainer);
        cardViews.add(cardPendingContainer);

        // Finish LayoutParams configuration
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardPendingContainer.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = 1.0f;

        final int cardIndex = image;
        cardPendingContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int cardId = ToonInGameJNI.getCardCollectionEventCardId(cardIndex);

            showCardPopup(cardId);
            AlravanJNI.playUISoundGroupEvent("Menu", "Click"); } });

        image += 1; } } }


  /**
   * Looks the view up lazily, so it works whether called from refreshCards or from the handler. An
   * empty remaining time clears the text; otherwise it shows the translated "ends_in" text, a
   * space, and the time string.
   */
  final void refreshSubTitle()
  {
    if (subTitleText == null)
      subTitleText = (TextView) findViewById(R.id.card_collections_sub_title_text);

    if (!ToonInGameJNI.getCardCollectionEventRemainingTime().isEmpty()) {
      subTitleText.setText(AlravanLocalization.Translate("ends_in") + " " + ToonInGameJNI.getCardCollectionEventRemainingTime());
    } else {
      subTitleText.setText("");
    }
  }

  /**
   * Removing every pending callback first means the call from onResume right after onCreate still
   * leaves one loop, not two. The first tick comes after 1000 ms, and each tick then reposts
   * itself.
   */
  private void startRefreshLoop()
  {
    if (refreshHandler == null)
      refreshHandler = new Handler(Looper.getMainLooper());

    // keep a single refresh loop running
    refreshHandler.removeCallbacksAndMessages(null);

    refreshHandler.postDelayed(new Runnable() {
      public void run() {
        refreshSubTitle();
        // refresh rate
        refreshHandler.postDelayed(this, 1000);
      }
    }, 1000);
  }

  public void showPrizePopup()
  {
    CardCollectionsEventPrizePopup prizePopup = CardCollectionsEventPrizePopup.newInstance();
    Popup.tryShowPopup(prizePopup, "fragment_card_collection_event_prize_popup", this);
  }

  /**
   * clearJustCollected runs last because refreshCards reads the flags it resets.
   */
  public void refreshAll()
  { refreshCards();
    refreshRewardButton();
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

    // The card rows must be inflated before refreshAll, which walks cardViews.
    setContentView(R.layout.card_collections_event);

    episodeSource = getIntent().getIntExtra("episode_source", 0);

    initStarIcon();
    initButtons();
    initCardRows();
    refreshAll();
    startRefreshLoop();
    ToonInGameJNI.resetCardJustCollectedCount(); }


  @Override
  protected void onDestroy()
  { if (refreshHandler != null)
    {
      refreshHandler.removeCallbacksAndMessages(null);
    }

    final View backButton = findViewById(R.id.card_collections_back_button);
    backButton.setOnClickListener(null);
    UIUtils.unregisterButton(backButton);

    final View rewardButton = findViewById(R.id.card_collections_reward_button);
    rewardButton.setOnClickListener(null);
    UIUtils.unregisterButton(rewardButton);

    super.onDestroy(); }


  @Override
  public void onPause()
  {
    // Stops ticking while paused; onResume restarts the loop.
    if (refreshHandler != null)
    {
      refreshHandler.removeCallbacksAndMessages(null);
    }

    super.onPause(); }


  @Override
  public void onResume()
  {
    startRefreshLoop();
    super.onResume(); }


  @Override
  public void onStart()
  { super.onStart(); }


  @Override
  public void onStop()
  {
    if (refreshHandler != null)
    {
      refreshHandler.removeCallbacksAndMessages(null);
    }

    super.onStop(); }

  @Override
  public boolean shouldPlayBackgroundMusic()
  { return true; }

}
