/*
 * Builds the store's list of ways to earn currency and reacts to rewarded-video ad events.
 * onCreateView inflates two or three rows into one LinearLayout. These are a watch-video row kept
 * in earnItem, an offers row, and at most one Facebook row chosen by the native connection flags.
 * AdColony load and reward events later switch the watch row between its active and greyed states.
 * Those events arrive through EventBus only between onStart and onStop. earnItem and earnButton
 * are the state shared by view setup, click handlers and event handlers, and onDetach clears
 * earnItem so the null-checked updates stop touching the row.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;
import biz.obralin.toonrunner.Game.MailManager;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.AdColonyAdDisplayEvent;
import com.meldelix.alravan.events.AdColonyAdLoadedEvent;
import com.meldelix.alravan.events.AdColonyAdRewardEvent;
import com.meldelix.alravan.events.AdFinishedOrFailedEvent;
import com.meldelix.alravan.events.Watch2EarnCongratsEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StoreEarnFragment extends Fragment {
	/**
	 * Passed as the source name to tracking calls and to the invite and connect popups opened from
	 * this screen.
	 */
	private final String storeTrackingName = "acme_store";
	/**
	 * The watch-video row, set in onCreateView and cleared in onDetach. Methods that touch it
	 * after setup check for null first, except showWatchItem, which relies on its callers to
	 * check.
	 */
	private EarnItemLayout earnItem = null;
	/**
	 * The offers-row button, captured on click so the offers callbacks can re-enable it. It is
	 * null until that row has been clicked, and enableButton tolerates that.
	 */
	Button earnButton = null;
	
	/**
	 * Posts to the UI thread so callers on any thread can use it. Does nothing if the fragment is
	 * detached or the button is null.
	 */
	private void enableButton(final Button button) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (button != null) {
						button.setEnabled(true);
					}
				}
			});
		}
	}
	
	/**
	 * Starts the video and records the click only while attached, because showvideobuy needs the
	 * activity.
	 */
	public void onWatchClicked() {
		if(getActivity() != null) {
			showvideobuy();
			AlravanTrackConstants.ztCount(95, "", "", storeTrackingName, "", "", "", 1);
		}
	} 
	
	/**
	 * Restores the active watch row: subtitle with a count of 1, a yellow button wired to
	 * onWatchClicked, and visible. Callers must make sure earnItem is non-null.
	 */
	public void showWatchItem() {
		this.earnItem.setTitleAndSubtitle(AlravanLocalization.Translate("earn_alravan_bucks"), AlravanLocalization.Translate("earn_buck_by_viewing", "count", 1));
		this.earnItem.setButton(AlravanLocalization.Translate("watch"), R.drawable.button_yellow, new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				onWatchClicked();
            }
		});
		this.earnItem.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * Greys out and disables the watch button and swaps in the check-back-later subtitle. Used
	 * when an ad fails to load or to reward; a no-op once detached or before the row exists.
	 */
	public void showCheckBackLaterItem() {
		if(getActivity() != null) {
			if (earnItem != null) {
				this.earnItem.setButtonBackgroundAndEnabled(AlravanLocalization.Translate("watch"), R.drawable.btn_grey, false);
				this.earnItem.setTitleAndSubtitle(AlravanLocalization.Translate("earn_alravan_bucks"), AlravanLocalization.Translate("check_back_later"));
				this.earnItem.setIcon(R.drawable.buck2);				
				this.earnItem.setVisibility(LinearLayout.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Null-safe route to showWatchItem for use during view setup.
	 */
	public void refreshWatchItem() {
		if ((getActivity() != null) && (earnItem != null)) {
			showWatchItem();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View mainview = inflater.inflate(R.layout.options_scrolling_subsection, container, false);
		
		LinearLayout linearLayout = (LinearLayout) mainview.findViewById(R.id.options_sub_linearlayout);
		
		{
			// The row starts hidden. refreshWatchItem below makes it visible with its button
			// wired, since the fragment is attached while onCreateView runs.
			EarnItemLayout earnItemLayout = (EarnItemLayout) inflater.inflate(R.layout.earn_item, linearLayout, false);
			earnItem = earnItemLayout;
			earnItem.setVisibility(LinearLayout.GONE);
			linearLayout.addView(earnItemLayout);
			
			{
				earnItemLayout.setTitleAndSubtitle(AlravanLocalization.Translate("earn_alravan_bucks"), AlravanLocalization.Translate("earn_buck_by_viewing", "count", 1));
				earnItemLayout.setIcon(R.drawable.buck2);
				refreshWatchItem();
			}
		}
		
		{
			final EarnItemLayout earnItemLayout = (EarnItemLayout) inflater.inflate(R.layout.earn_item, linearLayout, false);
			earnItemLayout.setTitleAndSubtitle(AlravanLocalization.Translate("free_alravan_bucks"), AlravanLocalization.Translate("check_out_deals"));
			earnItemLayout.setButtonAction(AlravanLocalization.Translate("free"), new View.OnClickListener() {				
				@Override
	            public void onClick(View v) {
					// Offline players get a dialog instead of the offer wall, and the button is
					// left enabled.
					if (ConnectionManager.isConnected()) {
						Log.i("Store_Earn", "Player hit earn shop button");
						// Stored in the field so onOffersResponse or onOffersResponseFailure can
						// re-enable this exact button later.
						earnButton = earnItemLayout.getButton();
						earnButton.setEnabled(false); // don't re-enable until offers response is received
						AlravanTrackConstants.ztCount(96, "offerwall", "click", storeTrackingName, "", "", "", 1);

						if (ToonInGameJNI.isServerTargetProduction() == true) {
						}

						SDK.onShowInteristitial();
					} else {
						GenericDialogFragment.newInstance(AlravanLocalization.Translate("offline_connect"),
								AlravanLocalization.Translate("offline_offerwall"),
								R.drawable.no_network,
								AlravanLocalization.Translate("okay"),
								false
								).show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
					}
	            }
			});

			earnItemLayout.setIcon(R.drawable.buck2);
			linearLayout.addView(earnItemLayout);
		}
		
		// At most one Facebook row is added: an invite row when connected, otherwise a connect row
		// if the incentive is available, otherwise none.
		if (AlravanJNI.isFacebookConnected()) {
			final EarnItemLayout earnItemLayout = (EarnItemLayout) inflater.inflate(R.layout.earn_item, linearLayout, false);
			// When invites are enabled, the title shows the configured reward amount and the
			// subtitle the configured level.
			if (MailInboxDialogFragment.isInviteMfsEnabled()) {
				int inviteIncentivizeAmount = AlravanConfigManager.getInviteIncentivizeAmount();
				int inviteIncentivizeLevel = AlravanConfigManager.getInviteIncentivizeLevel();
				earnItemLayout.setTitleAndSubtitle(AlravanLocalization.Translate("get_some_bucks", "count", inviteIncentivizeAmount), AlravanLocalization.Translate("fb_level", "level", inviteIncentivizeLevel));
			} else {
				earnItemLayout.setTitleAndSubtitle(AlravanLocalization.Translate("free_alravan_bucks"), AlravanLocalization.Translate("earn_rewards"));
			}
			
			earnItemLayout.setButtonAction(AlravanLocalization.Translate("invite"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ConnectionManager.isConnected()) {
						// When this experiment returns 2, the friend progress popup opens instead
						// of the invite flow.
						if (AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2) {
							Popup.tryShowPopup(AlravanFriendProgressPopup.newInstance(RequestFBPermissionsDialogFragment.RequestFBPermissionsType.INCENTIVIZED, "acme_store"), AlravanFriendProgressPopup.tag, getActivity());
						} else {
							// With invites disabled, the SDK's show-more screen opens and the
							// click is tracked. Only with invites enabled are requests sent, and
							// they go with an empty recipient list.
							boolean canInvite = MailInboxDialogFragment.isInviteMfsEnabled();
							
							if (!canInvite) {
								if (AlravanJNI.isTitan()) {
									SDK.onShowMore();
								} else {
									SDK.onShowMore();
								}
								
								AlravanTrackConstants.ztCount(229, "", "", "", "alravan_friends", "", "", 1);
								canInvite = false;
							}
							
							if(canInvite) {					
								AlravanTrackConstants.ztCount(219, "", "", "", storeTrackingName, "", "", 1);
								MailManager.getInstance().sendRequests(getActivity(), new ArrayList<String>(), MFSInviteDialogFragment.MFSType.INVITE_INCENTIVIZE, storeTrackingName);
							}
						}
					} else {
						Popup.tryShowPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());					
					}
				}
			});
			
			earnItemLayout.setIcon(R.drawable.icon_facebook);
			linearLayout.addView(earnItemLayout);
		} else if (AlravanJNI.isFacebookIncentiveAvailable()) {
			final EarnItemLayout earnItemLayout = (EarnItemLayout) inflater.inflate(R.layout.earn_item, linearLayout, false);
			earnItemLayout.setTitleAndSubtitle(AlravanLocalization.Translate("get_some_bucks", "count", AlravanConfigManager.getInviteIncentivizeAmount()), AlravanLocalization.Translate("dmo_connect_to_fb"));

			earnItemLayout.setButtonAction(AlravanLocalization.Translate("mf_connect"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the connect prompt tagged with this store's name; offline players get
					// the no-network popup.
					if (ConnectionManager.isConnected()) {
						Popup.tryShowPopup(DontMissOutDialogFragment.newInstance(storeTrackingName), DontMissOutDialogFragment.TAG, getActivity());
					} else {
						Popup.tryShowPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());					
					}
				}
			});
			
			earnItemLayout.setIcon(R.drawable.icon_facebook);
			linearLayout.addView(earnItemLayout);
		}
			
		return mainview;
	}
	
	@Override
	public void onDetach () {
		// Dropped so the null-checked row updates skip the detached view and it can be released.
		earnItem = null;
		super.onDetach();
	}
	
	public StoreEarnFragment () {
	}
	
	@Override
	public void onStart() {
		// Subscribes the onEventMainThread handlers below while started. onStop undoes this, so ad
		// events raised while stopped are not delivered here.
		EventBus.getDefault().register(this);
		super.onStart();
	}
	@Override
	public void onStop () {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * Only zone 1 events are handled. Sound and music pause while the ad is shown and resume when
	 * it closes.
	 */
	public void onEventMainThread(AdColonyAdDisplayEvent event){
		if(event.zone==1) {
			if(event.shown) { 
				Log.v(StoreEarnFragment.class.getSimpleName(), "StoreEarnFragment::onDisplayedAd: ");
				AudioWrapperJNI.PauseAllSounds();
				AudioWrapperJNI.PauseBackgroundMusic();
			} else {
				Log.v(StoreEarnFragment.class.getSimpleName(), "StoreEarnFragment::onDisplayedAdClosed: ");
				AudioWrapperJNI.ResumeAllSounds();
				AudioWrapperJNI.ResumeBackgroundMusic();
			}
		}
	}
	
    /**
     * A failed load greys out the watch row; a successful one restores it if the view still
     * exists.
     */
    public void onEventMainThread(AdColonyAdLoadedEvent event){
		if(event.zone==1) {
			if(!event.success) {
				Log.v(StoreEarnFragment.class.getSimpleName(), "StoreEarnFragment::onFailedToLoadAd: ");
				showCheckBackLaterItem();
			} else {
				if (earnItem != null) {
					showWatchItem();
				}
			}
		}
    }

	/**
	 * Grants currency only for a successful reward named alravan_buck. The short-circuit && means
	 * rewardName is read only when success is true. Any other outcome greys out the watch row.
	 */
	public void onEventMainThread(AdColonyAdRewardEvent event){
		if(event.zone==1) {
			if((event.success == true)  && event.rewardName.equals("alravan_buck")) {
				Log.v(StoreEarnFragment.class.getSimpleName(), "StoreEarnFragment::processCredit::onCompleteActivitySuccess");
			
				ToonInGameJNI.grantVirtualBucks(event.rewardAmount, 4);
				// Posted sticky so a subscriber that registers later still receives the
				// congratulation.
				EventBus.getDefault().postSticky(new Watch2EarnCongratsEvent("alravan_buck", event.rewardAmount));
			} else {
				Log.v(StoreEarnFragment.class.getSimpleName(),"StoreEarnFragment::processCredit::onCompleteActivityFailure:");
				showCheckBackLaterItem();
			}
			// Sent for both outcomes, carrying the success flag.
			EventBus.getDefault().post(new AdFinishedOrFailedEvent(event.success));
		}
	}
	
	/**
	 * Checks online state first, then starts the video only when attached. It calls
	 * onOffersResponse right away, which re-enables the offers button if one was captured.
	 */
	public void showvideobuy( ) {
		Activity activity = getActivity();
		SDK.isOnline( activity );
		if(activity != null) {
			SDK.onShowVideo();
			onOffersResponse();
			return;
		}
	}
	
	/**
	 * Logs, then re-enables the captured offers button; enableButton ignores a null earnButton.
	 */
	public void onOffersResponse() {
		Log.i("Store_Earn", "showOffers succeeded");
		enableButton(earnButton);
	}
	
	/**
	 * Same re-enable as the success path, after logging the error text.
	 */
	public void onOffersResponseFailure (String error) {
		Log.e("Store_Earn", "showOffers error: " + error);
		enableButton(earnButton);
	}
	
	@Override
	public void onResume () {
		super.onResume();
	}
}
