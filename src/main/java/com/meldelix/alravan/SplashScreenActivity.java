/*
 * Shows a splash screen with a full-width progress bar and an animated icon while native game
 * libraries load and initialize, then moves on to the map activity. onCreate either marks progress
 * complete or starts SplashLoadTask. A successful NativeLibrariesLoadedEvent then configures
 * native code and starts GameLoadTask, and an InitializationCompleteEvent, onStart or onResume
 * leads to startMapActivity. startMapActivity gets past its guard at most once per instance; it
 * checks for a forced upgrade, handles a notification tap, applies stored volumes and posts the
 * transition. Each UnsatisfiedLinkError from a native call is logged, reloading from the APK is
 * enabled, and the process is killed.
 */
package com.meldelix.alravan;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import biz.obralin.ethanolaudio.ESPAndroidAudioManager;
import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;

import com.b.h;
import com.bunnydash.looneytoonesdash202.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.util.ClientIdUtil;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.InitializationCompleteEvent;
import com.meldelix.alravan.events.NativeLibrariesLoadedEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.AlravanNotificationManager;
import com.meldelix.alravan.managers.AlravanSharedPreferences;
import com.meldelix.alravan.managers.MobileAppTrackerManager;
import com.meldelix.alravan.managers.SocialNetworkManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import java.io.InputStream;

public class SplashScreenActivity extends BaseActivity {
    static final String TAG = SplashScreenActivity.class.getSimpleName();
    private static final int ICON_FRAME_DURATION = 200;
    private static final int[] ICON_FRAMES = {
        R.drawable.bar_bugs_01,
        R.drawable.bar_bugs_02,
        R.drawable.bar_bugs_03,
        R.drawable.bar_bugs_04
    };
    /**
     * Holds null here and is not assigned anywhere in this class.
     */
    Intent mDestinationIntent = null;
    private final String mFallbackPlayStoreUrl = "http://play.google.com/store/apps/details?id=";
    private final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_APP_ID";
    /**
     * Set in startMapActivity when native code demands an upgrade; onResume reads it so the alert
     * shows again each time the activity comes back.
     */
    private boolean mShouldForceUpgrade;
    private int mCurrentIconFrame = 0;
    /**
     * Display width in pixels, read in onCreate and used as the progress bar image's width.
     */
    int mScreenWidth;
    private ImageView mBackground;
    FrameLayout mStatusBarLayout;
    private ImageView mStatusBar;
    ImageView mStatusBarIcon;
    /**
     * One-shot guard for startMapActivity; it is set to true under a class-level lock and never
     * reset here, so repeat calls from onStart, onResume and the event handler return early.
     */
    private boolean mStartingMapActivity;
    private boolean mStartPending;
    private boolean mAnimateIcon;

    /**
     * Animation shown by the status bar icon.
     */
    private AnimationDrawable mBugsBarAnimation;

    private void displayForceUpgradeAlert() {
        // Posts to the UI thread, so it can be called from any thread, including
        // startMapActivity's callers.
        runOnUiThread(new ForceUpgradeAlertRunnable(this));
    }

