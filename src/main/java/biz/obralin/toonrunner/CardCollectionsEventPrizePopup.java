/*
 * Shows the card collection event prize in a dialog, with a footnote giving the localized time
 * left to claim it. The close button only dismisses the dialog. The claim button plays a click,
 * reports a "claim" status, marks the event reward as collected, triggers the hosting activity's
 * back handling, and then dismisses the dialog.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

/**
 * Show Card Collection event prizes to the player
 */
public class CardCollectionsEventPrizePopup extends Popup
{

  public static CardCollectionsEventPrizePopup newInstance()
  {
    CardCollectionsEventPrizePopup popup = new CardCollectionsEventPrizePopup();

    return popup;
  }

  /**
   * rootView must already be inflated, so this runs only from onCreateView after a successful
   * inflate.
   */
  private void initButtons()
  { rootView.findViewById(R.id.card_collection_event_reward_popup_close_button).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      dismiss(); } });


    rootView.findViewById(R.id.card_collections_event_prize_popup_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        AlravanJNI.ztCardCollectionEventStatus("claim");
        claimReward();
        dismiss();
      }
    });
  }

  /**
   * Marks the reward as collected, then calls the host activity's onBackPressed so the claim also
   * leaves the event screen.
   */
  final void claimReward()
  {
    AlravanJNI.setCardCollectionEventRewardCollected(true);
    getActivity().onBackPressed();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    // Sets the rootView field from Popup, which initButtons reads; when inflation yields null, the
    // footnote and buttons are skipped.
    this.rootView = inflater.inflate(R.layout.card_collections_event_prize_popup, container);
    if (rootView != null)
    {
      TextView footNoteText = (TextView) rootView.findViewById(R.id.card_collections_event_prize_reward_layout_footnote);
      // set the time available to claim text
      footNoteText.setText(AlravanLocalization.Translate("cce_reward_screen_footnote1",
              "date",ToonInGameJNI.getCardCollectionEventRewardTime()));

      initButtons();
    }
    return rootView;

  }

  @Override
  public void onDismiss(DialogInterface dialog)
  { super.onDismiss(dialog); }

}
