/*
 * Renders each debug card as a list row showing its image, an "(index) title" line, its found
 * level and a collect toggle. Rows are recycled, and the holder stored in the row's tag keeps
 * their child views. Collection state is not kept in the card object; each bind and each tap
 * queries native inventory. Because of this, a redrawn row reflects changes made elsewhere, such
 * as by the bulk buttons. A tap on the toggle flips the card's inventory state and then restyles
 * only that row's button text and image alpha.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;

import java.util.List;

public class CardsDebugAdapter extends ArrayAdapter<CardsDebugActivity$DebugCard> {

    /**
     * The layout resource inflated for each new row.
     */
    int layoutResourceId;

    public CardsDebugAdapter(Context context, int layoutResourceId, List<CardsDebugActivity$DebugCard> treasures) {
        super(context, layoutResourceId, treasures);
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * A zero-length AlphaAnimation with fillAfter works as an instant alpha change. Cards in the
     * inventory show at full opacity and the rest are dimmed to 0.15.
     */
    final void updateCollectButton(CardsDebugAdapter$CardsDebugDataHolder holder, CardsDebugActivity$DebugCard card) {
        if (ToonInGameJNI.isCardInInventory(card.index) == true) {
            holder.collectButtonText.setText("Un-collect");
            AlphaAnimation animation = new AlphaAnimation(0.15f, 1.0f);
            animation.setDuration(0);
            animation.setFillAfter(true);
            holder.imageView.startAnimation(animation);
        }
        else {
            holder.collectButtonText.setText("Collect");
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.15f);
            animation.setDuration(0);
            animation.setFillAfter(true);
            holder.imageView.startAnimation(animation);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final CardsDebugAdapter$CardsDebugDataHolder holder;

        // A row is inflated fresh when there is none to reuse or when the reused one carries no
        // holder tag.
        if (row == null || row.getTag() == null) {
            // This cast expects the adapter's context to be an Activity; any other context fails
            // here.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // attachToRoot is false because the ListView attaches the returned row itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new CardsDebugAdapter$CardsDebugDataHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.cards_debug_cell_card_image);
            holder.titleView = (TextView) row.findViewById(R.id.cards_debug_cell_title);
            holder.subtitleView = (TextView) row.findViewById(R.id.cards_debug_cell_subtitle);
            holder.collectButtonImage = (ImageView) row.findViewById(R.id.cards_debug_cell_collect_button);
            holder.collectButtonText = (TextView) row.findViewById(R.id.cards_debug_cell_collect_button_text);
            row.setTag(holder);
        } else {
            holder = (CardsDebugAdapter$CardsDebugDataHolder) row.getTag();
        }

        final CardsDebugActivity$DebugCard card = getItem(position);
        PatchingUtils.populateWithImage(getContext(), card.imageFileName, holder.imageView);
        // A card with index 7 and title "X" reads "(7) X".
        holder.titleView.setText(String.format("(%d) %s", card.index, card.title));
        holder.subtitleView.setText(String.format("Level: %d", ToonInGameJNI.getCardFoundLevel(card.index)));

        updateCollectButton(holder, card);
        // The listener is set again on every bind, so a recycled row acts on its current card and
        // not on the one it showed before.
        holder.collectButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToonInGameJNI.isCardInInventory(card.index) == true) {
                    ToonInGameJNI.clearCardJustCollectedAndInInventory(card.index);
                }
                else {
                    ToonInGameJNI.setCardJustCollectedAndInInventory(card.index);
                }
                // Only this row is restyled; the adapter is not notified, so other rows change
                // only when they are next bound.
                updateCollectButton(holder, card);
            }
        });

        // This gives the row a click handler that does nothing, so taps on the row body have no
        // effect.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return row;
    }
};
