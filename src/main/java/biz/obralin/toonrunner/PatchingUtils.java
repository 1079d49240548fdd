package biz.obralin.toonrunner;

import android.content.Context;
import android.widget.ImageView;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AssetManifest;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Resolves game files from the downloaded patch directory first, then from the installed APK assets,
 * and finally from the drawable resources.
 */
public class PatchingUtils
{
    /**
     * Flag to enable and disable the use of the patch system.
     */
    public static final boolean USE_PATCH_FILES = true;

    private static final String TAG = PatchingUtils.class.getSimpleName();

    /**
     * Looks up the file in the patch directory, then in the APK assets, then among the drawable resources.
     *
     * @param context the context to create the requestcreator
     * @param fileName the file path or file name of the resource
     * @return a RequestCreator instance (from Picasso), or null if the file was not found anywhere
     */
    public static RequestCreator getRequestCreatorForPopulating(Context context, String fileName)
    {
        RequestCreator requestCreator = null;

        if (USE_PATCH_FILES)
        {
            File file = getPatchFile(fileName);
            // A mapped but deleted file falls through to the asset and drawable lookups instead.
            if (file != null && file.exists())
            {
                requestCreator = Picasso.with(context).load(file);
            }
            else if (file != null)
            {
                // the cached patch file is gone, so refresh the cache on the next lookup
                patchCacheStale = true;
            }
        }

        // if no version in the patch directory, see if there is a version in the installed package
        if (requestCreator == null)
        {
            String assetPath = getAssetFilePath(fileName);
            // getAssetFilePath can return null if the file doesn't exist
            if (assetPath != null)
            {
                // uses the Picasso special URI to determine if the image is from the installed APK assets
                requestCreator = Picasso.with(context).load("file:///android_asset/" + assetPath);
            }
        }

        // if not found above, check the Android resources to see if this is
        // the name of a R.drawable
        if (requestCreator == null)
        {
            int resourceId = getResourceIdFromFileName(fileName);
            // getIdentifier returns 0 when no drawable matches.
            if (resourceId != 0)
            {
                requestCreator = Picasso.with(context).load(resourceId);
            }
        }
        return requestCreator;
    }

    /**
     * Same as the full overload with no Picasso callback.
     */
    public static boolean populateWithImage(Context context, int resId, ImageView imageView, int placeholderResId, boolean fitCenter, boolean centerInside, int width, int height, boolean noFade)
    {
        return populateWithImage(context, resId, imageView, placeholderResId, fitCenter, centerInside, width, height, noFade, null);
    }


    /**
     * Populates the imageView from a resource ID, or from the placeholder resource if there is no resource ID.
     * @param context Specifies the context where the icon should be.
     * @param resId Specifies the resource ID to use.
     * @param imageView Specifies the imageView to populate with the icon.
     * @param placeholderResId Specifies the optional placeholder resource to show while the icon loads.
     * @return true if the resource ID was used
     */
    public static boolean populateWithImage(Context context, int resId, ImageView imageView, int placeholderResId, boolean fitCenter, boolean centerInside, int width, int height, boolean noFade, Callback callback)
    {
        // make sure we have a resId
        if (resId > 0)
        {
            RequestCreator requestCreator = Picasso.with(context).load(resId);
            if (requestCreator != null)
            {
                // we apply the options core code to handle width, height, and placeholder all in one place.
                requestCreator = applyRequestOptions(requestCreator, placeholderResId, fitCenter, centerInside, width, height, noFade);
                if (callback != null)
                    requestCreator.into(imageView, callback);
                else
                    requestCreator.into(imageView);
                return true;
            }
        }
        else // we don't have a resId, but we may have a placeholder we can show
        if (placeholderResId > 0)
        {
            RequestCreator requestCreator = Picasso.with(context).load(placeholderResId);
            if (requestCreator != null)
            {
                // -1 keeps the placeholder image from also being set as its own placeholder.
                requestCreator = applyRequestOptions(requestCreator, -1, fitCenter, centerInside, width, height, noFade);
                if (callback != null)
                    requestCreator.into(imageView, callback);
                else
                    requestCreator.into(imageView);
            }
        }

        return false;
    }

    /**
     * Defaults: no placeholder, fitCenter and centerInside on, no resize, no fade.
     */
    public static boolean populateWithImage(Context context, String fileName, ImageView imageView)
    {
        return populateWithImage(context, fileName, imageView, -1, true, true, -1, -1, true);
    }

    /**
     * @param context The context associated with the RequestCreator
     * @param fileName The filename of the image
     * @param imageView
     * @param placeholderResId Resource ID of the icon to use as a placeholder image while the real one loads
     * @return true on success, false if there is no such resource
     */
    public static boolean populateWithImage(Context context, String fileName, ImageView imageView, int placeholderResId)
    {
        return populateWithImage(context, fileName, imageView, placeholderResId, true, true, -1, -1, true);
    }

