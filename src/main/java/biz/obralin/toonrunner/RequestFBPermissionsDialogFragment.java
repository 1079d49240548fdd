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
 * Asks the player to connect to the social network for the friend features. The network's
 * sign-in service is not part of this build, so the player is told they are not connected, and
 * connecting answers that it could not connect.
 */
public class RequestFBPermissionsDialogFragment extends Popup
{
	/**
	 * Where the request comes from: the map (friend progress) or an incentivized offer.
	 */
	public enum RequestFBPermissionsType
	{
		/**
		 * Where the request was raised from.
		 */
		MAP, INCENTIVIZED
	}

	private TextView messageText;
	private Button connectButton;

	/**
	 * Builds the dialog with the defaults from Popup.
	 */
	public static RequestFBPermissionsDialogFragment newInstance(RequestFBPermissionsType type, String surfacingPoint)
	{
		RequestFBPermissionsDialogFragment fragment = new RequestFBPermissionsDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both are set before the base onCreate runs.
		matchParent = true;
		dimAmount = 0.8f;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.request_fb_permissions_popup, container);

		if (rootView != null)
		{
			((TextView) rootView.findViewById(R.id.request_fb_permissions_title)).setText(AlravanLocalization.Translate("facebook"));
			messageText = (TextView) rootView.findViewById(R.id.request_fb_permissions_message);
			// The dialog always starts in the not-connected state.
			messageText.setText(AlravanLocalization.Translate("fb_not_connected"));

			connectButton = (Button) rootView.findViewById(R.id.request_fb_permissions_connect_button);
			connectButton.setText(AlravanLocalization.Translate("connect"));
			connectButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
					connect();
				}
			});
			UIUtils.setupButton(connectButton);

			View closeButton = rootView.findViewById(R.id.request_fb_permissions_close_button);
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
					dismiss();
				}
			});
			UIUtils.setupButton(closeButton);
		}

		return rootView;
	}

	/**
	 * There is no sign-in service to hand the player to, so the answer is always "not connected".
	 */
	final void connect()
	{
		// Replaces the message with the error and hides the connect button so it cannot be pressed
		// again; the close button stays as the way out.
		messageText.setText(AlravanLocalization.Translate("fb_error"));
		connectButton.setVisibility(View.GONE);
	}
}
