/*
 * Shows a simpler loading screen with a translated tip and a looping bug sprite animation that
 * runs by posting itself as a Runnable. frameIndices picks which of the four drawables loaded in
 * onFinishInflate to show at each step, and frameDurations says how long each one stays. The
 * animating flag guards the start of the loop and ends it. setLoadingStateAndLog wraps
 * setLoadingState and sends the elapsed load time in seconds through AlravanJNI.logSplunk.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.AlravanTrackConstants;

import java.util.ArrayList;

public class GameLoadingScreenGenericLayout extends AlravanRelativeLayout implements Runnable {

    // Used to log how long the game loading screen is actually displayed
    private static long loadStartTime;

    private boolean animating = false;
    private int frameIndex;
    private ArrayList<Drawable> bugFrames;

    private static final int FRAME_WALK1     = 0;
    private static final int FRAME_WALK2     = 1;
    private static final int FRAME_DANCE     = 2;
    private static final int FRAME_AFK       = 3;

    // These arrays should be the same length, and they represent the sequence of
    // frames to display (from the list of FRAME_* defines above) and how long
    // to stay on each frame
    private static final int[] frameIndices =
            { FRAME_WALK1, FRAME_WALK2, FRAME_WALK1, FRAME_WALK2, FRAME_WALK1,
              FRAME_DANCE, FRAME_WALK1, FRAME_AFK };
    /**
     * One full cycle lasts 7 × 200 + 800 = 2200 ms.
     */
    private static final int[] frameDurations = { 200, 200, 200, 200, 200, 200, 200, 800 };

    public GameLoadingScreenGenericLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The guard keeps a second chain of posted callbacks from starting, which would run the frames
     * twice as fast. run increments frameIndex before drawing, so after the first 200 ms step 1
     * (WALK2) is shown, not step 0.
     */
    private void startAnimation() {
        if (!animating) {
            animating = true;
            frameIndex = 0;
            postDelayed(this, 200);
        }
    }

    /**
     * Uses getLastAccessibleLevel, where the other loading layout uses
     * getLastAccessibleLevelOrdinal.
     */
    private void showNextTip() {
        String tip = ToonInGameJNI.getNextTipStringForLevel(ToonInGameJNI.getLastAccessibleLevel());
        setTipText(tip);
    }

    /**
     * tipText is a localization key, translated only when the posted runnable runs on the
     * TextView's queue.
     */
    private void setTipText(final String tipText) {

        final TextView textView = (TextView) findViewById(R.id.game_loading_tip_text);

        textView.post(new Runnable () {
            @Override
            public void run() {
                textView.setText(AlravanLocalization.Translate(tipText));
            }
        });

    }

    public void showTip(String tipText) {
        setTipText(tipText);
        startAnimation();
        setVisibility(VISIBLE);
    }

    public void setLoadingState(boolean loading, int ordinal) {
        if (loading) {
            AlravanTrackConstants.ztCount(176, "", "", "", "", "", String.valueOf(ordinal), 1);
            showNextTip();
            startAnimation();
            setVisibility(VISIBLE);
        }
        else {
            // With the flag cleared, the next pending run returns without posting again, so the
            // loop ends within one frame duration.
            animating = false;
            setVisibility(GONE);
        }
    }

    /**
     * For example, a start at 10,000 ms and a finish at 13,250 ms log the value "3.25".
     */
    public void setLoadingStateAndLog(boolean loading, boolean trackTime, int ordinal) {
        setLoadingState(loading, ordinal);

        if (trackTime) {
            if (loading) {
                loadStartTime = System.currentTimeMillis();
            } else {
                loadStartTime = (System.currentTimeMillis() - loadStartTime);
                String loadTimeValue = "" + (double) loadStartTime / 1000.0;
                AlravanJNI.logSplunk("GameLoadingScreenTimer", loadTimeValue);
            }
        }
    }


    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // The order of the adds matters: list positions 0 to 3 must match the FRAME_* constants
        // that frameIndices refers to.
        bugFrames = new ArrayList<Drawable>();
        Resources res = getResources();

        Drawable d1 = res.getDrawable(R.drawable.loading_screen_bugs_1);
        bugFrames.add(d1);

        Drawable d2 = res.getDrawable(R.drawable.loading_screen_bugs_2);
        bugFrames.add(d2);

        Drawable d3 = res.getDrawable(R.drawable.loading_screen_bugs_3);
        bugFrames.add(d3);

        Drawable d4 = res.getDrawable(R.drawable.loading_screen_bugs_4);
        bugFrames.add(d4);

        if (!isInEditMode()) {
            showNextTip();
            startAnimation();
        }
    }

    /**
     * Shows the next step and schedules the one after it. For example, from step 7 (AFK, held 800
     * ms) the index goes to 8, wraps to 0, and shows WALK1 for 200 ms.
     */
    @Override
    public void run() {
        if (animating) {
            frameIndex++;
            if (frameIndex >= frameIndices.length) { frameIndex = 0; }

            ImageView imageView = (ImageView)findViewById(R.id.game_loading_player);
            imageView.setImageDrawable(bugFrames.get(frameIndices[frameIndex]));

            postDelayed(this, frameDurations[frameIndex]);
        }
    }
}
