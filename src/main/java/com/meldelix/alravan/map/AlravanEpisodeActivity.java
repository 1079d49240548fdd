/*
 * Runs the map screen. One frame layout holds either the episode list fragment or a single zone
 * fragment, and fragment transactions swap them using each fragment's TAG. onCreate waits for
 * native initialization and may send a first install straight into a level. Otherwise it picks the
 * starting fragment from the destination-zone extra, and patches the zone's map file first when
 * that file is absent. From onStart to onStop the activity listens on EventBus for login,
 * user-data and patcher events, which drive the data-sync view and the patch popups. From onResume
 * to onStop a main-thread runnable keeps the map music going and steps the native audio update. A
 * level tap passes through asset verification and the boost popup, and then runSelectedLevel hands
 * off to the gameplay activity and finishes this one.
 */
package com.meldelix.alravan.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.BoostSelectPopup;
import biz.obralin.toonrunner.CardCollectionsActivity;
import biz.obralin.toonrunner.CardCollectionsEventActivity;
import biz.obralin.toonrunner.CostumeActivity;
import biz.obralin.toonrunner.DataSyncView;
import biz.obralin.toonrunner.EconomyHelper;
import biz.obralin.toonrunner.FriendItem;
import biz.obralin.toonrunner.Game.BoostManager;
import biz.obralin.toonrunner.GameLoadingScreenComingAttractionsLayout;
import biz.obralin.toonrunner.LevelDebugActivity;
import biz.obralin.toonrunner.AlravanFriendProgressPopup;
import biz.obralin.toonrunner.MFSInviteDialogFragment;
import biz.obralin.toonrunner.MailInboxDialogFragment;
import biz.obralin.toonrunner.MainMenuDialogFragment;
import biz.obralin.toonrunner.PatchingPopupDialogFragment;
import biz.obralin.toonrunner.PatchingUtils;
import biz.obralin.toonrunner.Popup;
import biz.obralin.toonrunner.RequestFBPermissionsDialogFragment;
import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;
import biz.obralin.toonrunner.ZoneLayout;
import biz.obralin.toonrunner.animation.MapAnimationController;

import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanImageView;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanLinearLayout;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ConfirmationQuitOKEvent;
import com.meldelix.alravan.events.LoginBeginEvent;
import com.meldelix.alravan.events.LoginCompleteEvent;
import com.meldelix.alravan.events.MOTDCostumesButtonEvent;
import com.meldelix.alravan.events.MOTDMfsButtonEvent;
import com.meldelix.alravan.events.MOTDStoreBucksButtonEvent;
import com.meldelix.alravan.events.MOTDStoreButtonEvent;
import com.meldelix.alravan.events.PatcherStatusCallback;
import com.meldelix.alravan.events.UserDataLoadedEvent;
import com.meldelix.alravan.managers.AlravanSharedPreferences;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

/**
 * Acts as the callback target for its fragments and popups through the three interfaces it
 * implements. Many map callbacks delegate to the zone fragment found under
 * AlravanEpisodeZoneFragment.TAG. Several of them null-check that fragment and do nothing, or
 * return false or null, when only the list is attached.
 */
public class AlravanEpisodeActivity extends BaseActivity implements MapActivityInterface, AlravanFriendProgressPopup.CurrencyHudActivityInterface, AlravanEpisodeListFragment.EpisodeListListener {

    /**
     * Used as the log tag and also as the FragmentManager tag for the dialog shown by
     * showRequestFBPermissions.
     */
    private static final String TAG = AlravanEpisodeActivity.class.getSimpleName();
    ////////////////////////////////////////////////////
    // passed in to onCreate!
    /**
     * This is the name of the Bundle Extra for the zone the user should be navigated to
     */
    public static final String EXTRA_DESTINATION_ZONE = "dest";

    /**
     * Value sent as the store source when the store is opened from the map.
     */
    public static final String MAP = "map";

    public static final String LIVES_FULL = "lives_full";

    public static final String INCENTIVIZE_INVITE = "incentivize_invite";

    public static final String MAILBOX = "mailbox";

    public static final String PRESTITAL_VIRAL = "prestitial_viral";

    public static final String MAP_FRIEND = "map_friend";

    /**
     * Sign-in change codes carried by ConnectedSnidChangeEvent.getSignInChangeType(), by ordinal.
     * A Facebook sign-in to a different account than the saved one resets all user data.
     */
    public enum HandleIdentitiesChangeType { NO_CHANGE, NOT_FB_SIGN_IN, FB_SIGN_IN, NEW_DIFFERENT_FB_ACCOUNT_SIGN_IN }


