/*
 * Runnable whose only action is to start the activity's goal-complete animation.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$59
	implements Runnable
{
	
	ToonInGameActivity$59(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.animateGoalComplete();
	}

	final ToonInGameActivity activity;
}
