package biz.obralin.toonrunner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.ShindigTracker;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.ShindigCollectedEvent;
import com.meldelix.alravan.events.ShindigEventOverCloseEvent;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;

import de.greenrobot.event.EventBus;

/**
 * The event's (shindig) progress: items found, reward tiers and time left. Each reward waiting to
 * be collected is handed out through a ShindigCollectPopup, one tier after the other. When the
 * event is over (complete or expired) the event-over layout covers the popup; closing it hands
 * out what is left, marks the event done and loads the next event's levels.
 */
public class ShindigProgressPopup extends ShindigPopup
{
	/**
	 * The event is over and its levels are refreshed once the player has seen it.
	 */
	private boolean refreshLevels;
	/**
	 * The tier whose reward a ShindigCollectPopup is showing, or -1.
	 */
	private int collectingTier = -1;
	/**
	 * Set once the event-over collect button has handed out the rewards. Only then does closing
	 * mark the event done.
	 */
	private boolean eventOverCollected = false;

	public static ShindigProgressPopup newInstance(boolean refreshLevels)
	{
		ShindigProgressPopup popup = new ShindigProgressPopup();
		popup.refreshLevels = refreshLevels;
		Bundle args = new Bundle();
		// Kept in the arguments so a recreated popup still knows it is showing the event-over
		// state.
		args.putBoolean("refreshLevels", refreshLevels);
		popup.setArguments(args);
		return popup;
	}

	private void bindButtons()
	{
		View.OnClickListener close = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				dismiss();
			}
		};
		rootView.findViewById(R.id.shindig_progress_close_button).setOnClickListener(close);
		rootView.findViewById(R.id.shindig_progress_button).setOnClickListener(close);
	}

	private void refreshContent()
	{
		TextView titleText = (TextView)rootView.findViewById(R.id.shindig_progress_title);
		ImageView iconImage = (ImageView)rootView.findViewById(R.id.shindig_progress_icon);
		TextView timeRemainingText = (TextView)rootView.findViewById(R.id.shindig_progress_time_remaining_text);
		ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.shindig_progress_bar);
		LinearLayout rewardLayout = (LinearLayout)rootView.findViewById(R.id.shindig_progress_rewards_layout);

		titleText.setText(ToonInGameJNI.getShindigTitle());
		PatchingUtils.populateWithImage(getActivity(), ToonInGameJNI.getShindigIcon() + ".png", iconImage);
		timeRemainingText.setText(ShindigTracker.getShindigExpiresDateStr());

		// The bar uses a 0 to 1000 scale, as the map toaster does.
		progressBar.setMax(1000);
		// Example: a completion of 0.42 fills 420 of 1000.
		progressBar.setProgress((int)(ToonInGameJNI.getShindigPercentComplete() * 1000));

		// -1 lists every tier, with reached tiers included and shown faded.
		int nextTierIndex = addRewardItems(-1, rewardLayout, true);

		ImageView loadingImage = (ImageView)rootView.findViewById(R.id.shindig_progress_loading_arrows);
		TextView loadingText = (TextView)rootView.findViewById(R.id.shindig_progress_loading_text);
		updateSpinnerState(nextTierIndex, loadingImage, loadingText);
	}

	/**
	 * Shows the reward of the lowest tier that has one waiting.
	 */
	private void collectNextReward()
	{
		// Lowest tier first. Each collected reward triggers the next through
		// ShindigCollectedEvent.
		for (int tier = 0; tier < SHINDIG_TIER_COUNT; tier++)
		{
			if (ToonInGameJNI.isShindigRewardAvailableForTier(tier))
			{
				// Set before the collect popup is shown, because the event handler uses it to know
				// which tier to grant.
				collectingTier = tier;
				Popup.tryShowPopup(ShindigCollectPopup.newInstance(ToonInGameJNI.getShindigRewardForTier(tier), tier),
						"fragment_shindig_collect_popup", getActivity());
				return;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			refreshLevels = getArguments().getBoolean("refreshLevels", refreshLevels);
		}
		rootView = inflater.inflate(R.layout.shindig_progress_popup, container);

		if (rootView != null)
		{
			bindButtons();
			refreshContent();

			dimAmount = 0.7f;
			matchParent = true;

			startDrawableAnimation((ImageView)rootView.findViewById(R.id.shindig_progress_title_header));

			// Unregistered in onDetach.
			EventBus.getDefault().register(this);

			if (refreshLevels)
			{
				// The event-over layout can only be left through its button.
				setCancelable(false);
				((ViewStub)rootView.findViewById(R.id.shindig_progress_event_over_stub)).inflate();
			}
			else
			{
				setCancelable(true);
				// Posted: no other popup can be added while this one is being added.
				rootView.post(new Runnable()
				{
					public void run()
					{
						// The popup may have been dismissed before the posted step runs.
						if (isAdded())
						{
							collectNextReward();
						}
					}
				});
			}
		}

		return rootView;
	}

	@Override
	public void onDetach()
	{
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	public void onEventMainThread(ShindigCollectedEvent event)
	{
		if (collectingTier >= 0)
		{
			// A ShindigCollectPopup handed out its tier's reward.
			ToonInGameJNI.grantShindigRewardForTier(collectingTier);
			// Cleared before the next reward is shown, so one event grants only one tier.
			collectingTier = -1;

			if (!TextUtils.isEmpty(event.costumeCode))
			{
				// The reward was a costume or hat: go and see it in the wardrobe.
				Intent intent = new Intent(getActivity(), CostumeActivity.class);
				// Brings an existing wardrobe screen to the top instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Any rewards still waiting are offered the next time the popup opens.
				dismiss();
				return;
			}

			refreshContent();
			collectNextReward();
		}
		else if (refreshLevels)
		{
			// The event-over layout's collect button: every reward still waiting is handed out.
			for (int tier = 0; tier < SHINDIG_TIER_COUNT; tier++)
			{
				if (ToonInGameJNI.isShindigRewardAvailableForTier(tier))
				{
					ToonInGameJNI.grantShindigRewardForTier(tier);
				}
			}
			// Remembered for the close event, which only ends the event after this collect.
			eventOverCollected = true;
		}
	}

	/**
	 * The event-over layout was closed. Offline nothing was collected, so the event stays as it
	 * is and comes back next time.
	 */
	public void onEventMainThread(ShindigEventOverCloseEvent event)
	{
		if (eventOverCollected)
		{
			// The event is marked granted before the next event is loaded and listeners are told
			// about the new levels.
			ToonInGameJNI.setShindigAllRewardsGrantedAndShown();
			ToonInGameJNI.refreshShindigEventsUponExpire();
			EventBus.getDefault().post(new ShindigLevelsRefreshed());
		}
		// Closes in both cases. Offline, nothing was collected, so the event is shown again later.
		dismiss();
	}
}
