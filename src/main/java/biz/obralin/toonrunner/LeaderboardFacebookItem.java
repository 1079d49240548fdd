/*
 * Builds one leaderboard row that shows the btn_fbconnect icon and sends both row taps and button
 * taps to SDK.onShowMore. It inflates the row layout and looks up its views. A reward line with a
 * buck icon is made visible only when the native layer reports a Facebook incentive.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.AlravanConfigManager;

public class LeaderboardFacebookItem
{
    private final String startSurfacing = "level_start";
    private final String endSurfacing = "level_end";

    public RelativeLayout createView(Activity activity, final String uposition)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The row is inflated without a parent, so the caller must add the returned view to a
        // container itself.
        RelativeLayout fbItem = (RelativeLayout) inflater.inflate(R.layout.level_leaderboad_facebook_item, null);

        LeaderboardDataHolder dataHolder = new LeaderboardDataHolder();
        dataHolder.button = (ImageButton) fbItem.findViewById(R.id.leaderboard_facebook_button);
        dataHolder.icon = (ImageView) fbItem.findViewById(R.id.leaderboard_facebook_icon);
        dataHolder.description = (TextView) fbItem.findViewById(R.id.leaderboard_facebook_description);
        dataHolder.description2 = (TextView) fbItem.findViewById(R.id.leaderboard_facebook_description2);
        dataHolder.buckIcon = (ImageView) fbItem.findViewById(R.id.leaderboard_facebook_buck_icon);

        dataHolder.icon.setImageResource(R.drawable.btn_fbconnect);

        if (AlravanJNI.isFacebookIncentiveAvailable())
        {
            // The reward amount comes from config and is passed to the localization key earn_count
            // as its count argument.
            int buckAmount = AlravanConfigManager.getInviteIncentivizeAmount();
            dataHolder.description2.setText(AlravanLocalization.Translate("earn_count", "count", buckAmount) );
            dataHolder.description2.setVisibility(View.VISIBLE);
            dataHolder.buckIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the space of the reward line and buck icon, so the
            // row has the same size either way.
            dataHolder.description2.setVisibility(View.INVISIBLE);
            dataHolder.buckIcon.setVisibility(View.INVISIBLE);
        }

        // The row and its button share one listener, so a tap on either does the same thing.
        android.view.View.OnClickListener faceClick = new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SDK.onShowMore();
            }
        };
        fbItem.setOnClickListener(faceClick);
        dataHolder.button.setOnClickListener(faceClick);
        
        return fbItem;
    }
    
    /**
     * Holds the looked-up views only while createView runs; it is never attached to the row.
     */
    final class LeaderboardDataHolder
    {
        ImageButton button;
        ImageView icon;
        TextView description;
        TextView description2;
        ImageView buckIcon;
    }
}
