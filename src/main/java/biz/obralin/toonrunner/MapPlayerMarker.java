package biz.obralin.toonrunner;

import android.app.Activity;
import android.widget.ImageView;

import com.bunnydash.looneytoonesdash202.R;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The player's head on the map. It plays the player frames of its zone's map file: it rests on the
 * first frame for a random time between the zone's minimum and maximum frame time, then shows the
 * other frames, each for its duration, and rests again. A zone without player frames shows the
 * default head.
 */
public class MapPlayerMarker extends ImageView {

    /**
     * This duration is in milliseconds. It is used for frames that have no listed duration.
     */
    private static final int DEFAULT_FRAME_DURATION = 100;

    private ZoneLayout zoneLayout;
    private int frameIndex;
    private final Random random = new Random();

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public MapPlayerMarker(Activity activity) {
        super(activity);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(R.drawable.bugs_profile);
    }

    public void setZoneLayout(ZoneLayout zoneLayout) {
        // Any pending frame change is dropped, so only one chain of frames runs per marker.
        removeCallbacks(frameRunnable);
        this.zoneLayout = zoneLayout;
        frameIndex = 0;

        List<String> frames = getFrames();
        if (frames.isEmpty()) {
            setImageResource(R.drawable.bugs_profile);
        } else {
            showFrame(frames.get(0));
            // A single frame stays still. Nothing is scheduled for it.
            if (frames.size() > 1) {
                postDelayed(frameRunnable, getRestTime());
            }
        }
    }

    public void stopAnimations() {
        removeCallbacks(frameRunnable);
        clearAnimation();
    }

    public void release() {
        stopAnimations();
        zoneLayout = null;
        setImageDrawable(null);
    }

    private List<String> getFrames() {
        if (zoneLayout == null) {
            return Collections.<String>emptyList();
        }
        return zoneLayout.getMapPlayerFrames();
    }

    private void showFrame(String frameFileName) {
        PatchingUtils.populateWithImage(getContext(), frameFileName, this);
    }

    private int getFrameDuration(int index) {
        // This is only reached with frames present, which means a zone layout is set.
        List<Integer> durations = zoneLayout.getMapPlayerFramesDurations();
        return index < durations.size() ? durations.get(index) : DEFAULT_FRAME_DURATION;
    }

    private int getRestTime() {
        int minTime = zoneLayout.getMapPlayerMinFrameTime();
        int maxTime = zoneLayout.getMapPlayerMaxFrameTime();
        // The upper bound is exclusive. For example, min 2000 and max 5000 give 2000 to 4999. If
        // max is not above min, the result is min.
        return maxTime > minTime ? minTime + random.nextInt(maxTime - minTime) : minTime;
    }

    final void showNextFrame() {
        List<String> frames = getFrames();
        if (frames.size() <= 1) {
            return;
        }

        frameIndex = (frameIndex + 1) % frames.size();
        showFrame(frames.get(frameIndex));
        // Wrapping back to frame 0 starts a new rest. Every other frame uses its own duration.
        postDelayed(frameRunnable, frameIndex == 0 ? getRestTime() : getFrameDuration(frameIndex));
    }
}
