/*
 * Shows a popup whose only button closes it and plays the menu click sound; the button is wired
 * only after the layout has inflated, and a static flag records that an inflate has succeeded.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

public class LastEpisodePopup extends Popup {

	// define if the view has been created.
	public static boolean viewCreated = false;
	
	public static LastEpisodePopup newInstance() {
		return new LastEpisodePopup();
	}

	private void bindButton() {

		View buttonview = rootView.findViewById(R.id.last_episode_button);
		buttonview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.last_episode_popup, container);
		if (rootView != null) {
			// bindButton reads rootView, so it has to run after the inflate has assigned it;
			// nothing in this class ever resets viewCreated to false.
			bindButton();
			viewCreated = true;
		}
		return rootView;
	}
}
