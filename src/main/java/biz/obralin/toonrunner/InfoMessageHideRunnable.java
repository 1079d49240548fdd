/*
 * This is the final step after the fade: it hides the toaster view, calls
 * ToonInGameJNI.fadeOutToasterBG(0.5f), and starts the 2x coin bonus animation when it was
 * requested.
 */
package biz.obralin.toonrunner;

import android.view.View;

class InfoMessageHideRunnable implements Runnable {

    final InfoMessageFadeListener outer;

    InfoMessageHideRunnable(InfoMessageFadeListener outer) {
        this.outer = outer;
    }

    public void run() {
        outer.outer.outer.activity.mInfoMessageToasterView.setVisibility(View.GONE);
        ToonInGameJNI.fadeOutToasterBG(0.5f);
        if (outer.outer.outer.show2xCoinBonus)
            outer.outer.outer.activity.animate2xCoinBonus();

    }
}
