/*
 * Picasso target that copies a loaded HUD icon's pixels and hands them to native code under the
 * name set through setIconName.
 */
package biz.obralin.toonrunner;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class HudIconLoader implements Target {
    private String iconName = "";

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Pixels are copied row by row with a stride equal to the width, so a 64×64 icon gives
        // 4096 colour ints. iconName is read only when the load finishes, so set it before
        // starting the request.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int[] bPixDst = new int[bmpWidth * bmpHeight];
        bitmap.getPixels(bPixDst, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        ToonInGameJNI.recordBitmap(iconName, bitmap.getWidth(), bitmap.getHeight(), bPixDst);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) { }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) { }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
