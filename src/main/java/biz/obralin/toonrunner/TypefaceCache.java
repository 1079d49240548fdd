package biz.obralin.toonrunner;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

    /**
     * Caches the typefaces loaded from assets, keyed by asset path.
     */
public class TypefaceCache {

  /**
   * Just a lookup table for fonts by asset path.
   */
  private static final Hashtable<String, Typeface> typefaces =
    new Hashtable<String, Typeface>();

  /**
   * Returns the typeface at the given asset path, loading it on first use.
   */
  public static Typeface getTypeface(AssetManager assets, String path) {
    // The check and insert both happen under the lock, so two threads cannot each load the same
    // font.
    synchronized (typefaces) {

      // The font is loaded only on first use. If createFromAsset throws, nothing is stored and the
      // next call tries again.
      if (!typefaces.containsKey(path)) {
        Typeface t = Typeface.createFromAsset(assets, path);
        typefaces.put(path, t);
      }

      return typefaces.get(path);
    }
  }
};
