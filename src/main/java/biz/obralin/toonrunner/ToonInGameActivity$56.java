package biz.obralin.toonrunner;

/**
 * Shows the view that covers the GL surface.
 */
class ToonInGameActivity$56
	implements Runnable
{
	
	ToonInGameActivity$56(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.mGLBlockerView.setVisibility(0);
	}

	final ToonInGameActivity activity;
}
