package biz.obralin.toonrunner;

class ShowKeepRunningRunnable implements Runnable {

    final ToonInGameActivity activity;

    ShowKeepRunningRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {

        // disable the pause button and special ability button as they really don't apply when the keep
        // running menu is being shown
        activity.mPauseButton.setEnabled(false);
        activity.mSpecialAbilityImageView.setEnabled(false);
        activity.mSpecialAbilityTappableView.setEnabled(false);

        // The game is paused first, and both variant flags are cleared so exactly one is true at
        // the end.
        ToonInGameJNI.setPaused(true);
        activity.mKeepRunningActive = true;
        activity.mKeepRunningButtonsEnabled = true;
        activity.mShowKeepRunningSoClose = false;
        activity.mShowKeepRunning = false;
        activity.mShowNearMiss = false;

        // determine which keep running variant to show
        float levelPercentComplete = ToonInGameJNI.getLevelPercentComplete();
        // Strictly over 0.75 picks the so-close variant; exactly 75% complete still gets the
        // normal one.
        if (levelPercentComplete > 0.75f) {
            // we are very close to completing the level
            activity.mShowKeepRunningSoClose = true;
            activity.handleKeepRunningAfterSoClose(levelPercentComplete);
        } else {
            // we are still far away from completing the level
            activity.mShowKeepRunning = true;
            activity.handleKeepRunningBeforeSoClose();
        }
    }
}
