/*
 * Shows the reward popup for a completed card deck. onCreateView inflates the layout, wires both
 * buttons, sets the bucks label and hides the connect text, in that order. Both button listeners
 * run the same three steps in the same order: play a click sound, call rewardCompletedDeck, then
 * dismiss. rewardCompletedDeck works out the deck from the native active level zone id, records a
 * tracking count, logs, and asks native game code to grant the deck reward.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

/**
 * A popup shown for a completed card deck; both of its buttons
 * claim the deck completion reward and close the popup.
 */
public class CardCollectionsPrizePopup extends Popup {

    public static CardCollectionsPrizePopup create() {
        return new CardCollectionsPrizePopup();
    }

    private void setupClickListeners() {
        rootView.findViewById(R.id.card_collections_prize_popup_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                // The reward is granted before dismiss, so it runs while the popup is still shown.
                rewardCompletedDeck();
                CardCollectionsPrizePopup.this.dismiss();
            }
        });

        rootView.findViewById(R.id.card_collections_prize_popup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                rewardCompletedDeck();
                CardCollectionsPrizePopup.this.dismiss();
            }
        });
    }

    private void setNumBucksText() {
        final TextView numBucksTextView = (TextView) rootView.findViewById(R.id.card_collections_prize_popup_numbucks_text);
        // Always shows the fixed number 10; nothing here reads the amount from the game.
        numBucksTextView.setText(String.valueOf(10));
    }

    private void hideConnectText() {
        final TextView connectTextView = (TextView) rootView.findViewById(R.id.card_collections_prize_connect_text);
        connectTextView.setVisibility(View.GONE);
    }

    final void rewardCompletedDeck() {
        // The deck index is one less than the zone id, so zone id 3 gives deck index 2.
        int completedDeckIndex = ToonInGameJNI.getActiveLevelZoneId() - 1;
        // The event label carries the deck index, so deck 2 is recorded as "episode2". The variant
        // label concatenates "reward_variant2" with "2" and so is always "reward_variant22".
        AlravanTrackConstants.ztCount(
                199,
                "alravan_bin",
                "collect",
                "episode"  + String.valueOf(completedDeckIndex),
                "reward_variant2" + String.valueOf(2),
                "" ,
                "",
                1
        );
        Log.i("Coupon", "Rewarding deck completion for " + String.valueOf(completedDeckIndex));
        ToonInGameJNI.rewardDeckCompletion(completedDeckIndex);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.card_collections_prize_popup, container);
		
		// When inflation yields no view, setup is skipped and null is returned.
		if(rootView != null){
			this.setupClickListeners();
			this.setNumBucksText();
            this.hideConnectText();
		}
		
		return this.rootView;
	}

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

    }
}
