/*
 * This shows the in-game HUD: the top menu and pause button, plus the special ability control only
 * when the level is not FTUE and the ability is unlocked. The same flag drives the native display,
 * native availability and both ability views' enabled state. It also removes the ability tutorial
 * text and arrow.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ShowHudRunnable implements Runnable {

    final ToonInGameActivity activity;

    ShowHudRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.mTopHudMenu.setVisibility(View.VISIBLE);
        activity.mPauseButton.setVisibility(View.VISIBLE);
        boolean specialOnHud = !ToonInGameJNI.isActiveLevelFTUE() && ToonInGameJNI.isActiveAbilityUnlocked();
        ToonInGameJNI.displaySpecialOnHud(specialOnHud);
        ToonInGameJNI.setSpecialAvailable(specialOnHud);
        activity.mSpecialAbilityImageView.setEnabled(specialOnHud);
        activity.mSpecialAbilityTappableView.setEnabled(specialOnHud);
        if (specialOnHud)
            activity.mSpecialAbilityImageView.setVisibility(View.VISIBLE);
        else
            activity.mSpecialAbilityImageView.setVisibility(View.INVISIBLE);
        activity.mAbilityTutorialText.setVisibility(View.GONE);
        activity.mAbilityTutorialArrow.setVisibility(View.GONE);
        // This stops any animation the arrow still has.
        activity.mAbilityTutorialArrow.clearAnimation();
    }
}
