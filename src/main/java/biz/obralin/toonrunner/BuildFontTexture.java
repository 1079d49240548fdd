/*
 * Builds a font atlas: each native font definition's characters are drawn as white anti-aliased
 * text into one transparent 512 by 512 bitmap, in fixed-size cells laid left to right in rows
 * stacked from the bottom. Per character it computes a width ratio and texture coordinates and
 * sends each font's arrays to native code. The row cursor carries across fonts, so fonts share
 * rows. The finished pixels are registered natively as "tx_fontAtlas1" and the bitmap is recycled.
 */
package biz.obralin.toonrunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BuildFontTexture {
    public static void buildIt() {
        
        Typeface tf = TypefaceCache.getTypeface(ToonApplication.getAppContext().getAssets(), "font/NewRunning-Regular.otf");
        Bitmap texBmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        texBmp.eraseColor(0x00000000);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(28.0f);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        Canvas thecanvas = new Canvas(texBmp);

        FontDef[] fontDefs = ToonInGameJNI.getFontDefs();
        float curX = 0.0f;
        int curY = 0;
        int numInCurRow = 0;
        for (int fontI = 0; fontI < fontDefs.length; fontI++) {
            textPaint.setTypeface(tf);
            float maxWidth = fontDefs[fontI].width;
            float maxHeight = fontDefs[fontI].height;
            // Cell size as a fraction of the atlas; a 32-pixel cell gives 0.0625.
            float uScale = maxWidth / 512;
            float vScale = maxHeight / 512;
            String fontCharsStr = fontDefs[fontI].theChars;
            int numchars = fontCharsStr.length();
            int[] unicodeChars = new int[numchars];
            float[] charWidth = new float[numchars];
            float[] uLo = new float[numchars];
            float[] uHi = new float[numchars];
            float[] vLo = new float[numchars];
            float[] vHi = new float[numchars];
            for (int fontCharsI = 0; fontCharsI < numchars; fontCharsI++) {
                // Wraps to a new row once the row is full; a row carried over from the previous
                // font wraps when this font's cell no longer fits in the 512-pixel width.
                if ( (curX + maxWidth) > 512.0f && numInCurRow > 0 ) {
                    curX = 0.0f;
                    curY++;
                    numInCurRow = 0;
                }
                String theStr = fontCharsStr.substring(fontCharsI, fontCharsI + 1);
                // The baseline sits 8 pixels above the cell bottom, rows rising from the bottom
                // edge: row 0 draws at y 504.
                thecanvas.drawText(theStr, curX, 512 - (curY * maxHeight) - 8.0f, textPaint);
                float[] mWidth = new float[1];
                textPaint.getTextWidths(theStr, mWidth);
                // A 16-pixel glyph in a 32-pixel cell gives 0.5, so uHi becomes the U bias plus
                // 0.03125.
                float actualWidthDivMax = mWidth[0] / maxWidth;
                float curUBias = curX / 512;
                // V is counted in whole cells from the bottom row, matching the upward row
                // drawing.
                float curVBias = curY * vScale;
                unicodeChars[fontCharsI] = theStr.codePointAt(0);
                charWidth[fontCharsI] = actualWidthDivMax;
                uLo[fontCharsI] = 0.0f + curUBias;
                uHi[fontCharsI] = (uScale * actualWidthDivMax) + curUBias;
                vLo[fontCharsI] = 0.0f + curVBias;
                vHi[fontCharsI] = vScale + curVBias;
                curX += maxWidth;
                numInCurRow++;
            }
            ToonInGameJNI.setFontCharDefs(fontI, unicodeChars, charWidth, uLo, uHi, vLo, vHi);
        }
        // Pixels are copied out as row-major ARGB ints before the bitmap is recycled.
        int[] testBits = new int[512 * 512];
        texBmp.getPixels(testBits, 0, 512, 0, 0, 512, 512);
        ToonInGameJNI.recordBitmap("tx_fontAtlas1", 512, 512, testBits);
        texBmp.recycle();
    } // void buildIt
} // end class BuildFontTexture
