/*
 * Runnable that sets the activity's game results layout to results state 1.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$57
	implements Runnable
{
	
	ToonInGameActivity$57(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.mGameResultsLayout.setGameResultsState(1);
	}

	final ToonInGameActivity activity;
}
