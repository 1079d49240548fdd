/*
 * When the status text's animation ends, this posts PlayerStatusColorRunnable to the UI thread,
 * which sets the status text back to white.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class PlayerStatusAnimationListener implements Animation.AnimationListener {

    final ToonInGameActivity activity;

    PlayerStatusAnimationListener(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        activity.runOnUiThread(new PlayerStatusColorRunnable(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
