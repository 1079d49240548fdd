/*
 * When the info message fade-out ends, this posts InfoMessageHideRunnable to the UI thread; the
 * activity is reached through the start runnable and its animation listener.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class InfoMessageFadeListener implements Animation.AnimationListener {

    final InfoMessageStartRunnable outer;

    InfoMessageFadeListener(InfoMessageStartRunnable outer) {
        this.outer = outer;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        outer.outer.activity.runOnUiThread(new InfoMessageHideRunnable(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
