/*
 * Runnable that makes the activity's GL blocker view visible and does nothing else.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$56
	implements Runnable
{
	
	ToonInGameActivity$56(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.mGLBlockerView.setVisibility(View.VISIBLE);
	}

	final ToonInGameActivity activity;
}
