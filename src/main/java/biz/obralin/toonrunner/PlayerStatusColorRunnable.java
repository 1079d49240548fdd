package biz.obralin.toonrunner;

class PlayerStatusColorRunnable implements Runnable {

        final PlayerStatusAnimationListener outer;

        PlayerStatusColorRunnable(PlayerStatusAnimationListener outer) {
            this.outer = outer;
        }

        public void run() {
            // -1 is 0xFFFFFFFF, opaque white, which resets the highlight once the animation ends.
            outer.activity.mPlayerStatusView.setTextColor(-1);
        }
    }
