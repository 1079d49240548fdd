/*
 * This runnable only calls the activity's hideHud when it runs.
 */
package biz.obralin.toonrunner;

class HideHudRunnable implements Runnable {

    final ToonInGameActivity activity;

    HideHudRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.hideHud();
    }
}
