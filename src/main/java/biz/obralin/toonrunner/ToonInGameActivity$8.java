/*
 * Quit button listener that plays the Quit sound and then either quits at once or asks for
 * confirmation first.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$8
	implements android.view.View.OnClickListener
{
	
	ToonInGameActivity$8(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		AlravanJNI.playUISoundGroupEvent("Menu", "Quit");
		// When the engine reports no-lives-lost mode active, the player quits directly. Otherwise
		// a confirmation popup tagged fragment_confirmation is shown.
		if (ToonInGameJNI.energyMgrNoLivesLostActive())
			activity.quitFromPauseMenu();
		else
			Popup.tryShowPopup(ConfirmationPopup.newInstance(), "fragment_confirmation", activity);
	}

	final ToonInGameActivity activity;
}
