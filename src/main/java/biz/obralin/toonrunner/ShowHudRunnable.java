package biz.obralin.toonrunner;

class ShowHudRunnable implements Runnable {

    final ToonInGameActivity activity;

    ShowHudRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.mTopHudMenu.setVisibility(0);
        activity.mPauseButton.setVisibility(0);
        // During the first-time user experience (FTUE) level, or while the ability is locked, the
        // special is hidden and disabled.
        boolean specialOnHud = !ToonInGameJNI.isActiveLevelFTUE() && ToonInGameJNI.isActiveAbilityUnlocked();
        ToonInGameJNI.displaySpecialOnHud(specialOnHud);
        ToonInGameJNI.setSpecialAvailable(specialOnHud);
        activity.mSpecialAbilityImageView.setEnabled(specialOnHud);
        activity.mSpecialAbilityTappableView.setEnabled(specialOnHud);
        if (specialOnHud)
            activity.mSpecialAbilityImageView.setVisibility(0);
        else
            activity.mSpecialAbilityImageView.setVisibility(4);
        // Tutorial hints are removed entirely; clearing the arrow's animation stops it from
        // drawing again.
        activity.mAbilityTutorialText.setVisibility(8);
        activity.mAbilityTutorialArrow.setVisibility(8);
        activity.mAbilityTutorialArrow.clearAnimation();
    }
}
