/*
 * Shows a full-screen popup with an 85% dim that tells the player there is no network. Its one
 * button dismisses it and plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

public class NoNetworkPopup extends Popup
{
	@Override
	protected int getAnimationStyle()
	{
		// Replaces the base popup's animation with the spring style.
		return R.style.PopupSpringAnimation;
	}
	
	public static NoNetworkPopup newInstance()
	{
		NoNetworkPopup popup = new NoNetworkPopup();
		return popup;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		matchParent = true;
		dimAmount = .85f;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.no_network_popup, container);
		
		// The button is wired only when inflation returned a view.
		if (rootView != null)
		{
			setupButton();
		}
		
		return rootView;
	}
	
	private void setupButton()
	{
		View button = rootView.findViewById(R.id.no_network_popup_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
	}
}
