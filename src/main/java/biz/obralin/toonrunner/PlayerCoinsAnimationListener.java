/*
 * When the coin counter's animation ends, this posts PlayerCoinsColorRunnable to the UI thread,
 * which sets the coin text back to white.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class PlayerCoinsAnimationListener implements Animation.AnimationListener {

    final ToonInGameActivity activity;

    PlayerCoinsAnimationListener(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        activity.runOnUiThread(new PlayerCoinsColorRunnable(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