    /**
     * Handle the intent passed in
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only a non-empty "userData" extra is handled; a missing extras bundle or an
                // empty string does nothing.
                String userData = extras.getString("userData");
                if (!TextUtils.isEmpty(userData)) {
                    try {
                        // Expects userData to be a JSON object with a numeric "id" field; parse
                        // errors (JsonParseException) are logged and the notification is dropped.
                        int notificationId = ((JsonObject) JsonParser.parseString(userData)).get("id").getAsInt();
                        try {
                            // For an extra like {"id":7}, 7 goes first to native code and then to
                            // AlravanNotificationManager, in that order.
                            AlravanJNI.handleLocalNotificationClick(notificationId);
                        } catch (UnsatisfiedLinkError ex) {
                            // Same recovery used throughout: log the link failure, enable
                            // reloading the library from the APK, then kill this process and exit
                            // with status 3, so nothing after this line runs.
                            MeldelixCrashManager.logHandledException(ex);
                            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(3);
                        }
                        AlravanNotificationManager.handleLocalNotification(notificationId);
                    } catch (JsonParseException ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            }
        }
    }

    static void incrementSessions(Context context) {
        //Increment Alravan Friends Sessions Until Show
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String sessionsKey = context.getString(R.string.alravan_friends_sessions_until_show);
        int sessions = preferences.getInt(sessionsKey, 0);
        // This counter is decremented even though the comment above says increment, so starting
        // from a missing key it becomes -1, then -2 on the next session.
        sessions--;
        editor.putInt(sessionsKey, sessions);
        editor.commit();

        //increment sessions since last shown

        String sessionsSinceLastShownKey = context.getString(R.string.mfs_sessions_since_last_shown);
        int numSessionsSinceLastShown = preferences.getInt(sessionsSinceLastShownKey, 0);
        // Starts at 0 when the key is missing, so the first session stores 1. Both counters share
        // one editor, and each block commits on its own.
        numSessionsSinceLastShown += 1;
        editor.putInt(sessionsSinceLastShownKey, numSessionsSinceLastShown);
        editor.commit();
    }

    /**
     * Pushes the OS release, the app's versionName and the locale's country code into native code,
     * presumably for the forced-upgrade check that AlravanJNI.shouldForceUpgrade performs later.
     */
    static void initializeForceUpgradeParams() {
        String osVersion = Build.VERSION.RELEASE;
        try {
            AlravanJNI.setClientOSVersion(osVersion);
        } catch (UnsatisfiedLinkError ex) {
            MeldelixCrashManager.logHandledException(ex);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }

        PackageManager manager = ToonApplication.getAppContext().getPackageManager();
        String packageName = ToonApplication.getAppContext().getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        // If the package lookup fails, the app version is simply not sent, but the country is
        // still set below.
        if (info != null) {
            String appVersion = info.versionName;
            try {
                AlravanJNI.setUserAppVersion(appVersion);
            } catch (UnsatisfiedLinkError ex) {
                MeldelixCrashManager.logHandledException(ex);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }
        }

        String userCountry = ToonApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
        try {
            AlravanJNI.setUserCountry(userCountry);
        } catch (UnsatisfiedLinkError ex) {
            MeldelixCrashManager.logHandledException(ex);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }
    }

    public static void setGooglePlayConnectionStatus() {
        Context appContext = ToonApplication.getAppContext();
        SharedPreferences preferences = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        String connectionStatusKey = appContext.getString(R.string.google_play_was_connected_key);

        // Only a stored int equal to 1 counts as connected; any other stored value or a missing
        // key reports false.
        if (preferences.contains(connectionStatusKey)) {
            // Use the stored Google Play connection status
           int status = preferences.getInt(connectionStatusKey, 0);
           if (status == 1) {
                AlravanJNI.setGooglePlayWasConnected(true);
           } else {
                AlravanJNI.setGooglePlayWasConnected(false);
           }
        } else {
            // Will default to not connected if key does not exist
            AlravanJNI.setGooglePlayWasConnected(false);
        }
    }

    /*
    Returns the native initialization progress, used to update the status bar.
    */
    public native float getInitializationProgress();

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Reads the current native progress and forwards it to updateStatusBarPercent, which posts to
     * the UI thread, so this works from any thread.
     */
    public void initializationProgressCallback() {
        float initializationProgress = getInitializationProgress();
        updateStatusBarPercent(initializationProgress);
    }

