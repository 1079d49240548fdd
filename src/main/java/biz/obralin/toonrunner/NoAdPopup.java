/*
 * Thank-you popup shown once the no-ads upgrade has been bought, with a localized title, message
 * and single button that closes it.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

/**
 * Confirms that the "no ads" upgrade was bought: a thank-you and a button that closes it.
 */
public class NoAdPopup extends Popup
{
	@Override
	protected int getAnimationStyle()
	{
		// Shown with the spring animation style.
		return R.style.PopupSpringAnimation;
	}

	public static NoAdPopup newInstance()
	{
		NoAdPopup popup = new NoAdPopup();
		return popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Full-size and dimmed; as in the other popups, these fields are set before super.onCreate
		// runs.
		matchParent = true;
		dimAmount = .85f;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.no_ad_popup, container);

		if (rootView != null)
		{
			((TextView) rootView.findViewById(R.id.no_ad_popup_title)).setText(AlravanLocalization.Translate("thanks_caps"));
			((TextView) rootView.findViewById(R.id.no_ad_popup_message)).setText(AlravanLocalization.Translate("no_ads_purchased"));
			setupButton();
		}

		return rootView;
	}

	private void setupButton()
	{
		Button button = (Button) rootView.findViewById(R.id.no_ad_popup_button);
		button.setText(AlravanLocalization.Translate("okay"));
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The popup is closed first and the click sound played after; no purchase state is
				// touched here.
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
		UIUtils.setupButton(button);
	}
}