    /**
     * Looked up once by displayDataSync and kept, because a ViewStub can be inflated only once.
     */
    private ViewStub mDataSyncViewStub;
    /**
     * Null until the first displayDataSync call. The login, user-data and onStart paths check it
     * for null, because the view exists only after that first inflation.
     */
    private DataSyncView mDataSyncView;
    /**
     * Set by onStop and cleared by onResume. refreshAudio touches audio only while it is false.
     * onStop and refreshAudio both synchronize on it.
     */
    private Boolean mMusicStopped = false;
    /**
     * Static, so it outlives this instance. It is set when onCreate sends a first install straight
     * into a level, and it stays true until the next fresh fragment setup in onCreate. That setup
     * ignores the destination-zone extra while the flag is set and then clears it.
     */
    private static boolean m_isFirstInstall = false;

    /**
     * Bound to the main looper, so each refreshAudio pass runs on the UI thread next to the
     * lifecycle callbacks that start and stop it.
     */
    private Handler mAudioHandler = new Handler(Looper.getMainLooper());
    /**
     * Forms a self-repeating audio loop that lasts until removeCallbacks in onStop or onDestroy.
     */
    private Runnable mAudioRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAudio();
            // Reposting from inside run keeps the loop alive. Each pass is queued about 10 ms
            // after the previous one finishes.
            mAudioHandler.postDelayed(this, 10);
        }
    };

    /**
     * Finds the stub on the first call and inflates it at most once. Every call then restarts the
     * sync through startSync and makes the view visible. onStart and LoginBeginEvent call it
     * whenever the native side reports that a data sync should be shown.
     */
    private void displayDataSync() {
        if (mDataSyncViewStub == null) {
            mDataSyncViewStub = (ViewStub) findViewById(R.id.data_sync_view_stub);
        }

        if (mDataSyncView == null) {
            mDataSyncView = (DataSyncView) mDataSyncViewStub.inflate();
        }

        mDataSyncView.startSync();
        mDataSyncView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the native libs may not be loaded yet.
        super.onCreate(savedInstanceState);

        // When the native libraries are not loaded or initialization is unfinished, onCreate stops
        // right after super and sets no content view. onStart repeats this check before it touches
        // the views.
        if (!checkInitializationComplete()) {
            return;
        }

        registerGameCallbacks();

        // The runtime setup runs once per process. The display size in pixels and the build
        // product name go to the native side before the singleton is created.
        if (!ToonInGameJNI.isRTInitialized()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ToonInGameJNI.onetimeFuelInit(metrics.widthPixels, metrics.heightPixels, android.os.Build.PRODUCT);
            ToonInGameJNI.ToonRTInitSingleton();
        }

        // Check if this is a FTUE.

        if (!AlravanJNI.hasSeenFTUE() && ToonInGameJNI.isLevelFTUE(ToonInGameJNI.getFirstIncompleteLevel())) {
            m_isFirstInstall = true;
            AlravanTrackConstants.ztInstall();
            AlravanJNI.setFTUESeen(true);
            runSelectedLevel(101);
            return;
        }


        setContentView(R.layout.map_episode_master);

        // Only set up the fragments on a fresh start, not when restoring saved state.
        if (savedInstanceState == null) {
            // -1 means no destination. getInt's default also yields -1 when the extra is missing.
            int destZone = -1;
            if (!m_isFirstInstall && getIntent() != null && getIntent().getExtras() != null) {
                destZone = getIntent().getExtras().getInt(EXTRA_DESTINATION_ZONE, -1);
            }

            if (destZone != -1) {
                Log.v(TAG, "Redirecting to zone: " + destZone);
                // A zone's map comes from a file named after it; for example, zone 3 looks for
                // epi_map_zone3.xml. When that file exists, the zone fragment is added straight
                // away.
                if (PatchingUtils.hasPatchOrAssetFile(String.format("epi_map_zone%d.xml", destZone))) {
                    Log.v(TAG, "Patching Completed Already");
                    AlravanEpisodeZoneFragment fragment = AlravanEpisodeZoneFragment.newInstance(destZone);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.episode_frame_layout, fragment, AlravanEpisodeZoneFragment.TAG);
                    transaction.commit();
                } else {
                    // Without the map file, the list fragment is added with the destination zone,
                    // and a native patch is requested for that zone.
                    Log.v(TAG, "Patching Necessary");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.episode_frame_layout, AlravanEpisodeListFragment.newInstance(destZone, m_isFirstInstall), AlravanEpisodeListFragment.TAG);
                    transaction.commit();
                    AlravanJNI.patchZone(destZone);
                }
            }
            // The list is the default screen, used whenever no destination was given.
            if (destZone == -1) {
                navigateToEpisodeList();
            }

            // Cleared only on a fresh start. A restore from saved state leaves the flag as it was.
            m_isFirstInstall = false;
        }

        // do these in a try catch in case the native libs fail to load.
        try {
            AlravanJNI.alravanEconomyCheckAndStartUpEconomy();
            AlravanJNI.notifyMapReached();
            // The zone permission request is shown only when this experiment returns 2.
            if (AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2) {
                AlravanJNI.showRequestPermissionsForThisZone();
            }
        } catch (UnsatisfiedLinkError error) {
            // When a native method is missing, the error is logged, the library is flagged to
            // reload from the APK, and the process is killed instead of running with a broken
            // link. checkInitializationComplete and navigateToEpisodeList handle it the same way.
            MeldelixCrashManager.logHandledException(error);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }

        // When the experiment returns 2, static flags turn on null-bitmap handling in four custom
        // view classes. Because the flags are static, they affect every instance in the process
        // from then on.
        if (AlravanExperiments.getExperiment("lt_null_bitmaps") == 2) {
            AlravanRelativeLayout.sHandleNullBitmaps = true;
            AlravanButton.sHandleNullBitmaps = true;
            AlravanImageView.sHandleNullBitmaps = true;
            AlravanLinearLayout.sHandleNullBitmaps = true;
        }

        // Reached on each onCreate that gets past the init check and the first-install branch,
        // whether or not the state is being restored.
        SDK.onShowInteristitial();
    }

    public static native String getPid();

    @Override
    public MapAnimationController getAnimationController() {
        // Requires a zone fragment to be attached, because getCurrentFragment returns null while
        // only the list is shown.
        return getCurrentFragment().getAnimationController();
    }

    /**
     * Looks the fragment up by tag and casts it. The result is null whenever no zone fragment is
     * registered under that tag.
     */
    public AlravanEpisodeZoneFragment getCurrentFragment() {
        return (AlravanEpisodeZoneFragment) getSupportFragmentManager().findFragmentByTag(AlravanEpisodeZoneFragment.TAG);
    }

    public static void showMFSDialogFragment(FragmentActivity activity, MFSInviteDialogFragment.MFSType mfsType, String mapNodeName,
                                             String comment) {
        SDK.onShowMore();
    }

    /**
     * Static, so callers can show the dialog on any FragmentActivity they hold. The dialog is
     * tagged with this class's TAG.
     */
    public static void showRequestFBPermissions(FragmentActivity activity,
                                                RequestFBPermissionsDialogFragment.RequestFBPermissionsType permissionType, String mapNodeName) {
        RequestFBPermissionsDialogFragment.newInstance(permissionType, mapNodeName).show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public boolean isBannerAdContainerDisplaying() {
        // Reports false while no zone is attached, because only the zone fragment carries the
        // banner container.
        AlravanEpisodeZoneFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.isBannerAdContainerDisplaying();
        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Always false inside the unlock-on-install experiment. Outside it, the result is true only
     * when there is a first incomplete level (id above 0) whose ordinal is at most 2. For example,
     * ordinal 2 gives true and ordinal 3 gives false.
     */
    public static boolean shouldShowFTUE() {
        if (!AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment()) {
            int firstIncompleteLevelId = ToonInGameJNI.getFirstIncompleteLevel();
            int mainLevelOrdinal = ToonInGameJNI.getLevelOrdinal(firstIncompleteLevelId);
            Log.v(TAG, "First Incomplete Level: " + mainLevelOrdinal);
            return firstIncompleteLevelId > 0 && mainLevelOrdinal <= 2;
        }
        return false;
    }

    // Activity Functions


    @Override
    protected String getTag() {
        return AlravanEpisodeActivity.class.getSimpleName();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration at once delivers the latest sticky event of each subscribed type. An
        // event posted while the activity was stopped is therefore still handled here. onStop
        // unregisters.
        EventBus.getDefault().registerSticky(this);
        // Repeats the init check, because onCreate may have returned before setting any content
        // view.
        if (checkInitializationComplete()) {
            //if we need to sync user data, show the datasync view..otherwise, hide it
            if (AlravanJNI.shouldDisplayDataSync()) {
                displayDataSync();
            } else if (mDataSyncView != null) {
                mDataSyncView.setVisibility(View.GONE);
            }

            Log.i("ESPAudioCore", "AlravanEpisodeActivity onStart Stopping sounds");
            // All sounds stop on each start. onResume then resumes them and restarts the music
            // loop.
            AudioWrapperJNI.StopAllSounds();
            // Starts the permission chain in this order: storage, then phone state, then accounts.
            // Each next step is triggered by onRequestPermissionsResult, or called directly when a
            // rationale is due.
            requestDangerousPermissions();
        }
    }

    /**
     * Returns false when the native libraries are not loaded; otherwise the native side decides. A
     * missing native method kills the process instead of returning a value.
     */
    private boolean checkInitializationComplete() {
        try {
            if (ToonApplication.sNativeLibrariesLoaded) {
                return AlravanJNI.isInitializationComplete();
            }
        } catch (UnsatisfiedLinkError error) {
            MeldelixCrashManager.logHandledException(error);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }
        return false;
    }

    /**
     * Calls the base back behavior directly, which bypasses this class's onBackPressed override
     * and its SDK.onExit branch.
     */
    public void onEventMainThread(ConfirmationQuitOKEvent event) {
        Log.v("ExitEvent", "Received ConfirmationQuitOKEvent!");
        super.onBackPressed();
    }

    /**
     * Ignored while finishing, so no view is inflated on a closing activity.
     */
    public void onEventMainThread(LoginBeginEvent event) {
        if (isFinishing()) {
            return;
        }
        //Show the data sync view if needed
        if (AlravanJNI.shouldDisplayDataSync()) {
            displayDataSync();
        }
    }

    /**
     * Only a failed login changes the view. A successful one is resolved later by
     * UserDataLoadedEvent.
     */
    public void onEventMainThread(LoginCompleteEvent event) {
        if (isFinishing()) {
            return;
        }
        //Check to see if this was successful
        if (!event.getSuccess() && mDataSyncView != null) {
            //Load complete failed, show failure screen
            mDataSyncView.showFailure();
        }
    }

    /**
     * Ends the sync display with success or failure, according to the load result.
     */
    public void onEventMainThread(UserDataLoadedEvent userDataLoadEvent) {
        Log.v(TAG, "onEventMainThread: UserDataLoadEvent");

        //Check for load error
        if (isFinishing()) {
            return;
        }

        // Without a data-sync view nothing was shown, so there is nothing to resolve.
        if (mDataSyncView == null) {
            return;
        }

        if (userDataLoadEvent.getSuccess()) {
            mDataSyncView.showSuccess();
        } else {
            mDataSyncView.showFailure();
        }
    }

    /**
     * Every status first marks the patch files as changed and refreshes the shindig on any
     * attached zone. With forceShow, the patching popup appears for any status. Without it, only
     * status 0 shows the popup.
     */
    public void onEventMainThread(PatcherStatusCallback pcb) {
        PatchingUtils.patchFilesChanged();
        AlravanEpisodeZoneFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.refreshShindig();
        }
        int patchingStatus = pcb.getStatus();
        if (pcb.getForceShow()) {
            Log.i("PatchingPopup", "Patching status event received by map with forceShow");
            Popup.tryShowPopup(PatchingPopupDialogFragment.newInstance(patchingStatus, pcb.getPatchId()),
                    "patching_popup_fragment", AlravanEpisodeActivity.this);
        } else {
            // The status codes, as logged, are: 0 began, 1 complete, 2 cancelled, 3 error, 4
            // network error, 5 prompt update. Statuses 2 to 5 are only logged, and any other value
            // is ignored.
            switch (patchingStatus) {
                case 0:
                    Log.i(TAG, "Patching began event received by map.");
                    Popup.tryShowPopup(PatchingPopupDialogFragment.newInstance(patchingStatus, pcb.getPatchId()),
                            "patching_popup_fragment", AlravanEpisodeActivity.this);
                    break;

                case 1:
                    Log.i(TAG, "Patching complete event " + patchingStatus + " received by map.");
                    // Marks the files as changed a second time, and refreshes the shindig again
                    // only for the patch id checked below.
                    PatchingUtils.patchFilesChanged();

                    // We only update the shindig count if the update falls on the shindig patch id
                    if (pcb.getPatchId() == 1004) {
                        AlravanEpisodeZoneFragment zoneFragment = getCurrentFragment();
                        if (zoneFragment != null) {
                            zoneFragment.refreshShindig();
                        }
                    }
                    break;

                case 2:
                    Log.i(TAG, "Patching cancelled event " + patchingStatus + " received by map.");
                    break;

                case 3:
                    Log.i(TAG, "Patching error event " + patchingStatus + " received by map.");
                    break;

                case 4:
                    Log.i(TAG, "Patching network error " + patchingStatus + " received by map.");
                    break;

                case 5:
                    Log.i(TAG, "Patching prompt update " + patchingStatus + " received by map.");
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stop flag before the loop restarts, so the first refreshAudio pass can
        // already play music.
        mMusicStopped = false; // allow music to play

        AudioWrapperJNI.ResumeAllSounds();
        AudioWrapperJNI.ResumeBackgroundMusic();
        // Removing pending passes before posting keeps a single loop running, even if onResume
        // repeats without onStop in between.
        mAudioHandler.removeCallbacks(mAudioRunnable);
        mAudioHandler.post(mAudioRunnable);
    }

    @Override
    public void onBackPressed() {
        // If a zone is showing, go back to the episode list; otherwise exit.
        Fragment fragment = getCurrentFragment();
        // Back from a visible zone returns to the list. Anything else goes to SDK.onExit instead
        // of finishing here.
        if (fragment != null && fragment instanceof AlravanEpisodeZoneFragment && fragment.isVisible()) {
            navigateToEpisodeList();
        } else {
            SDK.onExit();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.v(TAG, "onActivityResult Request: " + requestCode + " resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // After the base handling, every result is also passed to EconomyHelper.
        EconomyHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLevelSelected(int levelId) {
        // Runs on every tap, before any of the checks below.
        SDK.onShowVideo(levelId);
        MeldelixCrashManager.leaveBreadcrumb("Clicked on Level: " + levelId);

        // Taps are ignored while a boost popup is showing and for invalid level ids.
        if (!Popup.isPopupShowing("fragment_boost_select", getSupportFragmentManager())) {
            if (ToonInGameJNI.isLevelIdValid(levelId)) {
                // A level whose assets are not verified requests a patch and returns early. That
                // tap therefore skips both the boost popup and the click sound.
                if (!AlravanJNI.hasVerifiedLevelAssets(levelId)) {
                    AlravanJNI.patchLevel(levelId);
                    return;
                } else {
                    Popup.tryShowPopup(BoostSelectPopup.newInstance(levelId), "fragment_boost_select", AlravanEpisodeActivity.this);

                    String value1 = "incomplete";
                    if (ToonInGameJNI.isLevelCompleted(levelId)) {
                        value1 = "complete";
                    }
                    // Tracks the click together with the level's completion state and id; for
                    // example, a completed level 205 records "complete" and "205".
                    AlravanTrackConstants.ztCount(6, "", "",
                            "click", "",
                            value1, String.valueOf(levelId), 1);
                }
            }
        }

        // Plays for every tap except the one that starts a patch.
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    @Override
    public void showZoneUnlockSequence(int zoneId) {
        // Unlocking a zone simply opens that zone.
        onEpisodeSelected(zoneId);
    }

    @Override
    public void onEpisodeSelected(int episodeId) {
        // Does nothing while finishing. Otherwise it replaces whatever the frame holds with a new
        // zone fragment, without adding to the back stack.
        if (!isFinishing()) {
            // Verify if a patch exists
            if (PatchingUtils.hasPatchOrAssetFile(String.format("epi_map_zone%d.xml", episodeId))) {
                AlravanEpisodeZoneFragment fragment = AlravanEpisodeZoneFragment.newInstance(episodeId);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.episode_frame_layout, fragment, AlravanEpisodeZoneFragment.TAG);
                // commitAllowingStateLoss lets this run after the state has been saved. If the
                // activity is later restored, the change is lost.
                transaction.commitAllowingStateLoss();
            } else {
                // When the zone's map file is missing, a toast appears and the current screen
                // stays.
                Toast.makeText(this, "Error: Zone File Missing!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The results themselves are not inspected, so a denial also moves the chain on. The
        // accounts request uses the contacts code, which has no case here, so the chain ends after
        // it.
        switch (requestCode) {
            case REQUEST_CODE_PHONE_PERMISSIONS: {
                showRequestPermissionForGetAccounts();
                break;
            }
            case REQUEST_CODE_STORAGE_PERMISSIONS: {
                showRequestPermissionForReadPhoneState();
                break;
            }
        }
    }

    // request codes for runtime permission requests
    final int REQUEST_CODE_CALENDAR_PERMISSIONS = 1;
    final int REQUEST_CODE_CAMERA_PERMISSIONS = 2;
    final int REQUEST_CODE_CONTACTS_PERMISSIONS = 3;
    final int REQUEST_CODE_LOCATION_PERMISSIONS = 4;
    final int REQUEST_CODE_MICROPHONE_PERMISSIONS = 5;
    final int REQUEST_CODE_PHONE_PERMISSIONS = 6;
    final int REQUEST_CODE_SENSORS_PERMISSIONS = 7;
    final int REQUEST_CODE_SMS_PERMISSIONS = 8;
    final int REQUEST_CODE_STORAGE_PERMISSIONS = 9;

    public void requestDangerousPermissions() {
        showRequestPermissionForWriteExternalStorage();
    }

    /**
     * When storage is already granted, nothing happens and the later steps are not requested on
     * this pass. When a rationale is due, the chain skips ahead without asking. Otherwise the
     * request goes out, and its result continues the chain.
     */
    public void showRequestPermissionForWriteExternalStorage() {
        if (ContextCompat.checkSelfPermission(ToonApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRequestPermissionForReadPhoneState();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSIONS);
            }
        }
    }


    /**
     * Follows the same rule as the storage step, with the accounts request as the next step.
     */
    public void showRequestPermissionForReadPhoneState() {
        if (ContextCompat.checkSelfPermission(ToonApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                showRequestPermissionForGetAccounts();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_PERMISSIONS);
            }
        }
    }

    /**
     * This is the last step. When a rationale is due, nothing is requested.
     */
    public void showRequestPermissionForGetAccounts() {
        if (ContextCompat.checkSelfPermission(ToonApplication.getAppContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                // nothing to do when a rationale should be shown
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_CONTACTS_PERMISSIONS);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters to match the sticky registration in onStart, so no events arrive while the
        // activity is stopped.
        EventBus.getDefault().unregister(this);
        synchronized (mMusicStopped) {
            // The flag is set and the loop removed under the same lock that refreshAudio takes, so
            // a pass already running finishes before the stop takes effect.
            mMusicStopped = true;

            if (mAudioHandler != null) {
                mAudioHandler.removeCallbacks(mAudioRunnable);
            }

            // Sounds stop unless a level is running outside the costume screen, so audio belonging
            // to a running level is left playing.
            if (!ToonInGameJNI.isInGame() || ToonInGameJNI.isInCostume()) {
                AudioWrapperJNI.StopAllSounds();
            }
        }
    }

    /**
     * Skipped while finishing, before the native libraries load, or after onStop. Each pass
     * restarts the map music whenever it is not playing, then runs the three native update steps
     * in order.
     */
    final void refreshAudio() {
        synchronized (mMusicStopped) {
            if (!isFinishing() && ToonApplication.sNativeLibrariesLoaded && !mMusicStopped) {
                if (!AudioWrapperJNI.IsSequencePlaying("Menu", "MapMusic")) {
                    AudioWrapperJNI.PlaySoundGroupEvent("Menu", "MapMusic", -1);
                }

                AudioWrapperJNI.UpdatePre();
                AudioWrapperJNI.Update();
                AudioWrapperJNI.UpdatePost();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The reference is released through a native call, so this step runs only when the
        // libraries are loaded.
        if (ToonApplication.sNativeLibrariesLoaded) {
            ToonInGameJNI.releaseMapActivityReference();
        }
        // remove callbacks
        if (mAudioHandler != null) {
            // Pending passes are removed before the handler and runnable are dropped. onStop
            // checks the handler for null.
            mAudioHandler.removeCallbacks(mAudioRunnable);
            mAudioHandler = null;
        }

        if (mAudioRunnable != null) {
            mAudioRunnable = null;
        }
    }

    ///////////////////////////////////////////

    //Displays store activity
    @Override
    public void navigateToStore(int highlightIndex, int sourceId) {
        Intent storeIntent = new Intent(this, MyStoreCombinedActivity.class);
        // CLEAR_TOP reuses an existing store instance in the task and closes the activities above
        // it, instead of stacking a new one. The three screens below use the same flag.
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes the page to highlight, MAP as the source string, and the caller's episode source
        // id.
        storeIntent.putExtra("store_page", highlightIndex);
        storeIntent.putExtra("store_source", MAP);
        storeIntent.putExtra("episode_source", sourceId);

        startActivity(storeIntent);
    }

    @Override
    public void navigateToWardrobe(int sourceId) {
        Intent wardrobeIntent = new Intent(this, CostumeActivity.class);
        wardrobeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wardrobeIntent.putExtra("episode_source", sourceId);
        startActivity(wardrobeIntent);
    }

    @Override
    public void navigateToCardCollection(int sourceId) {
        Intent cardCollectionIntent = new Intent(this, CardCollectionsActivity.class);
        cardCollectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cardCollectionIntent.putExtra("episode_source", sourceId);
        startActivity(cardCollectionIntent);
    }

    @Override
    public void navigateToCardCollectionEvent() {
        Intent cardCollectionEventIntent = new Intent(this, CardCollectionsEventActivity.class);
        cardCollectionEventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cardCollectionEventIntent);
    }

    @Override
    public void navigateToEpisodeList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        AlravanEpisodeZoneFragment zoneFragment = getCurrentFragment();
        // if the fragment is already here, we just pop on back to the episode list
        if (!fragmentManager.popBackStackImmediate(AlravanEpisodeListFragment.TAG, 0)) {
            int activeZoneId = -1;
            try {
                // Uses -1 when the native call fails, although a missing method kills the process
                // before the value is used.
                activeZoneId = ToonInGameJNI.getActiveZoneId();
            } catch (UnsatisfiedLinkError error) {
                MeldelixCrashManager.logHandledException(error);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(3);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The list gets the active zone id, plus true when its FTUE has not been seen yet.
            transaction.replace(R.id.episode_frame_layout, AlravanEpisodeListFragment.newInstance(activeZoneId, !AlravanSharedPreferences.hasSeenEpisodeListFTUE()), AlravanEpisodeListFragment.TAG);
            transaction.commit();
            Log.v(TAG, "Navigated to episode list via creating a fragment");
        } else {
            Log.v(TAG, "Navigated to episode list via popBackStackImmediate");
        }
    }

    /**
     * The Toon Engine sometimes needs to know where on the screen a certain UI element is.
     * The given array is filled with the on-screen location of the element.
     *
     * @param coords - receives {x, y} of the element on screen
     */
    @Override
    public void getBucksPositionOnScreen(int[] coords) {
        ((ImageView) findViewById(R.id.map_hud_bucks_icon)).getLocationOnScreen(coords);
    }

    /**
     * Works like getBucksPositionOnScreen, but fills coords with the coins icon's position.
     */
    @Override
    public void getCoinsPositionOnScreen(int[] coords) {
        ((ImageView) findViewById(R.id.map_hud_coins_icon)).getLocationOnScreen(coords);
    }

    /**
     * Works like getBucksPositionOnScreen, but uses the lives button.
     */
    @Override
    public void getHeartsPositionOnScreen(int[] coords) {
        ((ImageView) findViewById(R.id.map_button_lives)).getLocationOnScreen(coords);
    }

    @Override
    public void refreshCurrencyViews() {
        Fragment fragment = getCurrentFragment();
        // Only a visible zone fragment is refreshed. While the list shows, this does nothing.
        if (fragment instanceof AlravanEpisodeZoneFragment && fragment.isVisible()) {
            ((AlravanEpisodeZoneFragment) fragment).refreshCurrency();
        }
    }

    @Override
    public boolean shouldPlayBackgroundMusic() {
        return true;
    }

    @Override
    public void runSelectedLevel(int levelId) {
        // The order matters. Patching pauses and the map music stops before the level becomes
        // active. Energy is spent, the crash-life flag is set, boosts start, and all audio pauses.
        // Then the start is tracked and the loading timer marked before gameplay launches.
        ToonInGameJNI.pausePatching();
        AudioWrapperJNI.StopSoundGroupEvent("Menu", "MapMusic");

        ToonInGameJNI.setActiveLevel(levelId);

        MeldelixCrashManager.leaveBreadcrumb("Start Level: " + levelId);

        ToonInGameJNI.energyMgrDecrementEnergy();

        ToonApplication.setGrantLifeOnCrash();

        BoostManager.getInstance().onLevelStart();

        AudioWrapperJNI.PauseBackgroundMusic();
        AudioWrapperJNI.PauseAllSounds();
        String levelIdString = "" + levelId;
        AlravanTrackConstants.ztCount(176, "", "", "", "", "", levelIdString, 1);
        GameLoadingScreenComingAttractionsLayout.markStartTime();
        Intent intent = new Intent(this, MyGamePlayActivity.class);
        intent.putExtra("SELECTED_LEVEL", levelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The energy decrement is saved to file only after startActivity. finish then removes this
        // activity, so it is not left beneath gameplay.
        ToonInGameJNI.energyMgrSaveFile();
        finish();
    }


    @Override
    public void showAlravanFriendProgressPopup(RequestFBPermissionsDialogFragment.RequestFBPermissionsType requestType, String analyticsString) {
        Popup.tryShowPopup(AlravanFriendProgressPopup.newInstance(requestType, analyticsString),
                AlravanFriendProgressPopup.tag, this);
    }

    @Override
    public void showHelpAFriendPopup(FriendItem item) {
        // Does nothing when no zone fragment is attached.
        AlravanEpisodeZoneFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.showHelpAFriendPopup(item);
        }
    }


    @Override
    public ZoneLayout getZoneImageLayout(int zoneId) {
        AlravanEpisodeZoneFragment fragment = getCurrentFragment();
        // Null while only the list is attached.
        return fragment != null ? fragment.getZoneImageLayout(zoneId) : null;
    }

    @Override
    public void onZoneLayoutDoneMeasuring(ZoneLayout zoneLayout) {
        // Ignored while finishing; otherwise the layout goes to the zone fragment.
        if (isFinishing()) {
            return;
        }

        AlravanEpisodeZoneFragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof AlravanEpisodeZoneFragment) {
            fragment.onZoneLayoutDoneMeasuring(zoneLayout);
        }
    }

    @Override
    public void loadZone(int zoneId) {
        // Before the first zone there is only the episode list.
        if (zoneId < 1) {
            // For example, zone 0 or -1 shows the list, while zone 2 calls onEpisodeSelected(2),
            // which still needs epi_map_zone2.xml.
            navigateToEpisodeList();
        } else {
            onEpisodeSelected(zoneId);
        }
    }

    @Override
    public void launchDebugMenu() {
        // Opens only when the native side reports that debug is available.
        if (ToonInGameJNI.getDebugAvailable()) {
            startActivity(new Intent(this, LevelDebugActivity.class));
        }
    }

    @Override
    public void showMailboxDialogFragment(int tab, int sourceZone) {
        // The inbox has a single page, so the tab and the source zone are not needed.
        Popup.tryShowPopup(MailInboxDialogFragment.newInstance(), "fragment_mail_inbox", this);
    }

    @Override
    public void showMainMenuDialogFragment(int sourceZone) {
        Popup.tryShowPopup(MainMenuDialogFragment.newInstance(sourceZone), "fragment_main_menu", this);
    }

    @Override
    public void showW2eGachapon() {
        // The gacha's first-time spotlight goes away on the first tap.
        AlravanEpisodeZoneFragment fragment = getCurrentFragment();
        // The spotlight is hidden only while a zone is attached and its first-time flag is unset.
        if (fragment != null && !AlravanJNI.getShownW2eGachaFtue()) {
            fragment.showW2eGachaSpotlight(false);
        }

        // The gacha prize is earned by watching a video, offered only outside the cooldown.
        if (!AlravanJNI.isGachaCooldownActive()) {
            // During the cooldown the tap is silent and no video is offered.
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            SDK.onShowVideo();
        }
    }

    @Override
    public void showCardCollectionEventPopup() {
        // The card event screen shows the event's cards and, once the deck is complete, its prize.
        navigateToCardCollectionEvent();
    }

    @Override
    public void handleMOTDOnclickDestination(String destination, int sourceZone) {
        // Matching is exact and case-sensitive. An unknown destination posts nothing.
        Log.i("MOTD", "MOTD destination: " + destination);
        // The zone on screen handles each destination's event.
        if ("store".equals(destination)) {
            EventBus.getDefault().post(new MOTDStoreButtonEvent());
        } else if ("store_bucks".equals(destination)) {
            EventBus.getDefault().post(new MOTDStoreBucksButtonEvent());
        } else if ("costumes".equals(destination)) {
            EventBus.getDefault().post(new MOTDCostumesButtonEvent());
        } else if ("mfs".equals(destination)) {
            EventBus.getDefault().post(new MOTDMfsButtonEvent());
        }
    }

    ////////////////////////////////////////////////////////

    // JNI Functions

    public native void loadLevelStatuses();

    public native String getSavedBlob();

    public static native void registerGameCallbacks();

}
