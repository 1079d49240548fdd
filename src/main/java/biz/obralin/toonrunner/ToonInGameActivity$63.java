/*
 * Runnable that pauses the game engine, fills the FTUE popup title and message from the engine,
 * and fades the popup in.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$63
	implements Runnable
{
	
	ToonInGameActivity$63(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.pauseGameEngine();
		activity.mFtuePopupTitleView.setText(ToonInGameJNI.getFtuePopupTitle());
		activity.mFtuePopupMessageView.setText(ToonInGameJNI.getFtuePopupMessage());
		// Pause and ability controls are disabled so taps on them cannot act while the popup is
		// up.
		activity.mPauseButton.setEnabled(false);
		activity.mSpecialAbilityImageView.setEnabled(false);
		activity.mSpecialAbilityTappableView.setEnabled(false);
		activity.animateViewFadeIn(activity.mFtuePopupView);
	}

	final ToonInGameActivity activity;
}
