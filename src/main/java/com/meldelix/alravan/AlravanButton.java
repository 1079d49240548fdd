package com.meldelix.alravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import biz.obralin.toonrunner.TypefaceCache;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * The game's button, in the game font. It is also a Picasso target: a loaded image becomes its
 * background (the map's level nodes load this way). While sHandleNullBitmaps is set, a background
 * whose bitmap is missing or recycled is dropped instead of being drawn.
 */
public class AlravanButton extends Button implements Target {
    /**
     * One switch shared by every button, separate from AlravanImageView's own switch.
     */
    public static boolean sHandleNullBitmaps = false;

    public AlravanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    /**
     * Applies the game font; callers call it again after changing the text.
     */
    public void applyStyle() {
        setTypeface(TypefaceCache.getTypeface(getContext().getAssets(), AlravanTextView.GAME_FONT));
    }

    @Override
    public void draw(Canvas canvas) {
        if (sHandleNullBitmaps && AlravanImageView.hasNullBitmap(getBackground())) {
            // Cleared before super.draw, because drawing a recycled bitmap throws.
            setBackgroundDrawable(null);
        }
        super.draw(canvas);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Every loaded image replaces the current background, scaled for this button's resources.
        setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // Without an error image, the current background stays.
        if (errorDrawable != null) {
            setBackgroundDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Without a placeholder, the old background stays until the load ends.
        if (placeHolderDrawable != null) {
            setBackgroundDrawable(placeHolderDrawable);
        }
    }
}
