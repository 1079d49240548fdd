/*
 * Runs the start-of-level dialog: it reads a level id from its arguments, builds the views, fills
 * in stars, goal, leaderboard and boosts, and then shows either a boost-select layout or a boost
 * spinner, depending on whether boost spin is active. On a first attempt it can draw a spotlight
 * tutorial, in which four half-dark panels surround a spotlight image and only a tap on the
 * spotlight makes a boost choice. Ad results arrive as EventBus events between onStart and onStop
 * and drive the respin button and the pausing of game audio. Leaderboard broadcasts arrive between
 * onResume and onPause and refresh the leaderboard and stars. The static boostSpinPending and
 * boostRewardId fields are exposed through static getters.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.BoostSpinnerManager;
import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanImageView;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTextView;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.AdColonyAdDisplayEvent;
import com.meldelix.alravan.events.AdColonyAdLoadedEvent;
import com.meldelix.alravan.events.AdColonyAdRewardEvent;
import com.meldelix.alravan.events.AdFinishedOrFailedEvent;
import com.meldelix.alravan.events.BoostSpinnerEvent;
import com.meldelix.alravan.events.BoostSpinnerW2EEvent;
import com.meldelix.alravan.map.MapActivityInterface;
import com.meldelix.sdk.mobileads.BannerAdDelegate;
import com.meldelix.sdk.mobileads.BannerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Also acts as a banner delegate; every banner callback that does more than log first checks that
 * the space id is "MOB_ALRAVAN_BAN".
 */
public class BoostSelectPopup extends Popup implements BannerAdDelegate {

    /**
     * Created once per popup and holding a reference to it; it is registered in onResume and
     * unregistered in onPause, so broadcasts only reach a resumed popup.
     */
    private final BroadcastReceiver receiver = new BoostSelectPopupBroadcastReceiver(this);

    // Vars
    Button closeButton;
    Button runButton;
    LeaderboardLayout leaderboardLayout;
    /**
     * Read from the "SELECTED_LEVEL" argument in onCreateView and defaults to 0 when missing;
     * populateLevelData treats any value of 0 or less as invalid and dismisses.
     */
    int levelId;

    // images
    private AlravanImageView menuBackground;

    // Text
    private TextView titleText;
    private TextView goalTargetText;
    private TextView starburstText;
    private ImageView starburst;
    private BoostSelectLayout boostLayout;
    BoostSpinnerLayout spinnerLayout;

    // Background stuffs
    private ImageView boostBackground;

    // Spinner helper stuff
    ImageView bugsHand;
    ImageView spotlight;
    TextView freeLabel;
    /**
     * After showSpotlight returns, this holds only the four dark panels, because the spotlight is
     * removed from it; clearOverlays detaches these panels and sets the list to null.
     */
    private ArrayList<View> overlayViews;
    private Button respinButton;
    /**
     * Recomputed by updateRespinState in onCreateView and onResume; the respin click, the W2E
     * event and the StopSpinning handler show a video or the respin button only while this is
     * true.
     */
    private boolean respinAvailable;

    private BannerView bannerView = null;
    /**
     * Set true by showBannerView and false by hideBannerView; hideBannerView does nothing unless
     * this is true.
     */
    private boolean bannerShown = false;

    /**
     * Static, so it is shared by all popups and read through isBoostSpinPending; computeSpinState
     * and setupSpinListener each reset it to false before deciding.
     */
    static boolean boostSpinPending;
    /**
     * Assigned only by computeSpinState when boost spin is inactive, for levels 102, 105 or 106
     * with no attempts; no code here clears it, so it keeps its last value otherwise.
     */
    private static String boostRewardId;
    ArrayList<View> starViews;

    /**
     * Show the spotlight overlay over the effect and get ready for the click
     */
    final void showSpotlight(final int selectedBoostIndex) {
        // The four panels tile the whole display around the spotlight rectangle. Example: a
        // display of 1080x1920 and a spotlight with leftMargin 300, width 200, topMargin 500 and
        // height 200 give right 500 and bottom 700. That yields a left panel of 300x1920 at x 0, a
        // right panel of 580x1920 at x 500, a top panel of 200x500 at (300,0) and a bottom panel
        // of 200x1220 at (300,700). The arithmetic needs explicit pixel sizes in the spotlight's
        // params.
        final Point displaySize = ToonApplication.getDisplaySize();
        final RelativeLayout parent = (RelativeLayout)rootView.findViewById(R.id.boost_select_parent_layout);
        final ImageView spotlight = this.spotlight;
        spotlight.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams spotlightParams = (RelativeLayout.LayoutParams)spotlight.getLayoutParams();
        int spotlight_right = spotlightParams.leftMargin + spotlightParams.width;
        final int spotlight_bottom = spotlightParams.topMargin + spotlightParams.height;
        final View leftBlankSection = new View(getActivity());
        // The view is added before its params are read: addView without params gives it the
        // parent's default RelativeLayout.LayoutParams, so the cast below gets an object rather
        // than null.
        parent.addView(leftBlankSection);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leftBlankSection.getLayoutParams();
        params.width = spotlightParams.leftMargin;
        params.height = displaySize.y;
        params.leftMargin = 0;
        params.bottomMargin = 0;
        leftBlankSection.setLayoutParams(params);

        // right overlay
        final View rightBlankSection = new View(getActivity());
        parent.addView(rightBlankSection);
        RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams)rightBlankSection.getLayoutParams();
        paramsTwo.width = displaySize.x - spotlight_right;
        paramsTwo.height = displaySize.y;
        paramsTwo.leftMargin = spotlight_right;
        paramsTwo.bottomMargin = 0;
        rightBlankSection.setLayoutParams(paramsTwo);

