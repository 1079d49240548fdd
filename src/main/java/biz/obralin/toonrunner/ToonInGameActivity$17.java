/*
 * Runnable that opens the pause menu, or the debug menu when debug is toggled. It does neither
 * while the special ability tutorial is on or a respawn delay is still pending.
 */
package biz.obralin.toonrunner;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$17
    implements Runnable
{

    ToonInGameActivity$17(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        if(!activity.mSpecialAbilityTutorialOn)
        {
            if(ToonInGameJNI.getRepawnDelayTime() <= 0.0F)
            {
                if(activity.mDebugToggled)
                {
                    activity.showDebugMenuAndPauseGame();
                    // Returning here skips the click sound, so the debug path plays none.
                    return;
                }
                activity.showPauseMenuAndPauseGame();
            }
            // The sound also plays when a positive respawn delay kept the menu closed.
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        }
    }

    final ToonInGameActivity activity;
}
