/*
 * Shows a congratulation popup for a newly unlocked zone, with its image and translated episode
 * title. Tapping OK hands off to the map's zone unlock sequence. The zone id and an optional image
 * name travel in the fragment arguments and are read in onCreate before onCreateView builds the
 * content. The host activity must implement MapActivityInterface, since both the button and the
 * content code cast getActivity to it.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.map.MapActivityInterface;

public class ZoneUnlockCongratsPopup extends Popup
{
	int zoneIndex = 0;
	private String imageName;

	public static ZoneUnlockCongratsPopup newInstance(int zoneId, String imageName)
	{
		ZoneUnlockCongratsPopup fragment = new ZoneUnlockCongratsPopup();
		Bundle args = new Bundle();
		args.putInt("ZONE_ID", zoneId);
		args.putString("IMAGE_NAME", imageName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must be non-null here, which holds when the popup is made through newInstance.
		// A missing ZONE_ID key gives zone 0.
		zoneIndex = getArguments().getInt("ZONE_ID");
		imageName = getArguments().getString("IMAGE_NAME");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.zone_unlock_congrats, container);

		if (rootView != null)
		{
			setupButton();
			populateContent();
			dimAmount = 0.8f;
		}

		return rootView;
	}

	private void setupButton()
	{
		AlravanButton okButton = (AlravanButton) rootView.findViewById(R.id.zone_unlock_congrats_button);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The cast throws if the host activity does not implement MapActivityInterface.
				// The unlock sequence is started before the popup is dismissed.
				MapActivityInterface mapActivity = (MapActivityInterface) getActivity();
				mapActivity.showZoneUnlockSequence(zoneIndex);

				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
	}

	private void populateContent()
	{
		// A detached fragment or zone 0 skips this step and keeps the layout's own image and
		// title. Zone 0 would otherwise ask for deck -1 below.
		if (!isAdded() || (zoneIndex == 0))
		{
			return;
		}

		ImageView imageView = (ImageView) rootView.findViewById(R.id.zone_unlock_congrats_big_icon);
		MapActivityInterface mapActivity = (MapActivityInterface) getActivity();
		ZoneLayout zoneImage = mapActivity.getZoneImageLayout(zoneIndex);
		String zoneUnlockImage = null;
		// The image is chosen in this order: a non-empty argument name first, then the zone
		// layout's unlock image. If neither exists, null is passed to populateWithImage.
		if (!TextUtils.isEmpty(imageName)) //first check if there is an image name in our arg
		{
			zoneUnlockImage = imageName;
		}
		else if (zoneImage != null)
		{
			zoneUnlockImage = zoneImage.getZoneUnlockImage();
		}
		PatchingUtils.populateWithImage(getActivity(), zoneUnlockImage, imageView);
		TextView episodeTitle = (TextView) rootView.findViewById(R.id.zone_unlock_congrats_episode);
		// Deck titles are indexed one below zones, so zone 2 shows deck 1's translated title.
		episodeTitle.setText(AlravanLocalization.Translate(ToonInGameJNI.getDeckTitle(zoneIndex - 1)));
	}
}
