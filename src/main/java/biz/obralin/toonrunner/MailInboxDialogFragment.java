/*
 * Shows a popup inbox of pending mail items held by the MailManager singleton. The player can
 * select all, claim and send them, or, when there is no mail or no social link, ask friends or
 * connect. onCreateView binds the views, refreshes MailManager, wires the click listeners and
 * calls updateButtons to pick a layout. It then builds the adapter and forces select-all on. While
 * the popup is resumed, a Handler redraws the list every second, and onPause stops it; closing and
 * claiming both post a MailFinishedEvent on the default EventBus.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;
import biz.obralin.toonrunner.Game.MailManager;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.MailFinishedEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MailInboxDialogFragment extends Popup {
    /**
     * These constants are the values passed as the fourth argument of
     * AlravanTrackConstants.ztCount for each button action; inboxSurfacingPoint tags the invite
     * event posted from connectOrAsk.
     */
    private final String checkAllOffTrackValue = "check_all_off";
    private final String checkAllOnTrackValue = "check_all_on";
    private final String askTrackValue = "ask";
    private final String connectTrackValue = "connect";
    private final String closeTrackValue = "close";
    private final String inboxSurfacingPoint = "inbox";

    /**
     * Mirrors the select-all state pushed to MailManager; it starts true and is forced true again
     * each time the view is created.
     */
    private boolean checkAllSelected = true;

    private ImageView giftImage;
    private ImageView checkAllMark;
    private RelativeLayout checkAllContainer;
    private Button acceptSendButton;
    private Button askConnectButton;
    private TextView askConnectText;
    private TextView incentiveConnectText;
    private Button checkAllButton;
    /**
     * Package-visible and created only in onCreateView, so setCheckAll, acceptAndSend and
     * refreshTask must not run before the view exists.
     */
    MailAdapter adapter;
    private ListView listView;

    public static MailInboxDialogFragment newInstance() {
        return new MailInboxDialogFragment();
    }

    /**
     * Pushes the flag to MailManager before redrawing so the adapter reads the new selection, then
     * shows or hides the check mark and records the on or off value.
     */
    private void setCheckAll(boolean checkAll) {
        this.checkAllSelected = checkAll;
        MailManager.getInstance().setSelectAll(this.checkAllSelected);
        adapter.notifyDataSetChanged();
        checkAllMark.setVisibility(this.checkAllSelected ? View.VISIBLE : View.INVISIBLE);
        AlravanTrackConstants.ztCount(60, "",  "", this.checkAllSelected ? this.checkAllOnTrackValue : this.checkAllOffTrackValue, "", "", "", 0);
    }

    /**
     * Compares the integer experiment value: 2 always requests, 3 requests only with fewer than 7
     * friends, 4 only with fewer than 13, and any other value gives false. For example, value 3
     * with 6 friends gives true, and with 7 friends gives false.
     */
    public static boolean shouldRequestMfs() {
        int mfsType = AlravanExperiments.getExperiment("lt_request_mfs_type_v2");
        int numFriends = AlravanJNI.getNumFriends();
        boolean shouldRequestMFS = mfsType == 2 || (mfsType == 3 && numFriends < 7) || (mfsType == 4 && numFriends < 13);
        return shouldRequestMFS;
    }

    /**
     * True only when the experiment value is exactly 2.
     */
    public static boolean isInviteMfsEnabled() {
        return AlravanExperiments.getExperiment("lt_invite_mfs_type_v2") == 2;
    }

    /**
     * Picks one of three layouts. Connected with mail shows the list, select-all and the accept
     * button. Connected without mail shows the ask button, its label and the hearts gift. Not
     * connected shows the connect button and label, and adds the incentive text and icon only when
     * an incentive is available. The list becomes INVISIBLE rather than GONE, so it keeps its
     * space.
     */
    private void updateButtons() {
        if (AlravanJNI.isFacebookConnected()) {
            if (MailManager.getInstance().getMailCount() > 0) {
                checkAllContainer.setVisibility(View.VISIBLE);
                acceptSendButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);

                askConnectButton.setVisibility(View.GONE);
                askConnectText.setVisibility(View.GONE);
                giftImage.setVisibility(View.GONE);
            } else {
                checkAllContainer.setVisibility(View.GONE);
                acceptSendButton.setVisibility(View.GONE);
                listView.setVisibility(View.INVISIBLE);

                askConnectButton.setVisibility(View.VISIBLE);
                askConnectButton.setText(AlravanLocalization.Translate("ask"));
                askConnectText.setVisibility(View.VISIBLE);
                askConnectText.setText(AlravanLocalization.Translate("mail_ask_label"));
                giftImage.setVisibility(View.VISIBLE);
                giftImage.setImageResource(R.drawable.gift_hearts);
            }
            incentiveConnectText.setVisibility(View.GONE);
        } else {
            checkAllContainer.setVisibility(View.GONE);
            acceptSendButton.setVisibility(View.GONE);
            listView.setVisibility(View.INVISIBLE);

            askConnectButton.setVisibility(View.VISIBLE);
            askConnectButton.setText(AlravanLocalization.Translate("connect"));
            askConnectText.setVisibility(View.VISIBLE);
            askConnectText.setText(AlravanLocalization.Translate("mail_connect_label"));
            giftImage.setVisibility(View.VISIBLE);

            if (AlravanJNI.isFacebookIncentiveAvailable()) {
                incentiveConnectText.setVisibility(View.VISIBLE);
                Integer incentiveAmount = AlravanConfigManager.getInviteIncentivizeAmount();
                // The configured Integer amount is unboxed and fills the "count" placeholder of
                // the incentive label.
                incentiveConnectText.setText(AlravanLocalization.Translate("mail_incentive_label", "count", incentiveAmount.intValue()));
                giftImage.setImageResource(R.drawable.icon_incentive_inbox);
            } else {
                incentiveConnectText.setVisibility(View.GONE);
                giftImage.setImageResource(R.drawable.gift_facebook_hearts);
            }
        }
    }

    final void toggleCheckAll() {
        setCheckAll(!checkAllSelected);
    }

    /**
     * Needs a network connection; offline, it shows NoNetworkPopup and claims nothing. After
     * claimAll the list is redrawn, and the layout switches to the ask view only once no mail
     * remains. A MailFinishedEvent is posted here and again when the popup is dismissed.
     */
    final void acceptAndSend() {
        if (ConnectionManager.isConnected()) {
            MailManager.getInstance().claimAll(getActivity());
            adapter.notifyDataSetChanged();
            if(MailManager.getInstance().getMailCount() <= 0) {
                updateButtons();
            }

            EventBus.getDefault().post(new MailFinishedEvent());
        } else {
            Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
        }
    }

    /**
     * Not connected: records the connect action, then calls SDK.onShowMore when online or shows
     * the no-network popup. Connected: records the ask action and posts an ASK-type
     * ShowMFSInviteEvent carrying this activity and the inbox surfacing point, leaving the display
     * to the event's subscribers.
     */
    final void connectOrAsk() {
        if (!AlravanJNI.isFacebookConnected()) {
            AlravanTrackConstants.ztCount(60, "", "", this.connectTrackValue, "", "", "", 0);
            if (ConnectionManager.isConnected()) {
                SDK.onShowMore();
            } else {
                Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
            }
        } else {
            AlravanTrackConstants.ztCount(60, "", "", this.askTrackValue, "", "", "", 0);
            ShowMFSInviteEvent mfsEvent = new ShowMFSInviteEvent();
            mfsEvent.activity = getActivity();
            mfsEvent.mfsType = MFSInviteDialogFragment.MFSType.ASK;
            mfsEvent.surfacingPoint = this.inboxSurfacingPoint;
            EventBus.getDefault().post(mfsEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dim level and the matchParent flag are Popup fields assigned ahead of
        // super.onCreate.
        dimAmount = 0.8f;
        matchParent = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mail_inbox_dialog_fragment, container);
        giftImage = (ImageView) rootView.findViewById(R.id.mail_gift_image);
        checkAllMark = (ImageView) rootView.findViewById(R.id.mail_checkall_mark);
        incentiveConnectText = (TextView) rootView.findViewById(R.id.mail_incentive_connect_text);
        askConnectText = (TextView) rootView.findViewById(R.id.mail_ask_connect_text);
        listView = (ListView) rootView.findViewById(R.id.mail_list_view);
        checkAllContainer = (RelativeLayout) rootView.findViewById(R.id.mail_checkall_btn_container);
        acceptSendButton = (Button) rootView.findViewById(R.id.mail_accept_send_btn);
        askConnectButton = (Button) rootView.findViewById(R.id.mail_ask_connect_btn);
        checkAllButton = (Button) rootView.findViewById(R.id.mail_checkall_btn);

        // Refreshes before updateButtons and getMailItems below, so the mail count and the
        // adapter's items reflect the current mail.
        MailManager.getInstance().refresh();
        
        Button closeButton = (Button) rootView.findViewById(R.id.mail_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               AlravanTrackConstants.ztCount(60, "", "", closeTrackValue, "", "", "", 0);
               AlravanJNI.playUISoundGroupEvent("Menu", "Click");
               MailInboxDialogFragment.this.dismiss();
           }
        });

        UIUtils.setupButton(closeButton);

        checkAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MailInboxDialogFragment.this.toggleCheckAll();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        acceptSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MailInboxDialogFragment.this.acceptAndSend();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        // The popup is dismissed after connectOrAsk in every branch, including the offline one
        // where a NoNetworkPopup has just been shown.
        askConnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MailInboxDialogFragment.this.connectOrAsk();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                MailInboxDialogFragment.this.dismiss();
            }
        });

        // Runs before the adapter exists, which works because updateButtons touches only views and
        // MailManager.
        updateButtons();

        ArrayList<MailItem> items = MailManager.getInstance().getMailItems();
        adapter = new MailAdapter(getActivity(), R.layout.mail_item_cell, items);
        listView.setAdapter(adapter);

        // Must follow adapter creation because setCheckAll calls notifyDataSetChanged; it also
        // records a check_all_on count each time the view is created.
        setCheckAll(true);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs for every dismissal, whether by the close button, the ask/connect button
        // or back, so listeners are always told the inbox closed.
        EventBus.getDefault().post(new MailFinishedEvent());
    }

    /**
     * A Handler created with no arguments posts to the Looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler();
    /**
     * Reschedules itself every 1000 ms and keeps running until onPause removes it, so expiration
     * and cooldown times in the rows stay current.
     */
    Runnable refreshTask = new Runnable()
    {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The first redraw comes 500 ms after resume, and later ones every second.
        handler.postDelayed(refreshTask, 500);
        super.onResume();
    }
}
