/*
 * Builds the leaderboard row that leads to a friend invite. When
 * MailInboxDialogFragment.isInviteMfsEnabled() is true, the row shows a reward amount, a plus icon
 * and earn text; otherwise it shows a plain message and icon. Taps on the background image play
 * the click sound and do nothing more unless Facebook is connected. A connected tap then posts one
 * of two events on the default EventBus, chosen by the lt_fb_alravan_friends experiment, and the
 * listeners of those events decide what appears.
 */
package biz.obralin.toonrunner;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.ShowAlravanFriendProgressPopupEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

public class LeaderboardInviteItem
{
    private static final String tag = LeaderboardInviteItem.class.getSimpleName();
    private final String leaderboardSurfacing = "level_leaderboard";
    private final String startSurfacing = "level_start";
    private final String endSurfacing = "level_end";
    
    public RelativeLayout createView(final FragmentActivity activity)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, so the caller adds the returned row to its own layout.
        RelativeLayout inviteItem = (RelativeLayout) inflater.inflate(R.layout.level_leaderboad_invite_item, null);

        TextView earnAmountTextView = (TextView) inviteItem.findViewById(R.id.leaderboard_buck_amount);
        TextView earnTextView = (TextView) inviteItem.findViewById(R.id.leaderboard_invite_earn_text);
        TextView textView = (TextView) inviteItem.findViewById(R.id.leaderboard_invite_message);

        ImageView imageView = (ImageView) inviteItem.findViewById(R.id.leaderboard_invite_icon);
        ImageView plusIcon = (ImageView) inviteItem.findViewById(R.id.leaderboard_invite_buck);
        ImageView background = (ImageView) inviteItem.findViewById(R.id.leaderboard_invite_background);

        LeaderboardDataHolder dataHolder = new LeaderboardDataHolder();

        if (MailInboxDialogFragment.isInviteMfsEnabled())
        {
            // For example, a config amount of 50 is shown as +50.
            earnAmountTextView.setText(String.format("+%d", AlravanConfigManager.getInviteIncentivizeAmount()));
            // Both branches fill the holder, so the click listener below is attached in either
            // case.
            dataHolder.background = background;
            dataHolder.text = earnTextView;

            earnAmountTextView.setVisibility(View.VISIBLE);
            plusIcon.setVisibility(View.VISIBLE);
            dataHolder.text.setVisibility(View.VISIBLE);
            // The reward views and the plain message views are set to opposite visibility, so only
            // one set shows; INVISIBLE keeps their space in the row.
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            dataHolder.background = background;
            dataHolder.text = textView;
            earnAmountTextView.setVisibility(View.INVISIBLE);
            plusIcon.setVisibility(View.INVISIBLE);
            earnTextView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

        // Only the background image gets a listener; the text and icon views take no clicks here.
        dataHolder.background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");

                // Without a Facebook connection the tap ends after the click sound.
                if (!AlravanJNI.isFacebookConnected())
                {
                    return;
                }

                // Experiment group 2 opens the friend progress flow with an incentivized
                // permission request; any other group posts an invite event.
                if (AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2)
                {
                    ShowAlravanFriendProgressPopupEvent event = new ShowAlravanFriendProgressPopupEvent();
                    event.requestFBPermissionsType = RequestFBPermissionsDialogFragment.RequestFBPermissionsType.INCENTIVIZED;
                    // The surfacing point is read at tap time, not when the row is built:
                    // level_end while the results screen is showing, level_start otherwise.
                    event.surfacingPoint = ToonInGameJNI.isInResultsScreen() ? endSurfacing : startSurfacing;
                    EventBus.getDefault().post(event);
                }
                else
                {
                    ShowMFSInviteEvent event = new ShowMFSInviteEvent();
                    // The listener captures the activity, which is why the parameter is final.
                    event.activity = activity;
                    // The flag is read again at tap time, so the invite type follows its current
                    // value even if it changed after the row was drawn.
                    if (MailInboxDialogFragment.isInviteMfsEnabled())
                    {
                        event.mfsType = MFSInviteDialogFragment.MFSType.INVITE_INCENTIVIZE;
                    }
                    else
                    {
                        event.mfsType = MFSInviteDialogFragment.MFSType.INVITE_NORMAL;
                    }
                    event.surfacingPoint = ToonInGameJNI.isInResultsScreen() ? endSurfacing : startSurfacing;
                    EventBus.getDefault().post(event);
                }
            }
        });

        return inviteItem;
    }
    
    final class LeaderboardDataHolder
    {
        ImageView background;
        TextView text;
    }
}
