/*
 * Runnable whose only action is to have the activity show its score bonus.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$62
	implements Runnable
{
	
	ToonInGameActivity$62(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.showScoreBonus();
	}

	final ToonInGameActivity activity;
}
