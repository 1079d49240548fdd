/*
 * Click listener that forwards pause-button taps to the activity's pause callback, ignoring which
 * view was clicked.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$6
	implements android.view.View.OnClickListener
{
	
	ToonInGameActivity$6(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		activity.pauseButtonPressedCB();
	}

	final ToonInGameActivity activity;
}
