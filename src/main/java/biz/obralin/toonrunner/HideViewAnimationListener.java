/*
 * This listener is tied to one view: when its animation ends, it posts a HideViewRunnable for that
 * view to the activity's UI thread, which hides the view and plays a short delayed fade.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener {

        final ToonInGameActivity activity;
        final View view;

        HideViewAnimationListener(ToonInGameActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            activity.runOnUiThread(new HideViewRunnable(this));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
