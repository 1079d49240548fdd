/*
 * Per-child layout parameters read from the ImageLayout_Layout styleable: width and height plus
 * gravity, offset and margin values. They also carry a bounds rectangle whose size getWidth and
 * getHeight report.
 */
package com.manuelpeinado.imagelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.meldelix.alravan.R;

public class ImageLayoutParams extends ViewGroup.LayoutParams {
    /**
     * Every field below starts at -1, and only attributes present in the XML overwrite it, so -1
     * is what remains for anything not given.
     */
    public int gravityHorizontal = -1;
    public int gravityVertical = -1;
    public int marginLeft = -1;
    public int marginTop = -1;
    public int marginRight = -1;
    public int marginBottom = -1;
    public int offsetX = -1;
    public int offsetY = -1;

    /**
     * Starts as an empty Rect and is never written in this class, so getWidth and getHeight return
     * 0 until bounds is set elsewhere.
     */
    Rect bounds = new Rect();
    
	public ImageLayoutParams() {
		// Passing nulls makes the two-argument constructor return right after setting
		// WRAP_CONTENT, leaving every other field at -1.
		this(null, null);
	}

    public ImageLayoutParams(final Context c, final AttributeSet attrs) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        if (c == null || attrs == null)
            return;
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ImageLayout_Layout);
        // getIndexCount and getIndex visit only the attributes actually present. Each case value
        // is that attribute's index in the styleable array, so the switch depends on the array's
        // order.
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // Width and height are read as plain ints and replace the WRAP_CONTENT set by
                    // super.
                    width = a.getInt(attr, -1);
                    break;
                case 1:
                    height = a.getInt(attr, -1);
                    break;
                case 2:
                    gravityHorizontal = a.getInt(attr, -1);
                    break;
                case 3:
                    gravityVertical = a.getInt(attr, -1);
                    break;
                case 4:
                    offsetX = a.getInt(attr, -1);
                    break;
                case 5:
                    offsetY = a.getInt(attr, -1);
                    break;
                case 6:
                    marginLeft = a.getInt(attr, -1);
                    break;
                case 7:
                    marginTop = a.getInt(attr, -1);
                    break;
                case 8:
                    marginRight = a.getInt(attr, -1);
                    break;
                case 9:
                    marginBottom = a.getInt(attr, -1);
                    break;
            }
        }
        // Returns the TypedArray to the system pool; it must not be used after this call.
        a.recycle();
    }
   
    ImageLayoutParams(ViewGroup.LayoutParams src) {
        // The superclass copies only width and height from src. The other fields keep their -1
        // defaults, and bounds is a fresh empty Rect.
        super(src);
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }
}
