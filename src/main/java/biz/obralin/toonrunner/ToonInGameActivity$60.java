/*
 * Runnable whose only action is to start the activity's info message toaster animation.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$60
	implements Runnable
{
	
	ToonInGameActivity$60(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.animateInfoMessageToaster();
	}

	final ToonInGameActivity activity;
}
