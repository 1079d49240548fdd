package biz.obralin.toonrunner;

import android.graphics.Color;

class PlayerStatusColorRunnable implements Runnable {

        final PlayerStatusAnimationListener outer;

        PlayerStatusColorRunnable(PlayerStatusAnimationListener outer) {
            this.outer = outer;
        }

        public void run() {
            // Opaque white resets the highlight once the animation ends.
            outer.activity.mPlayerStatusView.setTextColor(Color.WHITE);
        }
    }
