/*
 * Resume button listener that hides the pause menu, resumes the game, and then plays the menu
 * Resume sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$7
	implements android.view.View.OnClickListener
{
	
	ToonInGameActivity$7(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		activity.hidePauseMenuAndResumeGame();
		AlravanJNI.playUISoundGroupEvent("Menu", "Resume");
	}

	final ToonInGameActivity activity;
}
