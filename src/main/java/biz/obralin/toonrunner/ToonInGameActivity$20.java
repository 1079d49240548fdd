/*
 * Runnable that ends the loading state on the loading screen, hides the GL blocker view and may
 * pause the game.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$20
    implements Runnable
{

    ToonInGameActivity$20(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // Only the two known screen types are updated; any other type is left as it is.
        if(activity.mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout)
            ((GameLoadingScreenComingAttractionsLayout)activity.mGameLoadingScreen).setLoadingState(false, true, false, activity, activity.mCurrentLevel);
        else
        if(activity.mGameLoadingScreen instanceof GameLoadingScreenGenericLayout)
            ((GameLoadingScreenGenericLayout)activity.mGameLoadingScreen).setLoadingStateAndLog(false, true, activity.mCurrentLevel);
        activity.mGLBlockerView.setVisibility(View.GONE);
        // The pause menu opens only when the window has no focus and no cinematic is running.
        if(!activity.hasWindowFocus() && !ToonInGameJNI.isInCinematic())
            activity.showPauseMenuAndPauseGame();
    }

    final ToonInGameActivity activity;
}
