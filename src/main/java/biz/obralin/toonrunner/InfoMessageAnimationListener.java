/*
 * This starts the info message toaster chain: when the first animation ends, it posts
 * InfoMessageStartRunnable. That runnable fades the toaster out or hides it directly, and the
 * final step may start the 2x coin bonus animation.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class InfoMessageAnimationListener implements Animation.AnimationListener {

        final ToonInGameActivity activity;
        /**
         * This is the delay in ms before the toaster hides, used as the fade-out start offset or
         * as the post delay.
         */
        final long startOffset;
        /**
         * This is read by both final hide runnables to decide whether animate2xCoinBonus runs.
         */
        final boolean show2xCoinBonus;

        InfoMessageAnimationListener(ToonInGameActivity activity, long startOffset, boolean show2xCoinBonus) {
            this.activity = activity;
            this.startOffset = startOffset;
            this.show2xCoinBonus = show2xCoinBonus;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            activity.runOnUiThread(new InfoMessageStartRunnable(this));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
