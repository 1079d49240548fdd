/*
 * When the Daffy reward toaster's animation ends, this listener queues DaffyRewardStartRunnable on
 * the activity's UI thread. That runnable starts the toaster's delayed fade-out, and the later
 * steps of the chain hide the view.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class DaffyRewardAnimationListener implements Animation.AnimationListener {

        final ToonInGameActivity activity;

        DaffyRewardAnimationListener(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            activity.runOnUiThread(new DaffyRewardStartRunnable(this));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
