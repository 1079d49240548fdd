package biz.obralin.toonrunner;

class PlayerCoinsColorRunnable implements Runnable {

    final PlayerCoinsAnimationListener outer;

    PlayerCoinsColorRunnable(PlayerCoinsAnimationListener outer) {
        this.outer = outer;
    }

    public void run() {
        // Resets the coin text to opaque white, -1, after its highlight animation.
        outer.activity.mPlayerCoinsView.setTextColor(-1);
    }
}
