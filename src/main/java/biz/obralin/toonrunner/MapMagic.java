/*
 * Runs a timed sparkle effect on the zone map using sparkle views the map already holds, creating
 * none of its own. start() arms a stop timer for lifetime ms and shows the first view. Each shown
 * view moves to a random spot inside the box, then pulses in opacity and size and cycles three
 * frames, while a main-thread handler brings in the next view after a random delay. The shared
 * stopped flag ends every loop, since repositioning, frame cycling and scheduling all check it,
 * and the stop timer then hides every view. Views need margin layout params, because placement
 * works by setting their margins.
 */
package biz.obralin.toonrunner;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.map.MapMarkerInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The map's sparkle effect, UISparkle's counterpart on the zone map: instead of creating its own
 * views it shows the sparkle views already placed on the map, one by one at random spots inside
 * the given bounds (map coordinates), each fading, scaling and cycling frames, until lifetime ms
 * have passed. The views are then hidden again, ready for the next sparkle.
 */
public class MapMagic {

    /**
     * The appear pair sets a view's pulse and frame timing; the repeat pair sets the gap in ms
     * before the next view is shown.
     */
    private int minAppearDelay = 200;
    private int maxAppearDelay = 800;
    private int minRepeatDelay = 200;
    private int maxRepeatDelay = 800;
    /**
     * Filled once in the constructor with the map's non-null sparkle views, which are shown in
     * that order.
     */
    List<View> sparkleViews = new ArrayList<View>();
    List<Drawable> frames = new ArrayList<Drawable>();
    private Random random = new Random();
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * Index of the last view shown; starting at -1 makes the first showNextSparkle use view 0.
     */
    private int currentIndex;
    private int lifetime;
    /**
     * Set once by the stop timer and never cleared, so an instance runs its effect only once.
     */
    boolean stopped;
    Handler handler;

    public MapMagic(MapMarkerInterface mapInterface, int minX, int minY, int maxX, int maxY, int lifetime) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.lifetime = lifetime;
        stopped = false;
        currentIndex = -1;
        // Bound to the main looper, so scheduled steps touch views on the UI thread whichever
        // thread builds this object.
        handler = new Handler(Looper.getMainLooper());

        for (View sparkle : mapInterface.getSparkleViews()) {
            if (sparkle != null) {
                sparkleViews.add(sparkle);
            }
        }
        frames.add(ToonApplication.getAppResources().getDrawable(R.drawable.sparkle01a));
        frames.add(ToonApplication.getAppResources().getDrawable(R.drawable.sparkle01b));
        frames.add(ToonApplication.getAppResources().getDrawable(R.drawable.sparkle01c));
    }

    /**
     * A span of zero (for example a zero-height box) keeps the sparkle on that line.
     */
    private int randomBetween(int min, int max) {
        // nextInt excludes its bound, so min 200 and max 800 yield 200 to 799.
        return max > min ? min + random.nextInt(max - min) : min;
    }

    private void placeRandomly(View v) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Margins offset the view from its parent's top-left, so with minX 100 and maxX 300 the
        // left edge lands at 100 to 299.
        params.leftMargin = randomBetween(minX, maxX);
        params.topMargin = randomBetween(minY, maxY);
        v.setLayoutParams(params);
    }

    private void animateSparkle(final View sparkle, int appearDelay) {
        sparkle.setVisibility(View.VISIBLE);
        // Each half of the pulse takes half the appear delay: 600 ms gives 300 ms to fade in and
        // 300 ms to fade back out.
        int fadeDuration = appearDelay / 2;
        float minScale = 0.33f;
        // The deepest shrink is chosen per view, between a third of full size and full size.
        float scale = minScale + (random.nextFloat() * (1.0f - minScale));
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        // Reversing forever keeps the view pulsing until the stop timer calls clearAnimation.
        fade.setRepeatMode(Animation.REVERSE);
        fade.setRepeatCount(Animation.INFINITE);
        fade.setDuration(fadeDuration);
        fade.setInterpolator(new LinearInterpolator());
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Repositioning is posted to the handler instead of being done in the listener,
                // and it checks stopped again when it runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each repeat moves the sparkle to a new spot until the effect stops.
                        if (!stopped) {
                            placeRandomly(sparkle);
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Pivoting on the centre makes the view shrink in place instead of toward its corner.
        ScaleAnimation shrink = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setRepeatMode(Animation.REVERSE);
        shrink.setRepeatCount(Animation.INFINITE);
        shrink.setDuration(fadeDuration);
        shrink.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(fade);
        animationSet.addAnimation(shrink);
        sparkle.startAnimation(animationSet);
    }

    private void startFrameAnimation(final ImageView sparkle, int appearDelay) {
        // A third of the appear delay: 600 ms swaps frames every 200 ms, so one cycle of three
        // frames matches one fade in and out.
        final int frameInterval = appearDelay / 3;
        sparkle.postDelayed(new Runnable() {
            int frameIndex = 0;

            public void run() {
                if (!stopped) {
                    // The first swap goes to frame 1; the view keeps its existing image until
                    // then.
                    frameIndex = (frameIndex + 1) % frames.size();
                    sparkle.setImageDrawable(frames.get(frameIndex));
                    sparkle.postDelayed(this, frameInterval);
                }
            }
        }, frameInterval);
    }

    final void showNextSparkle() {
        int appearDelay = randomBetween(minAppearDelay, maxAppearDelay);
        // get never runs past the end: start checks for an empty list, and scheduleNext posts only
        // while a view remains.
        currentIndex++;
        View sparkle = sparkleViews.get(currentIndex);
        placeRandomly(sparkle);
        animateSparkle(sparkle, appearDelay);
        // Only image views can take frames; other views still pulse and move.
        if (sparkle instanceof ImageView) {
            startFrameAnimation((ImageView) sparkle, appearDelay);
        }
        scheduleNext();
    }

    private void scheduleNext() {
        // Each view is shown once; the ones shown keep sparkling until the lifetime ends.
        if (currentIndex + 1 < sparkleViews.size()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        showNextSparkle();
                    }
                }
            }, randomBetween(minRepeatDelay, maxRepeatDelay));
        }
    }

    public void start() {
        // The stop timer is posted before the first sparkle, so lifetime counts from start; a
        // short lifetime can end the effect before every view is shown, since pending steps check
        // stopped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                for (View sparkle : sparkleViews) {
                    sparkle.clearAnimation();
                    sparkle.setVisibility(View.INVISIBLE);
                }
            }
        }, lifetime);

        // With no sparkle views, only the stop timer runs.
        if (!sparkleViews.isEmpty()) {
            showNextSparkle();
        }
    }
}
