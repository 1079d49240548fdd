/*
 * Runnable whose only action is to start the activity's Daffy reward toaster animation.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$61
	implements Runnable
{
	
	ToonInGameActivity$61(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.animateDaffyRewardToaster();
	}

	final ToonInGameActivity activity;
}
