package biz.obralin.toonrunner.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import biz.obralin.toonrunner.PatchingUtils;
import biz.obralin.toonrunner.ZoneLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An animated figure of the zone map (one of the template's zone_anim views, set up from the zone
 * map file by ZoneLayout). It cycles its frames, each for its duration with a random rest between
 * the minimum and maximum frame time after each round, and moves by its translation and turns
 * between its rotation angles, back and forth when reversable. Translations relative to the parent
 * are fractions of the zone layout's size. MapAnimationController starts and stops it.
 */
public class MapAnimator extends ImageView {

    /**
     * In ms, for frames past the end of the duration list.
     */
    private static final int DEFAULT_FRAME_DURATION = 100;

    private final List<String> frames = new ArrayList<String>();
    private final List<Integer> framesDurations = new ArrayList<Integer>();
    private int frameWidth;
    private int frameHeight;
    private int frameIndex;
    /**
     * Rest range in ms, added after each full round of frames.
     */
    private int minFrameTime = 1000;
    private int maxFrameTime = 3000;

    private int translateX;
    private int translateY;
    private float translateXRelativeParent;
    private float translateYRelativeParent;
    private int translateDuration;
    private int translationStartDelay;
    private boolean translationReversable;
    /**
     * Pixels, computed in updateBounds. They stay 0 until then, and with zero travel no
     * translation runs.
     */
    private int travelX;
    private int travelY;

    private int rotationFromDegrees;
    private int rotationToDegrees;
    private float rotationPivotX = 0.5f;
    private float rotationPivotY = 0.5f;
    private int rotationDuration;
    private boolean rotationReversable;

    private boolean isPlayerMarker;
    private ZoneLayout parentZoneLayout;

    private boolean animating;
    private ObjectAnimator translationAnimator;
    private ObjectAnimator rotationAnimator;
    private final Random random = new Random();

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public MapAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinFrameTime(int minFrameTime) {
        this.minFrameTime = minFrameTime;
    }

    public void setMaxFrameTime(int maxFrameTime) {
        this.maxFrameTime = maxFrameTime;
    }

