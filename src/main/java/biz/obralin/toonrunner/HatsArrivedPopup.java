/*
 * Shows a full-screen "hats arrived" popup, schedules its next surfacing 12 hours later, and keeps
 * its menu button clear of the map banner ad. onCreateView registers with EventBus and onDetach
 * unregisters. While registered, onEventMainThread receives banner ad events for the MAP location
 * and calls updateMenuButtonMargin with the ad's showing state. On creation, the margin is set
 * once if the current episode zone fragment already shows a banner. Tapping the menu button
 * dismisses the popup and posts OnHatsArrivedCompleteEvent.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.BannerAdEvent;
import com.meldelix.alravan.events.OnHatsArrivedCompleteEvent;
import com.meldelix.alravan.map.AlravanEpisodeZoneFragment;

import de.greenrobot.event.EventBus;

public class HatsArrivedPopup extends Popup
{
	public static HatsArrivedPopup newInstance()
	{
		return new HatsArrivedPopup();
	}
	
	// An adjustment to the hat arrived menu button placement is needed whenever the banner ad is displaying.
	@SuppressWarnings("deprecation")
	private void updateMenuButtonMargin(boolean bannerAdDisplaying)
	{
		// getResources needs the fragment attached and findViewById needs the inflated view, so
		// the update is skipped when either is missing.
		if (isAdded() && rootView != null)
		{
			int bottomMargin = 0;
			if (bannerAdDisplaying)
			{
				// With the ad showing, the bottom margin equals the banner height; otherwise it
				// goes back to 0.
				bottomMargin = getResources().getDimensionPixelOffset(R.dimen.zade_banner_ad_height);
			}
			
			ImageView menuButton = (ImageView) rootView.findViewById(R.id.hats_arrived_menubtn_image);
			// The cast assumes the menu button's parent in the layout is a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)menuButton.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, bottomMargin);
			menuButton.setLayoutParams(layoutParams);
		}
	}

	public static boolean shouldSurfaceHatsArrived()
	{
		return AlravanJNI.shouldSurfaceHatsArrived();
	}

	private void scheduleSurfacing()
	{
		// schedule surfacing in 12 hours
		AlravanJNI.setSecsToSurfaceHatsArrived(60.0 * 60.0 * 12.0);
	}

	private void setupMenuButton()
	{
		ImageView menuButton = (ImageView) rootView.findViewById(R.id.hats_arrived_menubtn_image);
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				
				AlravanTrackConstants.ztCount(241, 1);

				// The popup is dismissed before the completion event is posted.
				dismiss();

				// post OnHatsArrivedCompleteEvent
				EventBus.getDefault().post(new OnHatsArrivedCompleteEvent());
			}
		});
		
		UIUtils.setupButton(menuButton);
	}

	@Override
	protected boolean shouldPostPopupsDone()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// register for events
		EventBus.getDefault().register(this);

		// make this popup match the parent
		matchParent = true;
		dimAmount = 0.80f;

		rootView = inflater.inflate(R.layout.hats_arrived, container);
		if (rootView != null)
		{
			setupMenuButton();
			// Runs on every inflation, so each display restarts the 12-hour wait.
			scheduleSurfacing();
		}
		
		Activity activity = getActivity();
		if (activity instanceof MyEpisodeActivity)
		{
			// getCurrentFragment answers the zone fragment or null, so only the null check matters.
			AlravanEpisodeZoneFragment fragment = ((MyEpisodeActivity)activity).getCurrentFragment();
			if (fragment != null && fragment instanceof AlravanEpisodeZoneFragment)
			{
				// Only the showing case needs action here, because the layout's own margin covers
				// the no-ad case until a later banner event changes it.
				if (fragment.isBannerAdDisplaying())
				{
					updateMenuButtonMargin(true);
				}
			}
		}
		
		AlravanTrackConstants.ztCount(240, 1);

		return rootView;
	}

	@Override
	public void onDetach()
	{
		// unregister for events
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}
	
	/**
	 * Handles banner ad events.
	 * @param event Zade banner ad event.
	 */
	public void onEventMainThread(BannerAdEvent event)
	{
		// Banner events for other locations are ignored.
		if (isAdded() && event.getLocation() == BannerAdEvent.LOCATION.MAP)
		{
			updateMenuButtonMargin(event.isShowing());
		}
	}
}
