/*
 * Shows one zone of the episode map, chosen by the zone id argument, and keeps its HUD, startup
 * popups, news tab, banner ad and tutorial spotlights in step with game state read through the JNI
 * bridges. onAttach registers the fragment on the EventBus. onViewCreated loads the zone layout,
 * caches the HUD views and attaches their listeners. Once the zone layout reports its size,
 * refreshMap can place level buttons, gates, badges and the scroll offset. onResume either builds
 * the legacy popup queue in MapPopupManager or hands popups to PopupManagerHelper, depending on
 * the lt_popup_manager_enable_v2 experiment. The many event handlers redraw parts of the screen,
 * and most of them first check isAdded, because onDestroyView nulls the view fields.
 */
package com.meldelix.alravan.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.EconomyHelper;
import biz.obralin.toonrunner.FacebookIncentivePopup;
import biz.obralin.toonrunner.FriendItem;
import biz.obralin.toonrunner.FriendPickPopup;
import biz.obralin.toonrunner.Game.AlravanLocalization;
import biz.obralin.toonrunner.Game.MailManager;
import biz.obralin.toonrunner.GenericDialogFragment;
import biz.obralin.toonrunner.GenericToastDialogFragment;
import biz.obralin.toonrunner.HatUnlockedPopup;
import biz.obralin.toonrunner.HatsArrivedPopup;
import biz.obralin.toonrunner.HelpSurveyPopup;
import biz.obralin.toonrunner.MFSInviteDialogFragment;
import biz.obralin.toonrunner.MainMenuDialogFragment;
import biz.obralin.toonrunner.MainMenuItem;
import biz.obralin.toonrunner.MapMagic;
import biz.obralin.toonrunner.MapMarkerController;
import biz.obralin.toonrunner.MapPopupManager;
import biz.obralin.toonrunner.NoAdsPromoPopup;
import biz.obralin.toonrunner.NoNetworkPopup;
import biz.obralin.toonrunner.PatchingUtils;
import biz.obralin.toonrunner.Popup;
import biz.obralin.toonrunner.PopupManagerHelper;
import biz.obralin.toonrunner.RateMePopup;
import biz.obralin.toonrunner.RequestFBPermissionsDialogFragment;
import biz.obralin.toonrunner.ShindigIntroPopup;
import biz.obralin.toonrunner.ShindigMapToasterView;
import biz.obralin.toonrunner.ShindigProgressPopup;
import biz.obralin.toonrunner.ShindigRefreshPopup;
import biz.obralin.toonrunner.StarterPackPopup;
import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;
import biz.obralin.toonrunner.ToonMapScrollView;
import biz.obralin.toonrunner.UIUtils;
import biz.obralin.toonrunner.Watch2EarnCongratsPopup;
import biz.obralin.toonrunner.XIGCongratsPopup;
import biz.obralin.toonrunner.XigInstall;
import biz.obralin.toonrunner.XpromoInGamePopup;
import biz.obralin.toonrunner.Zone;
import biz.obralin.toonrunner.ZoneFriendsUnlockPopup;
import biz.obralin.toonrunner.ZoneLayout;
import biz.obralin.toonrunner.ZoneStarsUnlockPopup;
import biz.obralin.toonrunner.ZoneUnlockCongratsPopup;
import biz.obralin.toonrunner.ZoneUnlockPopup;
import biz.obralin.toonrunner.animation.MapAnimationController;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.manuelpeinado.imagelayout.ImageLayout;
import com.manuelpeinado.imagelayout.ImageLayoutParams;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanImageView;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTextView;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.SplashScreenActivity;
import com.meldelix.alravan.features.InfiniteLives;
import com.meldelix.alravan.features.StartupPopupCheck;
import com.meldelix.alravan.events.AppFriendsLoadedEvent;
import com.meldelix.alravan.events.BannerAdEvent;
import com.meldelix.alravan.events.ConnectedSnidChangeEvent;
import com.meldelix.alravan.events.ConnectionChangeEvent;
import com.meldelix.alravan.events.CoppaFinishedEvent;
import com.meldelix.alravan.events.EpisodeZoneFragmentUpdateTimerEvent;
import com.meldelix.alravan.events.GenericToastEvent;
import com.meldelix.alravan.events.InboxReloadedEvent;
import com.meldelix.alravan.events.LevelDataUpdateEvent;
import com.meldelix.alravan.events.LoginCompleteEvent;
import com.meldelix.alravan.events.MOTDCostumesButtonEvent;
import com.meldelix.alravan.events.MOTDMfsButtonEvent;
import com.meldelix.alravan.events.MOTDStoreBucksButtonEvent;
import com.meldelix.alravan.events.MOTDStoreButtonEvent;
import com.meldelix.alravan.events.MapPopupEvent;
import com.meldelix.alravan.events.MecoOfflineStartUpEvent;
import com.meldelix.alravan.events.MecoSyncFullEvent;
import com.meldelix.alravan.events.OnHatsArrivedCompleteEvent;
import com.meldelix.alravan.events.PatcherStatusCallback;
import com.meldelix.alravan.events.PatchingPopupClosingEvent;
import com.meldelix.alravan.events.PopupManagerEvent;
import com.meldelix.alravan.events.RefreshMFSDataEvent;
import com.meldelix.alravan.events.ShindigIntroPopupClosedEvent;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;
import com.meldelix.alravan.events.ShindigMapToasterClickedEvent;
import com.meldelix.alravan.events.ShowAlravanFriendProgressPopupEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.events.ShowRequestFBPermissionsEvent;
import com.meldelix.alravan.events.ShowZoneUnlockTypeEvent;
import com.meldelix.alravan.events.UserDataLoadedEvent;
import com.meldelix.alravan.events.W2EGachaItemSelectedEvent;
import com.meldelix.alravan.events.Watch2EarnCongratsEvent;
import com.meldelix.alravan.events.XPromoAdLoadFailedEvent;
import com.meldelix.alravan.events.XPromoAdLoadSuccessEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.AlravanSharedPreferences;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.mobileads.BannerAdDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.XPromoNewsTab;
import com.meldelix.sdk.mobileads.XPromoNewsTabDelegate;
import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlravanEpisodeZoneFragment extends Fragment implements MapMarkerInterface,
        BannerAdDelegate, XPromoNewsTabDelegate {

    /**
     * Also used as the name of the background timer thread in beginBackgroundRefreshTimer.
     */
    public static final String TAG = AlravanEpisodeZoneFragment.class.getSimpleName();
    static boolean s_hasShownGoogleConnectPopup = false;
    /**
     * Bundle key under which newInstance stores the zone id and onCreateView reads it back.
     */
    private static final String ZONE_ID = "ZONE_ID";
    /**
     * Count shown on the mail badge instead of the real mail count while the Facebook connect
     * message applies.
     */
    private static final int NOT_FB_CONNECTED_BADGE_NUM = 1;
    /**
     * Delay used by delayedHideNotificationMenu: 5 * 1000 = 5000 ms.
     */
    private static final int HIDE_CARD_NOTIF_AFTER_MILLISECONDS = 5 * 1000;
    /**
     * Set to true in the ConnectedSnidChangeEvent handler when a different Facebook account signs
     * in and user data is reset. It is passed to queuePopups and
     * PopupManagerHelper.showStartupPopups. Nothing in this class sets it back to false.
     */
    private static boolean s_isResettingAllData = false;
    /**
     * Format for the zone layout file name: zone 3 gives "epi_map_zone3.xml".
     */
    public static final String ZONE_FILE_PATTERN = "epi_map_zone%d.xml";
    /**
     * Public and set from outside this class. queuePopups reads it once for the starter pack check
     * and then resets it. onResume passes it to popupManagerUpdate.
     */
    public static boolean s_justExitedStore = false;

    /**
     * Cover shown while the zone loads. refreshMap fades it out over 250 ms, or hides it at once
     * in the zone 1 tutorial.
     */
    ImageView mLoadingBlocker;
    private ZoneLayout mZoneLayout;
    /**
     * Set in onZoneLayoutDoneMeasuring. refreshMap does nothing while it is false, because its
     * positions are scaled by the layout's measured width and height.
     */
    private boolean mZoneLayoutMeasured = false;
    /**
     * Created in onStart and cancelled and nulled in onStop, so it is null while the fragment is
     * stopped.
     */
    private Timer mBackgroundTimer;
    /**
     * Created in onViewCreated. It is registered for the two leaderboard-loaded actions in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver;
    private MapAnimationController mAnimationController;
    /**
     * Views of the zone 1 tutorial spotlight built by triggerSpotlightAnim: the lit centre image,
     * four black frames and the blinking arrow. Null while no spotlight is shown.
     */
    private ArrayList<View> mSpotlightViews;
    private RelativeLayout mMapProperLayout;

    private ImageButton mW2eGachaButton;
    private AlravanTextView mW2eGachaCooldownText;
    /**
     * Filler and mirrored hand views that point at the gacha button. They stay INVISIBLE until
     * showW2eGachaSpotlight(true).
     */
    ArrayList<View> mW2eGachaFtueViews;

    private ImageButton mCardCollectionEventButton;
    private AlravanTextView mCardCollectionEventCooldownText;

    private RelativeLayout mMapMoreAlravanView;
    /**
     * Stub for the more-zones panel. setupMoreAlravan inflates it at most once and keeps the
     * result in mMapMoreAlravanView.
     */
    private ViewStub mMapMoreAlravanViewStub;
    private RelativeLayout mMapZoneInfoView;
    /**
     * Stub for the zone info badge. setupMapZoneInfo inflates it on first need and keeps the
     * result in mMapZoneInfoView.
     */
    private ViewStub mMapZoneInfoViewStub;
    /**
     * Typed as View because it may hold either the ViewStub or, per the else branch in
     * displayShindigMapToaster, the toaster view itself.
     */
    private View mShindigMapToasterViewStub;
    ShindigMapToasterView mShindigMapToasterView;

    /**
     * Spotlight frame, black filler and flipped hand of the shindig toaster tutorial. Index 0 is
     * the spotlight, and the toaster click handler tests its visibility to tell whether the
     * tutorial is on screen.
     */
    private ArrayList<View> mShindigMapToasterSpotlightViews;

    // Menu notification icon stuff
    private View mNotificationBackView;
    private View mNotificationTextView;
    private ImageView mNotificationCardImage;

    /**
     * Set in onAttach only when the activity implements the interface, and nulled in onDetach.
     * Click and event handlers call it without a null check, so they rely on an attached host that
     * implements it.
     */
    MapActivityInterface mMapActivity;
    ToonMapScrollView mMapScrollview;
    MapMarkerController mMarkerController;
    /**
     * Legacy startup popup queue, used while lt_popup_manager_enable_v2 is below 2. It is replaced
     * in onViewCreated and released in onDestroyView.
     */
    private MapPopupManager mMapPopupManager;
    /**
     * Records whether the energy timer already reads "full", so refreshEnergy writes that label
     * only when energy first becomes full.
     */
    private boolean mEnergyTextViewSetToFull = false;

    TextView mEnergyText;
    TextView mEnergyTime;
    TextView mNotificationCountView;
    TextView mBucksText;
    TextView mCoinsText;
    TextView mInboxCountView;

    ImageButton mMailButton;

    XPromoNewsTab mNewsTab;
    /**
     * True while the loaded news image URL has not been marked as seen. displayNewsTab(true)
     * clears it after saving the URL as seen.
     */
    boolean mNewsIsNew = false;
    /**
     * Whether the news tab is expanded, as last set by displayNewsTab.
     */
    boolean mNewsShowing = false;
    /**
     * Zone shown by this fragment, read from the arguments in onCreateView; 0 when the key is
     * missing.
     */
    int mZoneId;
    private String mNewsURL = null;
    String mNewsTabRedirectUrl = null;
    /**
     * Destroyed in onDestroyView; hideBannerAd calls onViewHidden on it when hiding the banner.
     */
    private BannerView m_bannerView = null;

    /**
     * Set by showBrandedHUD and cleared by hideBrandedHUD; the ConnectionChangeEvent handler reads
     * it through isBrandedHudDisplaying.
     */
    private boolean m_isBrandedHudDisplaying = false;
    private boolean m_isBannerAdDisplaying = false;
    /**
     * Original image of the next-zone button, saved before refreshMap swaps in the lock image so
     * it can be restored once the next zone unlocks.
     */
    private Drawable mNextZoneButtonImage;

    public AlravanEpisodeZoneFragment() {

    }

    /**
     * Stores the zone id in the arguments bundle, which Android keeps when it recreates the
     * fragment; onCreateView reads the id back.
     */
    public static AlravanEpisodeZoneFragment newInstance(int param1) {
        AlravanEpisodeZoneFragment fragment = new AlravanEpisodeZoneFragment();
        Bundle args = new Bundle();
        args.putInt(ZONE_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers on the default EventBus for the whole attached period. This spans attach to
     * detach, not the view's lifetime, so handlers that touch views check isAdded or the view
     * fields first.
     */
    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof MapActivityInterface) {
            mMapActivity = (MapActivityInterface) activity;
        }

        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    /**
     * Mirrors onAttach: drops the host reference and unregisters from the EventBus before the
     * superclass detaches.
     */
    @Override
    public void onDetach() {
        mMapActivity = null;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Only inflates the layout and reads the zone id. All view wiring happens in onViewCreated,
     * which runs after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.map_episode_zone_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            mZoneId = args.getInt(ZONE_ID, 0);
        }

        return view;
    }

    /**
     * Tears the view down. It detaches the zone layout listener, removes the scroll listener while
     * the scroll view is still reachable, and clears the click listeners on the added spotlight
     * views. It then releases the marker, animation and popup controllers and destroys the banner.
     * After this the view fields are null, so later refreshes rely on their isAdded and null
     * checks.
     */
    @Override
    public void onDestroyView() {
        mZoneLayout.removeLayoutListener();
        mZoneLayout = null;
        mLoadingBlocker = null;
        // The listener must come off this observer before the scroll view field is nulled, because
        // after that the observer can no longer be reached.
        mMapScrollview.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        mScrollListener = null;
        mMapScrollview = null;

        mMapProperLayout = null;
        mMapMoreAlravanView = null;
        mMapMoreAlravanViewStub = null;
        mMapZoneInfoView = null;
        mMapZoneInfoViewStub = null;
        mShindigMapToasterViewStub = null;
        mShindigMapToasterView = null;

        // Clearing these listeners stops their anonymous handlers, which hold this fragment, from
        // firing after the view is gone.
        if (mSpotlightViews != null) {
            for (View view : mSpotlightViews) {
                view.setOnClickListener(null);
            }
        }
        mSpotlightViews = null;

        if (mShindigMapToasterSpotlightViews != null) {
            for (View view : mShindigMapToasterSpotlightViews) {
                view.setOnClickListener(null);
            }
        }
        mShindigMapToasterSpotlightViews = null;

        if (mW2eGachaFtueViews != null) {
            for (View view : mW2eGachaFtueViews) {
                view.setOnClickListener(null);
            }
        }
        mW2eGachaFtueViews = null;

        if (mMarkerController != null) {
            mMarkerController.release();
            mMarkerController = null;
        }

        if (mAnimationController != null) {
            mAnimationController.release();
            mAnimationController = null;
        }

        if (mMapPopupManager != null) {
            mMapPopupManager.release();
            mMapPopupManager = null;
        }

        if (m_bannerView != null) {
            m_bannerView.destroy();
            m_bannerView = null;
        }
        mReceiver = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds the map from game state: level buttons, gates, zone info, the more-zones panel, the
     * scroll position, the tutorial spotlight or loading fade, the player marker, and the next and
     * previous zone buttons. It returns at once until the fragment is added and the zone layout
     * has been measured and not destroyed. It runs from onZoneLayoutDoneMeasuring, refreshShindig
     * and several event handlers, so every step has to be repeatable.
     */
    public void refreshMap() {
        if (!isAdded() || !mZoneLayoutMeasured || mZoneLayout == null) {
            return;
        }

        mZoneLayout.setupLevelButtons((MapActivityInterface)getActivity());
        setupZoneGate();
        setupMapZoneInfo();
        setupMoreAlravan();

        // The scroll target is the button of the first incomplete level. In a completed zone the
        // observer gets no point and scrolls to the bottom instead.
        int levelOrdinal = ToonInGameJNI.getLevelOrdinal(ToonInGameJNI.getFirstIncompleteLevel());
        if (!ToonInGameJNI.isZoneCompleted(mZoneId)) {
            View view = mZoneLayout.getWrappedLevelButtonView(levelOrdinal);
            Point marker = getProperPositionForView(view);
            // The scroll waits for the next global layout pass, so it uses the heights from that
            // pass.
            mMapScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToYLocationTreeObserver(marker));
        } else {
            mMapScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToYLocationTreeObserver());
        }

        // In the zone 1 tutorial the blocker is hidden at once, the scroll to the far bottom is
        // posted so it runs after the current frame, and the spotlight is built around the first
        // incomplete level.
        if (mZoneId == 1 && AlravanEpisodeActivity.shouldShowFTUE()) {
            mLoadingBlocker.setVisibility(View.GONE);
            mMapScrollview.post(new Runnable() {
                @Override
                public void run() {
                    mMapScrollview.scrollTo(0, Integer.MAX_VALUE);
                }
            });
            triggerSpotlightAnim(levelOrdinal);
        } else {
            // Outside the tutorial any earlier spotlight is removed, and the blocker fades from
            // alpha 1 to 0 over 250 ms and then becomes GONE, so it no longer takes touches.
            removeSpotlightViews();
            // Once the blocker is GONE this check keeps later refreshes from replaying the fade.
            if(mLoadingBlocker.getVisibility() != View.GONE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(mLoadingBlocker, "alpha", 1, 0);

                anim.setDuration(250);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingBlocker.setVisibility(View.GONE);
                    }
                });
                anim.start();
            }
        }

        // The marker controller is created and refreshed once per view; later refreshes reuse it.
        if (mMarkerController == null) {
            mMarkerController = new MapMarkerController(this);
            mMarkerController.refresh();
        }

        // The player marker walks to the current level only when no startup popup is queued or on
        // screen. Otherwise the POPUPS_DONE branch of the MapPopupEvent handler does it.
        if (mMapPopupManager.isQueueEmpty() && !mMapPopupManager.isShowingPopups) {
            mMarkerController.animatePlayerToCurrentLevel();
        }

        // Ambient map animations are switched off during the zone 1 tutorial and on otherwise.
        if (mAnimationController != null) {
            if (mZoneId == 1 && AlravanEpisodeActivity.shouldShowFTUE()) {
                mAnimationController.setAnimationsEnabled(false);
            } else {
                mAnimationController.setAnimationsEnabled(true);
            }
        }

        AlravanImageView nextZoneButton = (AlravanImageView) getView().findViewById(R.id.episode_next_zone);
        // Example: in zone 4 the button targets zone 5, and hasNextZone is false when the game
        // reports only 4 zones.
        final int nextZoneNumber = mZoneId + 1;
        boolean hasNextZone = nextZoneNumber <= ToonInGameJNI.getNumberOfZones();
        boolean unlockedZone = ToonInGameJNI.getZoneUnlocked(nextZoneNumber);
        // In the locked case the current image is cached only while the button is still enabled,
        // so a second refresh does not overwrite the original with the lock image. In the unlocked
        // case the cached image is restored only if this code had disabled the button.
        if (!unlockedZone) {
            if (nextZoneButton.isEnabled()) {
                mNextZoneButtonImage = nextZoneButton.getDrawable();
            }
            nextZoneButton.setImageResource(R.drawable.next_zone_lock);
            nextZoneButton.setEnabled(false);
            nextZoneButton.setAlpha(.7f);
        } else if (!nextZoneButton.isEnabled() && mNextZoneButtonImage != null) {
            nextZoneButton.setImageDrawable(mNextZoneButtonImage);
            nextZoneButton.setEnabled(true);
            nextZoneButton.setAlpha(1f);
        }
        // The click handler captures the state of this refresh; the next refreshMap installs a new
        // handler with fresh values.
        final boolean finalHasNextZone = hasNextZone;
        final boolean finalUnlockedZone = unlockedZone;
        nextZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHasNextZone) {
                    if (finalUnlockedZone) {
                        mMapActivity.loadZone(nextZoneNumber);
                    } else {
                        // The popup gets the current zone (nextZoneNumber - 1) and is told to open
                        // the next zone when its button dismisses it.
                        ZoneUnlockPopup popup = ZoneUnlockPopup.newInstance(nextZoneNumber - 1);
                        popup.showZoneOnButtonDismiss(nextZoneNumber);
                        Popup.tryShowPopupInFragment(popup, "fragment_zone_unlock",
                                AlravanEpisodeZoneFragment.this);
                    }
                }
            }
        });
        UIUtils.setupButton(nextZoneButton);

        AlravanImageView prevZoneButton = (AlravanImageView) getView().findViewById(R.id.episode_prev_zone);
        prevZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapActivity.loadZone(mZoneId - 1);
            }
        });

        UIUtils.setupButton(prevZoneButton);

        // Removing before adding keeps exactly one copy of the scroll listener registered, however
        // often refreshMap runs.
        mMapScrollview.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        mMapScrollview.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    /**
     * Moves the zone layout by the negative scroll offsets so it tracks the scrolled content; a
     * scrollY of 400 puts the layout at y = -400.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener
            = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mZoneLayout != null) {
                mZoneLayout.setX(-mMapScrollview.getScrollX());
                mZoneLayout.setY(-mMapScrollview.getScrollY());
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mNewsViewLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };

    /**
     * One-shot layout listener. It scrolls the map so a given point sits in the middle of the
     * viewport, or to the bottom when no point is given.
     */
    class ScrollToYLocationTreeObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private Point mPoint;

        public ScrollToYLocationTreeObserver() {
            this(null);
        }

        public ScrollToYLocationTreeObserver(Point p) {
            mPoint = p;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Largest scroll offset: a 3000 px layout in a 1000 px scroll view gives 2000.
            int screenHeight = mZoneLayout.getHeight() - mMapScrollview.getHeight();
            int yPos;
            if (mPoint != null) {
                // Centres the point. With a 1000 px viewport, y = 1800 gives 1300. y = 300 gives
                // -200, which is clamped to 0, and y = 2800 gives 2300, which is clamped to 2000.
                yPos = mPoint.y - mMapScrollview.getHeight() / 2;

                if (yPos < 0) {
                    yPos = 0;
                } else if (yPos > screenHeight) {
                    yPos = screenHeight;
                }
            } else {
                // Without a point the map scrolls to the end, 2000 in the example above.
                yPos = screenHeight;
            }

            mMapScrollview.scrollTo(0, yPos);

            // The listener removes itself after its first call so it runs once. The method name
            // differs before Jelly Bean, hence the version check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mMapScrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                mMapScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Entry point once the zone layout has its size. The flag must be set before refreshMap, whose
     * guard returns immediately otherwise.
     */
    @SuppressWarnings("deprecation")
    public void onZoneLayoutDoneMeasuring(ZoneLayout zoneLayout) {
        mZoneLayoutMeasured = true;
        refreshMap();
    }

    /**
     * Builds the legacy startup popup queue. Each condition that holds adds a callback to
     * mMapPopupManager, and that callback creates and shows one popup when doShow is invoked. The
     * only popup shown directly is the no-connection warning. tryShowZoneUnlock runs after every
     * other callback has been added, and its clearCallbacks drops them all when the unlock screen
     * applies. Finally showNextPopup starts the queue unless popups are already showing.
     */
    private void queuePopups() {
        int age = AlravanJNI.getUserAge();
        boolean isFreshInstall = AlravanJNI.isFreshInstall();
        boolean isCoppaRequired = AlravanJNI.getCoppaState();

        int activeLevelOrdinal = ToonInGameJNI.getActiveLevelOrdinal();
        // An active level ordinal of 0, 1 or 2 counts as early in the tutorial.
        boolean isEarlyInTutorial = activeLevelOrdinal <= 2;
        if (isEarlyInTutorial) {
            // An age of 0, or a fresh install without COPPA required, means the age answer is not
            // known. The COPPA dialog is queued only if a data reset is also under way.
            boolean notDefinitelyOldUser = (age == 0 || (!isCoppaRequired && isFreshInstall));
            if (notDefinitelyOldUser && s_isResettingAllData) {
                mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                    @Override
                    public void doShow() {
                        // Background music is resumed before the COPPA dialog opens.
                        AudioWrapperJNI.ResumeBackgroundMusic();

                        final Popup popup = biz.obralin.toonrunner.CoppaDialogFragment.newInstance();
                        Popup.tryShowPopupInFragment(popup, "fragment_coppa",
                                AlravanEpisodeZoneFragment.this);
                    }
                });
            }
        }

        if (StartupPopupCheck.shouldShow()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(MissingSplitInstallPopup.newInstance(),
                            "fragment_missing_install_split", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        // When offline and without previously downloaded zone assets, the user is warned once per
        // app version. The last version warned is stored under a string-resource key. "Never" is
        // read when nothing is stored, and "Unknown" is used when the package lookup throws.
        if (!ConnectionManager.isConnected() && !ToonInGameJNI.hasPreviouslyDownloadedZoneAssets(1000)) {
            FragmentActivity ctx = getActivity();
            SharedPreferences sharedPref = ctx.getSharedPreferences(
                    getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String no_map_data_version_popup = getActivity().getString(R.string.no_map_data_version_popup);
            String never = "Never";
            String prev_version = sharedPref.getString(no_map_data_version_popup, never);

            String current_version = "Unknown";
            try {
                PackageInfo pInfo = ToonApplication.getAppContext().getPackageManager().getPackageInfo(ToonApplication.getAppContext().getPackageName(), 0);
                current_version = pInfo.versionName;
            } catch (Exception e) { }

            // A stored value that differs from the current versionName, ignoring case, triggers
            // the warning. The current name is saved with commit, a synchronous write, before the
            // popup shows, so the same version does not warn again.
            if (!prev_version.equalsIgnoreCase(current_version)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(no_map_data_version_popup, current_version);
                editor.commit();

                final Popup notConnectedInternetPopup = GenericDialogFragment.newInstance(
                        AlravanLocalization.Translate("not_connected_internet"),
                        AlravanLocalization.Translate("sorry_connect_for_data"),
                        R.drawable.no_network,
                        AlravanLocalization.Translate("okay"),
                        false);

                Popup.tryShowPopupInFragment(notConnectedInternetPopup, "fragment_connect_for_map_data", AlravanEpisodeZoneFragment.this);
            }
        }
        //end of not connected to internet map data shows popup
        boolean kMustDisplayGooglePlusPrompt = false;

        if (!s_hasShownGoogleConnectPopup) {
            if (ConnectionManager.isConnected()) {
                if (AlravanJNI.shouldDisplayGooglePlusPrompt()) {
                    kMustDisplayGooglePlusPrompt = true;
                }
            }
        }

        // Any non-zero lapser reward is passed to the reward dialog unchanged.
        final int starterReward = AlravanSharedPreferences.getLapserReward();
        if (starterReward != 0) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup popup = biz.obralin.toonrunner.LapserRewardDialogFragment.newInstance(starterReward);
                    Popup.tryShowPopupInFragment(popup, "fragment_lapser_reward", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        //Handle last episode popup
        if (PopupManagerHelper.shouldShowLastEpisodePopup()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(biz.obralin.toonrunner.LastEpisodePopup.newInstance(),
                            "fragment_alravan_episode", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (PopupManagerHelper.hasHelpSurveyReward()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup popup = biz.obralin.toonrunner.HelpSurveyThanksPopup.create();
                    Popup.tryShowPopupInFragment(popup, "fragment_help_survey_reward",
                            AlravanEpisodeZoneFragment.this);
                }
           });
        }

        if (PopupManagerHelper.shouldShowHelpSurveyPopup()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(HelpSurveyPopup.create(),
                            "fragment_help_survey", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (RateMePopup.shouldShowRateMe()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    RateMePopup popup = RateMePopup.newInstance(false);
                    Popup.tryShowPopupInFragment(popup, "fragment_rate_me",
                            AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (RateMePopup.shouldShowRateMeAgain()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    RateMePopup popup = RateMePopup.newInstance(true);
                    Popup.tryShowPopupInFragment(popup, "fragment_rate_me_just_once",
                            AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (HatsArrivedPopup.shouldSurfaceHatsArrived()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    final Popup popup = HatsArrivedPopup.newInstance();
                    Popup.tryShowPopupInFragment(popup, "fragment_hats_arrived", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (HatUnlockedPopup.shouldShowPopup()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    final HatUnlockedPopup popup = HatUnlockedPopup.newInstance();
                    Popup.tryShowPopupInFragment(popup, "fragment_hat_unlocked_v2",
                            AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (FacebookIncentivePopup.isEnabled()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(FacebookIncentivePopup.newInstance(),
                            "fragment_facebook_incentive_bundle", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        final boolean justExitedStore = s_justExitedStore;
        if (StarterPackPopup.canShowStarterPack(justExitedStore)) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(StarterPackPopup.newInstance(justExitedStore), "fragment_starter_pack", AlravanEpisodeZoneFragment.this);
                }
            });
        }
        // Reset so that one store exit affects only this pass of the queue.
        s_justExitedStore = false;

        if (NoAdsPromoPopup.canShowPromo()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(NoAdsPromoPopup.newInstance(), "fragment_NoAdsPromoPopup", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        if (AlravanJNI.isTitan() && !AlravanJNI.hasSeenTitanWelcome()) {
            mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                @Override
                public void doShow() {
                    Popup.tryShowPopupInFragment(biz.obralin.toonrunner.TitanWelcomeDialogFragment.newInstance(), "fragment_TitanWelcomePopup", AlravanEpisodeZoneFragment.this);
                }
            });
        }

        // Runs after all other callbacks are added; when the unlock screen applies, its
        // clearCallbacks leaves the zone unlock popup as the only queued item.
        tryShowZoneUnlock();

        // finally, after all the possible popups are queued up
        if (mMapPopupManager != null && !mMapPopupManager.isShowingPopups) {
            // The isShowingPopups check keeps a resume during a popup sequence from calling
            // showNextPopup again.
            mMapPopupManager.showNextPopup();
        }

    }

    /**
     * Refreshes everything that may have changed while the map was hidden, then drives startup
     * popups. With lt_popup_manager_enable_v2 at 2 or more, popupManagerUpdate runs first, pending
     * popups and then startup popups go through PopupManagerHelper. Below 2, queuePopups builds
     * the legacy queue. The returned-to-map flag is cleared near the end, after both paths have
     * had a chance to read it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The menu notification badge is rebuilt from the cached HUD views on every resume.
        setupMainMenuNotification(mNotificationCardImage, mNotificationBackView, mNotificationTextView);

        Context context = ToonApplication.getAppContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ProgressLeaderboardDataLoaded");
        filter.addAction("LevelLeaderboardDataLoaded");

        // Registered here and unregistered in onPause, so the receiver listens only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
        if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2) {
            // Receives the store-exit flag, whether any rate-me popup is pending, and the
            // returned-to-map flag. It must read the last one before setReturnedToMap(false)
            // clears it below.
            ToonInGameJNI.popupManagerUpdate(s_justExitedStore, RateMePopup.s_pendingCount > 0, ToonInGameJNI.getReturnedToMap());
        }

        setupNews();
        setupAds();
        refreshMenuButtonNotifications();

        if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") < 2) {
            queuePopups();
        } else {
            PopupManagerHelper.showPendingPopups();
        }

        refreshMotdButton();
        refreshShindig();
        refreshW2eGachaButton();
        refreshCardCollectionEventButton();

        // The plain register in onAttach does not replay sticky events, so a pending
        // Watch2EarnCongratsEvent is fetched and handled here. The handler removes the sticky
        // event, so it is handled only once.
        Watch2EarnCongratsEvent event = (Watch2EarnCongratsEvent) EventBus.getDefault().getStickyEvent(Watch2EarnCongratsEvent.class);
        if (event != null) {
            onEventMainThread(event);
        }

        AlravanTrackConstants.ztCount(179, "notif", "push", "enabled", "", "", "", 1);
        AlravanTrackConstants.ztCount(180, "notif", "local", "enabled", "", "", "", 1);

        // Cleared after the popup logic above has read it.
        ToonInGameJNI.setReturnedToMap(false);

        if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2) {
            PopupManagerHelper.showStartupPopups(getActivity(), this, s_isResettingAllData);
        }
    }

    /**
     * Creates the timer only when none exists, so repeated onStart calls do not stack timers. The
     * task starts at once and repeats every 1000 ms on the timer's own thread.
     */
    private void beginBackgroundRefreshTimer() {
        if (mBackgroundTimer == null) {
            mBackgroundTimer = new Timer(TAG);
            TimerTask backgroundTimerTask = BackgroundTimerTaskFactory.getBackroundTimerTask();
            mBackgroundTimer.schedule(backgroundTimerTask, 0, 1000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        beginBackgroundRefreshTimer();
    }

    /**
     * A cancelled java.util.Timer cannot schedule more tasks, so the field is nulled and the next
     * onStart builds a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        mBackgroundTimer.cancel();
        mBackgroundTimer = null;
    }

    /**
     * Hides the SDK banner and unregisters the receiver registered in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        SDK.onHideBanner();
        LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Wires the new view in order. The zone layout starts loading its file first. The HUD views
     * are cached before refreshCurrency and refreshEnergy write to them and before listeners are
     * attached. The banner container is then collapsed and a fresh MapPopupManager created.
     * Finally the MOTD, starter pack and cross-promotion buttons are set up when their conditions
     * hold. Map positioning waits for onZoneLayoutDoneMeasuring.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingBlocker = (ImageView) view.findViewById(R.id.zone_loading_layer);
        mAnimationController = new MapAnimationController();

        // The receiver keeps a reference to this fragment; it is registered only later, in
        // onResume.
        mReceiver = new AlravanEpisodeActivityBroadcastReceiver(this);

        // Zone 3 loads "epi_map_zone3.xml".
        String zoneString = String.format(ZONE_FILE_PATTERN, mZoneId);
        Zone zone = new Zone(mZoneId, zoneString, true);
        mZoneLayout = (ZoneLayout) view.findViewById(R.id.zone_layout);
        mZoneLayout.loadZone(zone);

        mMapScrollview = (ToonMapScrollView) view.findViewById(R.id.map_scroll);
        mMapProperLayout = (RelativeLayout) view.findViewById(R.id.map_proper);

        mMapZoneInfoViewStub = (ViewStub) view.findViewById(R.id.map_zone_info_view_stub);

        mMapMoreAlravanViewStub = (ViewStub) view.findViewById(R.id.map_coming_soon_view_stub);

        cacheHUDViews(view);
        refreshCurrency();
        refreshEnergy();

        applyButtonListeners(view);

        // The banner container starts at height 0 and the scroll view without a bottom margin, so
        // the map fills the space.
        ViewGroup banner = (ViewGroup) view.findViewById(R.id.zade_banner);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        lp.height = 0;
        banner.setLayoutParams(lp);

        final RelativeLayout.LayoutParams smlp = (RelativeLayout.LayoutParams) mMapScrollview.getLayoutParams();
        smlp.bottomMargin = 0;
        mMapScrollview.setLayoutParams(smlp);

        // A manager left from an earlier view of this instance is released before it is replaced.
        if (mMapPopupManager != null) {
            mMapPopupManager.release();
        }

        mMapPopupManager = new MapPopupManager();
        if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2) {
            ToonInGameJNI.popupManagerInit();
        }

        if (AlravanExperiments.getExperiment("lt_use_motd_android") != 2) {
        }

        if (ToonInGameJNI.isThereAnActiveMOTD()) {
            refreshMotdButton();
            final View motd_button = view.findViewById(R.id.motd_hud_button);
            motd_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing while the button is hidden.
                    if (motd_button.getVisibility() == View.VISIBLE)
                    {
                        String onclickdestination = ToonInGameJNI.getMotdOnclickDestination();
                        mMapActivity.handleMOTDOnclickDestination(onclickdestination, mZoneId);
                    }
                }
            });

            // Visibility follows the game's MOTD flag, independently of whether the listener is
            // attached.
            if (ToonInGameJNI.showMotdMapHudButton())
            {
                motd_button.setVisibility(View.VISIBLE);
            }
            else
            {
                motd_button.setVisibility(View.GONE);
            }
        }

        // With lt_show_starterpack_button at 2 a HUD button opens the starter pack; false tells
        // the popup the user did not just leave the store.
        if(AlravanExperiments.getExperiment("lt_show_starterpack_button") == 2) {
            final View promo_show_button = view.findViewById(R.id.promo_hud_button);
            promo_show_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Popup.tryShowPopupInFragment(StarterPackPopup.newInstance(false), "fragment_promo_starter_pack", AlravanEpisodeZoneFragment.this);
                }
            });
            promo_show_button.setVisibility(View.VISIBLE);
        }

        if (AlravanExperiments.getExperiment("lt_xpromo_ig") == 2) {
            ToonInGameJNI.xigInitXpromoInGame();
            // A non-zero congratulations id shows that popup and skips the automatic promo popup.
            // The automatic popup also needs a non-zero ad id.
            int ad_id = ToonInGameJNI.xigGetActivePromoId();
            //Congratulations popup
            int congrats_id = ToonInGameJNI.xigShowCongratsPopup();
            if (congrats_id != 0) {
                Popup.tryShowPopupInFragment(XIGCongratsPopup.newInstance(congrats_id), "fragment_xig_popup", AlravanEpisodeZoneFragment.this);
            } else {
                if (ToonInGameJNI.xigShouldAutoPopup() && ad_id != 0) {
                    Popup.tryShowPopupInFragment(XpromoInGamePopup.newInstance(ad_id), "fragment_xig_popup", AlravanEpisodeZoneFragment.this);
                }
            }
            //Set up xig button
            if (ad_id != 0) {
                String image = ToonInGameJNI.xigGetPromoIcon(ad_id);
                // The icon is looked up as a drawable by name. getIdentifier returns 0 when there
                // is no match, and the button then stays hidden.
                int image_id = getResources().getIdentifier(XigInstall.getResourceBaseName(image), "drawable", "com.meldelix.alravan");
                if (image_id != 0) {
                    ImageView xig_image = (ImageView) getView().findViewById(R.id.xig_hud_button);
                    Picasso.with(getActivity()).load(image_id).into(xig_image);
                    final View xig_button = view.findViewById(R.id.xig_hud_button);
                    xig_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ad_id is captured by the click handler and passed on with an empty
                            // second argument.
                            ToonInGameJNI.xigLaunch(ad_id, "");
                        }
                    });
                    xig_button.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Attaches the HUD click handlers. The store opens at a page index: 0 for the shop button, 1
     * for lives and energy, 2 for bucks, 3 for coins; the MOTD handlers reuse 0 and 2. Icons and
     * their backing views share one listener each, so both open the same page.
     */
    private void applyButtonListeners(View root_view) {
        ImageView zade_branded_hud = (ImageView) root_view.findViewById(R.id.zade_branded_hud);
        zade_branded_hud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlravanJNI.launchZadeBrandedHUD();
            }
        });
        UIUtils.setupButton(zade_branded_hud);

        ImageButton debugBtn = (ImageButton) root_view.findViewById(R.id.debugBtn);
        debugBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapActivity.launchDebugMenu();
            }
        });

        UIUtils.setupButton(debugBtn);

        // The debug button is shown only when the game reports debug as available.
        final boolean m_debugAvailable = ToonInGameJNI.getDebugAvailable();
        Log.v(TAG, "Debug Available: " + (m_debugAvailable ? "true" : "false") );

        debugBtn.setVisibility(m_debugAvailable ? View.VISIBLE : View.GONE);


        //Lives button: segment
        View energyBar = root_view.findViewById(R.id.map_hud_energy_back);
        View livesButton = root_view.findViewById(R.id.map_button_lives);
        View.OnClickListener livesButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapActivity.navigateToStore(1,mZoneId);
            }
        };
        energyBar.setOnClickListener(livesButtonClick);
        livesButton.setOnClickListener(livesButtonClick);
        UIUtils.setupButton(livesButton);
        UIUtils.setupButton(energyBar);
        //bucks button: segment
        View bucksButton = root_view.findViewById(R.id.map_hud_bucks_icon);
        View bucksTextButton = root_view.findViewById(R.id.map_hud_bucks_back);
        View.OnClickListener bucksButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapActivity.navigateToStore(2, mZoneId);
            }
        };
        bucksButton.setOnClickListener(bucksButtonClick);
        bucksTextButton.setOnClickListener(bucksButtonClick);
        UIUtils.setupButton(bucksButton);
        UIUtils.setupButton(bucksTextButton);
        //coins button: segment
        View coinsButton = root_view.findViewById(R.id.map_hud_coins_icon);
        View coinsTextButton = root_view.findViewById(R.id.map_hud_coins_back);
        View.OnClickListener coinsButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapActivity.navigateToStore(3, mZoneId);
            }
        };
        coinsButton.setOnClickListener(coinsButtonClick);
        coinsTextButton.setOnClickListener(coinsButtonClick);
        UIUtils.setupButton(coinsButton);
        UIUtils.setupButton(coinsTextButton);

        //shop button: segment
        View shopButton = root_view.findViewById(R.id.map_button_shop);
        View.OnClickListener shopButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapActivity.navigateToStore(0, mZoneId);
            }

        };
        shopButton.setOnClickListener(shopButtonClick);
        View shopIcon = root_view.findViewById(R.id.map_hud_cart_icon);
        // Lets the cart icon show the same touch feedback as the shop button it sits on.
        UIUtils.addSharedTouchFeedback(shopButton, shopIcon);


        //mail button: segment

        ImageButton mailButton = (ImageButton) root_view.findViewById(R.id.map_button_mail);
        View.OnClickListener mailButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapActivity.showMailboxDialogFragment(0, mZoneId);
            }
        };
        mailButton.setOnClickListener(mailButtonClick);
        UIUtils.setupButton(mailButton);

        //menu button: segment
        ImageButton menuButton = (ImageButton) root_view.findViewById(R.id.map_button_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mMapActivity.showMainMenuDialogFragment(mZoneId);
            }
        });
        UIUtils.setupButton(menuButton);

        // Restores the saved cooldown start, so that refreshW2eGachaButton later reads the correct
        // cooldown state.
        AlravanJNI.restoreGachaCooldownStartTime();
        mW2eGachaButton = (ImageButton) root_view.findViewById(R.id.map_w2e_gacha);
        mW2eGachaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mMapActivity.showW2eGachapon();
            }
        });
        UIUtils.setupButton(mW2eGachaButton);
        mW2eGachaCooldownText = (AlravanTextView) root_view.findViewById(R.id.map_w2e_gacha_cooldown_text);

        mCardCollectionEventButton = (ImageButton) root_view.findViewById(R.id.map_card_collection_event);
        // A completed event deck swaps in a different button image.
        if (ToonInGameJNI.isCardCollectionEventDeckComplete()) {
            Picasso.with(getActivity())
                    .load(R.drawable.card_collection_event_button)
                    .into(mCardCollectionEventButton);
        }
        mCardCollectionEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapActivity.showCardCollectionEventPopup();
            }
        });
        UIUtils.setupButton(mCardCollectionEventButton);
        mCardCollectionEventCooldownText = (AlravanTextView) root_view.findViewById(R.id.map_card_collection_event_cooldown_text);
    }

    /**
     * Looks up the HUD views once and builds the two tutorial overlays. Each hand bitmap is
     * mirrored through Bitmap.createBitmap with a scaling matrix: preScale(1, -1) flips the
     * shindig hand top to bottom, and preScale(-1, 1) flips the gacha hand left to right. All
     * overlay views start INVISIBLE; showShindigSpotlight and showW2eGachaSpotlight reveal them.
     */
    private void cacheHUDViews(View root_view) {
        mEnergyText = (TextView) root_view.findViewById(R.id.energytext);
        mEnergyTime = (TextView) root_view.findViewById(R.id.energytimertext);
        mCoinsText = (TextView) root_view.findViewById(R.id.map_hud_coins_text);
        mBucksText = (TextView) root_view.findViewById(R.id.map_hud_bucks_text);

        mShindigMapToasterViewStub = root_view.findViewById(R.id.shindig_map_toaster);
        ImageView shindigHand = (ImageView) root_view.findViewById(R.id.shindig_map_toaster_spotlight_hand);

        // The cast requires the layout to give this image view a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable)shindigHand.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        shindigHand.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));

        View shindigFiller = root_view.findViewById(R.id.shindig_map_toaster_spotlight_filler);
        shindigFiller.setBackgroundColor(Color.BLACK);

        mShindigMapToasterSpotlightViews = new ArrayList<View>();
        mShindigMapToasterSpotlightViews.add(root_view.findViewById(R.id.shindig_map_toaster_spotlight));
        mShindigMapToasterSpotlightViews.add(shindigFiller);
        mShindigMapToasterSpotlightViews.add(shindigHand);

        View.OnClickListener shindigViewHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ShindigMapToasterClickedEvent());
            }
        };

        // The spotlight and filler post ShindigMapToasterClickedEvent, while the hand gets no
        // click handler.
        for (View v : mShindigMapToasterSpotlightViews) {
            if (v != shindigHand) {
                v.setOnClickListener(shindigViewHandler);
            }
            v.setVisibility(View.INVISIBLE);
        }

        ImageView w2eGachaFtueHand = (ImageView) root_view.findViewById(R.id.map_w2e_gacha_ftue_hand);

        Bitmap w2eHandBitmap = ((BitmapDrawable)w2eGachaFtueHand.getDrawable()).getBitmap();
        Matrix w2eHandMatrix = new Matrix();
        w2eHandMatrix.preScale(-1.0f, 1.0f);
        w2eGachaFtueHand.setImageBitmap(Bitmap.createBitmap(w2eHandBitmap, 0, 0, w2eHandBitmap.getWidth(), w2eHandBitmap.getHeight(), w2eHandMatrix, true));

        View w2eGachaFtueFiller = root_view.findViewById(R.id.map_w2e_gacha_ftue_filler);
        w2eGachaFtueFiller.setBackgroundColor(Color.BLACK);

        mW2eGachaFtueViews = new ArrayList<View>();
        mW2eGachaFtueViews.add(w2eGachaFtueFiller);
        mW2eGachaFtueViews.add(w2eGachaFtueHand);

        View.OnClickListener w2eGachaFtueViewHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapActivity.showW2eGachapon();
            }
        };
        for (View v : mW2eGachaFtueViews) {
            if (v != shindigHand) {
                v.setOnClickListener(w2eGachaFtueViewHandler);
            }
            v.setVisibility(View.INVISIBLE);
        }

        mMailButton = (ImageButton) root_view.findViewById(R.id.map_button_mail);
        mInboxCountView = (TextView) root_view.findViewById(R.id.map_mail_inbox_count);

        //Notification icon
        mNotificationCardImage = (ImageView) root_view.findViewById(R.id.hud_menu_notification_card);
        mNotificationBackView = root_view.findViewById(R.id.hud_menu_notification_back);
        mNotificationTextView = root_view.findViewById(R.id.hud_menu_notification_text);
        mNotificationCountView = (TextView) root_view.findViewById(R.id.map_menu_notif_count);
    }

    /**
     * Hides the card image, its backing and the count view 5 s later, posted on the image view's
     * queue.
     */
    public static void delayedHideNotificationMenu(final ImageView imgView, final View backingView, final View countView) {
        final int delayMs = HIDE_CARD_NOTIF_AFTER_MILLISECONDS;
        imgView.postDelayed(new Runnable() {
            public void run() {
                imgView.setVisibility(View.GONE);
                backingView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }
        }, (long)delayMs);
    }

    /**
     * Shows the menu badge with a deck icon when the ALRAVAN_BIN item reports rewards, and hides
     * all three views otherwise. The deck is the one holding the first just-collected card, found
     * by scanning card ordinals from 0. Without such a card it is the active level's zone id minus
     * 1. Example with 12 cards per deck: card ordinal 30 gives deck 30 / 12 = 2, and in zone 3
     * with no new card the deck is also 2.
     */
    public static void setupMainMenuNotification(final ImageView tappedImage, final View backingView, final View countView) {
        //Notification icon
        int rewardCount = MainMenuDialogFragment.getRewardCount(MainMenuItem.Type.ALRAVAN_BIN);
        if (rewardCount > 0) {
            int numberDecks = ToonInGameJNI.getNumDecks();
            int numberOfCards = numberDecks * ToonInGameJNI.getNumCardsPerDeck();

            int activeCardOrdinal = -1;
            for (int ii = 0; ii < numberOfCards; ii++) {
                boolean justUnlocked = ToonInGameJNI.isCardJustCollected(ii);

                if (justUnlocked) {
                    activeCardOrdinal = ii;
                    break;
                }
            }

            int targetZoneId = ToonInGameJNI.getActiveLevelZoneId();
            targetZoneId = targetZoneId - 1;
            if (activeCardOrdinal >= 0) {
                targetZoneId = activeCardOrdinal / ToonInGameJNI.getNumCardsPerDeck();
            }

            // A deck outside 0 to numberDecks skips the icon load, but the badge still becomes
            // visible.
            if (targetZoneId >= 0 && targetZoneId <= numberDecks) {
                try {
                    String fileNameStr = ToonInGameJNI.getDeckIconImageFileName(targetZoneId);
                    int colorizeResourceId = R.drawable.deck_back_bb_dim;
                    PatchingUtils.populateWithImage(tappedImage.getContext(), fileNameStr, tappedImage, colorizeResourceId);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, e.toString());
                    MeldelixCrashManager.logHandledException(e);
                }
            }

            backingView.setVisibility(View.VISIBLE);
            tappedImage.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);

            // While a shindig is active the badge is hidden again after 5 s.
            if (ToonInGameJNI.isThereAnActiveShindig()) {
                AlravanEpisodeZoneFragment.delayedHideNotificationMenu(tappedImage, backingView, countView);
            }
        } else {
            backingView.setVisibility(View.GONE);
            tappedImage.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * Both gates get the same visibility: hidden only when this zone is completed and the next
     * zone is unlocked, shown otherwise.
     */
    private void setupZoneGate() {
        int visibility = (ToonInGameJNI.isZoneCompleted(mZoneId) && ToonInGameJNI.getZoneUnlocked(mZoneId+1))
                 ? View.INVISIBLE
                : View.VISIBLE;
        if (mZoneLayout != null) {
            mZoneLayout.setNextZoneGateVisibility(visibility);
        }
        if (mZoneLayout != null) {
            mZoneLayout.setPreviousZoneGateVisibility(visibility);
        }
    }

    /**
     * Shows the info badge over the zone marker when a later zone exists, that zone is still
     * locked, and the last completed level id has reached this zone's last level id. With mastery
     * available it shows a star and earned/required stars, such as "27/45"; otherwise a lock and
     * the translated unlock label. Tapping it opens the main menu for this zone.
     */
    private void setupMapZoneInfo() {
        int mapZone = mZoneId;
        int activeLevelId = ToonInGameJNI.getLastCompleteLevel();
        int lastLevelIdInZone = ToonInGameJNI.getLastLevelIdInZone(mapZone);
        boolean shouldDisplay = ((mapZone < ToonInGameJNI.getNumberOfZones()) && !ToonInGameJNI.getZoneUnlocked(mapZone+1));
        shouldDisplay = shouldDisplay && activeLevelId >= lastLevelIdInZone;
        if (shouldDisplay) {
            if (mMapZoneInfoView == null) {
                // A ViewStub can be inflated only once, so the inflated layout is kept and reused.
                mMapZoneInfoView = (RelativeLayout) mMapZoneInfoViewStub.inflate();
            }
            ImageView starIcon = (ImageView) mMapZoneInfoView.findViewById(R.id.map_zone_info_star_icon);
            TextView infoText = (TextView) mMapZoneInfoView.findViewById(R.id.map_zone_info_text);
            boolean isMasteryAvailable = ToonInGameJNI.isZoneMasteryAvailable();
            if (isMasteryAvailable) {
                Picasso.with(getActivity())
                        .load(R.drawable.map_star)
                        .fit()
                        .centerInside()
                        .into(starIcon);
                int starsCurrent = ToonInGameJNI.getStarsEarnedTowardsZoneUnlock(mapZone);
                int starsNeeded = ToonInGameJNI.getStarsRequiredToUnlockNextZone(mapZone);
                infoText.setText(String.format("%d/%d", starsCurrent,starsNeeded));
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.lock)
                        .fit()
                        .centerInside()
                        .into(starIcon);
                infoText.setText(AlravanLocalization.Translate("unlock"));
            }
            mMapZoneInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Popup.tryShowPopupInFragment(MainMenuDialogFragment.newInstance(mZoneId),
                        "fragment_main_menu", AlravanEpisodeZoneFragment.this);
                }
            });
            if (mZoneLayout != null) {
                Point zoneMarker = mZoneLayout.getZoneMarkerCenter();
                if (zoneMarker != null) {
                    Point landmarkPosition = convertImageCoordinateToProper(zoneMarker);// Correct for the scaling of the loaded zone
                    int infoSize = getResources().getDimensionPixelSize(R.dimen.map_zone_info_size);
                    int halfInfoSize = getResources().getDimensionPixelSize(R.dimen.map_zone_info_size);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMapZoneInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.theMapProper);
                    // Centres the badge horizontally on the converted marker: a 100 px badge at x
                    // = 540 gets a left margin of 490.
                    lp.leftMargin = landmarkPosition.x-infoSize/2;
                    lp.topMargin = landmarkPosition.y-halfInfoSize/2;
                    mMapZoneInfoView.setLayoutParams(lp);
                    mMapZoneInfoView.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "Unable to retrieve zone marker center!");
                }
            }
        } else {
            if (mMapZoneInfoView != null) {
                mMapZoneInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the more-zones panel once, when this fragment shows the active zone, that zone is
     * the last playable one, and its last level is the last completed level. Nothing here hides
     * the panel after it is inflated.
     */
    private void setupMoreAlravan() {
        int numberOfZonesPlayable = AlravanConfigManager.getNumberOfZonesPlayable();
        int activeZoneId = ToonInGameJNI.getActiveZoneId();
        int lastlevelIdInZone = ToonInGameJNI.getLastLevelIdInZone(activeZoneId);
        int activeLevelId = ToonInGameJNI.getLastCompleteLevel();
        if (activeZoneId == mZoneId && activeZoneId == numberOfZonesPlayable
                && lastlevelIdInZone == activeLevelId) {
            if (mMapMoreAlravanView == null && mMapMoreAlravanViewStub != null) {
                mMapMoreAlravanView = (RelativeLayout) mMapMoreAlravanViewStub.inflate();
            }
        }
    }

    /**
     * Updates the energy count and timer text. energyMgrUpdate runs first, so the heart count and
     * recharge seconds read after it are current. With infinite lives the count is empty, the
     * label reads full and the lives button image changes. The views are written directly on the
     * main thread and through a posted runnable otherwise.
     */
    private void refreshEnergy() {
        if (!isAdded() || getView() == null) {
            return;
        }

        ToonInGameJNI.energyMgrUpdate();
        int _energy = ToonInGameJNI.getNumHeartsAvailable();
        String energyStr = "" + _energy;
        String energyTimerStr = null;

        if (InfiniteLives.isActive()) {
            energyStr = "";
            energyTimerStr = AlravanLocalization.Translate("full");
            if (InfiniteLives.isActive()) {
                Picasso.with(getActivity())
                        .load(R.drawable.lives_inf)
                        .into((ImageView) getView().findViewById(R.id.map_button_lives));
            }
            mEnergyTextViewSetToFull = true;

        } else {
            int _maxEnergy = ToonInGameJNI.energyMgrGetMaxHearts();

            if (_energy >= _maxEnergy) {
                // The full label is written only on entering the full state. Later calls leave
                // energyTimerStr null, and the isEmpty check below keeps the text already shown.
                if (!mEnergyTextViewSetToFull) {
                    energyTimerStr = AlravanLocalization.Translate("full");
                }

                mEnergyTextViewSetToFull = true;
            } else {
                int secondsToRecharge = ToonInGameJNI.getSecondsToNextRecharge();
                // 125 seconds becomes "2:05"; %02d pads the seconds to two digits.
                energyTimerStr = String.format("%d:%02d", secondsToRecharge / 60, secondsToRecharge % 60);

                mEnergyTextViewSetToFull = false;
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            mEnergyText.setText(energyStr);

            if (!TextUtils.isEmpty(energyTimerStr)) {
                mEnergyTime.setText(energyTimerStr);
            }
        } else {
            // Final copies for the runnable, which runs later on the UI thread.
            final String energyStr2 = energyStr;
            final String energyTimerStr2 = energyTimerStr;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mEnergyText.setText(energyStr2);

                    if (!TextUtils.isEmpty(energyTimerStr2)) {
                        mEnergyTime.setText(energyTimerStr2);
                    }
                }
            };
            mEnergyText.post(r);
        }


    }

    /**
     * Writes the formatted balances only when the fragment is added and the economy manager has
     * started; before that the text views keep their old text. NumberFormat.getInstance follows
     * the default locale, so 1234567 shows as "1,234,567" in US English. Off the main thread the
     * update is posted to the coins view.
     */
    public void refreshCurrency() {
        // Update the coins text
        if (isAdded() && EconomyManager.getSharedManager().hasStarted()) {
            long coins = EconomyHelper.getCoinBalance();

            long bucks = EconomyHelper.getBuckBalance();
            final String coinsText = NumberFormat.getInstance().format(coins);
            final String bucksText = NumberFormat.getInstance().format(bucks);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mCoinsText.setText(coinsText);
                    mBucksText.setText(bucksText);
                }
            };

            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mCoinsText.post(r);
            }
        }
    }

    /**
     * Checks and refreshes menu button notifications
     */
    private void refreshMenuButtonNotifications() {
        // Sums reward counts over every menu item type. Wardrobe counts only when
        // lt_costume_enable is 2 and the last accessible level ordinal is at least 4. Friends
        // count only when the COPPA state is set and lt_fb_alravan_friends is 2.
        int container = 0;

        for (MainMenuItem.Type type : MainMenuItem.Type.values()) {
            if (type == MainMenuItem.Type.WARDROBE) {
                if (AlravanExperiments.getExperiment("lt_costume_enable") == 2
                        && ToonInGameJNI.getLevelOrdinal(ToonInGameJNI.getLastAccessibleLevel()) >= 4) {
                    container += MainMenuDialogFragment.getRewardCount(type);
                }
            } else if (type == MainMenuItem.Type.ALRAVAN_FRIENDS) {
                boolean coppa = AlravanJNI.getCoppaState();
                if (coppa && AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2) {
                    container += MainMenuDialogFragment.getRewardCount(type);
                }
            } else {
                container += MainMenuDialogFragment.getRewardCount(type);
            }
        }

        // The total is posted to the count view's queue, so the text changes on the UI thread.
        // Counts of 2 and 1 with wardrobe gated out show "3".
        final int containerFinal = container;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mNotificationCountView.setText("" + containerFinal);
            }
        };
        mNotificationCountView.post(r);
    }

    /**
     * Sets the mail badge. A user who is not connected to Facebook now, was never connected, and
     * has lt_fb_incent_mailbox at 2 gets a badge of NOT_FB_CONNECTED_BADGE_NUM (1) instead of the
     * mail count. The badge is visible when the COPPA state is set, that message applies, or the
     * count is above 0, so a COPPA user with no mail sees "0".
     */
    private void refreshMailboxMessages() {
        boolean connectionMessageVisible = false;
        if (!AlravanJNI.isFacebookConnected() && AlravanExperiments.getExperiment("lt_fb_incent_mailbox") == 2
                && !AlravanJNI.getWasUserEverFacebookConnected()) {
            connectionMessageVisible = true;
        }

        boolean coppa = AlravanJNI.getCoppaState();

        int container = NOT_FB_CONNECTED_BADGE_NUM;
        if (!connectionMessageVisible) {
            container = MailManager.getInstance().getMailCount();
        }

        final int containerFinal = container;
        final boolean finalConnectionMessageVisible = connectionMessageVisible;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (coppa || finalConnectionMessageVisible || containerFinal > 0) {
                    int value = containerFinal;
                    if (finalConnectionMessageVisible) {
                        value = NOT_FB_CONNECTED_BADGE_NUM;
                    }
                    mInboxCountView.setText("" + value);
                    mInboxCountView.setVisibility(View.VISIBLE);
                } else {
                    mInboxCountView.setVisibility(View.GONE);
                }
            }
        };
        mMailButton.post(r);

    }

    private void refreshMotdButton() {
        Log.i("MOTD", "MOTD refresh function!");
    }

    /**
     * With lt_w2e_gacha_android_v2 at 2 the button is always visible and has three states. Below
     * the minimum level ordinal it is disabled and shows no text. At or above it and off cooldown,
     * it is enabled, and the spotlight shows until the tutorial is recorded as shown. On cooldown
     * it is disabled and shows the remaining time. With the experiment off, button and text are
     * both GONE.
     */
    private void refreshW2eGachaButton() {
        if (AlravanExperiments.getExperiment("lt_w2e_gacha_android_v2") == 2) {
            if (AlravanConfigManager.getW2EGachaMinLevelRequired() <= ToonInGameJNI.getLevelOrdinal(ToonInGameJNI.getLastCompleteLevel())) {
                boolean isGachaCooldownActive = AlravanJNI.isGachaCooldownActive();
                if (!isGachaCooldownActive) {
                    UIUtils.showEnabled(mW2eGachaButton);
                    mW2eGachaButton.setEnabled(true);
                    mW2eGachaCooldownText.setVisibility(View.GONE);
                    if (!AlravanJNI.getShownW2eGachaFtue()) {
                        showW2eGachaSpotlight(true);
                    }
                } else {
                    UIUtils.showDisabled(mW2eGachaButton);
                    mW2eGachaButton.setEnabled(false);
                    mW2eGachaCooldownText.setVisibility(View.VISIBLE);
                    mW2eGachaCooldownText.setText(AlravanJNI.getGachaCoolDownTimeRemaining());
                }
            } else {
                UIUtils.showDisabled(mW2eGachaButton);
                mW2eGachaButton.setEnabled(false);
                mW2eGachaCooldownText.setVisibility(View.GONE);
            }
            mW2eGachaButton.setVisibility(View.VISIBLE);
        } else {
            mW2eGachaButton.setVisibility(View.GONE);
            mW2eGachaCooldownText.setVisibility(View.GONE);
        }
    }

    /**
     * The button is shown only while the event is active. Its text shows the claim label once the
     * deck is complete, and the remaining time otherwise.
     */
    private void refreshCardCollectionEventButton() {
        boolean eventIsActive = ToonInGameJNI.isCardCollectionEventActive();

        if (eventIsActive) {
            mCardCollectionEventButton.setEnabled(true);
            mCardCollectionEventButton.setVisibility(View.VISIBLE);
            mCardCollectionEventCooldownText.setVisibility(View.VISIBLE);

            boolean deckIsComplete = ToonInGameJNI.isCardCollectionEventDeckComplete();

            if (deckIsComplete) {
                mCardCollectionEventCooldownText.setText(AlravanLocalization.Translate("costume_action_claim"));
            } else {
                mCardCollectionEventCooldownText.setText(ToonInGameJNI.getCardCollectionEventRemainingTime());
            }

        } else {
            mCardCollectionEventButton.setEnabled(false);
            mCardCollectionEventButton.setVisibility(View.GONE);
            mCardCollectionEventCooldownText.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the map and the toaster, then picks at most one shindig follow-up, the first match
     * winning: the progress popup when the event has expired or is complete, the intro popup, the
     * tutorial spotlight, or the refresh popup. Under the legacy popup path the callback is only
     * queued here, not started. A sound plays whenever new shindig levels are available.
     */
    public void refreshShindig() {
        refreshMap();

        tryDisplayShindigMapToaster();

        if (ToonInGameJNI.needToShowShindigExpiredPopup() || ToonInGameJNI.isActiveShindigComplete()) {
            if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") < 2) {
                mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                    @Override
                    public void doShow() {
                        showShindigPopup(true);
                    }
                });
            }
            else {
                PopupManagerHelper.requestPopup("ShindigProgressPopup", 1);
            }
        }
        else if (ShindigIntroPopup.shouldShowIntro()) {
            if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") < 2) {
                mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                    @Override
                    public void doShow() {
                        Popup.tryShowPopupInFragment(ShindigIntroPopup.create(), "fragment_shindig_intro_popup", AlravanEpisodeZoneFragment.this);
                    }
                });
            }
            else {
                PopupManagerHelper.requestPopup("ShindigIntroPopup", 0);
            }
        } else if (ToonInGameJNI.isThereAnActiveShindig() && ToonInGameJNI.needToShowShindigTutorial()) {
            showShindigSpotlight(true);
        } else if (ShindigRefreshPopup.isRefreshEnabled()) {
            if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") < 2) {
                mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                    @Override
                    public void doShow() {
                        Popup.tryShowPopupInFragment(ShindigRefreshPopup.newInstance(), "fragment_shindig_refresh_popup", AlravanEpisodeZoneFragment.this);
                    }
                });
            }
            else {
                PopupManagerHelper.requestPopup("ShindigRefreshPopup", 0);
            }
        }

        if (ToonInGameJNI.areNewShindigLevelsAvailable()) {
            AudioWrapperJNI.PlaySoundGroupEvent("SocialEvents", "Spawn_01", -1);
        }

    }

    /**
     * refreshLevels is true on the expired or complete path and false when the toaster is tapped.
     */
    public void showShindigPopup(boolean refreshLevels) {
        Popup.tryShowPopupInFragment(ShindigProgressPopup.newInstance(refreshLevels), "fragment_shindig_progress_popup", AlravanEpisodeZoneFragment.this);
    }

    /**
     * greenrobot's onEvent runs on the posting thread. showShindigSpotlight posts its visibility
     * changes to the views, so the views are updated on their own thread.
     */
    public void onEvent(ShindigIntroPopupClosedEvent event) {
        if (isAdded() && ToonInGameJNI.needToShowShindigTutorial()) {
            showShindigSpotlight(true);
        }
    }

    public void onEventMainThread(W2EGachaItemSelectedEvent event) {
        refreshW2eGachaButton();
    }

    public void showBannerAd() {
        SDK.onShowBanner();
    }

    /**
     * Posted by onLoadedAd(XPromoNewsTabModel) and delivered here on the main thread to reveal the
     * news view.
     */
    public void onEventMainThread(XPromoAdLoadSuccessEvent e) {
        setNewsViewVisibility(View.VISIBLE);
    }

    /**
     * Friend markers are rebuilt on any sign-in change. When a different Facebook account signs
     * in, user data is reset and the static reset flag is set. The app then restarts at the splash
     * screen with FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes.
     */
    public void onEventMainThread(ConnectedSnidChangeEvent e) {
        if(!isAdded()){
            return;
        }

        Log.v(TAG, "Map Activity received ConnectedSnidChangeEvent");
        if (mMarkerController != null) {
            mMarkerController.clearFriendMarkers();
            mMarkerController.refresh();
        }

        Log.d(TAG, "onFacebookConnectionChanged: " + e.getSignInChangeType());
        if (e.getSignInChangeType() == AlravanEpisodeActivity.HandleIdentitiesChangeType.NEW_DIFFERENT_FB_ACCOUNT_SIGN_IN.ordinal()) {
            Log.d(TAG, "Resetting all data");
            // Switch facebook sessions and reset the game
            AlravanJNI.resetUserData();

            s_isResettingAllData = true;

            Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Refreshes invite data and reloads mail. For a user never connected before, the friend
     * progress popup may open. The ever-connected flag is saved only if the user is connected now,
     * so this branch can run again on later loads until then.
     */
    public void onEventMainThread(AppFriendsLoadedEvent e) {
        if(!isAdded()){
            return;
        }

        Log.v(TAG, "Received AppFriendsLoadedEvent");
        EventBus.getDefault().post(new RefreshMFSDataEvent());
        MailManager.getInstance().loadMessages(getActivity());

        // the user has never been connected to facebook before
        if (!AlravanJNI.getWasUserEverFacebookConnected()) {
            if (AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2) {
                mMapActivity.showAlravanFriendProgressPopup(RequestFBPermissionsDialogFragment.RequestFBPermissionsType.MAP, "postconnect_autopop");
            }

            if (AlravanJNI.isFacebookConnected()) {
                AlravanJNI.setWasUserEverFacebookConnected();
                AlravanJNI.saveAlravanUser();
            }
        }
    }

    public void onEventMainThread(LevelDataUpdateEvent e) {
        Log.v(TAG, "Received LevelDataUpdateEvent");
        if(!isAdded()){
            return;
        }

        refreshMap();
    }

    public void onEventMainThread(LoginCompleteEvent e) {
        if(!isAdded()){
            return;
        }

        refreshMap();
    }

    /**
     * Maps each unlock type to its popup or to the unlock sequence; other values are ignored.
     */
    public void onEventMainThread(ShowZoneUnlockTypeEvent e) {
        switch (e.type) {
        case Congrats:
            showZoneUnlockSequence();
            break;
        case Friends:
            showZoneFriendsUnlock();
            break;
        case General:
            showZoneUnlock();
            break;
        case Mastery:
            showZoneStarsUnlock();
            break;
        default:
            break;
        }
    }

    /**
     * Each message returned by getPlayerMessages(false) is shown in its own popup and then
     * acknowledged by its code.
     */
    public void onEventMainThread(MecoSyncFullEvent e) {
        for (PlayerMessage message : EconomyManager.getSharedManager().getPlayerMessages(false)) {
            final Popup errorPopup = GenericDialogFragment.newInstance(
                    message.getTitle(), message.getMessage(), R.drawable.characters,
                    AlravanLocalization.Translate("okay"), false);

            Popup.tryShowPopupInFragment(errorPopup, "fragment_generic_toast", this);
            // Acknowledge this message
            EconomyManager.getSharedManager().acknowledgePlayerMessage(message.getCode());
        }
    }

    public void onEventMainThread(InboxReloadedEvent e) {
        if(!isAdded()){
            return;
        }

        refreshMailboxMessages();
    }

    /**
     * Warns about offline economy start only when Facebook is connected and the current zid
     * differs, ignoring case, from the zid saved at the last Facebook login.
     */
    public void onEventMainThread(MecoOfflineStartUpEvent e) {
        if (isAdded() && AlravanJNI.isFacebookConnected() &&
                !AlravanJNI.getUserZid().equalsIgnoreCase(AlravanSharedPreferences.getLastFBLoginZid()))
        {
            final Popup popup = GenericDialogFragment.newInstance(
                    AlravanLocalization.Translate("unable_to_connect_economy"),
                    AlravanLocalization.Translate("your_coin_and_buck_will_update"),
                    R.drawable.no_network,
                    AlravanLocalization.Translate("okay"),
                    false);

            Popup.tryShowPopupInFragment(popup, "meco_offline_start_up", this);
        }
    }

    /**
     * A toaster that was never inflated has nothing to hide, so only an existing view is set GONE.
     */
    private void tryDisplayShindigMapToaster() {

        if (ToonInGameJNI.isThereAnActiveShindig()) {
            displayShindigMapToaster();
        } else if (mShindigMapToasterView != null) {
            mShindigMapToasterView.post(new Runnable() {
                @Override
                public void run() {
                    mShindigMapToasterView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Inflates the toaster on first use, but only while the field still holds a ViewStub. The
     * posted runnable checks the shindig state again when it runs, so a shindig that ends in
     * between still leaves the toaster hidden. A delayed hide of the menu badge is then scheduled.
     */
    private void displayShindigMapToaster() {
        if (mShindigMapToasterView == null) {
            if (mShindigMapToasterViewStub instanceof ViewStub) {
                mShindigMapToasterView = (ShindigMapToasterView) ((ViewStub) mShindigMapToasterViewStub).inflate();
            } else {
                mShindigMapToasterView = (ShindigMapToasterView) mShindigMapToasterViewStub;
            }
        }

        mShindigMapToasterView.post(new Runnable() {
            @Override
            public void run() {
                if (ToonInGameJNI.isThereAnActiveShindig()) {
                    mShindigMapToasterView.setVisibility(View.VISIBLE);
                    mShindigMapToasterView.refreshView();
                } else {
                    mShindigMapToasterView.setVisibility(View.GONE);
                }
            }
        });
        delayedHideNotificationMenu(mNotificationCardImage, mNotificationBackView, mNotificationTextView);
    }

    /**
     * When the active shindig has expired, the game refreshes its events and
     * ShindigLevelsRefreshed is posted; the handler for that event runs refreshShindig.
     */
    public void testShindigExpiration() {
        if (ToonInGameJNI.isShindigActiveAndExpired()) {
            ToonInGameJNI.refreshShindigEventsUponExpire();
            EventBus.getDefault().post(new ShindigLevelsRefreshed());
        }
    }

    /**
     * Only status 1 for patch id 1004 triggers the shindig refresh and, under the new popup
     * manager, the startup popups.
     */
    public void onEventMainThread(PatcherStatusCallback e) {
        if(!isAdded()){
            return;
        }

        if (e.getStatus() == 1) {
            int p = e.getPatchId();

            if (p == 1004) {
                refreshShindig();

                if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2) {
                    PopupManagerHelper.showStartupPopups(getActivity(),this,s_isResettingAllData);
                }
            }
        }
    }

    /*Start News Tab code*/

    private void setupNews() {

        android.util.Log.d("SAlravanEpisodeZoneFragment->DK_TEST", "setupNews");
    }

    /**
     * Does nothing unless added. It saves the image and redirect URLs, loads the image into the
     * news frame, and decides newness from the saved seen flag. It then posts
     * XPromoAdLoadSuccessEvent, whose main-thread handler shows the view.
     */
    @Override
    public void onLoadedAd(XPromoNewsTabModel xPromoNewsTabModel) {
        if (isAdded()) {
            ImageView img = (ImageView) getView().findViewById(R.id.map_hud_news_frame);
            mNewsURL = xPromoNewsTabModel.getImageURL();
            mNewsTabRedirectUrl = xPromoNewsTabModel.getRedirectURL();

            Picasso.with(getActivity()).load(mNewsURL).fit().noPlaceholder().centerInside().into(img);
            mNewsIsNew = !AlravanSharedPreferences.hasSeenNews(mNewsURL);
            EventBus.getDefault().post(new XPromoAdLoadSuccessEvent());
        }
    }

    @Override
    public void onFailedToLoadAd(String s) {

        EventBus.getDefault().post(new XPromoAdLoadFailedEvent());
    }

    /**
     * Shows or hides the news view. Showing it hides the red bar, lines the frame up after layout,
     * shows the badge, auto-expands a new item when lt_news_android is 3, and wires three click
     * targets. A bar tap collapses the tab while a new item is expanded and opens the redirect URL
     * otherwise. Because displayNewsTab(true) clears mNewsIsNew, after an auto-expand the first
     * bar tap opens the URL.
     */
    private void setNewsViewVisibility(int visibility) {
        if (getView() != null) {
            View newsview = getView().findViewById(R.id.map_news);
            View newsbar = getView().findViewById(R.id.map_hud_news_bar);
            View frame = getView().findViewById(R.id.map_hud_background_frame);
            final View redBar = getView().findViewById(R.id.map_hud_redbar);
            newsview.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                newsview.getViewTreeObserver().addOnGlobalLayoutListener(new AlravanEpisodeZoneFragment.NewsViewLayoutListener(newsview, newsbar, frame));

                redBar.setVisibility(View.GONE);

                setNewsTabBadgeVisibility(View.VISIBLE);

                if (mNewsIsNew && (AlravanExperiments.getExperiment("lt_news_android") == 3)) {
                    displayNewsTab(true);
                }

                newsbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNewsShowing && mNewsIsNew) {
                            displayNewsTab(false);
                        } else {
                            AlravanJNI.launchNewsTabURL(mNewsTabRedirectUrl);
                        }
                    }
                });

                getView().findViewById(R.id.map_hud_news_frame).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlravanJNI.launchNewsTabURL(mNewsTabRedirectUrl);
                    }
                });

                getView().findViewById(R.id.map_hud_news_touch_frame).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlravanJNI.launchNewsTabURL(mNewsTabRedirectUrl);
                    }
                });

            } else {
                redBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The badge changes only for a new item and only with lt_news_badging_android at 2.
     */
    private void setNewsTabBadgeVisibility(int visibility) {
        if (mNewsIsNew && (AlravanExperiments.getExperiment("lt_news_badging_android") == 2)) {
            if (getView() != null) {
                getView().findViewById(R.id.map_news_badge).setVisibility(visibility);
            }
        }
    }

    /**
     * Expands the tab from 0 to news_tab_height with the arrow turned 180 degrees, or collapses it
     * back to 0. Expanding counts a view and marks the URL as seen, so an item counts as new only
     * until its first expansion. The result is stored in mNewsShowing.
     */
    final void displayNewsTab(boolean shouldDisplay) {

        int height = getResources().getDimensionPixelSize(R.dimen.news_tab_height);

        View newsTab = getView().findViewById(R.id.map_news);
        View newsArrow = newsTab.findViewById(R.id.map_news_arrow);

        if (shouldDisplay) {
            UIUtils.animateHeight(newsTab, 0, height);
            newsArrow.setRotation(180.0f);

            AlravanTrackConstants.ztCount(94, "", "view", "", "0", "", "", 1);

            if (mNewsIsNew) {
                mNewsIsNew = false;
                AlravanSharedPreferences.setSeenNews(mNewsURL, true);
            }

        } else {
            UIUtils.animateHeight(newsTab, height, 0);
            newsArrow.setRotation(0.0f);
        }

        mNewsShowing = shouldDisplay;
    }

    /**
     * One-shot listener that lines a 2 px frame up with the top of the news bar and then fades the
     * frame in.
     */
    private class NewsViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View mNewsView;
        View mNewsBar;
        View mFrame;

        public NewsViewLayoutListener(View newsView, View newsBar, View frame) {
            mNewsView = newsView;
            mNewsBar = newsBar;
            mFrame = frame;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // A bar top of 120 places the frame from 120 to 122.
            int top = mNewsBar.getTop();

            mFrame.setTop(top);
            mFrame.setBottom(top + 2);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mNewsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                mNewsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The view reference is dropped once the listener is unregistered.
            mNewsView = null;

            // ObjectAnimator needs API 11, so older devices get no fade.
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(mFrame, "alpha", 0.0f, 1.0f);
                anim.setDuration(1000);
                anim.start();
            }


        }
    }

    /**
     * For the banner slot, records a failure tagged "levelId_attempts", such as "57_3", or an
     * empty tag when no level is active. It also logs the failure and hides a displayed banner
     * while the fragment is added.
     */
    @Override
    public void onFailedAd(String adSlot) {
        if (adSlot.equals("MOB_ALRAVAN_BAN")) {
            int activeLevelId = ToonInGameJNI.getActiveLevelId();
            int activeLevelNumAttempts = ToonInGameJNI.getActiveLevelNumAttempts();

            AlravanTrackConstants.ztCount(
                    98,
                    adSlot, "", "fail", "on_map", "", (activeLevelId > 0) ? activeLevelId + "_" + activeLevelNumAttempts : "", 1);
            AlravanJNI.logSplunk("ZADE", "Failed to load ad for adSlot: " + adSlot);

            if (m_isBannerAdDisplaying) {
                if (isAdded()) {
                    hideBannerAd();
                }
            }
        }
    }

    @Override
    public void onFailedMemoryThreshold(String adSlot, String reason) {
    }

    /**
     * Shows the banner only when the banner view exists, the fragment is added and the activity is
     * not finishing.
     */
    @Override
    public void onLoadedAd(String adSlot) {
        if (adSlot.equals("MOB_ALRAVAN_BAN")) {
            if (m_bannerView != null) {
                if (isAdded() && !getActivity().isFinishing()) {
                    showBannerAd();
                }
            }
        }
    }

    /**
     * Records a successful display with the same "levelId_attempts" tag as onFailedAd.
     */
    @Override
    public void onDisplayedAd(String adSlot) {
        if (adSlot.equals("MOB_ALRAVAN_BAN")) {
            int activeLevelId = ToonInGameJNI.getActiveLevelId();
            int activeLevelNumAttempts = ToonInGameJNI.getActiveLevelNumAttempts();

            AlravanTrackConstants.ztCount(
                    98,
                    adSlot, "", "success", "on_map", "", (activeLevelId > 0) ? activeLevelId + "_" + activeLevelNumAttempts : "", 1);
        }
    }

    @Override
    public void onClickedAd(String adSlot) {
    }

    /**
     * An expanded banner plays at the current background music volume.
     */
    @Override
    public float getVolumeForExpandedBannerAd(String adSlot) {
        return AudioWrapperJNI.GetBackgroundVolume();
    }

    /**
     * Builds the zone 1 tutorial spotlight around a level button: a lit image over the button,
     * four black frames around it out to the display size, and a blinking arrow, all added to the
     * zone layout. The ImageLayoutParams margins are set as edges, with marginRight = marginLeft +
     * boxWidth. After a 1 s delay every view but the arrow fades to alpha 0.8 over 1 s and stays
     * there, and map scrolling is switched off.
     */
    private void triggerSpotlightAnim(int destinationImageOrdinal) {
        View destView = mZoneLayout.getWrappedLevelButtonView(destinationImageOrdinal);

        Point displaySize = ToonApplication.getDisplaySize();
        Point viewCenter = getImageLayoutPositionForView(destView);
        Rect spotlightRect = getSpotlightRect(destView);

        int boxWidth = spotlightRect.width();
        int boxHeight = spotlightRect.height();

        // Odd sizes and centres are rounded up to even so the halves divide exactly: a 101 x 75
        // box becomes 102 x 76, with halves of 51 and 38.
        if ((boxWidth % 2) != 0) {
            boxWidth += 1;
        }

        if ((boxHeight % 2) != 0) {
            boxHeight += 1;
        }

        if ((viewCenter.x % 2) != 0) {
            viewCenter.x += 1;
        }

        if ((viewCenter.y % 2) != 0) {
            viewCenter.y += 1;
        }

        int leftHalfWidth = boxWidth / 2;
        int leftHalfHeight = boxHeight / 2;

        Log.v(TAG, "Trigger Spotlight Animation: " + spotlightRect.toString());

        ViewGroup parent = getMapParentLayout();
        RelativeLayout mapParentLayout = (RelativeLayout)parent;

        // center
        ImageView centerImage = new ImageView(mapParentLayout.getContext());
        Picasso.with(getActivity())
                .load(R.drawable.map_first_spotlight)
                .into(centerImage);
        centerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mZoneLayout.addView(centerImage);
        {
            ImageLayoutParams lp = (ImageLayoutParams) centerImage.getLayoutParams();
            // Centre (400, 600) with a 102 x 76 box gives x from 349 to 451 and y from 562 to 638.
            lp.marginLeft = viewCenter.x - leftHalfWidth;
            lp.marginRight = lp.marginLeft + boxWidth;
            lp.marginTop = viewCenter.y - leftHalfHeight;
            lp.marginBottom = viewCenter.y + leftHalfHeight;
            centerImage.setLayoutParams(lp);
        }

        // top
        ImageView topImage = new ImageView(mapParentLayout.getContext());
        mZoneLayout.addView(topImage);
        {
            // The top frame runs from 0 down to the centre box's top, and the bottom frame from
            // its bottom to the display height; the left and right frames fill the band between
            // them.
            ImageLayoutParams lp = (ImageLayoutParams) topImage.getLayoutParams();
            lp.marginLeft = 0;
            lp.marginRight = displaySize.x;
            lp.marginTop = 0;
            lp.marginBottom = ((ImageLayoutParams) centerImage.getLayoutParams()).marginTop;
            topImage.setLayoutParams(lp);
        }

        // bottom
        ImageView bottomImage = new ImageView(mapParentLayout.getContext());
        mZoneLayout.addView(bottomImage);
        {
            ImageLayoutParams lp = (ImageLayoutParams) bottomImage.getLayoutParams();
            lp.marginLeft = 0;
            lp.marginRight = displaySize.x;
            lp.marginTop = ((ImageLayoutParams) centerImage.getLayoutParams()).marginBottom;
            lp.marginBottom = displaySize.y;
            bottomImage.setLayoutParams(lp);
        }
        // left
        ImageView leftImage = new ImageView(mapParentLayout.getContext());
        mZoneLayout.addView(leftImage);
        {
            ImageLayoutParams lp = (ImageLayoutParams) leftImage.getLayoutParams();
            lp.marginLeft = 0;
            lp.marginRight = ((ImageLayoutParams) centerImage.getLayoutParams()).marginLeft;
            lp.marginTop = ((ImageLayoutParams) centerImage.getLayoutParams()).marginTop;
            lp.marginBottom = ((ImageLayoutParams) centerImage.getLayoutParams()).marginBottom;
            leftImage.setLayoutParams(lp);
        }
        // right
        ImageView rightImage = new ImageView(mapParentLayout.getContext());
        mZoneLayout.addView(rightImage);
        {
            ImageLayoutParams lp = (ImageLayoutParams) rightImage.getLayoutParams();
            lp.marginLeft = ((ImageLayoutParams) centerImage.getLayoutParams()).marginRight;
            lp.marginRight = displaySize.x;
            lp.marginTop = ((ImageLayoutParams) centerImage.getLayoutParams()).marginTop;
            lp.marginBottom = ((ImageLayoutParams) centerImage.getLayoutParams()).marginBottom;
            rightImage.setLayoutParams(lp);
        }

        // An older spotlight is taken off its parent before the list is replaced.
        if (mSpotlightViews != null) {
            removeSpotlightViews();
        }
        mSpotlightViews = new ArrayList<View>();
        mSpotlightViews.add(centerImage);
        mSpotlightViews.add(leftImage);
        mSpotlightViews.add(rightImage);
        mSpotlightViews.add(topImage);
        mSpotlightViews.add(bottomImage);

        for (View view : mSpotlightViews) {
            if (view != centerImage) {
                view.setBackgroundColor(Color.BLACK);
            }

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setStartOffset(1000);
            // setFillAfter keeps the 0.8 alpha after the fade ends.
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }

        // Scrolling stays disabled while the spotlight covers the map.
        mMapScrollview.setScrollingEnabled(false);

        ImageView arrowImage = new ImageView(mapParentLayout.getContext());
        Picasso.with(getActivity())
                .load(R.drawable.hud_arrow)
                .into(arrowImage);
        mZoneLayout.addView(arrowImage);
        {
            ImageLayoutParams lp = (ImageLayoutParams) arrowImage.getLayoutParams();
            lp.width = spotlightRect.width();
            lp.height = spotlightRect.height();

            lp.offsetX = viewCenter.x - destView.getWidth() / 2;
            lp.offsetY = viewCenter.y - destView.getWidth() / 2;

            arrowImage.setLayoutParams(lp);
        }

        // make the arrow blink
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Blinks from 0 to 1 and back, 500 ms each way, until removeSpotlightViews clears the
        // animation.
        arrowImage.clearAnimation();
        alphaAnimation.setDuration(500);

        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        arrowImage.startAnimation(alphaAnimation);

        // Adding the arrow to the list lets removeSpotlightViews clear and remove it with the
        // rest.
        mSpotlightViews.add(arrowImage);
    }

    /**
     * Returns a rect of the view's size centred on its layout offsets: offset (400, 600) and size
     * 100 x 80 give left 350, top 560, right 450, bottom 640.
     */
    private Rect getSpotlightRect(View view) {
        Rect rect = new Rect();
        int xy[] = new int[2];
        view.getLocationOnScreen(xy);
        ImageLayoutParams lp = (ImageLayoutParams) view.getLayoutParams();
        int width = view.getWidth();
        int height = view.getHeight();

        rect.left = lp.offsetX - width / 2;
        rect.top = lp.offsetY - height / 2;
        rect.right = lp.offsetX + width / 2;
        rect.bottom = lp.offsetY + height / 2;

        return rect;
    }

    @Override
    public void tryAutopop() {
    }

    public void onEventMainThread(UserDataLoadedEvent e) {
        Log.v(TAG, "onEventMainThread: UserDataLoadEvent");

        if (isAdded()) {
            refreshMap();
        }
    }

    /**
     * The sticky event is removed first, so it is handled once whether it arrives here or through
     * onResume.
     */
    public void onEventMainThread(Watch2EarnCongratsEvent e) {
        Log.v(TAG, "onEventMainThread: Watch2EarnCongratsEvent");
        if (!isAdded()) return;

        EventBus.getDefault().removeStickyEvent(Watch2EarnCongratsEvent.class);
        Watch2EarnCongratsPopup.showPopup(getActivity(), e);
    }

    public void onEventMainThread(ShowRequestFBPermissionsEvent e) {
        if(!isAdded()) {
            return;
        }

        AlravanEpisodeActivity.showRequestFBPermissions(getActivity(), e.requestFBPermissionsType, e.surfacingPoint);
    }

    /**
     * Skips a request from the Facebook incentive popup while the boost select popup is showing.
     * Otherwise the friend progress popup opens only with lt_fb_alravan_friends at 2.
     */
    public void onEventMainThread(ShowAlravanFriendProgressPopupEvent e) {
        if(!isAdded()) {
            return;
        }

        if (!e.fromFacebookIncentivePopup ||
                !Popup.isPopupShowing("fragment_boost_select", getChildFragmentManager())) {
            if (AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2) {
                mMapActivity.showAlravanFriendProgressPopup(e.requestFBPermissionsType, e.surfacingPoint);
            }
        }
    }

    public void onEventMainThread(ShowMFSInviteEvent e) {
        if(!isAdded()){
            return;
        }

        Log.v(TAG, "Received ShowMFSInviteEvent!");
        AlravanEpisodeActivity.showMFSDialogFragment(e.activity, e.mfsType, e.surfacingPoint, e.friendSnuid);
    }

    /**
     * When the popup sequence ends, the player marker walks to the current level, unless the data
     * sync prompt should display.
     */
    public void onEventMainThread(MapPopupEvent e) {
        if(!isAdded()){
            return;
        }

        if (e.eventType == MapPopupEvent.EventType.POPUPS_DONE) {
            if (!AlravanJNI.shouldDisplayDataSync()) {
                if (mMarkerController != null) {
                    mMarkerController.animatePlayerToCurrentLevel();
                }
            }
        }
    }

    public void onEventMainThread(MOTDCostumesButtonEvent e) {
        Log.i("MOTD EVENT", "Costumes event triggered! open costumes");
        mMapActivity.navigateToWardrobe(mZoneId);
    }

    /**
     * Store page 2, the same page as the bucks HUD button.
     */
    public void onEventMainThread(MOTDStoreBucksButtonEvent e) {
        Log.i("MOTD EVENT", "Store bucks event triggered! open the store, bucks page");
        mMapActivity.navigateToStore(2, mZoneId);
    }

    /**
     * Store page 0, the same page as the shop HUD button.
     */
    public void onEventMainThread(MOTDStoreButtonEvent e) {
        Log.i("MOTD EVENT", "Store event triggered! open the store, default page, powerups");
        mMapActivity.navigateToStore(0, mZoneId);
    }

    public void onEventMainThread(MOTDMfsButtonEvent e) {
        Log.i("MOTD EVENT", "Mfs event triggered!");
        AlravanEpisodeActivity.showMFSDialogFragment(getActivity(), MFSInviteDialogFragment.MFSType.INVITE_NORMAL, "motd", "");
    }

    /**
     * Sets the costume tutorial flag, then opens the main menu for this zone.
     */
    public void onEventMainThread(OnHatsArrivedCompleteEvent e) {
        MainMenuDialogFragment.setCostumeTutorialActive(true);
        Popup.tryShowPopupInFragment(MainMenuDialogFragment.newInstance(mZoneId), "fragment_main_menu", AlravanEpisodeZoneFragment.this);
    }

    //Shindig Map Toaster Code
    public void onEvent(ShindigMapToasterClickedEvent e) {
        // Posted by the toaster spotlight views. With an active shindig it opens the progress
        // popup without refreshing levels. If the tutorial is on screen, judged by its first view,
        // it is hidden, which also records it as shown.
        if (!isAdded()) {
            return;
        }

        if (ToonInGameJNI.isThereAnActiveShindig()) {
            showShindigPopup(false);
        }

        if (mShindigMapToasterSpotlightViews.get(0).getVisibility() == View.VISIBLE) {
            showShindigSpotlight(false);
        }
    }

    /**
     * Under the new popup manager, shows startup popups again on request.
     */
    public void onEventMainThread(PopupManagerEvent e) {
        if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2) {
            PopupManagerHelper.showStartupPopups(getActivity(), this, s_isResettingAllData);
        }
    }

    /**
     * Runs after testShindigExpiration posts the event: the shindig refresh comes first, then the
     * startup popups under the new popup manager.
     */
    public void onEventMainThread(ShindigLevelsRefreshed e) {
        if (isAdded()) {
            refreshShindig();

            if (AlravanExperiments.getExperiment("lt_popup_manager_enable_v2") >= 2) {
                PopupManagerHelper.showStartupPopups(getActivity(),this,s_isResettingAllData);
            }
        }
    }

    /**
     * On losing the connection, hides the banner and the branded HUD if they are showing.
     */
    public void onEventMainThread(ConnectionChangeEvent e) {
        if (isAdded()) {
            if (!e.isConnected()) {
                if (isBannerAdDisplaying()) {
                    hideBannerAd();
                }

                if (isBrandedHudDisplaying()) {
                    hideBrandedHUD();
                }
            }
        }
    }

    public void onEventMainThread(CoppaFinishedEvent event) {
        if(!isAdded()){
            return;
        }

        if (AlravanJNI.getCoppaState() && !s_hasShownGoogleConnectPopup) {
            if (ConnectionManager.isConnected()) {
                if (AlravanJNI.shouldDisplayGooglePlusPrompt()) {
                }
            }
        }
    }

    /**
     * A NoNetworkPopup instance posted on the bus serves as the signal; a new popup is created and
     * shown.
     */
    public void onEventMainThread(NoNetworkPopup popup) {
        if (!isAdded()) {
            return;
        }

        Popup.tryShowPopupInFragment(NoNetworkPopup.newInstance(), "fragment_no_network", AlravanEpisodeZoneFragment.this);
    }

    public void onEventMainThread(GenericToastEvent event) {
        if (!isAdded()) {
            return;
        }

        final String text = event.getMessage();
        // Shows the event's message in a toast dialog, with 1L passed through unchanged.
        Popup.tryShowPopupInFragment(GenericToastDialogFragment.newInstance(text, 1L), "fragment_generic_toast", AlravanEpisodeZoneFragment.this);
    }

    private void setupBannerAds() {
    }

    private void setupAds() {
    }

    @Override
    public void showFriendPickViewPopup(final FriendItem[] friendList) {
        if(!isAdded()){
            return;
        }

        Popup.tryShowPopupInFragment(FriendPickPopup.newInstance(friendList),
                "fragment_friend_pick", this);
    }

    @Override
    public void showHelpAFriendPopup(final FriendItem friendItem) {
        if(!isAdded()){
            return;
        }

        AlravanEpisodeActivity.showMFSDialogFragment(getActivity(), MFSInviteDialogFragment.MFSType.GIFT, "map_friend", friendItem.snuid);
    }

    /**
     * A null URL does nothing. Otherwise the HUD is shown before Picasso loads the image and fits
     * it to the view.
     */
    public void loadBrandedHUD(String imageUrl) {
        ImageView brandedHud = ((ImageView)getView().findViewById(R.id.zade_branded_hud));
        if (brandedHud != null) {
            if (imageUrl != null) {
                showBrandedHUD();
                Picasso.with(getActivity()).load(imageUrl).fit().into(brandedHud);
            }
        }
    }

    public void hideBrandedHUD() {
        ImageView brandedHud = ((ImageView)getView().findViewById(R.id.zade_branded_hud));
        if (brandedHud != null) {
            brandedHud.setVisibility(View.GONE);
            m_isBrandedHudDisplaying = false;
        }
    }

    public void showBrandedHUD() {
        ImageView brandedHud = ((ImageView)getView().findViewById(R.id.zade_branded_hud));
        if (brandedHud != null) {
            brandedHud.setVisibility(View.VISIBLE);
            m_isBrandedHudDisplaying = true;
        }
    }

    public boolean isBrandedHudDisplaying() {
        return m_isBrandedHudDisplaying;
    }

    public boolean isBannerAdDisplaying() {
        return m_isBannerAdDisplaying;
    }

    /**
     * Clears the flag, removes the ad views, tells the banner view it is hidden, and posts
     * BannerAdEvent(false, MAP). Nothing changes when the container is missing.
     */
    public void hideBannerAd()
    {
        if(isBannerAdDisplaying())
        {
            ViewGroup banner = (ViewGroup) getView().findViewById(R.id.zade_banner);
            if (banner != null) {
                m_isBannerAdDisplaying = false;
                banner.removeAllViews();
                m_bannerView.onViewHidden();
                EventBus.getDefault().post(new BannerAdEvent(false, BannerAdEvent.LOCATION.MAP));
            }
        }
    }

    public boolean isBannerAdContainerDisplaying() {
        ViewGroup banner = (ViewGroup) getView().findViewById(R.id.zade_banner);
        return banner.getVisibility() == View.VISIBLE;
    }

    /**
     * Each visibility change is posted to its view's queue. Hiding records the gacha tutorial as
     * shown, so refreshW2eGachaButton does not show it again.
     */
    final void showW2eGachaSpotlight(boolean show) {
        if (!show) {
            AlravanJNI.setShownW2eGachaFtue(true);
        }

        for (View view : mW2eGachaFtueViews) {
            final View fview = view;
            final boolean fshow = show;
            Runnable r = new Runnable() {
                public void run() {
                    fview.setVisibility(fshow ? View.VISIBLE : View.INVISIBLE);
                }
            };
            view.post(r);
        }
    }

    /**
     * Same pattern as showW2eGachaSpotlight; hiding calls setShindigTutorialShown.
     */
    private void showShindigSpotlight(boolean show) {
        if (!show) {
            ToonInGameJNI.setShindigTutorialShown();
        }

        for (View view : mShindigMapToasterSpotlightViews) {
            final View fview = view;
            final boolean fshow = show;
            Runnable r = new Runnable() {
                public void run() {
                    fview.setVisibility(fshow ? View.VISIBLE : View.INVISIBLE);
                }
            };
            view.post(r);
        }
    }

    /**
     * Converts a level button's image-layout position to layout pixels by scaling each axis by
     * layout size over image size.
     */
    public Point getProperPositionForView(View v) {
        Point ip = getImageLayoutPositionForView(v);
        // The layout size is converted to float before the division, so the scale keeps its
        // fraction (for example 1080/1920 gives 0.5625). Keep this method and
        // convertImageCoordinateToProper in step.
        float scaleX = (float) mZoneLayout.getWidth()/mZoneLayout.getImageWidth();
        float scaleY = (float) mZoneLayout.getHeight()/mZoneLayout.getImageHeight();
        Point pt = new Point((int) (scaleX * ip.x), (int) (scaleY * ip.y));
        return pt;
    }

    /**
     * Same scaling as getProperPositionForView: with a 1080 px layout and a 1920 px image, x = 800
     * becomes (int)(0.5625 * 800) = 450. The int cast truncates toward zero.
     */
    @Override
    public Point convertImageCoordinateToProper(Point imageCoord) {
        float scaleX = (float) mZoneLayout.getWidth()/mZoneLayout.getImageWidth();
        float scaleY = (float) mZoneLayout.getHeight()/mZoneLayout.getImageHeight();
        Point pt = new Point((int) (scaleX * imageCoord.x), (int) (scaleY * imageCoord.y));
        return pt;
    }

    @Override
    public Point getImageLayoutPositionForView(View v) {
        return mZoneLayout.getLevelScreenPosition(v);
    }

    /**
     * Maps image coordinates onto the bitmap's destination rect: x / imageWidth * dest.right, and
     * likewise for y with the bottom edge. An image width of 2048 and a dest right of 1024 turn x
     * = 1000 into 500. Without a layout or dest rect, an unscaled copy is returned.
     */
    @Override
    public Point getScreenPositionFromImagePosition(Point imagePosition) {
        Point screenPosition = new Point(imagePosition);
        ImageLayout zoneLayout = getZoneLayout();
        if (screenPosition != null && zoneLayout != null && zoneLayout.getBitmapDestRect() != null) {
            screenPosition.x = (int) ((float) screenPosition.x / zoneLayout.getImageWidth() * zoneLayout.getBitmapDestRect().right);
            float scaleY = (float) screenPosition.y / zoneLayout.getImageHeight();
            screenPosition.y = (int) (zoneLayout.getBitmapDestRect().bottom * scaleY);
        }
        return screenPosition;
    }

    @Override
    public ViewGroup getMapParentLayout() {
        Log.v(TAG, "Retrieving Parent Layout");
        return mMapProperLayout;
    }

    /**
     * This fragment holds exactly one zone, so the count is 1 and getZoneImageLayout answers only
     * for mZoneId.
     */
    @Override
    public int getNumMapZones() {
        return 1;
    }

    @Override
    public ZoneLayout getZoneImageLayout(int zoneId) {
        return zoneId == mZoneId ? getZoneLayout() : null;
    }

    @Override
    public ZoneLayout getZoneLayout() {
        return mZoneLayout;
    }

    /**
     * The level's ordinal must fall inside this zone's range, or null is returned. Zones up to 52
     * span 15 ordinals each, so zone 3 covers 31 to 45. Beyond that the range shrinks: zone 53
     * covers 781 to 790 and zone 54 covers 791 to 800.
     */
    @Override
    public View getLevelButtonForLevel(int levelNumber) {
        int levelOrd = ToonInGameJNI.getLevelOrdinal(levelNumber);
        int endZone = mZoneId * 15;
        int startZone = ((mZoneId - 1) * 15) + 1;

        // each zone after the 52nd holds 5 fewer levels
        if (mZoneId > 52) {
            endZone = endZone - (5 * (mZoneId - 52));
            startZone = startZone - (5 * (mZoneId - 52 - 1));
        }

        if (startZone<= levelOrd && levelOrd <= endZone) {
            return mZoneLayout.getWrappedLevelButtonView(ToonInGameJNI.getLevelOrdinal(levelNumber));
        }
        return null;
    }

    /**
     * Returns the 13 sparkle views in id order, 1 to 13.
     */
    @Override
    public List<View> getSparkleViews() {
        List<View> sparkles = new ArrayList<View>(13);
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle1));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle2));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle3));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle4));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle5));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle6));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle7));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle8));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle9));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle10));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle11));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle12));
        sparkles.add(mMapProperLayout.findViewById(R.id.magic_sparkle13));
        return sparkles;
    }

    /**
     * Parses the URL's query into keys mapped to lists of decoded values. LinkedHashMap keeps the
     * keys in first-seen order, and a repeated key gathers several values. A pair without "="
     * after its first character keeps its raw key with a null value, as does "key=" with nothing
     * after. Example: "a=1&b=&a=2&c" gives a=[1, 2], b=[null], c=[null]. The URL must have a
     * query, since getQuery returns null otherwise.
     */
    public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = url.getQuery().split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);
        }
        return query_pairs;
    }

    /**
     * Clears each view's animation, removes the view from its parent and drops the list. The
     * parent is used without a check, so every view must still be attached.
     */
    private void removeSpotlightViews() {
        if (mSpotlightViews != null) {
            for (View view : mSpotlightViews) {
                view.clearAnimation();
                ViewGroup parentView = (ViewGroup)view.getParent();
                parentView.removeView(view);
            }
            mSpotlightViews.clear();
            mSpotlightViews = null;
        }
    }

    public void onEventMainThread(PatchingPopupClosingEvent event) {
        if (!isAdded()) {
            return;
        }
    }

    public MapAnimationController getAnimationController() {
        return mAnimationController;
    }

    /**
     * Queues the zone unlock popup when all of these hold: the last accessible level lies in this
     * zone, the zone is completed, and a next zone is playable. In addition, either enough stars
     * are earned with mastery available or enough zone tickets have been received. Tickets count
     * only while Facebook is connected. Example: 45 of 45 stars with mastery qualifies; 40 of 45
     * qualifies only with tickets at or above the configured need.
     */
    public void tryShowZoneUnlock() {

        int activeLevelId = ToonInGameJNI.getLastAccessibleLevel();
        int fullyCompletedZone = ToonInGameJNI.getLevelZoneId(activeLevelId);

        if (fullyCompletedZone == mZoneId) {
            boolean isComplete = ToonInGameJNI.isZoneCompleted(fullyCompletedZone);
            if (isComplete) {
                if (mZoneId + 1 <= AlravanConfigManager.getNumberOfZonesPlayable()) {
                    int starsCurrent = ToonInGameJNI.getStarsEarnedTowardsZoneUnlock(fullyCompletedZone);
                    int starsNeeded = ToonInGameJNI.getStarsRequiredToUnlockNextZone(fullyCompletedZone);
                    int activeTickets = 0;
                    if (AlravanJNI.isFacebookConnected()) {
                        activeTickets = AlravanJNI.getNumZoneTicketsReceived();
                    }
                    int numTicketsToUnlockZone = AlravanConfigManager.getZoneTicketsNeededToUnlock();
                    boolean masteryMet = ToonInGameJNI.isZoneMasteryAvailable();

                    boolean shouldShowUnlockScreen = ((starsCurrent >= starsNeeded && masteryMet) ||
                            activeTickets >= numTicketsToUnlockZone);

                    if (shouldShowUnlockScreen) {
                        // Clearing first leaves the unlock popup as the only queued callback at
                        // this point.
                        mMapPopupManager.clearCallbacks();
                        mMapPopupManager.addCallback(new MapPopupManager.MapPopupCallback() {
                            @Override
                            public void doShow() {
                                ZoneUnlockPopup popup = ZoneUnlockPopup.newInstance(mZoneId);
                                popup.showZoneOnButtonDismiss(mZoneId + 1);
                                Popup.tryShowPopupInFragment(popup, "fragment_zone_unlock",
                                        AlravanEpisodeZoneFragment.this);
                            }
                        });
                    }
                }
            }
        }
    }

    public void showZoneFriendsUnlock() {
        Popup.tryShowPopupInFragment(ZoneFriendsUnlockPopup.newInstance(mZoneId),
                "fragment_zone_friends_unlock", AlravanEpisodeZoneFragment.this);
    }

    public void showZoneStarsUnlock() {
        Popup.tryShowPopupInFragment(ZoneStarsUnlockPopup.newInstance(mZoneId),
                "fragment_zone_stars_unlock", AlravanEpisodeZoneFragment.this);
    }

    public void showZoneUnlock() {
        Popup.tryShowPopupInFragment(ZoneUnlockPopup.newInstance(mZoneId),
                "fragment_zone_unlock", AlravanEpisodeZoneFragment.this);
    }

    /**
     * The congratulations popup gets the next zone's id and the zone layout's unlock image.
     */
    public void showZoneUnlockCongrats() {
        Popup.tryShowPopupInFragment(ZoneUnlockCongratsPopup.newInstance(mZoneId+1,
                        mZoneLayout.getZoneUnlockImage()),
                "fragment_zone_unlock_congrats", AlravanEpisodeZoneFragment.this);
    }

    /**
     * Commits the unlock of the next zone to both native layers and marks its popup as shown. It
     * reloads mail and the mail badge, clears the ticket senders and refreshes the zone info
     * badge. It then scrolls to the top and animates a gate, preferring the previous gate and
     * falling back to the next one. The chosen gate fades from 1 to 0 over 1500 ms and ends
     * INVISIBLE, and MapMagic is started with edges from the gate's converted corners.
     */
    public void showZoneUnlockSequence() {
        int zoneToUnlock = mZoneId+1;

        AlravanJNI.setUserZonesUnlocked(zoneToUnlock);
        ToonInGameJNI.setZoneUnlocked(zoneToUnlock);
        ToonInGameJNI.setZoneUnlockPopupDisplayed(zoneToUnlock);
        MailManager.getInstance().loadMessages(getActivity());
        refreshMailboxMessages();
        AlravanJNI.clearZoneTicketSenders();
        setupMapZoneInfo();

        mMapScrollview.scrollTo(0, 0);

        View zonePrimaryGate = mZoneLayout.getPreviousZoneGate();
        if (zonePrimaryGate == null) {
            zonePrimaryGate = mZoneLayout.getNextZoneGate();
        }

        if (zonePrimaryGate != null) {
            zonePrimaryGate.setVisibility(View.VISIBLE);
            ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(zonePrimaryGate, "alpha", 1f, 0f);
            fadeOutAnimation.setDuration(1500);
            final View fadingGate = zonePrimaryGate;
            fadeOutAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadingGate.setVisibility(View.INVISIBLE);
                }
            });

            // Corners are the gate's centre offset plus or minus half its size in image
            // coordinates, converted to layout pixels below.
            ImageLayoutParams params = (ImageLayoutParams) zonePrimaryGate.getLayoutParams();
            Point topLeft = new Point((params.offsetX - params.width / 2),
                    (params.offsetY + params.height / 2));
            Point bottomRight = new Point((params.offsetX + params.width / 2),
                    (params.offsetY - params.height / 2));

            topLeft = convertImageCoordinateToProper(topLeft);
            bottomRight = convertImageCoordinateToProper(bottomRight);

            int left = topLeft.x;
            int right = bottomRight.x;
            int top = Integer.MIN_VALUE;
            if (bottomRight.y < top) {
                top = bottomRight.y;
            }

            int bottom = Integer.MAX_VALUE;
            if (topLeft.y > bottom) {
                bottom = topLeft.y;
            }

            // When the previous gate was chosen, the next gate also fades out over the same 1500
            // ms.
            if (zonePrimaryGate == mZoneLayout.getPreviousZoneGate()) {
                View nextGate = mZoneLayout.getNextZoneGate();

                if (nextGate != null) {
                    zonePrimaryGate.setVisibility(View.VISIBLE);
                    ObjectAnimator fadeInNextGate = ObjectAnimator.ofFloat(nextGate, "alpha", 1f, 0f);
                    fadeInNextGate.setDuration(1500);
                    fadeInNextGate.start();
                }
            }

            fadeOutAnimation.start();

            if (top == Integer.MIN_VALUE || bottom == Integer.MAX_VALUE) {
                Log.w("Zone Unlock", "Finding zone gates failed for showZoneUnlockSequence: " + top + ", " + bottom);
                top = bottom = 0;
            }

            MapMagic r = new MapMagic(this, left, top, right, bottom, 5000);
            r.start();
        }
    }

    /**
     * Refreshes every time-dependent HUD piece and checks shindig expiry. Each refresh reads
     * current state, so an extra event only redraws the same values.
     */
    public void onEventMainThread(EpisodeZoneFragmentUpdateTimerEvent e) {
        if (isAdded()) {
            refreshEnergy();
            refreshCurrency();
            refreshMenuButtonNotifications();
            refreshMailboxMessages();
            refreshW2eGachaButton();
            refreshCardCollectionEventButton();
            testShindigExpiration();
        }
    }
}
