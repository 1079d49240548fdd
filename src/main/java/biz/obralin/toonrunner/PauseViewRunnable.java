/*
 * This runnable only calls onPause on the activity's mView when it runs.
 */
package biz.obralin.toonrunner;

class PauseViewRunnable implements Runnable {

    final ToonInGameActivity activity;

    PauseViewRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.mView.onPause();
    }
}
