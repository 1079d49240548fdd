/*
 * Shows how far a zone is toward being unlocked with tickets from friends. There are three friend
 * slots, and each slot is a frame, picture, first name, check mark and request button, held at the
 * same index in parallel lists. onCreateView restores zoneIndex and inflates rootView. It then
 * fills the lists in two steps: findFriendViews adds four of the views and setupButtons adds the
 * request buttons. Only after that does updateTicketCount index into the lists. Each received
 * ticket fills one slot with the sender's picture and name, and each missing ticket shows a
 * request button instead. The close and back buttons dismiss, and back also posts a
 * ShowZoneUnlockTypeEvent first. The ask button and every request button share one listener that
 * posts a ShowMFSInviteEvent and leaves the popup open.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.events.ShowZoneUnlockTypeEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZoneFriendsUnlockPopup extends Popup {

    /**
     * Stays 0 unless newInstance or the "zoneIndex" argument sets it. Every count sends it as
     * zoneIndex + 1.
     */
    int zoneIndex = 0;
    /**
     * Index i in each of these lists belongs to slot i. The lists are filled in layout order,
     * friend1 to friend3, as 0 to 2.
     */
    private final List<View> friendFrames = new ArrayList<>();
    private final List<ImageView> requestButtons = new ArrayList<>();
    private final List<ImageView> friendImages = new ArrayList<>();
    private final List<TextView> friendNames = new ArrayList<>();
    private final List<ImageView> checkMarks = new ArrayList<>();



    public static ZoneFriendsUnlockPopup newInstance(int zoneIndex)
    {
        final ZoneFriendsUnlockPopup fragment = new ZoneFriendsUnlockPopup();

        fragment.zoneIndex = zoneIndex;
        Bundle args = new Bundle();
        args.putInt("zoneIndex", zoneIndex);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The slot index is also the ticket index passed to getZoneTicketSender. That call gives the
     * friend id used for the name and picture lookups.
     */
    private void showFriend(int friendIndex) {
        String friendId = AlravanJNI.getZoneTicketSender(friendIndex);
        String firstName = AlravanJNI.getFriendFirstName(friendId);
        String pictureUrl = AlravanJNI.getFriendPictureUrl(friendId);



        friendFrames.get(friendIndex).setVisibility(View.VISIBLE);

        requestButtons.get(friendIndex)
                .setVisibility(View.INVISIBLE);

        ImageView imageView = friendImages.get(friendIndex);
        imageView.setVisibility(View.VISIBLE);

        // TextUtils.isEmpty is true for null too, so a missing or empty URL falls back to the
        // bugs_profile drawable.
        if (TextUtils.isEmpty(pictureUrl)) {
            Picasso.with(getActivity())
                    .load(R.drawable.bugs_profile).into(imageView);
        } else {
            Picasso.with(getActivity())
                    .load(pictureUrl).into(imageView);
        }

        TextView textView = friendNames.get(friendIndex);
        textView.setVisibility(View.VISIBLE);
        textView.setText(firstName);

        checkMarks.get(friendIndex)
                .setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showFriend: only the request button stays visible, so the player can ask for the
     * missing ticket.
     */
    private void hideFriend(int friendIndex) {
        friendFrames.get(friendIndex).setVisibility(View.INVISIBLE);


        requestButtons.get(friendIndex)
                .setVisibility(View.VISIBLE);

        friendImages.get(friendIndex).setVisibility(View.INVISIBLE);

        friendNames.get(friendIndex).setVisibility(View.INVISIBLE);

        checkMarks.get(friendIndex)
                .setVisibility(View.INVISIBLE);
    }

    /**
     * The request buttons are left out here because setupButtons adds them when it wires their
     * listener.
     */
    private void findFriendViews() {
        friendFrames.add(rootView.findViewById(R.id.zone_friends_unlock_friend1_frame));
        friendFrames.add(rootView.findViewById(R.id.zone_friends_unlock_friend2_frame));
        friendFrames.add(rootView.findViewById(R.id.zone_friends_unlock_friend3_frame));

        friendImages.add((ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend1_image));
        friendImages.add((ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend2_image));
        friendImages.add((ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend3_image));

        friendNames.add((TextView)rootView.findViewById(R.id.zone_friends_unlock_friend1_name));
        friendNames.add((TextView)rootView.findViewById(R.id.zone_friends_unlock_friend2_name));
        friendNames.add((TextView)rootView.findViewById(R.id.zone_friends_unlock_friend3_name));

        checkMarks.add((ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend1_check));
        checkMarks.add((ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend2_check));
        checkMarks.add((ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend3_check));
    }

    private void setupButtons() {
        ImageView closeButton = (ImageView)rootView.findViewById(R.id.zone_friends_unlock_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count takes zoneIndex + 1, e.g. zoneIndex 0 sends 1.
                AlravanTrackConstants.ztCount(64, "", "", "back", "", "", "", zoneIndex + 1);
                dismiss();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });
        UIUtils.setupButton(closeButton);

        ImageView backButton = (ImageView)rootView.findViewById(R.id.zone_friends_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the General unlock type for the same zone before counting and dismissing.
                // The rest matches the close button.
                EventBus.getDefault().post(new ShowZoneUnlockTypeEvent(zoneIndex, ZoneUnlockPopup.ZoneUnlockType.General));
                AlravanTrackConstants.ztCount(64, "", "", "back", "", "", "", zoneIndex + 1);
                dismiss();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });
        UIUtils.setupButton(backButton);

        // One listener serves the main ask button and all three request buttons. Each click posts
        // a new ASK_TICKET invite event, with this activity and "zone_unlock" as the surfacing
        // point.
        View.OnClickListener askListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMFSInviteEvent event = new ShowMFSInviteEvent();
                event.activity = getActivity();
                event.mfsType = MFSInviteDialogFragment.MFSType.ASK_TICKET;
                event.surfacingPoint = "zone_unlock";

                EventBus.getDefault().post(event);

                // Send ZT
                AlravanTrackConstants.ztCount(64, "", "", "ask", "", "", "", zoneIndex + 1);
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        };
        Button askButton = (Button)rootView.findViewById(R.id.zone_friends_unlock_button);
        askButton.setOnClickListener(askListener);

        ImageView requestButton = (ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend1_request);
        requestButton.setOnClickListener(askListener);
        UIUtils.setupButton(requestButton);
        requestButtons.add(requestButton);

        requestButton = (ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend2_request);
        requestButton.setOnClickListener(askListener);
        UIUtils.setupButton(requestButton);
        requestButtons.add(requestButton);

        requestButton = (ImageView)rootView.findViewById(R.id.zone_friends_unlock_friend3_request);
        requestButton.setOnClickListener(askListener);
        UIUtils.setupButton(requestButton);
        requestButtons.add(requestButton);
    }

    /**
     * Received tickets fill the slots from index 0 up. For example, 2 received out of 3 needed
     * shows slots 0 and 1 as friends, and slot 2 keeps its request button.
     */
    private void updateTicketCount() {
        int gotNum = AlravanJNI.getNumZoneTicketsReceived();
        int totalNum = AlravanConfigManager.getZoneTicketsNeededToUnlock();

        for (int i = 0; i < totalNum; i++) {
            if (i < gotNum) {
                showFriend(i);
            } else {
                hideFriend(i);
            }
        }

        String gotStr = "" + gotNum;
        String totalStr = "" + totalNum;
        String msg = gotStr + " / " + totalStr;
        Spannable spannable = new SpannableString(msg);
        // For "2 / 3", the span runs from index 4, the length of "2 / ", to 5, the full length.
        // Only "3" is drawn at half size.
        spannable.setSpan(new RelativeSizeSpan(0.5f), (gotStr + " / ").length(), (gotStr + " / " + totalStr).length(), 0); // shrink the total

        ((TextView) rootView.findViewById(R.id.zone_friends_unlock_have_numbers_text)).setText(spannable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current zoneIndex is the fallback value, so a bundle without the key keeps the value
        // newInstance set.
        if (getArguments() != null) {
            zoneIndex = getArguments().getInt("zoneIndex", zoneIndex);
        }
        this.rootView = inflater.inflate(R.layout.zone_friends_unlock, container);

        if (rootView != null) {
            // The call order matters, because updateTicketCount reads all five lists that the two
            // calls before it fill.
            findFriendViews();
            setupButtons();
            updateTicketCount();

            this.matchParent = true;
            this.dimAmount = 0.8f;

            // The view count uses the same zoneIndex + 1 value as the button counts.
            AlravanTrackConstants.ztCount(63, "", "", "", "", "", "", zoneIndex + 1);
        }
        return rootView;
    }
}
