package com.meldelix.alravan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The game's RelativeLayout, base of most of its panels. While sHandleNullBitmaps is set, a
 * background whose bitmap is missing or recycled is dropped instead of being drawn.
 */
public class AlravanRelativeLayout extends RelativeLayout {
    /**
     * Static, so one switch covers every instance; it is separate from AlravanLinearLayout's flag,
     * and each must be set on its own.
     */
    public static boolean sHandleNullBitmaps = false;

    public AlravanRelativeLayout(Context context) {
        super(context);
    }

    public AlravanRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlravanRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
