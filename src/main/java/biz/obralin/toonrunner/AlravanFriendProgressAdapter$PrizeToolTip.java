/*
 * Builds the content of the popup shown when a prize icon is tapped. It inflates the tooltip
 * layout into itself and fills in the level caption, the prize amount text and the prize icon.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;

class AlravanFriendProgressAdapter$PrizeToolTip extends RelativeLayout {

    public AlravanFriendProgressAdapter$PrizeToolTip(Context context, String levelText,
            String prizeText, int iconResId) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout as children, so the findViewById
        // calls below search it.
        inflater.inflate(R.layout.friend_progress_tooltip, this);

        TextView level = (TextView) findViewById(R.id.friend_progress_tooltip_level);
        TextView prize = (TextView) findViewById(R.id.friend_progress_tooltip_prize);
        ImageView icon = (ImageView) findViewById(R.id.friend_progress_tooltip_prize_image);
        
        level.setText(levelText);
        prize.setText(prizeText);
        icon.setImageResource(iconResId);
    }
}