    /**
     * Inserts the image into an ImageView, resized to the given dimensions.
     * @param context The context associated with the RequestCreator
     * @param fileName The filename of the image
     * @param imageView
     * @return true on success, false if there is no such resource
     */
    public static boolean populateWithImage(Context context, String fileName, ImageView imageView, int width, int height)
    {
        // Explicit sizes turn fitCenter and centerInside off so only the resize applies.
        return populateWithImage(context, fileName, imageView, -1, false, false, width, height ,true);
    }

    /**
     * Inserts the image into an ImageView.
     * @param context The context associated with the RequestCreator
     * @param fileName The filename of the image
     * @param imageView
     * @param noFade
     * @return true on success, false if there is no such resource
     */
    public static boolean populateWithImage(Context context, String fileName, ImageView imageView, boolean noFade)
    {
        return populateWithImage(context, fileName, imageView, -1, true, true, -1, -1, noFade);
    }

    public static boolean populateWithImage(Context context, String fileName, ImageView imageView, int placeholderResId, boolean fitCenter, boolean centerInside, int width, int height, boolean noFade)
    {
        boolean success = false;
        RequestCreator requestCreator = getRequestCreatorForPopulating(context, fileName);

        if (requestCreator != null)
        {
            // we apply the options core code to handle width, height, and placeholder all in one place.
            requestCreator = applyRequestOptions(requestCreator, placeholderResId, fitCenter, centerInside, width, height, noFade);
            requestCreator.into(imageView);
            success = true;
        }

        return success;
    }

    public static boolean populateWithImage(Context context, String fileName, Target target)
    {
        return PatchingUtils.populateWithImage(context, fileName, target, -1, -1, -1, true);
    }

    public static boolean populateWithImage(Context context, String fileName, Target target, int placeholderResId)
    {
        return PatchingUtils.populateWithImage(context, fileName, target, placeholderResId, -1, -1, true);
    }

    public static boolean populateWithImage(Context context, String fileName, Target target, int width, int height)
    {
        return PatchingUtils.populateWithImage(context, fileName, target, -1, width, height, true);
    }

    public static boolean populateWithImage(Context context, String fileName, Target target, int placeholderResId, int width, int height, boolean noFade)
    {
        boolean retVal = false;
        RequestCreator requestCreator = getRequestCreatorForPopulating(context, fileName);
        if (requestCreator != null)
        {
            // we apply the options core code to handle width, height, and placeholder all in one place.
            requestCreator = applyRequestOptions(requestCreator, placeholderResId, false, false, width, height, noFade);
            // Loads into the target object instead of an ImageView; fitCenter and centerInside are
            // always off here.
            requestCreator.into(target);
            retVal = true;
        }
        return retVal;
    }

    // takes care of shared RequestCreator logic
    private static RequestCreator applyRequestOptions(RequestCreator requestCreator, int placeholderResId, boolean fitCenter, boolean centerInside, int width, int height, boolean noFade)
    {
        if (placeholderResId > 0)
            requestCreator = requestCreator.placeholder(placeholderResId);

        if (fitCenter)
            requestCreator = requestCreator.fit();

        if (centerInside)
            requestCreator = requestCreator.centerInside();

        // custom width/height only when both are given
        if (width > 0 && height > 0)
            requestCreator = requestCreator.resize(width, height);

        // Note the inversion: the extra option is applied only when noFade is false.
        if (!noFade)
            requestCreator = requestCreator.noFade();

        return requestCreator;
    }

    // Looks up the given file name using Android Resources.getIdentifier
    //
    // This basically turns a String like "icon_tag_bugs" into R.drawable.icon_tag_bugs
    // If the string is a path, it will turn "/some/folder/icon_tag_bugs.png" into
    // "icon_tag_bugs"
    public static int getResourceIdFromFileName(String fileName)
    {
        // A null or empty name gives "", which normally matches no drawable and yields 0.
        String baseFilename = getBaseFileName(fileName);

        // the resource package name is taken from a known drawable
        String packageName =
            ToonApplication.getAppContext().getResources().getResourcePackageName(R.drawable.bar_bugs);
        return ToonApplication.getAppContext().getResources().getIdentifier(baseFilename, "drawable", packageName);
    }

	/**
	 * @param fileName
	 * @return True if the file exists as a patch or asset.
	 */
	public static boolean hasPatchOrAssetFile(String fileName)
	{
        // Unlike the lookup used for images, a patch entry counts even if the file was deleted.
        return getPatchFile(fileName) != null ||
        	   getAssetFilePath(fileName) != null;
	}

    /**
     * Patch copy wins over the asset; returns null when neither exists, and the caller must close
     * the stream.
     */
    public static InputStream openPatchOrAssetFile(String fileName)
            throws IOException
    {
        File file = getPatchFile(fileName);
        InputStream is = null;
        if (file != null)
        {
            is = new FileInputStream(file);
        }
        else
        {
            String assetFilePath = getAssetFilePath(fileName);
            if (assetFilePath != null) {
                is = ToonApplication.getAppContext().getAssets().open(assetFilePath);
            }
        }
        return is;
    }

