package com.meldelix.alravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The game's ImageView. While sHandleNullBitmaps is set, an image or background whose bitmap is
 * missing or recycled is dropped instead of being drawn, which would throw.
 */
public class AlravanImageView extends ImageView {
    /**
     * One switch for all image views. AlravanButton uses hasNullBitmap but keeps its own switch.
     */
    public static boolean sHandleNullBitmaps = false;

    public AlravanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // Both the background and the image are checked before super.draw, which draws both of
        // them.
        if (sHandleNullBitmaps) {
            if (hasNullBitmap(getBackground())) {
                setBackgroundDrawable(null);
            }
            if (hasNullBitmap(getDrawable())) {
                setImageDrawable(null);
            }
        }
        super.draw(canvas);
    }

    /**
     * True for a bitmap drawable whose bitmap is missing or recycled.
     */
    static boolean hasNullBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled();
        }
        // Drawables of any other type are never treated as missing.
        return false;
    }
}
