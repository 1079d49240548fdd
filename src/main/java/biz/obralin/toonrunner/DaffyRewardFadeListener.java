/*
 * When the Daffy reward fade-out ends, this listener posts DaffyRewardHideRunnable to the UI
 * thread. The activity is reached through the start runnable and then the first animation
 * listener.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class DaffyRewardFadeListener implements Animation.AnimationListener {

    final DaffyRewardStartRunnable outer;

    DaffyRewardFadeListener(DaffyRewardStartRunnable outer) {
        this.outer = outer;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        outer.outer.activity.runOnUiThread(new DaffyRewardHideRunnable(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