        // top overlay
        final View topBlankSection = new View(getActivity());
        parent.addView(topBlankSection);
        RelativeLayout.LayoutParams paramsThree = (RelativeLayout.LayoutParams)topBlankSection.getLayoutParams();
        paramsThree.width = spotlightParams.width;
        paramsThree.height = spotlightParams.topMargin;
        paramsThree.leftMargin = spotlightParams.leftMargin;
        paramsThree.topMargin = 0;
        topBlankSection.setLayoutParams(paramsThree);

        // bottom overlay
        final View bottomBlankSection = new View(getActivity());
        parent.addView(bottomBlankSection);
        RelativeLayout.LayoutParams paramsFour = (RelativeLayout.LayoutParams)bottomBlankSection.getLayoutParams();
        paramsFour.width = spotlightParams.width;
        paramsFour.height = displaySize.y - spotlight_bottom;
        paramsFour.leftMargin = spotlightParams.leftMargin;
        paramsFour.topMargin = spotlight_bottom;
        bottomBlankSection.setLayoutParams(paramsFour);

        // Any panels left from an earlier spotlight are detached from the parent before the new
        // list replaces them.
        if (overlayViews != null) {
            clearOverlays();
        }
        overlayViews = new ArrayList<View>();
        overlayViews.add(spotlight);
        overlayViews.add(leftBlankSection);
        overlayViews.add(rightBlankSection);
        overlayViews.add(topBlankSection);
        overlayViews.add(bottomBlankSection);

