/*
 * This does the same end steps as InfoMessageHideRunnable, used on the instant path: it hides the
 * toaster, fades the native toaster background, and starts the 2x bonus if flagged.
 */
package biz.obralin.toonrunner;

import android.view.View;

class InfoMessageInstantRunnable implements Runnable {

    final InfoMessageStartRunnable outer;

    InfoMessageInstantRunnable(InfoMessageStartRunnable outer) {
        this.outer = outer;
    }

    public void run() {
        outer.outer.activity.mInfoMessageToasterView.setVisibility(View.GONE);
        ToonInGameJNI.fadeOutToasterBG(0.5f);
        if (outer.outer.show2xCoinBonus)
            outer.outer.activity.animate2xCoinBonus();

    }
}
