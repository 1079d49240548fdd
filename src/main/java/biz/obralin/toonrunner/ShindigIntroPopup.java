/*
 * Shows the intro popup for the current event: title, icon, rewards, a loading spinner and a
 * time-remaining text. A static flag set by create and cleared in onDetach keeps shouldShowIntro
 * false while an intro is showing. onCreateView binds the two buttons, fills the content, starts a
 * 15 second timer for the remaining time and registers for EventBus refreshes. Either button marks
 * the intro as shown, dismisses it and posts ShindigIntroPopupClosedEvent.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.ShindigTracker;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.EconomyFullSyncEvent;
import com.meldelix.alravan.events.ShindigIntroPopupClosedEvent;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;

import de.greenrobot.event.EventBus;

public class ShindigIntroPopup extends ShindigPopup
{
	/**
	 * Shared across instances; true from create until that instance detaches.
	 */
	private static boolean introShowing = false;
	
	/**
	 * Re-fetched by every refreshContent call so the timer updates the current view.
	 */
	TextView timeRemainingText;
	Handler refreshHandler;
	
	public static boolean shouldShowIntro()
	{
		return introShowing == false && ToonInGameJNI.needToShowShindigIntroPopup();
	}
	
	public static ShindigIntroPopup create()
	{
		introShowing = true;
		ShindigIntroPopup x = new ShindigIntroPopup();
		return x;
	}

	private void bindButtons()
	{
		rootView.findViewById(R.id.shindig_intro_close_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlravanTrackConstants.ztCount(255, "", "", "close", "", "", ToonInGameJNI.getShindigId(), 1);
				dismissIntro();
			}
		});
		
		rootView.findViewById(R.id.shindig_intro_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlravanTrackConstants.ztCount(255, "", "", "lets_go", "", "", ToonInGameJNI.getShindigId(), 1);
				dismissIntro();
			}
		});
	}

	final void dismissIntro()
	{
		// Marked as shown before dismissing; the ShindigLevelsRefreshed path dismisses without
		// this call or the closed event.
		ToonInGameJNI.setShindigIntroPopupShown();
		dismiss();
		
		EventBus.getDefault().post(new ShindigIntroPopupClosedEvent());
	}

	private void refreshContent()
	{
		TextView titleText = (TextView)rootView.findViewById(R.id.shindig_intro_title);
		ImageView iconImage = (ImageView)rootView.findViewById(R.id.shindig_intro_subtitle_icon);
		LinearLayout rewardLayout = (LinearLayout)rootView.findViewById(R.id.shindig_intro_rewards_layout);
		timeRemainingText = (TextView)rootView.findViewById(R.id.shindig_intro_time_remaining_amount_text);
		
		titleText.setText(ToonInGameJNI.getShindigTitle());

		String iconFileName = ToonInGameJNI.getShindigIcon() + ".png";
		PatchingUtils.populateWithImage(getActivity(), iconFileName, iconImage);

		timeRemainingText.setText(ShindigTracker.getShindigExpiresDateStr());

		// The returned index decides the spinner state set below.
		int nextTierIndex = addRewardItems(-1, rewardLayout, true);
		
		ImageView loadingImage = (ImageView)rootView.findViewById(R.id.shindig_intro_loading_arrows);
		TextView loadingText = (TextView)rootView.findViewById(R.id.shindig_intro_loading_text);
		updateSpinnerState(nextTierIndex, loadingImage, loadingText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.shindig_intro_popup, container);
		
		if (rootView != null)
		{
			bindButtons();
			
			refreshContent();
			
			refreshHandler = new Handler(Looper.getMainLooper());
			refreshHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					// Stops rescheduling once the fragment is no longer added, which ends the
					// 15000 ms loop.
					if (getActivity() != null && isAdded()) 
					{
						timeRemainingText.setText(ShindigTracker.getShindigExpiresDateStr());
						refreshHandler.postDelayed(this, 15000);
					}
				}
			}, 15000);
	
			// Unlike the collect popup, this one can be cancelled by the user.
			setCancelable(true);
	
			super.dimAmount = 0.7f;
			super.matchParent = true;

			ImageView animatedTitle = (ImageView)rootView.findViewById(R.id.shindig_intro_title_header);
			startDrawableAnimation(animatedTitle);
			
			AlravanTrackConstants.ztCount(254, "", "", "", "", "", ToonInGameJNI.getShindigId(), 1);
			
			EventBus.getDefault().register(this);
		}

		return rootView;
	}
	
	@Override
	public void onDetach()
	{
		// Clearing the flag lets a later shouldShowIntro pass its flag check.
		introShowing = false;
		refreshHandler.removeCallbacks(null);
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	public void onEventMainThread(EconomyFullSyncEvent event)
	{
		refreshContent();
	}
	
	public void onEventMainThread(ShindigLevelsRefreshed event)
	{
		// If the event ended or expired, the popup closes without marking the intro as shown.
		if (ToonInGameJNI.isThereAnActiveShindig() && !ToonInGameJNI.isActiveShindigExpired())
			refreshContent();
		else
			dismiss();
	}
}
