/*
 * Shows a help-a-friend popup with a close button and a send-gift button. Its texts use two
 * bundled fonts. onCreateView inflates the layout and then, only when inflation returns a view,
 * wires the buttons and applies the typefaces. Both helpers read rootView, so they must run after
 * it is assigned.
 */
package biz.obralin.toonrunner;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;

public class HelpAFriendPopup extends Popup
{
	private void setupButtons()
	{
		// setup button listeners
		View closeButton = rootView.findViewById(R.id.help_friend_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
		// The cast assumes the close button is an ImageView in the layout.
		UIUtils.setupButton((ImageView)closeButton);

		// send gift button
		rootView.findViewById(R.id.help_friend_send_gift_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i("HelpAFriend", "Send Gift pressed");

				// TODO: hook up!
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
	}
	
	private void applyTypefaces()
	{
		// Both fonts come through TypefaceCache by asset path. The title gets the Merry font and
		// every other text gets New Running.
		Typeface newRunning = TypefaceCache.getTypeface(getActivity().getAssets(), "font/NewRunning-Regular.otf");
		Typeface merry = TypefaceCache.getTypeface(getActivity().getAssets(), "font/CCMerryMelody-Regular.otf");

		((TextView)rootView.findViewById(R.id.help_friend_title)).setTypeface(merry);
		((TextView)rootView.findViewById(R.id.help_friend_name)).setTypeface(newRunning);
		((TextView)rootView.findViewById(R.id.help_friend_text1)).setTypeface(newRunning);
		((TextView)rootView.findViewById(R.id.help_friend_text2)).setTypeface(newRunning);
		((TextView)rootView.findViewById(R.id.help_friend_send_gift_button_text)).setTypeface(newRunning);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.help_a_friend, container);
		if (rootView != null)
		{
            setupButtons();
            applyTypefaces();
		}

		return rootView;
	}
}
