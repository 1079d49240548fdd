/*
 * Shows how many stars the player has earned toward unlocking a zone and how many mastery stars
 * the deck before it holds, with buttons to close, return to the general unlock popup, play, or
 * open card collections. newInstance saves the zone index in the fragment arguments. onCreateView
 * reads it back, then binds views, wires the buttons and fills the texts, in that order, because
 * each later step reads the fields and rootView set by the earlier ones. Star and deck data come
 * from ToonInGameJNI when the view is built.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ShowZoneUnlockTypeEvent;

import de.greenrobot.event.EventBus;

public class ZoneStarsUnlockPopup extends Popup
{
	// View Objects
	private ImageView littleStar;
	private ImageView checkIcon;

	/**
	 * Zone whose unlock progress is shown. Deck data is read at zoneIndex - 1, so zone 3 shows
	 * deck 2.
	 */
	int zoneIndex = 0;

	/**
	 * The index is kept in fragment arguments as well as the field, so it survives the fragment
	 * being recreated by the system.
	 */
	public static ZoneStarsUnlockPopup newInstance(int zoneIndex)
	{
		ZoneStarsUnlockPopup fragment = new ZoneStarsUnlockPopup();

		fragment.zoneIndex = zoneIndex;
		Bundle args = new Bundle();
		args.putInt("zoneIndex", zoneIndex);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			// The argument wins over the field, and the field's value is the fallback when the key
			// is absent. This lets a recreated fragment get back the index that newInstance saved.
			zoneIndex = getArguments().getInt("zoneIndex", zoneIndex);
		}
		rootView = inflater.inflate(R.layout.zone_stars_unlock, container);
		if (rootView != null)
		{
			// bindViews must run before updateViews, which sets the visibility of littleStar and
			// checkIcon.
			bindViews();
			setupButtons();
			updateViews();
			dimAmount = 0.8f;
			matchParent = true;

			// Tracking reports the zone index as a string and the stars earned toward that zone,
			// read again from the native layer.
			AlravanTrackConstants.ztCount(65, "", "", "", "", "", String.valueOf(zoneIndex), ToonInGameJNI.getStarsEarnedTowardsZoneUnlock(zoneIndex));
		}
		return rootView;
	}

	private void bindViews()
	{
		littleStar = (ImageView) rootView.findViewById(R.id.zone_stars_unlock_little_star);
		checkIcon = (ImageView) rootView.findViewById(R.id.zone_stars_unlock_check);
	}

	private void setupButtons()
	{
		ImageView closeButton = (ImageView) rootView.findViewById(R.id.zone_stars_unlock_close_btn);
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
		UIUtils.setupButton(closeButton);

		ImageView backButton = (ImageView) rootView.findViewById(R.id.zone_stars_back_btn);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Trigger back to main Zone unlock popup

				EventBus.getDefault().post(new ShowZoneUnlockTypeEvent(zoneIndex, ZoneUnlockPopup.ZoneUnlockType.General));
				// The general-style event is posted before this popup closes. Closing from here
				// does not load any zone.
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
		UIUtils.setupButton(backButton);

		// Play only closes the popup and plays the click sound. It starts nothing else itself.
		Button playButton = (Button) rootView.findViewById(R.id.zone_stars_unlock_level_button);
		playButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});

		Button cardCollectionsButton = (Button) rootView.findViewById(R.id.zone_stars_unlock_alravan_button);
		cardCollectionsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Show card collections

				Intent intent = new Intent(getActivity(), CardCollectionsActivity.class);
				// CLEAR_TOP closes any activities above an existing card collections activity in
				// the task instead of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
	}

	private void updateViews()
	{
		int starsEarned = ToonInGameJNI.getStarsEarnedTowardsZoneUnlock(zoneIndex);
		int starsNeeded = ToonInGameJNI.getStarsRequiredToUnlockNextZone(zoneIndex);

		TextView starsEarnedTextView = (TextView) rootView.findViewById(R.id.zone_stars_unlock_have_numbers_text);
		String text = starsEarned + " / " + starsNeeded;
		// For example, 7 earned of 12 gives "7 / 12", and the " / 12" part is passed with 0.66 so
		// it is sized apart from the earned count.
		starsEarnedTextView.setText(UIUtils.resizeSubstring(text, " / " + starsNeeded, 0.66f));

		// Decks are indexed one below zones, so zone 1 reads deck 0 and zone 0 would ask for deck
		// -1.
		int collectedMasteryStars = ToonInGameJNI.getDeckMasteryStars(zoneIndex - 1);
		boolean isComplete = ToonInGameJNI.isDeckComplete(zoneIndex - 1);

		// In the unlock-episodes experiment, zone 3 counts the first three decks together
		if (AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment() && zoneIndex == 3)
		{
			int zone0Stars = ToonInGameJNI.getDeckMasteryStars(0);
			int zone1Stars = ToonInGameJNI.getDeckMasteryStars(1);
			int zone2Stars = ToonInGameJNI.getDeckMasteryStars(2);
			// For example, decks holding 3, 5 and 2 mastery stars show 10. Completion here needs
			// all three decks complete, not just deck 2.
			collectedMasteryStars = zone0Stars + zone1Stars + zone2Stars;

			isComplete = ToonInGameJNI.isDeckComplete(0) &&
			        ToonInGameJNI.isDeckComplete(1) &&
			        ToonInGameJNI.isDeckComplete(2);
		}

		TextView collectedStarValueText = (TextView) rootView.findViewById(R.id.zone_stars_unlock_complete_collections_number);
		collectedStarValueText.setText("" + collectedMasteryStars);

		// checkIcon shows only when the counted deck or decks are complete. littleStar is made
		// visible in both branches.
		if (isComplete)
		{
			littleStar.setVisibility(View.VISIBLE);
			checkIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			littleStar.setVisibility(View.VISIBLE);
			checkIcon.setVisibility(View.INVISIBLE);
		}
	}
}