    // Strips the folders and the extension from a path
    static public String getBaseFileName(String input)
    {
        String out = input;
        if (out == null)
            out = "";

        // if somethingsomething/filename.png
        //                    ^ we are here  ^
        if (out.contains("."))
        {
            // The extension is cut first, so a dot inside a folder name cuts there, e.g.
            // "a.b/icon" becomes "a".
            int pos = out.lastIndexOf('.');
            out = out.substring(0, pos);
        }

        if (out.contains("/"))
        {
            int pos = out.lastIndexOf("/");
            // E.g. "/some/folder/icon_tag_bugs" becomes "icon_tag_bugs".
            out = out.substring(pos + 1);
        }

        return out;
    }

    /**
     * @param path File path relative to the base that the JNI uses to access resources
     * @return path inside the APK assets, or null if the file is not known
     */
    public static String getAssetFilePath(String path)
    {
        String outPath = null;

        // check that the asset path is even valid
        String[] assetPaths = AssetManifest.paths.get(path);
        // Unknown paths are logged and return null, which callers treat as not present.
        if (assetPaths == null) {
            Log.e(TAG, "Missing File: " + path);
        }
        else if (assetPaths.length == 1) {
            outPath = assetPaths[0];
        }
        else if (assetPaths.length == 3) {
            // one entry per density group
            int deviceDensity = AlravanConfigManager.getDeviceDensityGroup();
            // Entries are ordered so density group 1 and unknown groups use index 0, group 0 uses
            // index 1 and group 2 uses index 2.
            switch (deviceDensity) {
                case 0:
                    outPath = assetPaths[1];
                    break;

                case 1:
                    outPath = assetPaths[0];
                    break;

                case 2:
                    outPath = assetPaths[2];
                    break;

                default:
                    outPath = assetPaths[0];
            }
        }
        
        return outPath;
    }

    /**
     * @param path File path relative to the base that the JNI uses to access resources
     * @return File or null if the file does not exist in the current patch
     */
    public static File getPatchFile(String path)
    {
        // Rebuilds lazily on the first lookup and after patchFilesChanged or a missing patch file.
        if (patchCacheStale)
            refreshPatchCache();

        File file = null;

        // Keys are bare file names, so a path with folders only matches if it equals a stored
        // name.
        String realFilePath = patchFiles.get(path);
        if (realFilePath != null)
        {
            file = new File(realFilePath);
        }

        return file;
    }

    public static void patchFilesChanged()
    {
        patchCacheStale = true;
    }


    /**
     * Starts stale so the first lookup scans the patch directory.
     */
    private static boolean patchCacheStale = true;
    private static HashMap<String, String> patchFiles = new HashMap<String, String>();
    private static void refreshPatchCache()
    {
        // Lookups in getPatchFile read the map without this lock.
        synchronized (patchFiles)
        {
            Log.v(TAG, "Refreshing Patch Cache");
            patchFiles.clear();

        	String assetLocation = null;
        	
        	try
        	{
        		assetLocation = ToonApplication.getAppContext().getFilesDir().getAbsolutePath() + AlravanConfigManager.getPatcherClientAssetLocation();
        	}
        	catch(final UnsatisfiedLinkError e)
        	{
        		// The native library could not answer; the app arranges to reload it from the APK
        		// and ends the process instead of continuing without patch paths.
        		MeldelixCrashManager.logHandledException(e);
        		ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
        		android.os.Process.killProcess(android.os.Process.myPid());
        		System.exit(3);

        		return;
        	}
        	
            if (assetLocation != null)
            {
                File assetDir = new File(assetLocation);
                if (!assetDir.isDirectory())
                {
                    // mark the cache as fresh so this is not retried on every lookup
                    Log.e(TAG, assetLocation + " is not a directory!?" );
                    patchCacheStale = false;
                    return;
                }
                // store all files in a hashmap (key = filename, value = absolute path) for quick retrieval
                List<File> files = new ArrayList<File>(Arrays.asList(assetDir.listFiles()));
                while (files.size() > 0)
                {
                    File file = files.get(0);
                    files.remove(0);
                    if (file.isDirectory())
                    {
                        files.addAll(Arrays.asList(file.listFiles()));
                    }
                    else if (file.isFile())
                    {
                        // Files with the same name in different folders overwrite each other; the
                        // one visited last wins.
                        patchFiles.put(file.getName(), file.getAbsolutePath());
                    }
                }
                patchCacheStale = false;
                Log.v(TAG, "Refreshing Patch Complete");
            }
        }
    }

    /**
     * Not used inside this class.
     */
    public static final String ASSET_ROOT = "UI";
}
