/*
 * Builds one leaderboard row in two forms that share a layout and a cached font. createView fills
 * the row from a drawable resource, name, score and rank, and hides the gift icon.
 * createFriendView loads the profile picture from a URL with Picasso, falling back to a bundled
 * drawable. When given a friend id, it shows the gift icon and makes both the icon and the picture
 * post a gift event on the default EventBus. Both return a row built without a parent.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.ShowMFSInviteEvent;

import de.greenrobot.event.EventBus;

public class LeaderboardItem
{
    /**
     * Sent as the surfacing point of every gift event from this class.
     */
    private final String surfacingPoint = "level_leaderboard";

    /**
     * The click listener reads this field when tapped rather than a copy taken at build time, so
     * each friend row relies on its own instance; LeaderboardLayout creates a new one per row.
     */
    String friendSnuid = "";
    
    public RelativeLayout createView(Context context, int imageId, String nameInfo, int scoreInfo, int rankInfo)
    {
        // The context has to be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        RelativeLayout leaderItem = (RelativeLayout) inflater.inflate(R.layout.level_leaderboad_item, null);
        
        LeaderboardDataHolder dataHolder = new LeaderboardDataHolder();
        dataHolder.profile = (ImageView) leaderItem.findViewById(R.id.leaderboard_item_profile);
        dataHolder.rank = (TextView) leaderItem.findViewById(R.id.leaderboard_item_rank);
        dataHolder.name = (TextView) leaderItem.findViewById(R.id.leaderboard_item_name);
        dataHolder.score = (TextView) leaderItem.findViewById(R.id.leaderboard_item_score);
        
        Typeface font = TypefaceCache.getTypeface(leaderItem.getContext().getAssets(), "font/NewRunning-Regular.otf");
        dataHolder.rank.setTypeface(font);
        dataHolder.name.setTypeface(font);
        dataHolder.score.setTypeface(font);
        
        // imageId is set as the view background, not as its image content.
        dataHolder.profile.setBackgroundResource(imageId);
        // Rank and score are shown as plain decimals, e.g. rank 1 and score 12500 appear as 1 and
        // 12500.
        dataHolder.rank.setText(String.valueOf(rankInfo));
        dataHolder.name.setText(nameInfo);
        dataHolder.score.setText(String.valueOf(scoreInfo));

        ImageView gift = (ImageView) leaderItem.findViewById(R.id.leaderboard_item_gift);
        // GONE removes the gift icon from the layout entirely, so it takes no space on these rows.
        gift.setVisibility(View.GONE);
        
        return leaderItem;
    }

    public RelativeLayout createFriendView(final FragmentActivity activity, String snuid, String imageUrl, String nameInfo, int scoreInfo, int rankInfo)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        RelativeLayout leaderItem = (RelativeLayout) inflater.inflate(R.layout.level_leaderboad_item, null);
        
        LeaderboardDataHolder dataHolder = new LeaderboardDataHolder();
        dataHolder.profile = (ImageView) leaderItem.findViewById(R.id.leaderboard_item_profile);
        dataHolder.rank = (TextView) leaderItem.findViewById(R.id.leaderboard_item_rank);
        dataHolder.name = (TextView) leaderItem.findViewById(R.id.leaderboard_item_name);
        dataHolder.score = (TextView) leaderItem.findViewById(R.id.leaderboard_item_score);
        
        Typeface font = TypefaceCache.getTypeface(leaderItem.getContext().getAssets(), "font/NewRunning-Regular.otf");
        dataHolder.rank.setTypeface(font);
        dataHolder.name.setTypeface(font);
        dataHolder.score.setTypeface(font);

        // An empty or null URL loads the bundled drawable directly; a URL that fails to load falls
        // back to the same drawable through error().
        if (!TextUtils.isEmpty(imageUrl))
        {
            Picasso.with(activity)
              .load(imageUrl)
              .error(R.drawable.bugs_profile)
              .into( dataHolder.profile);
        }
        else
        {
            Picasso.with(activity)
              .load(R.drawable.bugs_profile)
              .into( dataHolder.profile);
        }

        dataHolder.rank.setText(String.valueOf(rankInfo));
        dataHolder.name.setText(nameInfo);
        dataHolder.score.setText(String.valueOf(scoreInfo));

        // new String throws NullPointerException on null, so callers pass an empty string when
        // there is no friend id, as the player's own row does.
        friendSnuid = new String(snuid);
        final ImageView gift = (ImageView) leaderItem.findViewById(R.id.leaderboard_item_gift);
        // An empty id hides the gift icon and leaves the row with no click handling.
        if (friendSnuid.length() == 0)
        {
            gift.setVisibility(View.GONE);
        }
        else
        {
            gift.setVisibility(View.VISIBLE);
            
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShowMFSInviteEvent event = new ShowMFSInviteEvent();
                    event.activity = activity;
                    event.mfsType = MFSInviteDialogFragment.MFSType.GIFT;
                    event.surfacingPoint = surfacingPoint;
                    // The event carries the friend id read from the field at tap time.
                    event.friendSnuid = friendSnuid; 
                    EventBus.getDefault().post(event);
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }
            };
            gift.setOnClickListener(clickListener);
            // The same listener goes on the picture, so tapping the profile posts the gift event
            // too.
            dataHolder.profile.setOnClickListener(clickListener);
            View transparentMask = leaderItem.findViewById(R.id.leaderboard_item_id);
            // The leaderboard_item_id view is toggled on only for rows that have a friend id.
            UIUtils.toggleView(transparentMask, true);
        }

        return leaderItem;
    }
    
    final class LeaderboardDataHolder
    {
        ImageView profile;
        TextView rank;
        TextView name;
        TextView score;
    }
}
