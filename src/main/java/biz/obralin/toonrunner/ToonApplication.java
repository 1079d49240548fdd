package biz.obralin.toonrunner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alravan.engine.AlravanSDK;
import com.alravan.engine.SDK;
import com.meldelix.alravan.events.NativeLibrariesLoadedEvent;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.cxx.CXXContext;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * The application: loads the game engine library, registers the ad and billing SDK, and keeps the
 * process-wide state that screens share (the application context, whether the app is in the
 * foreground, and the crash flags that survive a restart).
 */
public class ToonApplication extends Application implements Application.ActivityLifecycleCallbacks
{
	private static final String TAG = ToonApplication.class.getSimpleName();
	private static final String ENGINE_LIBRARY = "ToonRunner";
	// Kept in preferences because they must outlive a crash or a killed process.
	private static final String PREFERENCES = "toon_application";
	private static final String KEY_RELOAD_LIB_FROM_APK = "reload_toonrunner_lib_from_apk";
	private static final String KEY_GRANT_LIFE_ON_CRASH = "grant_life_on_crash";
	private static final String KEY_LIVES_GRANTED_ON_CRASH = "lives_granted_on_crash";

	public static boolean sNativeLibrariesLoaded = false;
	public static boolean sPromptConnectToGooglePlay = false;

	private static ToonApplication sInstance;
	/**
	 * Counted by the lifecycle callbacks below. Each start is matched by a stop, and each resume
	 * by a pause.
	 */
	private static int sStartedActivities = 0;
	private static int sResumedActivities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because getAppContext and getPreferences, which loadNativeLibraries uses,
		// depend on it.
		sInstance = this;
		registerActivityLifecycleCallbacks(this);
		// The engine library is loaded before the SDK is set up.
		loadNativeLibraries();
		SDK.init(new AlravanSDK(this));
	}

	/**
	 * Loads the engine library once, then posts NativeLibrariesLoadedEvent with the result; later
	 * calls only post the result again, for a splash that waits on it.
	 */
	public static synchronized boolean loadNativeLibraries() {
		// Synchronized together with this flag, so the library is loaded once even when several
		// threads call this.
		if (!sNativeLibrariesLoaded) {
			try {
				// The library always comes from the app's own library path, so a pending request
				// to reload it from the APK is met here.
				getPreferences().edit().remove(KEY_RELOAD_LIB_FROM_APK).commit();
				System.loadLibrary(ENGINE_LIBRARY);
				sNativeLibrariesLoaded = true;
			} catch (UnsatisfiedLinkError ex) {
				Log.e(TAG, "Could not load the engine library: " + ex);
			}
		}
		// Posted on every call, including later ones, so a screen that registers late still gets
		// the result.
		EventBus.getDefault().post(new NativeLibrariesLoadedEvent(sNativeLibrariesLoaded));
		return sNativeLibrariesLoaded;
	}

	/**
	 * Asks that the engine library be loaded from the APK on the next start, after a link error
	 * showed the loaded copy unusable. Callers kill the process right after.
	 */
	public static void enableReloadingOfToonRunnerLibFromAPK() {
		// commit writes before returning, because the process is killed right after.
		getPreferences().edit().putBoolean(KEY_RELOAD_LIB_FROM_APK, true).commit();
	}

	public static Context getAppContext() {
		// Valid only after onCreate has set sInstance.
		return sInstance.getApplicationContext();
	}

	public static Resources getAppResources() {
		return sInstance.getResources();
	}

	/**
	 * The display size in pixels, width in x and height in y.
	 */
	public static Point getDisplaySize() {
		DisplayMetrics metrics = getAppResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * True while one of the app's activities is resumed.
	 */
	public static boolean isApplicationInForeground() {
		// Paused activities do not count. A screen covered by a dialog activity is still visible
		// but not in the foreground.
		return sResumedActivities > 0;
	}

	/**
	 * True while one of the app's activities is started, so partly covered screens count.
	 */
	public static boolean isApplicationVisible() {
		return sStartedActivities > 0;
	}

	/**
	 * True when an su binary is found in one of the usual places.
	 */
	public static boolean isRooted() {
		// Only checks whether these files exist; none of them is run.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/data/local/xbin/su", "/data/local/bin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set while a level runs: a crash then gives the player back the life the level took.
	 */
	public static void setGrantLifeOnCrash() {
		getPreferences().edit().putBoolean(KEY_GRANT_LIFE_ON_CRASH, true).commit();
	}

	public static void resetGrantLifeOnCrash() {
		getPreferences().edit().putBoolean(KEY_GRANT_LIFE_ON_CRASH, false).commit();
	}

	public static boolean shouldGrantLifeOnCrash() {
		return getPreferences().getBoolean(KEY_GRANT_LIFE_ON_CRASH, false);
	}

	/**
	 * Counts the lives given back after a crash.
	 */
	public static void incrementLivesGrantedOnCrash() {
		SharedPreferences preferences = getPreferences();
		int granted = preferences.getInt(KEY_LIVES_GRANTED_ON_CRASH, 0);
		// Example: a stored 2 becomes 3, and a missing value counts as 0.
		preferences.edit().putInt(KEY_LIVES_GRANTED_ON_CRASH, granted + 1).commit();
	}

	/**
	 * Lets the engine catch up on the time that passed while it was not ticking (lives recharge
	 * with time).
	 */
	public static void resumeHeartbeat() {
		ToonInGameJNI.energyMgrUpdate();
	}

	/**
	 * Hands the native layer the activity it works with from now on.
	 */
	public static void updateAndroidActivityContext(Activity activity) {
		CXXContext.setAndroidContext(activity);
	}

	private static SharedPreferences getPreferences() {
		return sInstance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		sStartedActivities++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		sResumedActivities++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		sResumedActivities--;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		sStartedActivities--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
