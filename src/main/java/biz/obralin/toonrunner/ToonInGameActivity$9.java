/*
 * Keep-running buy button listener that first tells the engine the button was pressed, then has
 * the activity handle the purchase, and finally plays the KeepRunning sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$9
	implements android.view.View.OnClickListener
{
	
	ToonInGameActivity$9(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		ToonInGameJNI.keepRunBuyPopupBuyButtonPressed();
		activity.handleKeepRunningBuy();
		AlravanJNI.playUISoundGroupEvent("Menu", "KeepRunning");
	}

	final ToonInGameActivity activity;
}
