package biz.obralin.toonrunner;

import android.graphics.Color;

class PlayerCoinsColorRunnable implements Runnable {

    final PlayerCoinsAnimationListener outer;

    PlayerCoinsColorRunnable(PlayerCoinsAnimationListener outer) {
        this.outer = outer;
    }

    public void run() {
        // Resets the coin text to opaque white after its highlight animation.
        outer.activity.mPlayerCoinsView.setTextColor(Color.WHITE);
    }
}
