package com.meldelix.alravan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The game's LinearLayout. While sHandleNullBitmaps is set, a background whose bitmap is missing
 * or recycled is dropped instead of being drawn.
 */
public class AlravanLinearLayout extends LinearLayout {
    /**
     * Static, so one switch covers every instance; AlravanRelativeLayout keeps its own separate
     * flag.
     */
    public static boolean sHandleNullBitmaps = false;

    public AlravanLinearLayout(Context context) {
        super(context);
    }

    public AlravanLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (sHandleNullBitmaps && AlravanImageView.hasNullBitmap(getBackground())) {
            // Cleared before super.draw so this frame already skips it; the background stays
            // cleared even after the flag is turned off.
            setBackgroundDrawable(null);
        }
        super.draw(canvas);
    }
}
