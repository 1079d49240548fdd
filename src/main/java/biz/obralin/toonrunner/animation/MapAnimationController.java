package biz.obralin.toonrunner.animation;

import java.util.ArrayList;

/**
 * Keeps the animated figures of the zone on screen and starts or stops them all together. Figures
 * added while animations are enabled start at once.
 */
public class MapAnimationController {

    private final ArrayList<MapAnimator> animators = new ArrayList<MapAnimator>();
    /**
     * False at first, so figures added before the first enable wait for it.
     */
    private boolean animationsEnabled = false;

    public void addAnimator(MapAnimator animator) {
        animators.add(animator);
        if (animationsEnabled) {
            animator.startAnimating();
        }
    }

    public ArrayList<MapAnimator> getAnimators() {
        // The live list, not a copy: changes made through it change the controller.
        return animators;
    }

    public void setAnimationsEnabled(boolean enabled) {
        animationsEnabled = enabled;
        for (MapAnimator animator : animators) {
            // Repeated enables or disables do no harm, since MapAnimator ignores a second start
            // and a stop is repeatable.
            if (enabled) {
                animator.startAnimating();
            } else {
                animator.stopAnimating();
            }
        }
    }

    public void release() {
        // Stopped before clearing, so no figure keeps running once the controller stops tracking
        // it.
        setAnimationsEnabled(false);
        animators.clear();
    }
}
