package com.manuelpeinado.imagelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a background image and places its children in the image's own pixel coordinates, so
 * they keep their place on the image whatever size it is drawn at. A child is centred on
 * (offsetX, offsetY) of its ImageLayoutParams when those are set, else it spans the set edges
 * (marginLeft, marginTop, marginRight and marginBottom are the edges' image coordinates). Its
 * size is width and height in image pixels, scaled, or the span between two set edges.
 */
public class ImageLayout extends ViewGroup {
    /** Scale type of ScaleCalculator: the whole image fits inside the view. */
    private static final int FIT_INSIDE = 2;

    /**
     * Fits the whole image inside the view, aligned to the view's top-left corner.
     */
    private final ScaleCalculator scaleCalculator = new ScaleCalculator(FIT_INSIDE, Gravity.TOP | Gravity.LEFT);
    /**
     * Filtering smooths the bitmap when it is drawn at a scale.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int imageWidth;
    private int imageHeight;
    private Rect bitmapDestRect;

    public ImageLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this is cleared, and the background image is drawn
        // there.
        setWillNotDraw(false);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Sets the background image and the size, in image pixels, of the coordinates the children
     * are given in. The bitmap may be smaller than that size (a downsampled copy); it is drawn
     * scaled all the same.
     */
    public void setImageDrawable(BitmapDrawable drawable, int imageWidth, int imageHeight) {
        this.bitmap = drawable.getBitmap();
        // A size of 0 or less falls back to the bitmap's own size.
        this.imageWidth = imageWidth > 0 ? imageWidth : bitmap.getWidth();
        this.imageHeight = imageHeight > 0 ? imageHeight : bitmap.getHeight();
        // Cleared until the next layout works out where the new image goes.
        bitmapDestRect = null;
        requestLayout();
        invalidate();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Where the image is drawn, in view pixels; null until there is an image and a layout.
     */
    public Rect getBitmapDestRect() {
        return bitmapDestRect;
    }

    /**
     * Without a fixed height the view takes the image's aspect ratio at the width it gets.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(imageWidth, widthMeasureSpec);
        int height;
        // With an exact height, or no image width to divide by, the height comes from the spec
        // alone.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || imageWidth == 0) {
            height = resolveSize(0, heightMeasureSpec);
        } else {
            // For example, a 1000x500 image at a width of 720 asks for 720 * 500 / 1000 = 360
            // pixels of height.
            height = resolveSize(Math.round(width * imageHeight / (float) imageWidth), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);

        // Children are measured at the same image scale that onLayout places them with, so their
        // sizes and positions agree.
        Rect dest = computeDestRect(width, height);
        float scaleX = imageScaleX(dest);
        float scaleY = imageScaleY(dest);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast holds because checkLayoutParams admits only ImageLayoutParams.
            ImageLayoutParams lp = (ImageLayoutParams) child.getLayoutParams();
            int childWidthSpec = getChildSpec(lp.width, lp.marginLeft, lp.marginRight, scaleX, widthMeasureSpec);
            int childHeightSpec = getChildSpec(lp.height, lp.marginTop, lp.marginBottom, scaleY, heightMeasureSpec);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Exact when the size is given in image pixels or by two edges, else the child's own size
     * as in any ViewGroup.
     */
    private static int getChildSpec(int size, int start, int end, float scale, int parentSpec) {
        // Only a positive size is in image pixels. For example, 100 at scale 0.72 gives exactly 72
        // view pixels.
        if (size > 0) {
            return MeasureSpec.makeMeasureSpec(Math.round(size * scale), MeasureSpec.EXACTLY);
        }
        // -1 marks an unset edge. Edges given the wrong way round give a size of 0 rather than a
        // negative size.
        if (start != -1 && end != -1) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, Math.round((end - start) * scale)), MeasureSpec.EXACTLY);
        }
        // Here the size is 0 or a layout constant such as MATCH_PARENT or WRAP_CONTENT, resolved
        // against the parent's spec.
        return getChildMeasureSpec(parentSpec, 0, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect dest = computeDestRect(r - l, b - t);
        // Kept only when there is an image, so onDraw draws nothing without one.
        bitmapDestRect = bitmap != null ? dest : null;
        float scaleX = imageScaleX(dest);
        float scaleY = imageScaleY(dest);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ImageLayoutParams lp = (ImageLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Offsets start at the image's corner, not the view's, so children follow the image
            // wherever it is placed.
            int left = dest.left + getStart(lp.offsetX, lp.marginLeft, lp.marginRight, scaleX, childWidth);
            int top = dest.top + getStart(lp.offsetY, lp.marginTop, lp.marginBottom, scaleY, childHeight);
            lp.bounds.set(left, top, left + childWidth, top + childHeight);
            child.layout(left, top, left + childWidth, top + childHeight);
        }
    }

    /**
     * The child's left (or top) in view pixels from the image's corner: centred on the centre
     * coordinate when it is set, else at the start edge, else ending at the end edge.
     */
    private static int getStart(int center, int start, int end, float scale, int size) {
        if (center != -1) {
            // For example, centre 200 at scale 0.5 with a 40-pixel child gives 100 - 20 = 80.
            return Math.round(center * scale) - size / 2;
        }
        if (start != -1) {
            return Math.round(start * scale);
        }
        if (end != -1) {
            // With only the end edge set, the child ends at that edge.
            return Math.round(end * scale) - size;
        }
        // With no position set, the child sits at the image's corner.
        return 0;
    }

    /**
     * The image's rect in view pixels; the whole view while there is no image.
     */
    private Rect computeDestRect(int width, int height) {
        // A zero width or height leaves nothing to scale into, so no calculation is done.
        if (bitmap == null || width == 0 || height == 0) {
            return new Rect(0, 0, width, height);
        }
        return scaleCalculator.computeRect(bitmap, width, height);
    }

    /**
     * View pixels per image pixel; 1 while there is no image.
     */
    private float imageScaleX(Rect dest) {
        // Divides by imageWidth, not the bitmap's width, so a downsampled bitmap keeps the same
        // coordinates. For example, 720 / 1000 = 0.72.
        return imageWidth > 0 && bitmap != null ? dest.width() / (float) imageWidth : 1f;
    }

    private float imageScaleY(Rect dest) {
        return imageHeight > 0 && bitmap != null ? dest.height() / (float) imageHeight : 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && bitmapDestRect != null) {
            canvas.drawBitmap(bitmap, null, bitmapDestRect, bitmapPaint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted through generateLayoutParams(ViewGroup.LayoutParams) when a
        // child is added.
        return p instanceof ImageLayoutParams;
    }

    @Override
    public ImageLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ImageLayoutParams(getContext(), attrs);
    }

    @Override
    protected ImageLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ImageLayoutParams(p);
    }

    @Override
    protected ImageLayoutParams generateDefaultLayoutParams() {
        return new ImageLayoutParams();
    }
}
