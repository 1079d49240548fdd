package com.meldelix.alravan;

import android.content.Context;
import android.util.AttributeSet;

import com.manuelpeinado.imagelayout.ImageLayout;

/**
 * The game's ImageLayout: children placed in the coordinates of a background image. The episode
 * map's ZoneLayout builds on it.
 */
public class AlravanImageLayout extends ImageLayout {

    public AlravanImageLayout(Context context, AttributeSet attrs) {
        // Only the attribute constructor exists, so this layout is created from layout XML.
        super(context, attrs);
    }
}
