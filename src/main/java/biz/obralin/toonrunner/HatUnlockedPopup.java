/*
 * Shows a full-screen popup announcing the costume unlocked at the level held in
 * pendingLevelIndex, and lets the player either close it or open the costume screen. The caller
 * sets pendingLevelIndex and checks shouldShowPopup before creating the popup. The check requires
 * a pending index above zero, experiment value 2, a last accessible level ordinal of at least 4,
 * and a non-empty costume name for index + 1. onCreateView wires the buttons and fills the icon
 * and subtitle from that costume. It then resets the index, so shouldShowPopup answers false until
 * a new level is set.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.PopupManagerEvent;

import de.greenrobot.event.EventBus;

public class HatUnlockedPopup extends Popup
{
	/**
	 * Shared by all instances; -1 means nothing pending, and because the check is "> 0" an index
	 * of 0 never shows the popup either.
	 */
	public static int pendingLevelIndex = -1;

	public static HatUnlockedPopup newInstance()
	{
		return new HatUnlockedPopup();
	}

	public static boolean shouldShowPopup()
	{
		boolean shouldShow = false;

		if (pendingLevelIndex > 0)
		{
			// make sure costume experiment is in mode 2
			int expCode = AlravanExperiments.getExperiment("lt_costume_enable");
			if (expCode == 2)
			{
				// should also have access to 5th location
				if (ToonInGameJNI.getLastAccessibleLevelOrdinal() >= 4)
				{
					// The costume lookup is one past the pending index, e.g. a pending index of 4
					// asks for the costume of level 5.
					String costumeName = ToonInGameJNI.getCostumeUnlockedAtLevel(pendingLevelIndex + 1);
					// A null or empty name means that level unlocks no costume, so the popup stays
					// hidden.
					if (costumeName != null && !costumeName.equals(""))
						shouldShow = true;
				}
			}
		}

		return shouldShow;
	}

	private void setupButtons()
	{
		rootView.findViewById(R.id.hat_unlocked_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is dismissed first; the popup-manager event is posted only when that
				// experiment answers 2 or more.
				dismiss();

				//PopupManager
				if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2)
				{
					EventBus.getDefault().post(new PopupManagerEvent());
				}

				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
		rootView.findViewById(R.id.hat_unlocked_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// launch CostumeActivity
				Intent intent = new Intent(getActivity(), CostumeActivity.class);
				// CLEAR_TOP reuses an existing CostumeActivity in the task and drops any
				// activities above it instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);

				dismiss();

				AlravanTrackConstants.ztCount(251, 1);

				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
	}

	private void populateCostumeInfo()
	{
		// Uses the same index + 1 offset as shouldShowPopup, so it must run before onCreateView
		// resets the index to -1, which would turn this into a query for level 0.
		String costumeName = ToonInGameJNI.getCostumeUnlockedAtLevel(pendingLevelIndex + 1);
		if (costumeName != null && !costumeName.equals(""))
		{
			CostumeItem item = ToonInGameJNI.getCostumeItem(costumeName);

			// set image
			ImageView ivIcon = (ImageView)rootView.findViewById(R.id.hat_unlocked_icon);
			PatchingUtils.populateWithImage(getActivity(),
											item.getIconFileName(), ivIcon);

			// set text
			TextView tvSubtitle = (TextView)rootView.findViewById(R.id.hat_unlocked_subtitle);
			// The translated costume title is passed as the "item" argument of the
			// "costume_now_available" string.
			String subtitleText = AlravanLocalization.Translate("costume_now_available",
					new Object[]{"item", AlravanLocalization.Translate(item.getTitleLocKey())});
			tvSubtitle.setText(subtitleText);
		}
		else
		{
			// no costume unlocked at this level: close
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// make this popup match the parent
		matchParent = true;
		dimAmount = 0.80f;

		rootView = inflater.inflate(R.layout.hat_unlocked, container);
		if (rootView != null)
		{
			setupButtons();
			// Runs before the reset below because it reads pendingLevelIndex.
			populateCostumeInfo();

			// reset pending level!
			pendingLevelIndex = -1;
		}

		// trigger sound
		AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "Unlock", -1);

		// Counted on every view creation, even when inflation returns null.
		AlravanTrackConstants.ztCount(250, 1);

		return rootView;
	}
}
