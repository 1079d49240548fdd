/*
 * Shows a popup that lists friends' progress from the native layer and lets the player help a
 * friend, collect a reward or invite more friends. onCreateView builds the list adapter from
 * AlravanJNI.getFriendProgressData(), and every action or event later refreshes it by reading that
 * whole array again. A free gift to a TYPE_FRIEND entry goes out as a mail request first and waits
 * in pendingGifts until a SentRequestToFriendsWithSnuidsEvent reports success. The popup listens
 * on EventBus from onCreate to onDestroy, and the adapter auto-refreshes between onStart and
 * onStop.
 */
package biz.obralin.toonrunner;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import biz.obralin.toonrunner.Game.MailManager;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.events.ConnectedSnidChangeEvent;
import com.meldelix.alravan.events.FriendProgressLoadedEvent;
import com.meldelix.alravan.events.MapPopupClosingEvent;
import com.meldelix.alravan.events.SentRequestToFriendsWithSnuidsEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.managers.ConnectionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the adapter's delegate, so taps on a row's help, collect or add-friend controls come
 * back to the methods below.
 */
public class AlravanFriendProgressPopup extends Popup implements AlravanFriendProgressAdapter$FriendProgressAdapterDelegate {

    public static final String tag = AlravanFriendProgressPopup.class.getSimpleName();

    /**
     * The inflated root, which animateReward adds flying icon copies to.
     */
    private View rootView4;

    /**
     * Created in onCreateView and null before it, which is why most handlers check it.
     */
    AlravanFriendProgressAdapter adapter;

    /**
     * Implemented by the host activity. Each getter fills a two-element array with the x and y
     * screen position of that HUD counter, and refreshCurrencyViews is called once the collect
     * animation ends.
     */
    public interface CurrencyHudActivityInterface {
        public void getCoinsPositionOnScreen(int[] coinPosition);
        public void getBucksPositionOnScreen(int[] bucksPosition);
        public void getHeartsPositionOnScreen(int[] heartsPosition);
        public void refreshCurrencyViews();
    }

