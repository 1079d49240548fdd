/*
 * A TextView that puts itself in the game font as soon as it is built, loading the typeface by
 * asset path through TypefaceCache.
 */
package com.meldelix.alravan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import biz.obralin.toonrunner.TypefaceCache;

/**
 * A TextView in the game font.
 */
public class AlravanTextView extends TextView {
    static final String GAME_FONT = "font/NewRunning-Regular.otf";

    public AlravanTextView(Context context) {
        super(context);
        setGameFont();
    }

    public AlravanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super has applied the XML attributes, so the game font replaces any
        // typeface set in the layout.
        setGameFont();
    }

    private void setGameFont() {
        setTypeface(TypefaceCache.getTypeface(getContext().getAssets(), GAME_FONT));
    }
}
