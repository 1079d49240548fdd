/*
 * An ImageView that also serves as a Picasso Target, so a loaded bitmap is set on the view and
 * then tinted according to the public dimmed flag. Callers set dimmed before starting a load.
 * onBitmapLoaded sets the bitmap and then calls updateDimFilter, which either applies a
 * translucent black SRC_ATOP filter or clears it. Failed and preparing loads leave the view
 * unchanged.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldelix.core.util.Log;

public class StoreUpgradeIconImageView extends ImageView implements Target {

    /**
     * Changing this alone does not repaint the view; the change takes effect the next time
     * updateDimFilter runs.
     */
    public boolean dimmed = false;

    public StoreUpgradeIconImageView(Context context) { super(context); }

    public StoreUpgradeIconImageView(Context context, AttributeSet attr) { super(context, attr); }

    public StoreUpgradeIconImageView(Context context, AttributeSet attr, int defStyle) { super(context, attr, defStyle); }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }

    public void updateDimFilter() {
        // With no drawable there is nothing to filter, so the call only logs a warning.
        if(getDrawable() == null) {
            Log.w("StoreUpgradeIcon", "Can't dim or undim icon, getDrawable is null.");
        } else {
            if (dimmed) {
                // Darken the icon with a translucent black overlay
                getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                // invalidate forces a redraw so the new filter state appears right away.
                invalidate();
            } else {
                getDrawable().clearColorFilter();
                invalidate();
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // The bitmap must be set first so that getDrawable in updateDimFilter returns the new
        // drawable, not the old one.
        this.setImageBitmap(bitmap);
        this.updateDimFilter();
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }
}