    /**
     * Only the surfacing point is read back in the shown code, in onCreate, where it goes to the
     * view tracking call.
     */
    public static final AlravanFriendProgressPopup newInstance(RequestFBPermissionsDialogFragment.RequestFBPermissionsType subscriber, String surfacingPoint) {
        AlravanFriendProgressPopup fragment = new AlravanFriendProgressPopup();

        Bundle args = new Bundle();
        args.putSerializable("type", subscriber);
        args.putString("surfacing_point", surfacingPoint);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Friends whose gift request was sent but not yet confirmed. Tapping help twice adds the same
     * friend twice, and one matching confirmation removes both, because the handler walks the
     * whole list.
     */
    private ArrayList<FriendProgressData> pendingGifts = new ArrayList<FriendProgressData>();

    @Override
    public void onHelpRequested(final FriendProgressData friend) {
        if (ConnectionManager.isConnected(getActivity()))
        {
            // TYPE_FRIEND is a free gift, sent as a request to the friend
            if (friend.getType() == FriendProgressData.TYPE_FRIEND)
            {
                // Added before sending so the send-result event can find this friend by snuid.
                pendingGifts.add(friend);

                ArrayList<String> invitees = new ArrayList<String>();
                invitees.add(friend.getSnuid());
                MailManager.getInstance().sendRequests(getActivity(), invitees, MFSInviteDialogFragment.MFSType.GIFT, "alravan_friends");
            }
            else
            {
                // Other types are helped directly in native code, and the list is then reloaded so
                // the row shows the new state.
                AlravanJNI.helpCharacterProgress(friend.getZid());
                if (adapter != null) {
                    FriendProgressData[] fpData = AlravanJNI.getFriendProgressData();
                    adapter.setProgressData(fpData);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else
        {
            tryShowPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
        }
    }

    @Override
    public void onCollectRequested(final FriendProgressData friend, final ImageView reward) {
        if (ConnectionManager.isConnected(getActivity()))
        {
            final boolean isFreeGift = (friend.getType() == FriendProgressData.TYPE_FRIEND);
            // A reward counts as granted only when the returned value differs from the friend's
            // last rewarded level, which is read from the row data taken before this call.
            final int newZid = AlravanJNI.collectFriendProgressReward(isFreeGift, friend.getZid());
            if (newZid != friend.getLastRewardedLevel() && adapter != null) {
                animateReward(reward);
            }
        }
        else
        {
            tryShowPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
        }
    }

    private void animateReward(final ImageView reward) {
        // Returning here also skips the list and HUD refresh, which for a collect only happen when
        // the animation ends.
        if (reward == null || !isAdded()) return;

        // If the host activity does not implement the interface, nothing is animated or refreshed.
        if (getActivity() instanceof CurrencyHudActivityInterface) {
            final CurrencyHudActivityInterface currencyHudActivityIntf = (CurrencyHudActivityInterface)getActivity();

            final int[] rewardLoc = new int[2];
            reward.getLocationOnScreen(rewardLoc);
            //add half-image width
            rewardLoc[0] += reward.getWidth()/2;
            // The reward view's tag holds its drawable resource id. Coin or buck picks the HUD
            // target, and any other id logs and returns before the icon is hidden.
            final int rewardId = (Integer) reward.getTag();
            final int[] endLoc = new int[2];
            switch (rewardId) {
                case R.drawable.coin:
                    currencyHudActivityIntf.getCoinsPositionOnScreen(endLoc);
                    break;
                case R.drawable.buck:
                    currencyHudActivityIntf.getBucksPositionOnScreen(endLoc);
                    break;
                default:
                    Log.e(tag, "Unexpected reward resource. Cannot execute animation.");
                    return;
            }

            // Example: a reward centred at (300, 800) with coins at (50, 40) gives translateX -250
            // and translateY -760.
            final int translateX = endLoc[0] - rewardLoc[0];
            final int translateY = endLoc[1] - rewardLoc[1];
            // Four copies start 200 ms apart and each runs 1000 ms, so the last one starts at 600
            // ms and ends at 1600 ms.
            final int imgCount = 4;
            final TranslateAnimation[] anims = new TranslateAnimation[imgCount];
            final ImageView[] imgs = new ImageView[imgCount];
            for (int i=0; i<imgCount; i++) {
                imgs[i] = new ImageView(getActivity());
                imgs[i].setImageResource(rewardId);
                imgs[i].setVisibility(View.INVISIBLE);
                // The real icon stays hidden while the copies fly and is shown again by the last
                // animation's listener.
                reward.setVisibility(View.INVISIBLE);

                // The copies are placed by margins on the popup's root, so this only works when
                // the root is a AlravanRelativeLayout. Otherwise the loop returns on its first pass
                // and the icon is left hidden.
                if (rootView4 instanceof AlravanRelativeLayout) {
                    RelativeLayout layout = (RelativeLayout) rootView4;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            reward.getDrawable().getIntrinsicWidth(),
                            reward.getDrawable().getIntrinsicHeight());
                    layoutParams.leftMargin = rewardLoc[0];
                    layoutParams.topMargin = rewardLoc[1];
                    layout.addView(imgs[i], layoutParams);
                    anims[i] = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, translateX,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, translateY);
                    anims[i].setDuration(1000);
                    anims[i].setFillAfter(false);
                    anims[i].setStartOffset(i * 200);

                    // Only the last copy gets a listener because it finishes last, so the restore
                    // and refresh run once.
                    if (i == imgCount - 1) {
                        anims[i].setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                reward.setVisibility(View.VISIBLE);
                                FriendProgressData[] fpData = AlravanJNI.getFriendProgressData();
                                // The adapter is not null-checked here, because this animation
                                // only starts after the caller has checked it.
                                adapter.setProgressData(fpData);
                                adapter.notifyDataSetChanged();
                                currencyHudActivityIntf.refreshCurrencyViews();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    imgs[i].startAnimation(anims[i]);
                } else {
                    Log.e(tag, "Popup View is NOT RelativeLayout!?");
                    return;
                }
            }
        }
    }

    @Override
    @TargetApi(11)
    public void onStart() {
        // The adapter already exists here, since onCreateView runs before onStart.
        adapter.startAutoRefresh();
        super.onStart();
    }

    @Override
    public void onStop() {
        adapter.stopAutoRefresh();
        super.onStop();
    }

    @Override
    public void onAddFriendRequested() {
        showInvite(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        matchParent = true;
        // Paired with the unregister in onDestroy, so the event handlers below stay active for the
        // fragment's whole life, even while its view is not attached.
        EventBus.getDefault().register(this);
        // Stays empty only when there are no arguments at all.
        String surfacingPoint = "";
        if (getArguments() != null) {
            surfacingPoint = getArguments().getString("surfacing_point");
        }
        AlravanJNI.ztCount(233, "alravan_friends", "view", "", surfacingPoint, "", "", 1);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView4 = inflater.inflate(R.layout.friend_progress, container);
        ListView listView = (ListView)rootView4.findViewById(R.id.friend_progress_list);
        
        // Initial snapshot from native code; later changes arrive through the event handlers and
        // the adapter's auto-refresh.
        FriendProgressData[] fpData = AlravanJNI.getFriendProgressData();
        adapter = new AlravanFriendProgressAdapter(getActivity(), this, fpData);
        listView.setAdapter(adapter);

        Button closeButton = (Button) rootView4.findViewById(R.id.friend_progress_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss, which posts the closing event before the tracking
                // call below.
                dismiss();

                AlravanJNI.ztCount(234, "", "", "", "close", "", "", 1);
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });
        UIUtils.setupButton((View) closeButton);

        Button inviteButton = (Button) rootView4.findViewById(R.id.friend_progress_invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInvite(getActivity());

                AlravanJNI.ztCount(234, "", "", "", "invite_main", "", "", 1);
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        return rootView4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets other listeners know this popup has closed, whichever way it was dismissed.
        EventBus.getDefault().post(new MapPopupClosingEvent());
    }

    /**
     * A change of connected account can change the whole friend list, so the full array is read
     * again.
     */
    public void onEventMainThread(ConnectedSnidChangeEvent event) {
        if (isAdded() && adapter != null) {
            FriendProgressData[] fpData = AlravanJNI.getFriendProgressData();
            adapter.setProgressData(fpData);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(FriendProgressLoadedEvent event) {
        if (isAdded() && adapter != null) {
            FriendProgressData[] fpData = AlravanJNI.getFriendProgressData();
            adapter.setProgressData(fpData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a successful send moves gifts forward, and a failed or null event leaves every pending
     * entry in place.
     */
    public void onEventMainThread(SentRequestToFriendsWithSnuidsEvent event)
    {
        if (isAdded() && adapter != null && event != null && event.getSuccess())
        {
            // Example: pending gifts for A and B plus an event with snuid B calls
            // helpFriendProgress with B's zid and leaves only A pending.
            for (String sendee : event.getSnuids())
            {
                Iterator<FriendProgressData> itr = pendingGifts.iterator();
                while (itr.hasNext())
                {
                    FriendProgressData friend = itr.next();
                    if (TextUtils.equals(friend.getSnuid(), sendee))
                    {
                        AlravanJNI.helpFriendProgress(friend.getZid());
                        itr.remove();
                    }
                }
            }

            // Refreshes after any success, even when no pending entry matched.
            FriendProgressData[] fpData = AlravanJNI.getFriendProgressData();
            adapter.setProgressData(fpData);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Static so other screens can open the same invite flow. Offline it shows the no-network
     * popup. With Facebook connected it posts an invite event for a listener to show, and
     * otherwise it calls SDK.onShowMore.
     */
    public static void showInvite(FragmentActivity activity) {
        
        if (ConnectionManager.isConnected(activity))
        {
            if (AlravanJNI.isFacebookConnected())
            {
                ShowMFSInviteEvent event = new ShowMFSInviteEvent();
                event.activity = activity;
                event.mfsType = MFSInviteDialogFragment.MFSType.INVITE_NORMAL;
                event.surfacingPoint = "alravan_friend_progress";
                EventBus.getDefault().post(event);
            }
            else
            {
                SDK.onShowMore();
            }
        }
        else
        {
            tryShowPopup(NoNetworkPopup.newInstance(), "fragment_no_network", activity);
        }


    }
}