    public void setTranslateX(int translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(int translateY) {
        this.translateY = translateY;
    }

    public void setTranslateXRelativeParent(float translateXRelativeParent) {
        this.translateXRelativeParent = translateXRelativeParent;
    }

    public void setTranslateYRelativeParent(float translateYRelativeParent) {
        this.translateYRelativeParent = translateYRelativeParent;
    }

    public void setTranslateDuration(int translateDuration) {
        this.translateDuration = translateDuration;
    }

    public void setTranslationStartDelay(int translationStartDelay) {
        this.translationStartDelay = translationStartDelay;
    }

    public void setTranslationReversable(boolean translationReversable) {
        this.translationReversable = translationReversable;
    }

    public void setRotationFromDegrees(int rotationFromDegrees) {
        this.rotationFromDegrees = rotationFromDegrees;
    }

    public void setRotationToDegrees(int rotationToDegrees) {
        this.rotationToDegrees = rotationToDegrees;
    }

    /**
     * Fraction of the view's width (0.5 = centre).
     */
    public void setRotationPivotX(float rotationPivotX) {
        this.rotationPivotX = rotationPivotX;
    }

    /**
     * Fraction of the view's height (0.5 = centre).
     */
    public void setRotationPivotY(float rotationPivotY) {
        this.rotationPivotY = rotationPivotY;
    }

    public void setRotationDuration(int rotationDuration) {
        this.rotationDuration = rotationDuration;
    }

    public void setRotationReversable(boolean rotationReversable) {
        this.rotationReversable = rotationReversable;
    }

    /**
     * Marks the figure that stands for the player in the zone's map file.
     */
    public void setIsPlayerMarker(boolean isPlayerMarker) {
        this.isPlayerMarker = isPlayerMarker;
    }

    /**
     * Frame durations in ms, separated by '|' ("100|150"); a frame without one gets 100 ms.
     */
    public void setFramesDurations(String durations) {
        framesDurations.clear();
        if (!TextUtils.isEmpty(durations)) {
            for (String duration : durations.split("\\|")) {
                // A non-numeric entry throws NumberFormatException; the entries before it are
                // kept.
                framesDurations.add(Integer.parseInt(duration));
            }
        }
    }

    /**
     * Frame image file names separated by '|', loaded at the given size; the first frame is shown
     * at once.
     */
    public void loadFrames(String frameNames, int width, int height) {
        frames.clear();
        if (!TextUtils.isEmpty(frameNames)) {
            for (String frame : frameNames.split("\\|")) {
                frames.add(frame);
            }
        }
        frameWidth = width;
        frameHeight = height;
        // Starts the cycle over from the first frame.
        frameIndex = 0;

        // With no frames the visibility is left as it is, and startAnimating does nothing.
        if (!frames.isEmpty()) {
            showFrame(0);
            setVisibility(View.VISIBLE);
        }
    }

    public void setParentZoneLayout(ZoneLayout zoneLayout) {
        parentZoneLayout = zoneLayout;
    }

    /**
     * Recomputes how far the figure travels: the parent-relative translations apply to the parent
     * size less the given left/top/right/bottom insets. A negative parent size means the zone
     * layout's current size. A running animation restarts with the new travel.
     */
    public void updateBounds(int left, int top, int right, int bottom, int parentWidth, int parentHeight) {
        if (parentWidth < 0) {
            // Without a zone layout the size counts as 0, so only the absolute translation
            // applies.
            parentWidth = parentZoneLayout != null ? parentZoneLayout.getWidth() : 0;
        }
        if (parentHeight < 0) {
            parentHeight = parentZoneLayout != null ? parentZoneLayout.getHeight() : 0;
        }
        // E.g. translateX 10, relative 0.25, width 1000, left and right insets 100: 10 + 0.25 ×
        // 800 = 210 px. The cast truncates toward zero.
        travelX = translateX + (int) (translateXRelativeParent * (parentWidth - left - right));
        travelY = translateY + (int) (translateYRelativeParent * (parentHeight - top - bottom));

        if (animating) {
            // The restart rebuilds the animators with the new travel, starting from 0 again.
            stopAnimating();
            startAnimating();
        }
    }

    void startAnimating() {
        // The guard stops a second frame chain from starting. With no frames, translation and
        // rotation do not run either.
        if (animating || frames.isEmpty()) {
            return;
        }
        animating = true;

        // A single frame never cycles, but it can still move and turn.
        if (frames.size() > 1) {
            // Uses the current frameIndex, so a restart goes on from the frame that is showing.
            postDelayed(frameRunnable, getFrameDuration(frameIndex));
        }

        if (translateDuration > 0 && (travelX != 0 || travelY != 0)) {
            translationAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("translationX", 0, travelX),
                    PropertyValuesHolder.ofFloat("translationY", 0, travelY));
            translationAnimator.setDuration(translateDuration);
            // The delay applies once, before the first run, not between repeats.
            translationAnimator.setStartDelay(translationStartDelay);
            translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // RESTART jumps back to 0 at the start of each cycle.
            translationAnimator.setRepeatMode(translationReversable ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
            translationAnimator.start();
        }

        if (rotationDuration > 0 && rotationFromDegrees != rotationToDegrees) {
            // Uses the current size; before layout the width and height are 0, which puts the
            // pivot at the top-left corner.
            setPivotX(rotationPivotX * getWidth());
            setPivotY(rotationPivotY * getHeight());
            rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", rotationFromDegrees, rotationToDegrees);
            rotationAnimator.setDuration(rotationDuration);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setRepeatMode(rotationReversable ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
            rotationAnimator.start();
        }
    }

    void stopAnimating() {
        animating = false;
        removeCallbacks(frameRunnable);
        if (translationAnimator != null) {
            translationAnimator.cancel();
            translationAnimator = null;
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        // Cancelling leaves the last animated values, so the figure is put back at rest here.
        setTranslationX(0);
        setTranslationY(0);
        setRotation(0);
    }

    private void showFrame(int index) {
        PatchingUtils.populateWithImage(getContext(), frames.get(index), this, frameWidth, frameHeight);
    }

    private int getFrameDuration(int index) {
        // Frames past the end of the list get DEFAULT_FRAME_DURATION.
        return index < framesDurations.size() ? framesDurations.get(index) : DEFAULT_FRAME_DURATION;
    }

    final void showNextFrame() {
        // Guards against a callback that runs after stopAnimating.
        if (!animating) {
            return;
        }
        // Wraps to frame 0 after the last frame.
        frameIndex = (frameIndex + 1) % frames.size();
        showFrame(frameIndex);

        int delay = getFrameDuration(frameIndex);
        // The rest is added to the last frame's time. With three 100 ms frames, min 1000 and max
        // 3000, the last frame shows for 1100 to 3099 ms. If max ≤ min, the rest is exactly
        // minFrameTime.
        if (frameIndex == frames.size() - 1) {
            // After a full round, rest before the next one.
            delay += maxFrameTime > minFrameTime ? minFrameTime + random.nextInt(maxFrameTime - minFrameTime) : minFrameTime;
        }
        postDelayed(frameRunnable, delay);
    }
}