    /**
     * Load the experiment json file from the assets and pass it to native code.
     * Read errors are logged and reported as handled exceptions.
     */
    public void loadExperiments() {
        try {
            // Reads the whole asset in one read sized by available(), then decodes it with the
            // platform's default charset.
            InputStream input = getAssets().open("experiments.json");
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            String experiments = new String(buffer);

            try {
                // The JSON text is handed over unparsed; native code gets the raw string.
                ToonInGameJNI.setExperimentLocalData(experiments);
            } catch (UnsatisfiedLinkError ex) {
                MeldelixCrashManager.logHandledException(ex);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }
            Log.v(TAG, "ExperimentsLoading: " + experiments);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            MeldelixCrashManager.logHandledException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // prevent back-key press
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        mBackground = (ImageView) findViewById(R.id.splash_screen_background);
        mStatusBarLayout = (FrameLayout) findViewById(R.id.splash_screen_bar_layout);
        mStatusBar = (ImageView) findViewById(R.id.splash_screen_bar);

        // get full width of screen for the progress bar and set its width to it
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        ViewGroup.LayoutParams layoutParam = mStatusBar.getLayoutParams();
        // Stretches the bar image to the full display width; how much of it shows is set later
        // through updateStatusBarPercent.
        layoutParam.width = mScreenWidth;
        mStatusBar.setLayoutParams(layoutParam);

        mStatusBarIcon = (ImageView) findViewById(R.id.splash_screen_bar_icon);
        mStatusBarIcon.setBackgroundResource(R.drawable.bar_bugs);
        // The icon's background must be an AnimationDrawable resource, or this cast fails at
        // startup.
        mBugsBarAnimation = (AnimationDrawable)mStatusBarIcon.getBackground();
        mShouldForceUpgrade = false;
        updateStatusBarPercent(0);

        ESPAndroidAudioManager.init(ToonApplication.getAppContext());

        ConnectionManager.INSTANCE.init(ToonApplication.getAppContext());

        // Registration lets the two onEventMainThread handlers receive load and initialization
        // events; onDestroy unregisters to match.
        de.greenrobot.event.EventBus.getDefault().register(this);

        Log.i(TAG, "Splash screen onCreate.");

        try {
            // The && short-circuits, so AlravanJNI is queried only after the libraries are loaded.
            // When initialization already finished, the bar jumps to 100 and onStart or onResume
            // start the map activity.
            if (ToonApplication.sNativeLibrariesLoaded && AlravanJNI.isInitializationComplete()) {
                updateStatusBarPercent(100.0f);
                MeldelixCrashManager.leaveBreadcrumb("Splash onCreate with Initialization Complete");
            } else {
                MeldelixCrashManager.leaveBreadcrumb("Splash onCreate with Initialization Incomplete");
                // Otherwise the libraries are still loading, and SplashLoadTask is expected to
                // post the NativeLibrariesLoadedEvent handled below.
                new SplashLoadTask().execute();
            }
        } catch (UnsatisfiedLinkError ex) {
            MeldelixCrashManager.logHandledException(ex);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(InitializationCompleteEvent event) {
        startMapActivity();
    }

    public void onEventMainThread(NativeLibrariesLoadedEvent event) {
        MeldelixCrashManager.leaveBreadcrumb("NativeLibrariesLoadedEvent: " + (event.successful ? "true" : "false"));

        // A failed load only leaves a breadcrumb; nothing below runs and GameLoadTask is not
        // started.
        if (event.successful) {
            try {
                ToonApplication.updateAndroidActivityContext(this);
                ToonApplication.resumeHeartbeat();
            } catch (UnsatisfiedLinkError ex) {
                MeldelixCrashManager.logHandledException(ex);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }

            ApplicationInfo ai = this.getApplicationInfo();
            boolean rooted = ToonApplication.isRooted();
            // An install path starting with "/data/" is treated as internal storage and anything
            // else as SD card; the same test picks the breadcrumb below.
            boolean installedOnSdCard = !ai.sourceDir.startsWith("/data/");
            AlravanTrackConstants.ztCount(183, rooted ? 1 : 0);
            AlravanTrackConstants.ztCount(184, installedOnSdCard ? 1 : 0);
            if (rooted) {
                MeldelixCrashManager.leaveBreadcrumb("Possibly rooted");
            }
            if (ai.sourceDir.startsWith("/data/")) {
                MeldelixCrashManager.leaveBreadcrumb("Installed on internal storage");
            } else {
                MeldelixCrashManager.leaveBreadcrumb("Installed on SD card");
            }
            // totalMem needs API 16, so older devices skip this count. Dividing by 1048576
            // converts bytes to whole MiB, e.g. 2147483648 bytes gives 2048.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                ActivityManager activityManager = (ActivityManager) ToonApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);
                AlravanTrackConstants.ztCount(185, (int) (memInfo.totalMem / 1048576L));
            }

            String pid = SocialNetworkManager.getPidFromSharedPreferences();
            MobileAppTrackerManager.initialize(getApplicationContext());
            MobileAppTrackerManager.setReferralSources(this);
            h tune = h.a();
            tune.e(pid);
            tune.a("open");

            // Read the Facebook application id from the manifest meta-data
            try {
                ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String appId = app.metaData.getString("com.facebook.sdk.ApplicationId");
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, ex.toString());
                MeldelixCrashManager.logHandledException(ex);
            }

            try {
                // Order matters: the client id is set natively before it is read back into
                // ClientIdUtil, and the data and dynamic-content paths are set before
                // AssetVersionManagerInit and loadExperiments.
                AlravanJNI.setClientIdByBool(AlravanTrackConstants.isTablet());
                ClientIdUtil.setClientId(this, AlravanJNI.getClientId());
                AlravanJNI.setAppLoadStartTime();
                ToonInGameJNI.setAssetManager(getAssets());
                ToonInGameJNI.setAppDataPath(getFilesDir().getAbsolutePath());
                // The dynamic-content path is the app's files directory plus the patcher asset
                // location from AlravanConfigManager, joined with no added separator.
                ToonInGameJNI.setDynamicContentPath(getFilesDir().getAbsolutePath() + AlravanConfigManager.getPatcherClientAssetLocation());
                ToonInGameJNI.AssetVersionManagerInit();
                this.loadExperiments();
                AlravanTrackConstants.sessionStartZTrack();
            } catch (UnsatisfiedLinkError ex) {
                MeldelixCrashManager.logHandledException(ex);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }
            // Progress callbacks are registered only after native setup succeeds, and then
            // GameLoadTask runs the rest of loading.
            registerInitializationProgressCallback();
            new GameLoadTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-shows the upgrade alert after it was dismissed or the app returned from the
        // background, since startMapActivity will not run its checks again.
        if (mShouldForceUpgrade) {
            displayForceUpgradeAlert();
        }
        // The native flag is checked first so that AlravanJNI is never called before the libraries
        // are loaded.
        if(ToonApplication.sNativeLibrariesLoaded){
            try {
                // If initialization is complete here, the bar is filled and startMapActivity is
                // called; its guard absorbs the matching call from onStart.
                if (AlravanJNI.isInitializationComplete()) {
                    MeldelixCrashManager.leaveBreadcrumb("SplashScreen onStart with Initialization Complete");
                    updateStatusBarPercent(100.0f);
                    startMapActivity();
                }
            } catch (UnsatisfiedLinkError ex) {
                MeldelixCrashManager.logHandledException(ex);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (ToonApplication.sNativeLibrariesLoaded) {
            boolean initializationComplete = false;
            try {
                // Points native code at this activity each time it starts, before asking whether
                // initialization is done.
                ToonApplication.updateAndroidActivityContext(this);
                initializationComplete = AlravanJNI.isInitializationComplete();
            } catch (UnsatisfiedLinkError ex) {
                MeldelixCrashManager.logHandledException(ex);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }
            if (initializationComplete) {
                startMapActivity();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops the icon animation while hidden; onWindowFocusChanged restarts it when focus
        // returns.
        mBugsBarAnimation.stop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus)
        {
            // Started on focus, not in onCreate, so the drawable is attached to a visible window
            // when it begins.
            mBugsBarAnimation.start();
            mAnimateIcon = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /*
    Registers this activity to receive native initialization progress callbacks.
    */
    public native void registerInitializationProgressCallback();

    public native void releaseSplashScreenActivityReference();

    @Override
    public boolean shouldPlayBackgroundMusic() {
        return false;
    }

    public void showCoppaDialogFragment() {
        h tune = h.a();
        tune.e(SocialNetworkManager.getPidFromSharedPreferences());
        tune.a("login");

        // Shows the dialog from the UI thread, so this method can be called from other threads.
        runOnUiThread(new CoppaDialogRunnable(this));
    }

    /**
     * Start the map activity once initialization is complete
     */
    @SuppressLint("NewApi")
    public void startMapActivity() {
        MeldelixCrashManager.leaveBreadcrumb("SplashScreen startMapActivity");

        // Prevent start map activity twice from both onResume and onStart
        synchronized(SplashScreenActivity.class) {
            if(mStartingMapActivity) {
                return;
            } else {
                mStartingMapActivity = true;
            }
        }

        try {
            // A forced upgrade leaves mStartingMapActivity true and returns, so the map activity
            // is never started by this instance.
            if (AlravanJNI.shouldForceUpgrade()) {
                mShouldForceUpgrade = true;
                displayForceUpgradeAlert();
                return;
            } else if (MeldelixCrashManager.didCrashOnLastLoad() && ToonApplication.shouldGrantLifeOnCrash()) {
                Log.v(TAG, "in startMapActivity: didCrash, granting one life");
                ToonInGameJNI.grantHeartOnLevelComplete();
                //increment life count app has granted
                ToonApplication.incrementLivesGrantedOnCrash();
            }
        } catch (UnsatisfiedLinkError ex1) {
            MeldelixCrashManager.logHandledException(ex1);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }

        // Runs here, after the upgrade check, so a notification tap is handled only when the game
        // will proceed.
        handleIntent();

        // Skips the transition if the activity is already finishing, but the guard flag stays set.
        if(!isFinishing()) {
            mAnimateIcon = false;
            mBugsBarAnimation.stop();

            // Get the saved volume settings, if any.
            Context appContext = ToonApplication.getAppContext();
            SharedPreferences preferences = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
            String bgmKey = appContext.getString(R.string.bgm_volume_key);
            // Volumes are pushed only when a value was saved; without a key, native code keeps its
            // own default.
            if (preferences.contains(bgmKey)) {
                float bgmVol = preferences.getFloat(bgmKey, 1.0f);
                try {
                    AlravanJNI.setBGMVol(bgmVol);
                } catch (UnsatisfiedLinkError ex) {
                    MeldelixCrashManager.logHandledException(ex);
                    ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(3);
                }
            }
            String sfxKey = appContext.getString(R.string.sfx_volume_key);
            if (preferences.contains(sfxKey)) {
                float sfxVol = preferences.getFloat(sfxKey, 1.0f);
                try {
                    AlravanJNI.setSFXVol(sfxVol);
                } catch (UnsatisfiedLinkError ex) {
                    MeldelixCrashManager.logHandledException(ex);
                    ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(3);
                }
            }
            // detect if holiday experiment is on set bool for holiday splash in local shared preferences
            if (AlravanExperiments.getExperiment("lt_christmas_2015") >= 2){
                AlravanSharedPreferences.setHolidaySplash(true);
            } else {
                AlravanSharedPreferences.setHolidaySplash(false);
            }
            this.runOnUiThread(new MapActivityStarter(this));

        } else {
            Log.w(TAG, "Prevented showing map activity due to backgrounded app");
        }
    }

    public void updateStatusBarPercent(final float percent) {
        // View changes must happen on the UI thread, so the percent is posted there. Values used
        // here run from 0 at creation to 100.0 on completion.
        this.runOnUiThread(new StatusBarPercentRunnable(this, percent));
    }
}
