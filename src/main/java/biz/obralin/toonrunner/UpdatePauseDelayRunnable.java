/*
 * This runnable only calls the activity's updatePauseDelay when it runs.
 */
package biz.obralin.toonrunner;

class UpdatePauseDelayRunnable implements Runnable {

    final ToonInGameActivity activity;

    UpdatePauseDelayRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.updatePauseDelay();
    }
}
