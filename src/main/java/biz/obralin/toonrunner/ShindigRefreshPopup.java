/*
 * Shows the running event's title, icon and a new-levels message, with a close button and a
 * refresh button. isRefreshEnabled is the check for whether there is anything to load. The refresh
 * button asks the engine to refresh the event levels, closes the popup and then posts
 * ShindigLevelsRefreshed on the default EventBus for its subscribers.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;

import de.greenrobot.event.EventBus;

/**
 * Tells the player that the running event (shindig) has new levels; its button loads them onto
 * the map.
 */
public class ShindigRefreshPopup extends ShindigPopup
{
	/**
	 * True only while an event is active and the engine also reports new levels for it.
	 */
	public static boolean isRefreshEnabled()
	{
		return ToonInGameJNI.isThereAnActiveShindig() && ToonInGameJNI.areNewShindigLevelsAvailable();
	}

	public static ShindigRefreshPopup newInstance()
	{
		return new ShindigRefreshPopup();
	}

	private void bindButtons()
	{
		rootView.findViewById(R.id.shindig_refresh_close_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				dismiss();
			}
		});

		rootView.findViewById(R.id.shindig_refresh_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				// The engine refresh runs before the event is posted, so subscribers that react to
				// ShindigLevelsRefreshed already see the new levels.
				ToonInGameJNI.refreshShindigEventsUponExpire();
				dismiss();
				EventBus.getDefault().post(new ShindigLevelsRefreshed());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.shindig_refresh_popup, container);

		if (rootView != null)
		{
			bindButtons();

			((TextView)rootView.findViewById(R.id.shindig_refresh_title)).setText(ToonInGameJNI.getShindigTitle());
			PatchingUtils.populateWithImage(getActivity(), ToonInGameJNI.getShindigIcon() + ".png",
					(ImageView)rootView.findViewById(R.id.shindig_refresh_icon));
			((TextView)rootView.findViewById(R.id.shindig_refresh_message)).setText(
					AlravanLocalization.Translate("congratulations_levels_loaded"));

			// Unlike the event-over layout in the progress popup, this one may be closed without
			// its buttons.
			setCancelable(true);
			dimAmount = 0.7f;
			matchParent = true;

			// Runs the header's frame animation when it has one.
			startDrawableAnimation((ImageView)rootView.findViewById(R.id.shindig_refresh_title_header));
		}

		return rootView;
	}
}