        // Every view fades from alpha 0 to 0.5 over one second and holds the end state through
        // fillAfter, so the black panels settle at half opacity.
        for (final View v : overlayViews)
        {
            // True only for the spotlight itself, which keeps its own image; the other views get
            // an opaque black background before the fade.
            final boolean showOverlay = (v == spotlight);
            if(false == showOverlay)
            {
                v.setBackgroundColor(0xff000000);
            }

            final AlphaAnimation anim = new AlphaAnimation(0.0f, 0.5f);
            anim.setDuration(1000);
            anim.setStartOffset(0);
            anim.setFillAfter(true);
            v.startAnimation(anim);

            // Setting a click listener makes even the panels clickable, so they swallow taps meant
            // for the views beneath them; only a tap on the spotlight reaches handleBoostChoice
            // with the captured index.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(true == showOverlay)
                    {
                        handleBoostChoice(selectedBoostIndex);
                    }
                }
            }); // onClick
        } // for each overlay view
        // The spotlight is taken out after the loop so that clearOverlays later removes only the
        // added panels from the parent; the spotlight itself is only hidden there.
        overlayViews.remove(spotlight);
    } // showSpotlight

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned ahead of the super call so they are already set
        // while Popup.onCreate runs.
        matchParent = true;
        dimAmount = 0.8f;

        super.onCreate(savedInstanceState);
    }

    /**
     * The level id travels in the arguments bundle under "SELECTED_LEVEL", which Android keeps
     * when the fragment is recreated; onCreateView reads it back.
     */
    public static BoostSelectPopup newInstance(int levelId) {
        BoostSelectPopup popup = new BoostSelectPopup();
        Bundle args = new Bundle();
        args.putInt("SELECTED_LEVEL", levelId);
        popup.setArguments(args);
        return popup;
    }

    public static boolean isBoostSpinPending()
    {
        return boostSpinPending;
    }

    public static String getBoostRewardId()
    {
        return boostRewardId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.boost_select, viewGroup);
        // The order matters: levelId must be read first because setupViews uses it, setupViews
        // must find the views that populateLevelData fills, and updateRespinState sets the flag
        // the respin paths check.
        if (rootView != null) {
            if (getArguments() != null) {
                Bundle args = getArguments();
                levelId = args.getInt("SELECTED_LEVEL", 0);
            }

            setupViews();
            populateLevelData();

            updateRespinState();
        }
        return rootView;
    }

    private void setupViews() {
        menuBackground = (AlravanImageView)rootView.findViewById(R.id.boost_select_menu_background);
        titleText = (TextView)rootView.findViewById(R.id.boost_select_title_id);
        goalTargetText = (TextView)rootView.findViewById(R.id.boost_select_goal_target_id);
        leaderboardLayout = (LeaderboardLayout)rootView.findViewById(R.id.boost_select_leaders_layout);
        boostLayout = (BoostSelectLayout)rootView.findViewById(R.id.boost_select_boost_layout_id);
        spinnerLayout = (BoostSpinnerLayout)rootView.findViewById(R.id.boost_spinner_layout);
        boostBackground = (ImageView)rootView.findViewById(R.id.boost_select_boost_background);
        starburst = (ImageView)rootView.findViewById(R.id.boost_select_starburst);
        starburstText = (TextView)rootView.findViewById(R.id.boost_select_starburst_text);
        starburstText.setText(AlravanLocalization.Translate("long_run_header"));

        // Long-run levels get the red background and a visible starburst; otherwise the starburst
        // and its text are INVISIBLE, so they still take up layout space.
        if(ToonInGameJNI.isLongRunLevel(levelId))
        {
            menuBackground.setBackgroundResource(R.drawable.start_background_red);
            starburst.setVisibility(View.VISIBLE);
            starburstText.setVisibility(View.VISIBLE);
        }
        else
        {
            menuBackground.setBackgroundResource(R.drawable.start_background);
            starburst.setVisibility(View.INVISIBLE);
            starburstText.setVisibility(View.INVISIBLE);
        }

        runButton = (Button)rootView.findViewById(R.id.boost_select_run_button_id);
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Zealcount event for run button
                if( 0 == ToonInGameJNI.getNumHeartsAvailable() ) {
                    AlravanTrackConstants.ztCount(8, "", "", "run", "out_of_lives", "", "", levelId);
                } else {
                    AlravanTrackConstants.ztCount(8, "", "", "run", "success", "", "", levelId);
                }

                // While the spinner turns, it is reset and the level starts 800 ms later, with the
                // run button disabled until then. If the popup has been detached by that time,
                // startLevel only dismisses.
                if(true == spinnerLayout.isSpinningNow())
                {
                    // Still spinning - reset the spinner and start the level after a short delay
                    spinnerLayout.onSpinReset();
                    spinnerLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            startLevel();
                            runButton.setEnabled(true);
                            closeButton.setEnabled(true);
                        } // run
                    }, 800); // postDelayed
                    runButton.setEnabled(false);
                }
                else
                {
                    startLevel();
                }
            }
        });

        respinButton = (Button)rootView.findViewById(R.id.boost_select_respin_button);
        respinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRespinClicked();
            } // onClick
        }); // respinButton.setOnClickListener
        // The respin button starts hidden and disabled; it appears after a spin stops or after an
        // ad loads once the spinner has been spun.
        respinButton.setVisibility(View.INVISIBLE);
        respinButton.setEnabled(false);

        closeButton = (Button) rootView.findViewById(R.id.boost_select_close_button_id);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Zealcount event for close button
                if( 0 == ToonInGameJNI.getNumHeartsAvailable() ) {
                    AlravanTrackConstants.ztCount(8, "", "", "close", "out_of_lives", "", "", levelId);
                } else {
                    AlravanTrackConstants.ztCount(8, "", "", "close", "success", "", "", levelId);
                }
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                dismiss();
            }
        });
        UIUtils.setupButton(closeButton);

        // Draws a shadow of radius 0.1, offset 3 px right and 0 down, in the dark shadow colour.
        titleText.setShadowLayer(0.1f, 3.0f, 0.0f, getActivity().getResources().getColor(R.color.dark_shadow_color));

        // Setup the overlay views
        bugsHand = (ImageView) rootView.findViewById(R.id.boost_select_bugs_hand);
        // The hand, label and spotlight stay GONE until the layout listener from setupSpinListener
        // places them.
        bugsHand.setVisibility(View.GONE);
        freeLabel = (TextView) rootView.findViewById(R.id.boost_select_free_label);
        freeLabel.setVisibility(View.GONE);
        spotlight = (ImageView) rootView.findViewById(R.id.boost_select_spotlight);
        spotlight.setVisibility(View.GONE);

        starViews = new ArrayList<View>();
        starViews.add(rootView.findViewById(R.id.boost_select_star_1_id));
        starViews.add(rootView.findViewById(R.id.boost_select_star_2_id));
        starViews.add(rootView.findViewById(R.id.boost_select_star_3_id));

        // set up click response for star views
        for(int starIndex = 0; starIndex < starViews.size(); starIndex++) {
            // The loop counter is copied into a final local so each listener captures its own star
            // position, 0 to 2, which is passed to getLevelStarThreshold to show that star's
            // score.
            final int index = starIndex;
            starViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int starValue = ToonInGameJNI.getLevelStarThreshold(levelId, index);
                    StarDetailLayout starDetailLayout = (StarDetailLayout)rootView.findViewById(R.id.star_detail_layout);
                    int[] offset = {0,0};
                    starDetailLayout.show(starValue, starViews.get(index), offset, false);
                }
            });
        }

        //Setup the shindig count
        ImageView shindigIcon = (ImageView)rootView.findViewById(R.id.boost_select_shindig_icon);
        TextView shindigLabel = (TextView)rootView.findViewById(R.id.boost_select_shindig_text);

        String shindigObjectiveName = ToonInGameJNI.getShindigObjective();
        int shindigUncollectedCount = ToonInGameJNI.getTotalShindigUncollectedCount(levelId);

        // The shindig row is hidden when there is no objective name or nothing is left to collect.
        if(shindigObjectiveName.length() <= 0 ||  shindigUncollectedCount <= 0) {
            // no shindiggies requested - hiding
            shindigIcon.setVisibility(View.INVISIBLE);
            shindigLabel.setVisibility(View.INVISIBLE);
        } else {
            String shindigImagePath = LevelTaskHelper.getTaskIconName(shindigObjectiveName, false) + ".png";

            PatchingUtils.populateWithImage(getActivity(), shindigImagePath, shindigIcon, R.drawable.icon_question);

            // Example: 7 uncollected items give "/7", so the label becomes "0/7", with the "/7"
            // part handed to resizeSubstring at factor 0.5.
            String shindigText = '/' + String.valueOf(ToonInGameJNI.getTotalShindigUncollectedCount(levelId));
            shindigLabel.setText(UIUtils.resizeSubstring("0" + shindigText, shindigText, .5f));
            shindigIcon.setVisibility(View.VISIBLE);
            shindigLabel.setVisibility(View.VISIBLE);
            UIUtils.animateIcon(shindigIcon);
        }

        // Clear the boosts since the UI is set up anew each time
        ToonInGameJNI.boostsReset();
    } // setupViews

    /**
     * When the fragment is detached, this only dismisses. With no hearts, a non-cancellable
     * gift-lives dialog is shown if supported, else the buy-lives popup, and this popup stays
     * open. With a heart, boosts are consumed, the spinner selection cleared, the host activity
     * (cast to MapActivityInterface) runs the level, and the popup closes.
     */
    final void startLevel() {
        if(null != getActivity() && isAdded())
        {
            if(ToonInGameJNI.getNumHeartsAvailable() <= 0)
            {
                if(GiftLivesDialogFragment.isSupported())
                {
                    GiftLivesDialogFragment dialog = GiftLivesDialogFragment.newInstance();
                    dialog.setCancelable(false);
                    dialog.show(getActivity().getSupportFragmentManager(), "gift_lives_dialog_fragment");
                }
                else
                {
                    Popup.tryShowPopup(BuyLivesDialogFragment.newInstance(), "fragment_buy_lives", getActivity());
                }
            }
            else
            {
                boostLayout.consumeBoosts();
                spinnerLayout.clearSelectedBoosts();
                ((MapActivityInterface)getActivity()).runSelectedLevel(levelId);
                dismiss();
                AlravanJNI.playUISoundGroupEvent("Menu", "RoundStart");
            } // we have a heart available
        } // isAdded
        else
        {
            dismiss();
        }
    }

    /**
     * Reached only from a spotlight tap: in select mode it picks the boost at the given index, in
     * spin mode it starts the spinner and ignores the index; either way the tutorial overlays are
     * torn down.
     */
    private void handleBoostChoice(final int selectedBoostIndex)
    {
        if (!AlravanJNI.isBoostSpinActive()) {
            boostLayout.onBoostClicked(selectedBoostIndex);
        } else {
            spinnerLayout.startSpin();
        }
        resetSpotlight();
    } // handleBoostChoice

    /**
     * Runs last in populateLevelData and resets boostSpinPending to false, after
     * spinnerLayout.spinAllowed has already copied computeSpinState's value. The flag turns true
     * again only inside the layout listener, which is attached only for level 102 on a first
     * attempt with spin active and no boosts stored for the level.
     */
    private void setupSpinListener()
    {
        int numAttempts = ToonInGameJNI.getLevelNumAttempts(levelId);
        // Init to false
        boostSpinPending = false;

        // If boosts are enabled, and we have it enabled for this level, and this is the user's first time trying the level.
        // and the user hasn't already spun this level.
        if (AlravanJNI.isBoostSpinActive() && levelId == 102 && numAttempts < 1
                && !BoostSpinnerManager.getInstance().hasBoosts(levelId)) {
            // The listener waits for a global layout so the slot's screen position and size are
            // measured, and it removes itself at once so the placement runs a single time.
            spinnerLayout.getSpinButtonView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final String translatedFree = AlravanLocalization.Translate("tap_for_prizes");

                            spinnerLayout.getSpinButtonView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            boostSpinPending = true; // Force true inside the layout listener
                            freeLabel.setText(translatedFree);

                            AlravanTextView alravanText = (AlravanTextView) freeLabel;
                            alravanText.setRotation(-3);
                            alravanText.setGravity(Gravity.CENTER);

                            // Position the spotlight and hand over the button
                            int[] viewLoc = new int[2];
                            // Example: slot 1 at screen (400,900) with size 160x120 gives the
                            // spotlight margins (320,840). With a 200x200 spotlight, the hand's
                            // top-left lands at (420,940), the spotlight's centre.
                            spinnerLayout.getSlot(1).getLocationOnScreen(viewLoc);

                            RelativeLayout.LayoutParams spotlightParams =
                                    (RelativeLayout.LayoutParams) spotlight.getLayoutParams();

                            RelativeLayout.LayoutParams bugsParams =
                                    (RelativeLayout.LayoutParams) bugsHand.getLayoutParams();

                            spotlightParams.leftMargin = viewLoc[0] - spinnerLayout.getSlot(1).getWidth() / 2;
                            spotlightParams.topMargin = viewLoc[1] - spinnerLayout.getSlot(1).getHeight() / 2;
                            spotlight.setLayoutParams(spotlightParams);

                            bugsParams.leftMargin = spotlightParams.leftMargin + spotlightParams.width / 2;
                            bugsParams.topMargin = spotlightParams.topMargin + spotlightParams.height / 2;
                            bugsHand.setLayoutParams(bugsParams);

                            // Place the layers where they belong
                            showSpotlight(2);
                            bugsHand.setVisibility(View.VISIBLE);
                            bugsHand.bringToFront();
                            freeLabel.setVisibility(View.VISIBLE);
                            freeLabel.bringToFront();
                        } // onGlobalLayout
                    }
            );
        }
    } // setupSpinListener

    /**
     * Detaches each panel from whatever parent holds it and drops the list; with no list it only
     * stops the spotlight animation and hides it.
     */
    private void clearOverlays()
    {
        // clean up the overlays on top of the Screen
        if (overlayViews != null) {
            for (View v : overlayViews) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            overlayViews.clear();
            overlayViews = null;
        }

        spotlight.clearAnimation();
        spotlight.setVisibility(View.GONE);
    }

    /**
     * Tears down the whole tutorial: the panels, the spotlight, the hand and the "free" label.
     */
    private void resetSpotlight()
    {
        clearOverlays();

        // Hide the bugs hand and free text
        bugsHand.setVisibility(View.GONE);
        freeLabel.setVisibility(View.GONE);
    }

    /**
     * Each star is lit when the high-score star count reaches its position; 2 stars light the
     * first two and dim the third. This also runs from the broadcast receiver and does nothing
     * without a root view.
     */
    private void updateStarIcons(int forLevel) {
        // show the highest star achievement for this level
        if(null != rootView) {

            int numStars = ToonInGameJNI.getLevelStarsForHighScore(forLevel);

            ImageView starViewOne = (ImageView)rootView.findViewById(R.id.boost_select_star_1_id);
            if(numStars >= 1) {
                Picasso.with(getActivity()).load(R.drawable.star_lit_1).into(starViewOne);
            } else {
                Picasso.with(getActivity()).load(R.drawable.star_dim_1).into(starViewOne);
            }

            ImageView starViewTwo = (ImageView)rootView.findViewById(R.id.boost_select_star_2_id);
            if(numStars >= 2) {
                Picasso.with(getActivity()).load(R.drawable.star_lit_2).into(starViewTwo);
            } else {
                Picasso.with(getActivity()).load(R.drawable.star_dim_2).into(starViewTwo);
            }

            ImageView starViewThree = (ImageView)rootView.findViewById(R.id.boost_select_star_3_id);
            if(numStars >= 3) {
                Picasso.with(getActivity()).load(R.drawable.star_lit_3).into(starViewThree);
            } else {
                Picasso.with(getActivity()).load(R.drawable.star_dim_3).into(starViewThree);
            }
        }
    }

    /**
     * computeSpinState runs first so boostSpinPending is known when it is copied into spinAllowed
     * below, and setupSpinListener runs last because it resets that flag.
     */
    public void populateLevelData() {
        if(levelId <= 0) {
            dismiss();
        }
        else
        {
            updateStarIcons(levelId);
            computeSpinState();

            leaderboardLayout.loadLeaderboard(getActivity(), levelId, "level_start");
            boostLayout.loadLevelBoosts(getActivity(), levelId);

            // The title shows the level's ordinal from getLevelOrdinal, not the raw id.
            titleText.setText(AlravanLocalization.Translate("level_number", "level", ToonInGameJNI.getLevelOrdinal(levelId)));

            String goalType = ToonInGameJNI.getLevelTaskType(levelId, 0);
            ImageView goalIcon = (ImageView)rootView.findViewById(R.id.boost_select_icon_id);

            String taskIcon = LevelTaskHelper.getTaskIconName(goalType, false) + ".png";

            PatchingUtils.populateWithImage(getActivity(), taskIcon, goalIcon);

            // Only task index 0 is shown: its type picks the icon and, with its required count,
            // the goal text.
            int taskCountRequired = ToonInGameJNI.getLevelTaskCountRequired(levelId, 0);
            String goalDescription = LevelTaskHelper.getTaskDescriptionForCount(goalType, taskCountRequired);
            goalTargetText.setText(goalDescription);

            final View boostLabelLayout1 = rootView.findViewById(R.id.boost_select_selected_boosts_id);
            if( boostLayout.getNumBoosts() <= 0 ) {
                boostLabelLayout1.setVisibility(View.GONE);
                boostBackground.setVisibility(View.INVISIBLE);
            }
            else {
                boostLabelLayout1.setVisibility(View.VISIBLE);
                boostBackground.setVisibility(View.VISIBLE);
            }

            // Spin mode hides all of the select UI and shows the spinner; level 101 keeps the
            // spinner but hides its controls.
            if (AlravanJNI.isBoostSpinActive()) { // BOOST SPIN
                //We want to show the spinner
                boostLabelLayout1.setVisibility(View.GONE);
                boostBackground.setVisibility(View.INVISIBLE);
                boostLayout.setVisibility(View.INVISIBLE);
                spinnerLayout.setVisibility(View.VISIBLE);

                if (levelId != 101) {
                    boolean shouldShowVideoSlot = false;
                    // The video slot needs a network connection, W2E enabled and the force-spinner
                    // flag. It is then turned off for the first-try level-102 case without boosts,
                    // the same case in which the tutorial is shown.
                    if(AlravanJNI.isNetworkConnected() && AdManager.getInstance().isW2EEnabled() && BoostSpinnerLayout.shouldForceSpinner()) {
                        shouldShowVideoSlot = true;
                    }
                    if ((levelId == 102) && (ToonInGameJNI.getLevelNumAttempts(levelId) < 1)
                            && !BoostSpinnerManager.getInstance().hasBoosts(levelId)) {
                        shouldShowVideoSlot = false;
                    }

                    spinnerLayout.spinAllowed = boostSpinPending;
                    // Whether a zone-2 ad can be played, passed with the video-slot flag so the
                    // spinner buttons match it.
                    boolean adColonyReady = (AdManager.getInstance().isAdColonyAdAvailable(2));
                    spinnerLayout.initForLevel(levelId, shouldShowVideoSlot);
                    spinnerLayout.updateButtons(shouldShowVideoSlot, adColonyReady);
                } // levelId != 101
                else {
                    spinnerLayout.hideSpinControls();
                }
            } // BOOST SPIN
            else { //BOOST SELECT
                boostLabelLayout1.setVisibility(View.VISIBLE);
                boostBackground.setVisibility(View.VISIBLE);
                boostLayout.setVisibility(View.VISIBLE);
                spinnerLayout.setVisibility(View.GONE);
            } // BOOST SELECT

            setupSpinListener();

        } // Level id wasn't 0
    } // populateLevelData

    /**
     * In spin mode, only level 102 with no attempts marks a spin as pending. Otherwise levels 102,
     * 105 and 106 on a first attempt choose a reward: for example, level 105 with 0 attempts gives
     * "boosts.gapcap" and pending true. Level 105 with 1 attempt leaves pending false and the
     * reward as it was.
     */
    private void computeSpinState()
    {
        int numAttempts = ToonInGameJNI.getLevelNumAttempts(levelId);
        // Init to false
        boostSpinPending = false;

        if(AlravanJNI.isBoostSpinActive()) {
            if ((levelId == 102) && (numAttempts < 1)) {
                boostSpinPending = true;
            } // excluded levels
        } // isBoostSpinActive
        else
        {
            if((levelId == 102 || levelId == 105 || levelId == 106) && (numAttempts < 1))
            {
                if(levelId == 102)
                {
                    boostRewardId = "boosts.helmet";
                }
                else if(levelId == 105)
                {
                    boostRewardId = "boosts.gapcap";
                }
                else
                {
                    boostRewardId = "boosts.multiplier";
                }
                boostSpinPending = true;
            }
        } // !isBoostSpinActive
    }

    /**
     * respinAvailable becomes true only when an activity is attached, the level is not 101, the
     * first-try-102-without-boosts case does not apply, the network is up, W2E is enabled, and
     * either experiment "lt_w2e_spinner" equals 2 or the force-spinner flag is set. The video slot
     * in populateLevelData does not consult the experiment.
     */
    public void updateRespinState() {
        boolean shouldShowVideoSlot = false;
        if(null != getActivity()) {
            if (levelId != 101) {
                if ((levelId != 102) || (ToonInGameJNI.getLevelNumAttempts(levelId) >= 1)
                        || BoostSpinnerManager.getInstance().hasBoosts(levelId)) {
                    if (AlravanJNI.isNetworkConnected() && AdManager.getInstance().isW2EEnabled()) {
                        boolean wtespinExperiment = (AlravanExperiments.getExperiment("lt_w2e_spinner") == 2);
                        boolean wtespinRC = BoostSpinnerLayout.shouldForceSpinner();
                        if (wtespinExperiment || wtespinRC) {
                            shouldShowVideoSlot = true;
                        } // wtespin on
                    } // isNetworkConnected && isW2EEnabled
                }
            } // levelId != 101
        }

        this.respinAvailable = shouldShowVideoSlot;
    }

    /**
     * when the respin button has been tapped - this will show a video for a free spin.
     */
    public void onRespinClicked() {
        // A video starts only when a respin is available and a zone-2 ad is ready; the result
        // comes back later as an AdColonyAdRewardEvent.
        if(true == respinAvailable) {
            if (AdManager.getInstance().isAdColonyAdAvailable(2)) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");

                if(getActivity() != null) {
                }

                SDK.onShowVideo();
                AlravanTrackConstants.ztCount(95, "", "", "w2e_respin", "", "", "", 1);
            }
        }
    } // onRespinClicked()

    /**
     * when the Ad Colony ad has been displayed -- we pause the ToonRunner sounds and music, and resume them once it closes
     * @param event
     */
    public void onEventMainThread(AdColonyAdDisplayEvent event) {
        // Only zone 2 matters: game sounds and music pause when the ad shows and resume when it
        // closes.
        int zone = event.zone;
        if (zone == 2) {
            if(event.shown) {
                Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onDisplayedAd: ");
                AudioWrapperJNI.PauseAllSounds();
                AudioWrapperJNI.PauseBackgroundMusic();
            } //shown
            else {
                Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onDisplayedAdClosed: ");
                AudioWrapperJNI.ResumeAllSounds();
                AudioWrapperJNI.ResumeBackgroundMusic();
            }
        }
    } // onEventMainThread(AdColonyAdDisplayEvent)

    /**
     * main thread event for Ad Colony State -- when an AdColony ad has been loaded, enable the respin button
     * or refresh the spinner buttons; when loading failed, refresh the spinner buttons as disabled.
     *
     * @param event
     */
    public void onEventMainThread(AdColonyAdLoadedEvent event) {
        if(event.zone == 2) {
            if(event.success) {
                Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onLoadedAd: ");
                if((AdManager.getInstance().isAdColonyAdAvailable(2))) {
                    // After a spin the loaded ad reveals the respin button; before any spin, and
                    // outside level 101, a forced spinner has its buttons refreshed as ready.
                    if(spinnerLayout.getWasSpun()) {
                        respinButton.setVisibility(View.VISIBLE);
                        respinButton.setEnabled(true);
                    } // wasSpun
                    else if(BoostSpinnerLayout.shouldForceSpinner() && levelId != 101) {
                        // we haven't been spun yet - so force
                        spinnerLayout.updateButtons(true, true);
                    }
                }
            } //ad load Succeed()
            else {
                Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onFailedToLoadAd: ");
                if(BoostSpinnerLayout.shouldForceSpinner()) {
                    // update the spinner - so the next time it'll at least look disabled
                    spinnerLayout.updateButtons(false, false);
                }
            }
        }
    } // onEventMainThread(AdColonyAdLoadedEvent)

    /**
     * when the Ad Colony video reward has been granted or failed
     * @param event
     */
    public void onEventMainThread(AdColonyAdRewardEvent event) {
        // Success hides and disables the respin button, so each reward allows one respin. The
        // result is posted as AdFinishedOrFailedEvent and passed to the spinner whether it
        // succeeded or failed.
        if(event.zone == 2) {
            if(event.success) {
                Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::adColonyAdOnReward: Success");
                respinButton.setVisibility(View.INVISIBLE);
                respinButton.setEnabled(false);
            }
            else {
                Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::adColonyAdOnReward: Failure");
            }
            EventBus.getDefault().post(new AdFinishedOrFailedEvent(event.success));
            spinnerLayout.onAdRewardResult(event.success);
        }
    } // onEventMainThread(AdColonyAdRewardEvent)

    private void maybeShowBanner(Activity activity)
    {
        // Only acts while the popup has an activity and the "AdOnStart" placement is enabled.
        if(activity != null) {
            if(AdManager.getInstance().shouldDisplayBannerAd("AdOnStart")) {
                showStartBanner();
            } // shouldDisplayBannerAd
        } //activity !=null
    } // maybeShowBanner

    /**
     * Calls onViewShown on bannerView, so bannerView must be non-null here; onLoadedAd checks that
     * before calling.
     */
    public void showBannerView() {
        // Now display the banner on the view! -- if we're within the BoostSelectPopup VIEW.
        if(this.isAdded() && rootView != null)
        {
            ViewGroup bannerContainer = (ViewGroup)rootView.findViewById(R.id.zade_banner);
            if(bannerContainer != null && (false == getActivity().isFinishing()))
            {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerShown = true;
                bannerView.onViewShown();
            }
        }
    } // showBannerView

    public void hideBannerView() {
        // Now hide the banner on the view! -- if we're within the BoostPopup VIEW.
        if(true == isBannerShown() && this.isAdded()&& rootView != null)
        {
            // The container's child views are removed as well as hidden, so a later show has to
            // supply new content.
            ViewGroup bannerContainer = (ViewGroup)rootView.findViewById(R.id.zade_banner);
            if(bannerContainer != null)
            {
                bannerContainer.setVisibility(View.INVISIBLE);
                bannerShown = false;
                bannerContainer.removeAllViews();
                bannerView.onViewHidden();
            }
        }
    } // hideBannerView

    public boolean isBannerShown() {
        return bannerShown;
    }

    /**
     * Called from onPause; it hides the banner if shown, destroys it and nulls the field, but only
     * while the "AdOnStart" placement is enabled.
     */
    private void destroyBannerAd() {
        if(AdManager.getInstance().shouldDisplayBannerAd("AdOnStart")) {
            if(null != bannerView) {
                // hide the view if we're showing it, but that'll only occur if we are of the state bannerShown
                hideBannerView();

                bannerView.destroy();
                bannerView = null;
            } // bannerView valid
        } // shouldDisplayBannerAd
    }

    private void showStartBanner() {
    }

    @Override
    public void onFailedAd(String spaceId) {
        Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onFailedAd: " + spaceId);

        if(spaceId.equalsIgnoreCase("MOB_ALRAVAN_BAN")) {
            // track whether or not we failed to fetch the banner
            int levelId = ToonInGameJNI.getActiveLevelId();
            int levelAttempt = ToonInGameJNI.getActiveLevelNumAttempts();
            AlravanTrackConstants.ztCount(98, spaceId, "", "fail", "on_start", "", levelId > 0 ? levelId+"_"+levelAttempt: "", 1);

            //hide the view if we were showing it
            if(bannerShown) {
                hideBannerView();
            } // isBannerShown()
        }
    } // onFailedAd

    @Override
    public void onFailedMemoryThreshold(String spaceId, String adStoreId) {
    }

    @Override
    public void onLoadedAd(String spaceId) {
        Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onLoadedAd: " + spaceId);

        if(spaceId.equalsIgnoreCase("MOB_ALRAVAN_BAN")) {
            // we'll want to display the view assuming it's our banner and it's valid
            if(bannerView != null) {
                showBannerView();
            } // bannerView != null
        }
    } // onLoadedAd

    @Override
    public void onDisplayedAd(String spaceId) {
        Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onDisplayedAd: " + spaceId);
        if(spaceId.equalsIgnoreCase("MOB_ALRAVAN_BAN")) {
            // track that the banner was displayed
            int levelId = ToonInGameJNI.getActiveLevelId();
            int levelAttempt = ToonInGameJNI.getActiveLevelNumAttempts();
            AlravanTrackConstants.ztCount(98, spaceId, "", "success", "on_start", "", levelId > 0 ? levelId+"_"+levelAttempt: "", 1);
        }
    } // onDisplayedAd

    @Override
    public void onClickedAd(String spaceId) {
        Log.v(BoostSelectPopup.class.getSimpleName(), "BoostSelectPopup::onClickedAd: " + spaceId);
        // Game sounds and music pause when the banner is tapped.
        if(spaceId.equalsIgnoreCase("MOB_ALRAVAN_BAN")) {
            AudioWrapperJNI.PauseAllSounds();
            AudioWrapperJNI.PauseBackgroundMusic();
        }
    } // onClickedAd

    @Override
    public float getVolumeForExpandedBannerAd(String spaceId) {
        // Expanded banner ads are asked to play at volume zero.
        return 0f;
    }

    /**
     * when the spinner asks for a watch-to-earn spin - this shows a video if one is available.
     * @param event
     */
    public void onEventMainThread(final BoostSpinnerW2EEvent event) {
        if(this.isAdded()) {
            if (true == respinAvailable) {
                if (AdManager.getInstance().isAdColonyAdAvailable(2)) {

                    if(getActivity() != null) {
                    }

                    SDK.onShowVideo();
                    AlravanTrackConstants.ztCount(95, "", "", "w2e_spin", "", "", "", 1);
                } // AdColonyAdAvailable
            } //respinAvailable
        } // isAdded
    } // onEventMainThread(BoostSpinnerW2EEvent)

    /**
     * when the spinner starts or stops spinning
     * @param boostSpinnerEvent
     */
    public void onEventMainThread(final BoostSpinnerEvent boostSpinnerEvent) {
        // While the spinner turns, the dialog cannot be cancelled and the close button is
        // disabled. On stop both are re-enabled, and the respin button is enabled and shown when a
        // respin is available and a zone-2 ad is ready.
        if(this.isAdded()) {
            if (boostSpinnerEvent.EventType == BoostSpinnerEvent.BoostSpinnerEventType.StartSpinning) {
                setCancelable(false);
                closeButton.setEnabled(false);
            }
            else if (boostSpinnerEvent.EventType == BoostSpinnerEvent.BoostSpinnerEventType.StopSpinning) {
                setCancelable(true);
                if(true == respinAvailable) {
                    boolean adColonyAdAvailable = AdManager.getInstance().isAdColonyAdAvailable(2);
                    if (adColonyAdAvailable) {
                        respinButton.setEnabled(true);
                        if (respinButton.getVisibility() != View.VISIBLE) {
                            respinButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                closeButton.setEnabled(true);
            }
        }
    } //  onEventMainThread(BoostSpinnerEvent)

    @Override
    public void onStart() {
        // The popup is registered before super.onStart and unregistered in onStop, so events
        // arrive only while started; by the EventBus naming rule, the onEventMainThread methods
        // run on the main thread.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SocialNetwork_AppUsingFriendDataLoaded");
        intentFilter.addAction("LevelLeaderboardDataLoaded");
        LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).registerReceiver(receiver, intentFilter);
        // updateRespinState runs again on every resume because network and W2E state can change
        // while the popup is paused.
        maybeShowBanner(getActivity());
        updateRespinState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).unregisterReceiver(receiver);
        // The banner is destroyed on every pause.
        destroyBannerAd();
    }

    /**
     * A static nested class holding an explicit reference to the popup, so it reaches only the
     * popup's package-visible members.
     */
    static class BoostSelectPopupBroadcastReceiver extends BroadcastReceiver
    {
        final BoostSelectPopup popup;

        BoostSelectPopupBroadcastReceiver(BoostSelectPopup theBoostSelectPopup)
        {
            super();
            popup = theBoostSelectPopup;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The leaderboard reloads only while an activity is attached, and the star icons
            // refresh whenever the popup is added.
            if ("SocialNetwork_AppUsingFriendDataLoaded".equals(intent.getAction()) || "LevelLeaderboardDataLoaded".equals(intent.getAction())) {
                if (popup.isAdded()){
                    if (popup.getActivity() != null) {
                        popup.leaderboardLayout.loadLeaderboard(popup.getActivity(), popup.levelId, "level_start");
                    }
                    popup.updateStarIcons(popup.levelId);
                }
            }
        }
    }
}
