/*
 * Runs the end-of-level results screen. setupGameResults2 reads the finished level's results from
 * the native layer, grants coins, a heart and any first-clear unlock, fills the objective list and
 * resets the shared counters mAnimationTick and mGameResultsState; each later call to
 * updateResultsAnimation then advances mAnimationTick by one. On a successful level each call
 * fills objective rows, grows the three stars, counts up the coin total and, once the star ticks
 * have passed, shows an unlock, an ability prompt or runs the queued button action; on a failed
 * level tickResultsAnimation steps mGameResultsState through one objective row per 20 ticks and
 * then the coin award. Button taps only record a NextState and call applyPendingNextAction, which
 * acts at once on failure and otherwise skips the animation to its end. onFinishInflate must run
 * first to bind views, listeners, the main-thread handler and the EventBus registration that
 * detachListeners removes.
 */
package biz.obralin.toonrunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.squareup.picasso.Picasso;
import com.tracking.AttributionTracker;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.events.AbilityPromptToStoreButtonEvent;
import com.meldelix.alravan.events.BoostSpinnerEvent;
import com.meldelix.alravan.events.StarDetailFinishedEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Views are looked up by id in onFinishInflate, so every id used in bindViews has to exist in the
 * inflated layout; otherwise the casts or the later calls on those fields throw.
 */
public class GameResultsLayout
extends AlravanRelativeLayout {
    /**
     * Number of animation ticks given to each objective row and each star tier: row i fills from i
     * * 20 to (i + 1) * 20, and the final step waits for 20 ticks per star earned.
     */
    private static final int mPointsPerTier = 20;
    /**
     * Float copy of the tier size, used wherever a tick is divided by it, so tick 30 gives 1.5
     * tiers rather than an integer 1.
     */
    private static final float mPointsPerTierFloat = 20.0f;

    /**
     * Static request flags set just before the layout is left: next sets sNextLevelRequested,
     * store sets sStoreRequested, the bin button sets sAlravanBinRequested, each clearing the
     * other two. Being static, they outlive this view; resetResultFlags clears all three.
     */
    public static boolean sNextLevelRequested = false;
    public static boolean sStoreRequested = false;
    public static boolean sAlravanBinRequested = false;
    /**
     * Level id set through setCurrentLevel and used only when the broadcast receiver reloads the
     * leaderboard.
     */
    int mCurrentLevel;
    private ListView mObjectivesListView;
    /**
     * Adapter row holding the score objective, or -1 when there is none; when a success has no
     * score task, setup appends an extra score row and this becomes the task count.
     */
    private int mScoreObjectiveIndex;
    LeaderboardLayout mLeaderboardLayout;
    /**
     * Results state: 0 idle, -1 after a retry, 2 right after setup, 3 to 5 while the failure path
     * fills objective rows 0 to 2, and 6 for the failure coin award. onBackPressed only exits when
     * it is above 0.
     */
    private int mGameResultsState;
    /**
     * Registered with the application context in setupGameResults2 and unregistered in
     * exitLayout2, so those two calls have to stay paired.
     */
    private final BroadcastReceiver mResultsReceiver = new GameResultsLayoutBroadcastReceiver();
    /**
     * Shared frame counter behind every results animation; the success path stops incrementing it
     * at 100, the failure path at 200, and applyPendingNextAction jumps it to 300.
     */
    private int mAnimationTick;
    /**
     * Index into the native unlock list for the good granted on a first completion, -1 when none;
     * it is reset to -1 once the unlock panel has been handled.
     */
    private int mUnlockIndex = -1;
    private String mUnlockGoodCode;
    /**
     * Three star frames whose height is grown from 0 to their width to reveal each star.
     */
    FrameLayout[] mStarLayouts;
    private ImageView[] mStarImages, mStarLitImages;
    ImageView[] mStarFlashImages;
    ImageView mCardFoundAnimatedImage;
    private AlravanButton mSpecialUnlockButton;
    private LinearLayout mCoinAchieveLayout;
    private ImageView mCoinAchieveImage;
    private TextView mCoinAchieveText;
    RelativeLayout mMenuLayout;
    private RelativeLayout mCardFoundPopupLayout;
    private ImageView mCardFoundCloseButton;
    private TextView mCardFoundTitleText;
    private ImageView mCardFoundImage;
    private Button mCardFoundViewButton;
    private TextView mCardFoundCountText;
    private TextView mCardFoundEpisodeText;
    private TextView mCardFoundCollectText;
    private FrameLayout mCardFoundStarLayout;
    private ImageView mCardFoundStarLit;
    private RelativeLayout mSpecialUnlockLayout;
    private ImageView mSpecialUnlockIcon;
    private TextView mSpecialUnlockText;
    private Button mNextButton, mRetryButton;
    TextView mBonusText;
    ImageView mAlravanButton;
    private Button mStoreButton;
    private TextView mCoinsValueText;
    /**
     * One fade animation per star, so each flash can carry its own end listener without
     * overwriting the listener of another star.
     */
    private Animation mStarFlashAnim1;
    private Animation mStarFlashAnim2;
    private Animation mStarFlashAnim3;
    /**
     * Stars the native layer reports as just earned; updateResultsAnimation waits until
     * mAnimationTick reaches 20 times this before its final step.
     */
    private int mStarsEarnedThisLevel;
    /**
     * Task count and types are copied once per setup; any adapter row at or beyond mTaskCount is
     * treated as the extra score row.
     */
    private int mTaskCount;
    private String mTaskTypes[];
    private int mEarnedScore;
    /**
     * Sum of the native progress towards each of the three star thresholds for the earned score,
     * raised to at least 1 when the level was just completed; star i is only drawn when this is at
     * least i + 1.
     */
    private float mStarProgress;
    /**
     * Set when the score row starts animating; mScoreAnimStartTick is the tick at that moment and
     * anchors the 20-tick star fill.
     */
    private boolean mScoreAnimStarted;
    private int mScoreAnimStartTick;
    /**
     * Blocks repeat next and retry actions while one is in progress; cleared again when a lives
     * popup is shown instead of leaving.
     */
    private boolean mButtonsLocked;
    /**
     * One flag per star so that the sound, flash and lit image fire once per setup.
     */
    private boolean[] mStarRevealed;
    /**
     * Four coin images that fly from the award label to the coin balance icon, with their
     * translations kept here until the layout exits or a retry starts.
     */
    private final TranslateAnimation[] mTranslateAnims = new TranslateAnimation[4];
    private final ImageView[] mCoinAchieveImages = new ImageView[4];
    /**
     * mCoinAchieveStart is the balance before this level's coins were granted and
     * mCoinAchieveTotal the amount granted, so the balance text counts from one to the sum.
     */
    private int mCoinAchieveTotal;
    private int mCoinAchieveStart;
    private boolean mCoinAnimStarted;
    /**
     * Native flag for the active level; when set, the store button stays hidden during the coin
     * award and retries skip the boost spinner popup.
     */
    private boolean mLevelIsFtue;
    /**
     * Card type collected in this run; a negative value means no card, which skips both the card
     * popup and the card star update.
     */
    private int mCardTypeCollected;
    /**
     * Keeps the card-found popup to one showing per setup.
     */
    private boolean mCardRewardShown;
    private ImageView mShindigIcon;
    private TextView mShindigText;

    /**
     * Main-looper handler created in onFinishInflate; animation end listeners post their view
     * changes through it and do nothing while it is null.
     */
    Handler uiHandler;

    /**
     * Next ability upgrade to prompt for, found in setup only when the level was just completed
     * and no unlock is pending; cleared once the prompt is shown.
     */
    private Item pendingAbilityPrompt = null;

    /**
     * Action queued by a results button, run either at once on failure or at the end of the
     * success animation.
     */
    enum NextState {None, Continue, Retry, Store, AlravanBin}

    NextState nextState = NextState.None;

    /**
     * The native mulligan count is set to 1 outside layout preview only, so the layout editor
     * never calls into the native layer.
     */
    public GameResultsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            ToonInGameJNI.setMulligansUsed(1);
        }
    }

    /**
     * Runs the action queued by a button right away when the level was failed,
     * and skips the results animation to its end.
     */
    final void applyPendingNextAction() {
        // On success the action stays queued; the jump below pushes the tick past every threshold,
        // so the next updateResultsAnimation runs it.
        if (!getParentActivity().getLevelSuccess()) {
            if (nextState == NextState.Continue) {
                onNextClicked();
            } else if (nextState == NextState.Retry) {
                onRetryClicked();
            } else if (nextState == NextState.Store) {
                onStoreClicked();
            } else if (nextState == NextState.AlravanBin) {
                onAlravanBinClicked();
            }
            // Cleared after running so one tap triggers one action.
            nextState = NextState.None;
        }
        // Jump animation directly to end state
        mAnimationTick = 300;
    }

    /**
     * Shows the card popup once, before any objective animation, when a card was collected this
     * run; updateResultsAnimation halts the rest of the animation while it is visible.
     */
    private void showCardFoundPopup() {
        if (mCardRewardShown || mCardTypeCollected < 0) return;
        mCardRewardShown = true;

        // Zone ids count from 1 while deck indices count from 0, so zone 3 maps to deck 2.
        int deckIndex = ToonInGameJNI.getActiveLevelZoneId() - 1;
        String card = ToonInGameJNI.getCardHiResImageFileName(mCardTypeCollected);
        int cardsPerDeck = ToonInGameJNI.getNumCardsPerDeck();
        int originalNumOfCards = ToonInGameJNI.getNumCardsCollectedInDeck(deckIndex);
        // The shown count never drops below 1, even if the native count is 0.
        if (originalNumOfCards < 1) originalNumOfCards = 1;
        final int numOfCards = originalNumOfCards;

        mCardFoundTitleText.setText(AlravanLocalization.Translate("alravan_card_found"));
        mCardFoundEpisodeText.setText(AlravanLocalization.Translate(ToonInGameJNI.getDeckTitle(deckIndex)));
        mCardFoundCollectText.setText(AlravanLocalization.Translate("complete_collection_for", "count",
                ToonInGameJNI.getMasteryStarsAvailableForDeck(deckIndex)));
        // Builds a label such as "3/12" for 3 of 12 cards and shrinks the "/12" part to half size.
        String backEnd = "/" + cardsPerDeck;
        String label = numOfCards + backEnd;
        final Spannable txt = UIUtils.resizeSubstring(label, backEnd, 0.5f);
        mCardFoundCountText.setText(txt);
        updateCardStars();

        PatchingUtils.populateWithImage(getContext(), card, mCardFoundImage);

        getParentActivity().animateViewFadeIn(mCardFoundPopupLayout);

        // updateCardStars returns early while the star frame still has zero width, so it is
        // retried 100 ms later, after the popup has had a layout pass.
        this.postDelayed(new Runnable() {
            public void run() {
                updateCardStars();
            }
        }, 100);
    }

    /**
     * Sizes the card popup's star frame to a square of its current width and picks the lit or flat
     * star image; it does nothing without a collected card or before layout.
     */
    final void updateCardStars() {
        if (mCardTypeCollected < 0) return;

        final int deckIndex = ToonInGameJNI.getActiveLevelZoneId() - 1;
        final int cardsPerDeck = ToonInGameJNI.getNumCardsPerDeck();

        int originalNumOfCards = ToonInGameJNI.getNumCardsCollectedInDeck(deckIndex);
        if (originalNumOfCards < 1) originalNumOfCards = 1;

        final int numOfCards = originalNumOfCards;

        float frameWidth = mCardFoundStarLayout.getWidth();
        if (frameWidth <= 0) return;

        float progress = ((float) numOfCards) / ((float) cardsPerDeck);

        float height;

        height = frameWidth * 1.0f;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCardFoundStarLayout.getLayoutParams();
        lp.height = (int) height;

        // The star is always shown full, whatever the collection progress
        float shownProgress = 1.0f;
        // With shownProgress fixed at 1.0 this always selects the lit image.
        if (shownProgress > 0.99f)
            mCardFoundStarLit.setImageResource(com.bunnydash.looneytoonesdash202.R.drawable.star_lit_2);
        else
            mCardFoundStarLit.setImageResource(com.bunnydash.looneytoonesdash202.R.drawable.star_flat_2);
    }

    /**
     * Success-path objective animation. Row i owns ticks i * 20 to (i + 1) * 20; rows past
     * mTaskCount are the extra score row, targeting the first star threshold, and rows already
     * marked complete are skipped on every later call.
     */
    private void updateObjectiveRows() {
        ObjectiveViewAdapter adapter = (ObjectiveViewAdapter) mObjectivesListView.getAdapter();

        boolean firstFlag = true;

        for (int i = 0; i < adapter.getCount(); i++) {
            boolean drawScore = (mTaskCount < i + 1);

            String type = !drawScore ? mTaskTypes[i] : "Score";

            ObjectiveViewData ovd = adapter.getItem(i);
            if (ovd.isCompleted()) continue;

            int currentStat = ToonInGameJNI.getStatCount(ToonInGameJNI.getStatTypeForTaskType(type));
            int target = !drawScore ? ToonInGameJNI.getActiveLevelTaskCountRequired(i) :
                    ToonInGameJNI.getActiveLevelStarThreshold(0);

            // Single-count tasks have no count to roll up, so they are checked at once and the
            // tick is pushed just past the row's window, which moves the animation straight on to
            // the next row.
            if (target <= 1 && !drawScore) {
                ovd.setStatusWithChecked(LevelTaskHelper.getTaskDescription(type), true, true);
                mAnimationTick = ((i + 1) * mPointsPerTier) + 1;
            } else if (mAnimationTick > ((i + 1) * mPointsPerTier)) {
                if (drawScore) {
                    ovd.setStatusWithChecked(NumberFormat.getInstance().format(mEarnedScore), true, false);
                } else if (type.compareTo("Score") == 0) {
                    ovd.setStatusWithChecked(NumberFormat.getInstance().format(mEarnedScore), true, true);
                } else {
                    String status = LevelTaskHelper.formatProgress(currentStat, target);
                    ovd.setStatusWithChecked(status, true, true);
                }

                mAnimationTick = ((i + 1) * mPointsPerTier) + 1;
            } else if (target > 1 || drawScore) {
                // Inside the window the value grows as tick / end, measured from 0 rather than
                // from the window start: for row 1 (20 to 40) tick 30 gives 0.75, so a score of
                // 1,000 shows 750, and the row opens at 20 / 40 = 0.5.
                float start = (float) i * mPointsPerTierFloat;
                float end = (float) (i + 1) * mPointsPerTierFloat;
                if (mAnimationTick >= start && mAnimationTick <= end) {
                    float percent = mAnimationTick / end;
                    // True only once the scaled stat reaches the full stat, that is at percent 1.0
                    // for a positive stat; a stat of 0 counts as completed at once.
                    boolean completed = (int) (currentStat * percent) >= currentStat;
                    if (drawScore) {
                        int score = (int) (mEarnedScore * percent);
                        ovd.setStatusWithChecked(NumberFormat.getInstance().format(score), completed, false);
                    } else if (type.compareTo("Score") == 0) {
                        int score = (int) (mEarnedScore * percent);
                        ovd.setStatusWithChecked(NumberFormat.getInstance().format(score), completed, percent >= 1.0f);
                    } else {
                        String status = LevelTaskHelper.formatProgressAt(currentStat, target, percent);
                        ovd.setStatusWithChecked(status, completed, percent >= 1.0f);
                    }
                }
            }

            // firstFlag is only reset below, after rows that are not skipped, so this fires when
            // the first incomplete row is the score row; it starts the star fill timer once per
            // setup.
            if (firstFlag && i == mScoreObjectiveIndex && !mScoreAnimStarted) {
                mScoreAnimStarted = true;
                mScoreAnimStartTick = mAnimationTick;
                playStarFillSound(0);
            }

            // Completed rows are skipped before this point, so the bonus shows on the single call
            // in which row 0 becomes complete.
            if (ovd.isCompleted() && i == 0) {
                showBonusText();
            }

            firstFlag = false;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the stars over the 20 ticks after the score row started. Example: mStarProgress 2.5
     * and 10 ticks in gives 0.5 and a total of 1.25, so star 0 is full and revealed, star 1 is a
     * quarter high, and star 2 is never drawn because 2.5 is below 3.
     */
    private void updateStarAnimations() {
        float progress2 = Math.min(Math.max((mAnimationTick - mScoreAnimStartTick) / mPointsPerTierFloat, 0.0f), 1.0f);
        float totalProgress = mStarProgress * progress2;
        for (int i = 0; i < 3; i++) {
            if (mStarRevealed[i]) continue;
            if (mStarProgress < i + 1) continue;

            float subprogress = Math.min(Math.max(totalProgress - i, 0.0f), 1.0f);

            float frameWidth = mStarLayouts[i].getWidth();

            float height = frameWidth * subprogress;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mStarLayouts[i].getLayoutParams();
            lp.height = (int) height;
            mStarLayouts[i].setLayoutParams(lp);

            mStarLayouts[i].setVisibility(VISIBLE);

            // Each reveal plays its sound, flash and lit image once and starts the fill sound for
            // the next star; the third star has no next one.
            if (subprogress >= 1.0f) {
                if (i == 0) {
                    AlravanJNI.playUISoundGroupEvent("Menu", "StarAppear01");
                    playStarFlash1();
                    Picasso.with(getContext()).load(com.bunnydash.looneytoonesdash202.R.drawable.star_lit_1).into(mStarLitImages[0]);
                    playStarFillSound(1);
                } else if (i == 1) {
                    AlravanJNI.playUISoundGroupEvent("Menu", "StarAppear02");
                    playStarFlash2();
                    Picasso.with(getContext()).load(com.bunnydash.looneytoonesdash202.R.drawable.star_lit_2).into(mStarLitImages[1]);
                    playStarFillSound(2);
                } else {
                    AlravanJNI.playUISoundGroupEvent("Menu", "StarAppear03");
                    playStarFlash3();
                    Picasso.with(getContext()).load(com.bunnydash.looneytoonesdash202.R.drawable.star_lit_3).into(mStarLitImages[2]);
                }
                mStarRevealed[i] = true;
            }
        }
    }

    /**
     * Failure-path animation, one step per call. State 2 fades the list in; states 3 to 5 fill row
     * state - 3 during ticks up to (row + 1) * 20; state 6 counts up the coins. With two
     * objectives: state 3 until tick 21, state 4 until tick 41, then 6.
     */
    private void tickResultsAnimation() {
        final int objectiveCount = mObjectivesListView.getCount();
        final MyGamePlayActivity parentActivity = getParentActivity();

        if (mGameResultsState == 2) {
            parentActivity.animateViewFadeIn(mObjectivesListView);
            mGameResultsState = 3;
            Log.v("gameresultstate", "updateGameResultsFailed() set gameresultsState to 2");
        } else if (mGameResultsState >= 3 && mGameResultsState <= 5) {
            ObjectiveViewAdapter ad = (ObjectiveViewAdapter) mObjectivesListView.getAdapter();
            for (int i = 0; i < ad.getCount(); i++) {
                // A score row past the real tasks is hidden here; updateObjectiveRow also skips
                // that row.
                if (mTaskCount < i + 1 && mObjectivesListView.getChildAt(i) != null &&
                        i == mScoreObjectiveIndex) {
                    mObjectivesListView.getChildAt(i).setVisibility(GONE);
                }
            }

            int current = mGameResultsState - 3;
            int next = current + 1;
            int animTickForNext = next * mPointsPerTier;
            // The row icon is set on the exact tick the row's window ends, such as 20 for row 0,
            // so the state has to stay on that row until then.
            if (mAnimationTick == animTickForNext) {
                updateObjectiveIcon(current);
            }
            if (mAnimationTick > animTickForNext) {
                if (objectiveCount > next) {
                    mGameResultsState++;
                    Log.v("gameresultstate", "updateGameResultsFailed() incremented mGameResultsState");
                } else {
                    mGameResultsState = 6;
                    Log.v("gameresultstate", "updateGameResultsFailed() set mGameResultsState to 6");
                }
            }
            updateObjectiveRow(
                    current);
        } else if (mGameResultsState == 6) {
            // The coin count-up spans (rows + 1) * 20 ticks; with 2 rows it completes at tick 60.
            animateCoinAward((float) ((objectiveCount + 1) * mPointsPerTier));
        }

        // The failure path stops counting at 200.
        if (mAnimationTick < 200) mAnimationTick++;
    }

    /**
     * Starts the four-coin flight on its first call, then on each call sets the balance text to
     * the start balance plus the award times tick / progressiveFrameTick. Example: start 1,000,
     * award 50, denominator 100, tick 90 gives 1,045; tick 100 gives 1,050, and ticks past the
     * denominator leave the text unchanged.
     */
    private void animateCoinAward(final float progressiveFrameTick) {
        mCoinAchieveImage.setVisibility(VISIBLE);
        mCoinAchieveText.setVisibility(VISIBLE);
        int vs = mLevelIsFtue ? INVISIBLE : VISIBLE;
        mStoreButton.setVisibility(vs);

        if (!mCoinAnimStarted) {
            final ImageView mCoinsImage = (ImageView) findViewById(
                    com.bunnydash.looneytoonesdash202.R.id.game_results_coins_image_id);

            // Both positions come from getLeft and getTop, so the offset is measured in each
            // view's parent coordinates.
            final float fromCoinX = mCoinAchieveLayout.getLeft();
            final float fromCoinY = mCoinAchieveLayout.getTop();

            final float toCoinX = mCoinsImage.getLeft();
            final float toCoinY = mCoinsImage.getTop();

            for (int i = 0; i < 4; i++) {
                mCoinAchieveImages[i].setVisibility(VISIBLE);

                TranslateAnimation ta = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, toCoinX - fromCoinX,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, toCoinY - fromCoinY
                );

                mTranslateAnims[i] = ta;
                mTranslateAnims[i].setDuration(1000);
                // Without fill-after each coin returns to its start spot after its flight; offsets
                // of 0, 200, 400 and 600 ms stagger the four one-second flights.
                mTranslateAnims[i].setFillAfter(false);
                mTranslateAnims[i].setStartOffset(i * 200);
                mCoinAchieveImages[i].startAnimation(mTranslateAnims[i]);
            }

            mCoinAnimStarted = true;
        }

        float progress = (mAnimationTick / progressiveFrameTick);
        if (progress <= 1.0f) {
            int tempCoins = (int) (mCoinAchieveTotal * progress) + mCoinAchieveStart;
            String formatted = NumberFormat.getNumberInstance().format(tempCoins);
            mCoinsValueText.setText(formatted);
        }
    }

    /**
     * Plays the fill sound when the star about to fill is at or past the last full star: with
     * mStarProgress 2.0, index 0 gives 1 >= 2 (silent) and index 1 gives 2 >= 2 (plays).
     */
    private void playStarFillSound(int starIndex) {
        if ((starIndex + 1) >= mStarProgress) {
            AlravanJNI.playUISoundGroupEvent("Menu", "StarFill");
        }
    }

    /**
     * Leaves the results screen: state 0 makes onBackPressed a no-op, the receiver is
     * unregistered, the coin animations are dropped, the screen is hidden and the activity's
     * quitGame receives exitGameActivity.
     */
    private void exitLayout2(final boolean exitGameActivity) {
        mGameResultsState = 0;
        Log.v("gameresultstate", "exitLayout() set gameresultsState to 0");

        LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).unregisterReceiver(mResultsReceiver);

        MyGamePlayActivity parentActivity = getParentActivity();
        for (int i = 0; i < 4; i++) mTranslateAnims[i] = null;
        parentActivity.showGameResultsScreen(false);
        parentActivity.quitGame(exitGameActivity);
    }

    /**
     * Clears all three static request flags; called before a retry so stale requests are not acted
     * on.
     */
    public static void resetResultFlags() {
        sNextLevelRequested = false;
        sAlravanBinRequested = false;
        sStoreRequested = false;
    }

    /**
     * Failure-path fill of one row; the argument is used as the row index. Example for a task row:
     * row 0 at tick 10 gives percentDone 0.5, so stat 6 against target 4 scales to 3, which is
     * below 4 and not yet completed.
     */
    private void updateObjectiveRow(int progressiveFrameTick) {
        boolean drawScore = mTaskCount < progressiveFrameTick + 1;
        // The extra score row is hidden on the failure path, so it is left untouched.
        if (drawScore && progressiveFrameTick == mScoreObjectiveIndex) return;
        String type = !drawScore ? mTaskTypes[progressiveFrameTick] :
                getParentActivity().getShindigActiveObjective();

        ObjectiveViewAdapter viewAdapter = (ObjectiveViewAdapter) mObjectivesListView.getAdapter();
        ObjectiveViewData ovd = viewAdapter.getItem(progressiveFrameTick);

        // Rows past the real tasks show the active Shindig objective's stat against the native
        // uncollected count, complete when the stat reaches it, and never get a check.
        if (drawScore) {
            int stat = ToonInGameJNI.getStatCount(getParentActivity().getShindigActiveObjective());
            int targetStat = ToonInGameJNI.getActiveShindigUncollectedCount();
            String displayStatus = LevelTaskHelper.formatProgress(stat, targetStat);
            boolean completed = stat >= targetStat;
            ovd.setStatusWithChecked(displayStatus, completed, false);
        } else {
            float percentDone = (float) mAnimationTick / (mPointsPerTierFloat * (progressiveFrameTick + 1));
            int stat = ToonInGameJNI.getActiveLevelTaskCountCompleted(progressiveFrameTick);
            int targetStat = ToonInGameJNI.getActiveLevelTaskCountRequired(progressiveFrameTick);
            boolean completed = ((int) (stat * percentDone)) >= targetStat;
            // Single-count tasks show the task description instead of a count, with the same
            // completion test.
            if (targetStat <= 1) {
                String status = LevelTaskHelper.getTaskDescription(type);
                ovd.setStatusWithChecked(status, completed, percentDone >= 1.0f);
            } else {
                String status = LevelTaskHelper.formatProgressAt(stat, targetStat, percentDone);
                ovd.setStatusWithChecked(status, completed, percentDone >= 1.0f);
            }
        }

        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the row's check or cross icon from the native completion flag; a completed task shows a
     * check except on the last visible child, which gets the cross. It returns early when the
     * list, the child view or its view holder tag is missing.
     */
    private void updateObjectiveIcon(int index) {
        if (mObjectivesListView == null) return;
        if (mObjectivesListView.getChildCount() <= index) return;

        ObjectiveViewAdapter.ObjectiveViewDataHolder holder = (ObjectiveViewAdapter.ObjectiveViewDataHolder)
                mObjectivesListView.getChildAt(index).getTag();
        if (holder == null) return;

        if (ToonInGameJNI.isActiveLevelTaskCompleted(index)) {
            if (mObjectivesListView.getChildCount() - 1 > index) {
                Picasso.with(getContext()).load(com.bunnydash.looneytoonesdash202.R.drawable.check_big).into(holder.checkmark);
            } else {
                Picasso.with(getContext()).load(com.bunnydash.looneytoonesdash202.R.drawable.x_big).into(holder.checkmark);
            }
        } else {
            Picasso.with(getContext()).load(com.bunnydash.looneytoonesdash202.R.drawable.x_big).into(holder.checkmark);
        }
    }

    /**
     * The context is cast directly, so this view has to be inflated inside a MyGamePlayActivity or
     * the cast throws.
     */
    final MyGamePlayActivity getParentActivity() {
        Context context = getContext();
        return (MyGamePlayActivity) context;
    }

    private void bindViews() {
        mMenuLayout = (RelativeLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_menu_id);

        mStarLayouts = new FrameLayout[3];
        mStarLayouts[0] = (FrameLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star1_layout_id);
        mStarLayouts[1] = (FrameLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star2_layout_id);
        mStarLayouts[2] = (FrameLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star3_layout_id);

        mLeaderboardLayout = (LeaderboardLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_leaders_layout);

        mNextButton = (Button) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_next_button_id);
        mRetryButton = (Button) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_close_button_id);

        mObjectivesListView = (ListView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_objective_listView);

        mStarImages = new ImageView[3];
        mStarImages[0] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_1_id);
        mStarImages[1] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_2_id);
        mStarImages[2] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_3_id);

        mStarFlashImages = new ImageView[3];
        mStarFlashImages[0] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_1_flash_id);
        mStarFlashImages[1] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_2_flash_id);
        mStarFlashImages[2] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_3_flash_id);

        mStarLitImages = new ImageView[3];
        mStarLitImages[0] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_lit_1);
        mStarLitImages[1] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_lit_2);
        mStarLitImages[2] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_star_lit_3);

        // Reset to all false at each setup so the star effects can play again.
        mStarRevealed = new boolean[3];

        mCoinsValueText = (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coins_value_id);
        mCoinAchieveText = (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_val_id);

        mBonusText = (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_bonus_text);
        mShindigIcon = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_shindig_icon);
        mShindigText = (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_shindig_text);
        mStoreButton = (Button) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_store_button);
        mAlravanButton = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_alravan_button);

        mCoinAchieveImage = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_image_id);
        mCoinAchieveLayout = (LinearLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_layout_id);
        mCoinAchieveImages[0] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_image_1);
        // The four flying coins start hidden and are shown by animateCoinAward.
        mCoinAchieveImages[0].setVisibility(GONE);
        mCoinAchieveImages[1] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_image_2);
        mCoinAchieveImages[1].setVisibility(GONE);
        mCoinAchieveImages[2] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_image_3);
        mCoinAchieveImages[2].setVisibility(GONE);
        mCoinAchieveImages[3] = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_coin_award_image_4);
        mCoinAchieveImages[3].setVisibility(GONE);

        mCardFoundPopupLayout =
                (RelativeLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_layout);
        mCardFoundTitleText =
                (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_title_text);
        mCardFoundCloseButton =
                (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_close_button);
        mCardFoundImage =
                (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_image);
        mCardFoundViewButton =
                (Button) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_view_button);
        mCardFoundCountText =
                (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_count);
        mCardFoundEpisodeText =
                (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_episode_text);
        mCardFoundCollectText =
                (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_collect_text);
        mCardFoundStarLayout =
                (FrameLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_star_layout);
        mCardFoundStarLit =
                (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_popup_star_lit);
        mCardFoundAnimatedImage =
                (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.card_found_animated_image);

        mSpecialUnlockLayout =
                (RelativeLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.special_unlock_layout);
        mSpecialUnlockText =
                (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.special_unlock_text2);
        mSpecialUnlockIcon =
                (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.special_unlock_icon);
        mSpecialUnlockButton =
                (AlravanButton) findViewById(com.bunnydash.looneytoonesdash202.R.id.special_unlock_button);
    }

    /**
     * Shows the Shindig icon and a count such as "3/10" (3 collected, 10 uncollected in the native
     * count, with "/10" at half size) when the active objective name is non-empty, and hides both
     * views otherwise.
     */
    private void updateShindigDisplay() {
        MyGamePlayActivity parentActivity = getParentActivity();
        int stat = ToonInGameJNI.getStatCount(parentActivity.getShindigActiveObjective());
        if (parentActivity.getShindigActiveObjective().length() > 0) {
            String icon = ToonInGameJNI.getShindigIcon() + ".png";
            PatchingUtils.populateWithImage(getContext(), icon, mShindigIcon);
            int highestStat = ToonInGameJNI.getActiveShindigUncollectedCount();

            String backEnd = "/" + highestStat;
            String label = stat + backEnd;
            Spannable txt = UIUtils.resizeSubstring(label, backEnd, 0.5f);
            mShindigText.setText(txt);
            mShindigIcon.setVisibility(VISIBLE);
            mShindigText.setVisibility(VISIBLE);
            UIUtils.animateIcon(mShindigIcon);
        } else {
            mShindigIcon.setVisibility(INVISIBLE);
            mShindigText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Three 250 ms copies of the platform fade-in, one per star flash.
     */
    private void loadFadeAnimations() {
        mStarFlashAnim1 = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        mStarFlashAnim1.setDuration(250);

        mStarFlashAnim2 = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        mStarFlashAnim2.setDuration(250);

        mStarFlashAnim3 = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        mStarFlashAnim3.setDuration(250);
    }

    /**
     * Each results button records its NextState and then calls applyPendingNextAction, so the same
     * tap acts at once on failure but only skips to the end of the animation on success; tapping
     * the menu background skips without queueing anything.
     */
    private void setupClickListeners() {
        mMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingNextAction();
            }
        });

        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState = NextState.Continue;
                applyPendingNextAction();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState = NextState.Retry;
                applyPendingNextAction();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        mStoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState = NextState.Store;
                applyPendingNextAction();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        mAlravanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState = NextState.AlravanBin;
                applyPendingNextAction();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });
        UIUtils.setupButton(mAlravanButton);

        // An empty listener makes the popup clickable, so taps on it stop there instead of
        // reaching the results buttons underneath.
        mCardFoundPopupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mCardFoundCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardFoundDismissed();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });
        UIUtils.setupButton(mCardFoundCloseButton);
        mCardFoundViewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardFoundDismissed();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });
        // Same as the card popup: taps on the unlock panel are consumed.
        mSpecialUnlockLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSpecialUnlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSpecialUnlock();
            }
        });
        // Star taps open the star detail view for that star's score threshold. Its vertical offset
        // is half the gap between display height and this view's height, negated: a 1,920 display
        // with a 1,800 view gives {0, -60}.
        for (int i = 0; i < mStarLayouts.length; i++) {
            final int finalI = i;
            mStarImages[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int threshold = ToonInGameJNI.getActiveLevelStarThreshold(finalI);

                    StarDetailLayout sdl = (StarDetailLayout) findViewById(
                            com.bunnydash.looneytoonesdash202.R.id.star_detail_layout);

                    final AlravanRelativeLayout parent = GameResultsLayout.this;
                    int offset = (ToonApplication.getDisplaySize().y - parent.getHeight()) / 2;

                    sdl.show(threshold, mStarLayouts[finalI], new int[] {0, -offset}, false);
                }
            });
        }
    }

    /**
     * A zero-duration, fill-after set that leaves the bonus text fully transparent and tilted -15
     * degrees until showBonusText animates it in.
     */
    private void startBonusTextSpin() {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(0);
        alpha.setFillAfter(true);

        RotateAnimation rotate = new RotateAnimation(0.0f, -15);
        rotate.setDuration(0);
        rotate.setFillAfter(true);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(alpha);
        as.addAnimation(rotate);
        as.setFillAfter(true);

        mBonusText.startAnimation(as);
    }

    /**
     * Restarts the level: mulligans are set to 1 in the native layer, the activity retries, the
     * state becomes -1 and the results screen is hidden.
     */
    private void retryGame2() {
        if (getParentActivity() != null) {
            ToonInGameJNI.setMulligansUsed(1);
            MyGamePlayActivity parentActivity = getParentActivity();
            parentActivity.retryGame();

            setGameResultsState(-1);
            Log.v("gameresultstate", "retryGame() set gameresultsState to -1");
            parentActivity.showGameResultsScreen(false);
        }
    }

    /**
     * Flies the deck image from its own spot to the bin button while it fades, then posts the
     * sparkle and the spotlight. An out-of-memory error while loading the icon is logged and the
     * animation still runs.
     */
    private void playCardFoundAnimation() {
        final int deckIndex = ToonInGameJNI.getActiveLevelZoneId() - 1;
        try {
            String icon = ToonInGameJNI.getDeckIconImageFileName(deckIndex);
            PatchingUtils.populateWithImage(getContext(), icon,
                    mCardFoundAnimatedImage, com.bunnydash.looneytoonesdash202.R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError e) {
            Log.e(GameResultsLayout.class.getSimpleName(), e.toString());
            MeldelixCrashManager.logHandledException(e);
        }

        final int[] srcLocation = {0, 0};
        final int[] destLocation = {0, 0};
        mCardFoundAnimatedImage.getLocationOnScreen(srcLocation);
        mAlravanButton.getLocationOnScreen(destLocation);

        mCardFoundAnimatedImage.setVisibility(VISIBLE);

        AnimationSet as = new AnimationSet(true);
        as.setDuration(1100);

        AlphaAnimation fade = new AlphaAnimation(0.8f, 0.0f);
        fade.setDuration(1100);
        // Moves the deck image from its own screen position to the Alravan button, shrinking it to
        // 38% and tilting it 15 degrees over 1.1 s.
        TranslateAnimation move = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, destLocation[0] - srcLocation[0],

                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, destLocation[1] - srcLocation[1]);
        move.setDuration(1100);
        // Rotation pivots on the left edge at half height; the scale below pivots on the right
        // edge, one image height above the top.
        RotateAnimation rotate = new RotateAnimation(0f, 15f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1100);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.38f,
                1.0f, 0.38f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        scale.setDuration(1100);

        as.addAnimation(fade);
        as.addAnimation(move);
        as.addAnimation(rotate);
        as.addAnimation(scale);

        mCardFoundAnimatedImage.startAnimation(as);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On end the image is hidden and a sparkle is started over a band at the right
                // screen edge, 1.5 times the button's width wide, as tall as the button, at the
                // button's vertical screen position.
                if (uiHandler != null)
                    uiHandler.post(new Runnable() {
                        public void run() {
                            mCardFoundAnimatedImage.setVisibility(INVISIBLE);
                            int parentWidth = ToonApplication.getDisplaySize().x;
                            final int sparkleWidth = (int) (1.5f * mAlravanButton.getWidth());
                            final int sparkleHeight = (int) (1.0f * mAlravanButton.getHeight());
                            int[] location = new int[2];
                            mAlravanButton.getLocationOnScreen(location);
                            UISparkle sparkle =
                                    new UISparkle(GameResultsLayout.this,
                                            parentWidth - sparkleWidth, location[1],
                                            parentWidth, sparkleHeight + location[1],
                                            2000);
                            sparkle.start();
                        }
                    });
            }
        });

        showSpotlightOverlay();
    }

    /**
     * Darkens everything but the spotlight with four black masks placed around its screen
     * rectangle. Example: screen 1,080 by 1,920, spotlight at (400, 800) sized 300 by 300 gives a
     * left strip 400 wide, a right strip 380 wide from x 700, a 300 by 800 block above and a 300
     * by 820 block from y 1,100.
     */
    private void showSpotlightOverlay() {
        final Point size = ToonApplication.getDisplaySize();
        final ImageView spotlight = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_spotlight);
        spotlight.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spotlight.getLayoutParams();
        int[] currentLocation = new int[2];
        spotlight.getLocationOnScreen(currentLocation);
        int left = currentLocation[0];
        int top = currentLocation[1];
        int right = left + lp.width;
        int bottom = top + lp.height;
        final Context context = getContext();
        View v1 = new View(context);
        // addView on the RelativeLayout creates default RelativeLayout params, which makes the
        // cast on the next line hold.
        mMenuLayout.addView(v1);
        lp = (RelativeLayout.LayoutParams) v1.getLayoutParams();
        lp.width = left;
        lp.height = size.y;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        v1.setLayoutParams(lp);

        View v2 = new View(context);
        mMenuLayout.addView(v2);
        lp = (RelativeLayout.LayoutParams) v2.getLayoutParams();
        lp.width = size.x - right;
        lp.height = size.y;
        lp.leftMargin = right;
        lp.bottomMargin = 0;
        v2.setLayoutParams(lp);

        View v3 = new View(context);
        mMenuLayout.addView(v3);
        lp = (RelativeLayout.LayoutParams) v3.getLayoutParams();
        lp.width = spotlight.getLayoutParams().width;
        lp.height = top;
        lp.leftMargin = left;
        lp.topMargin = 0;
        v3.setLayoutParams(lp);

        View v4 = new View(context);
        mMenuLayout.addView(v4);
        lp = (RelativeLayout.LayoutParams) v4.getLayoutParams();
        lp.width = spotlight.getLayoutParams().width;
        lp.height = size.y - bottom;
        lp.leftMargin = left;
        lp.topMargin = bottom;
        v4.setLayoutParams(lp);

        ArrayList<View> views = new ArrayList<View>();
        views.add(spotlight);
        views.add(v1);
        views.add(v2);
        views.add(v3);
        views.add(v4);

        // All five views fade from 0.7 to 0 over 4 s and keep the faded state; the spotlight stays
        // in the layout, while each mask is removed from mMenuLayout once its fade ends.
        for (final View v: views) {
            AlphaAnimation fade = new AlphaAnimation(0.7f, 0.0f);
            fade.setDuration(4000);
            fade.setFillAfter(true);

            v.startAnimation(fade);

            if (v != spotlight) {
                v.setBackgroundColor(0xFF000000);

                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The removal is posted rather than done in the callback, which runs
                        // during drawing of the menu layout.
                        if (uiHandler != null)
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    mMenuLayout.removeView(v);
                                }
                            });
                    }
                });
            }
        }
    }

    /**
     * Flashes star 1's overlay over 250 ms and hides it again when the fade ends; the two methods
     * below do the same for stars 2 and 3.
     */
    private void playStarFlash1() {
        if (mStarFlashImages[0] != null) {
            mStarFlashImages[0].startAnimation(mStarFlashAnim1);
            mStarFlashImages[0].setVisibility(VISIBLE);
            mStarFlashAnim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (uiHandler != null)
                        uiHandler.post(new Runnable() {
                            public void run() {
                                mStarFlashImages[0].setVisibility(GONE);
                            }
                        });
                }
            });
        }
    }

    private void playStarFlash2() {
        if (mStarFlashImages[1] != null) {
            mStarFlashImages[1].startAnimation(mStarFlashAnim2);
            mStarFlashImages[1].setVisibility(VISIBLE);
            mStarFlashAnim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (uiHandler != null)
                        uiHandler.post(new Runnable() {
                            public void run() {
                                mStarFlashImages[1].setVisibility(GONE);
                            }
                        });
                }
            });
        }
    }

    private void playStarFlash3() {
        if (mStarFlashImages[2] != null) {
            mStarFlashImages[2].startAnimation(mStarFlashAnim3);
            mStarFlashImages[2].setVisibility(VISIBLE);
            mStarFlashAnim3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (uiHandler != null)
                        uiHandler.post(new Runnable() {
                            public void run() {
                                mStarFlashImages[2].setVisibility(GONE);
                            }
                        });
                }
            });
        }
    }

    /**
     * A bonus of 0 hides the text. Otherwise it reads "BONUS" over the formatted amount, for
     * example 1,250, and over 250 ms scales from 2x to 1x around its center while fading in, with
     * the rotation holding it at -15 degrees one extra millisecond.
     */
    private void showBonusText() {
        int bonus = ToonInGameJNI.getActiveLevelBonusPoints();
        if (bonus == 0) {
            mBonusText.setVisibility(GONE);
        } else {
            final float duration = 250.0f;
            String total = NumberFormat.getNumberInstance().format(bonus);
            mBonusText.setText("BONUS\n" + total);
            mBonusText.setVisibility(VISIBLE);
            final AnimationSet as = new AnimationSet(true);
            as.setFillAfter(true);
            ScaleAnimation scale = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration((long) duration);
            scale.setFillAfter(true);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration((long) duration);
            alpha.setFillAfter(true);
            RotateAnimation rotate = new RotateAnimation(-15, -15);
            rotate.setDuration((long) duration + 1);
            rotate.setFillAfter(true);
            as.addAnimation(scale);
            as.addAnimation(alpha);
            as.addAnimation(rotate);

            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the set ends, the -15 degree tilt is handed to UIUtils.applyRotation
                    // so it stays once the animation is gone.
                    if (uiHandler != null)
                        uiHandler.post(new Runnable() {
                            public void run() {
                                UIUtils.applyRotation(mBonusText, -15.0f);
                            }
                        });
                }
            });
            mBonusText.startAnimation(as);
        }
    }

    /**
     * Undoes the EventBus registration and the click listeners set up in onFinishInflate.
     */
    public void detachListeners() {
        EventBus.getDefault().unregister(this);

        mMenuLayout.setOnClickListener(null);
        mNextButton.setOnClickListener(null);
        mRetryButton.setOnClickListener(null);
        mStoreButton.setOnClickListener(null);
        mAlravanButton.setOnClickListener(null);

        mCardFoundPopupLayout.setOnClickListener(null);
        mCardFoundCloseButton.setOnClickListener(null);
        mCardFoundViewButton.setOnClickListener(null);

        mSpecialUnlockLayout.setOnClickListener(null);
        mSpecialUnlockButton.setOnClickListener(null);
    }

    /**
     * On success requests the next level and leaves the activity. On failure this button reads
     * "retry": with no hearts it shows the gift or buy lives popup and unlocks the buttons again;
     * otherwise it retries, either through the boost spinner popup, whose run button later
     * triggers retryGame2, or directly.
     */
    public void onNextClicked() {
        MeldelixCrashManager.leaveBreadcrumb("Game Results Next Button");
        MyGamePlayActivity parentActivity = getParentActivity();
        // Ignored while the buy-lives popup is up or while another next or retry action is in
        // progress.
        if (Popup.isPopupShowing("fragment_buy_lives", parentActivity.getSupportFragmentManager()) ||
                mButtonsLocked) return;
        mButtonsLocked = true;
        mNextButton.setEnabled(false);
        if (parentActivity.getLevelSuccess()) {
            sNextLevelRequested = true;
            sStoreRequested = false;
            sAlravanBinRequested = false;
            exitLayout2(true);
        } else {
            resetResultFlags();

            if (ToonInGameJNI.getNumHeartsAvailable() <= 0) {
                if (GiftLivesDialogFragment.isSupported()) {
                    GiftLivesDialogFragment popupFragment = GiftLivesDialogFragment.newInstance();
                    popupFragment.setCancelable(false);
                    popupFragment.show(parentActivity.getSupportFragmentManager(), "gift_lives_dialog_fragment");
                } else {
                    Popup.tryShowPopup(BuyLivesDialogFragment.newInstance(),
                            "fragment_buy_lives", parentActivity);
                }

                mButtonsLocked = false;
                mNextButton.setEnabled(true);
            } else {
                for (int i = 0; i < 4; i++) mTranslateAnims[i] = null;

                if (AlravanJNI.isBoostSpinActive() && !mLevelIsFtue) {
                    Popup.tryShowPopup(BoostSpinnerPopup.newInstance(),
                            "fragment_boost_slot_popup", parentActivity);
                } else {
                    retryGame2();
                }
            }
        }
    }

    /**
     * Has no lock check; it requests the bin, tells the native layer whether the level was just
     * completed, and exits with false passed to quitGame.
     */
    public void onAlravanBinClicked() {
        MeldelixCrashManager.leaveBreadcrumb("Game Results Alravan Button");

        sNextLevelRequested = false;
        sStoreRequested = false;
        sAlravanBinRequested = true;
        ToonInGameJNI.alravanBinGCButtonPressed(ToonInGameJNI.isActiveLevelJustCompleted());
        exitLayout2(false);
    }

    /**
     * On success this is a real retry with the same heart and boost spinner handling as
     * onNextClicked; on failure the button reads "quit" and simply leaves.
     */
    public void onRetryClicked() {
        MeldelixCrashManager.leaveBreadcrumb("Game Results Retry Button");
        MyGamePlayActivity parentActivity = getParentActivity();
        if (Popup.isPopupShowing("fragment_buy_lives", parentActivity.getSupportFragmentManager()) ||
                mButtonsLocked) return;
        mButtonsLocked = true;
        mRetryButton.setEnabled(false);
        resetResultFlags();
        if (parentActivity.getLevelSuccess()) {
            if (ToonInGameJNI.getNumHeartsAvailable() <= 0) {
                if (GiftLivesDialogFragment.isSupported()) {
                    GiftLivesDialogFragment popupFragment = GiftLivesDialogFragment.newInstance();
                    popupFragment.setCancelable(false);
                    popupFragment.show(parentActivity.getSupportFragmentManager(), "gift_lives_dialog_fragment");
                } else {
                    Popup.tryShowPopup(BuyLivesDialogFragment.newInstance(),
                            "fragment_buy_lives", parentActivity);
                }

                mButtonsLocked = false;
                mRetryButton.setEnabled(true);
            } else {
                for (int i = 0; i < 4; i++) mTranslateAnims[i] = null;

                if (AlravanJNI.isBoostSpinActive() && !mLevelIsFtue) {
                    Popup.tryShowPopup(BoostSpinnerPopup.newInstance(),
                            "fragment_boost_slot_popup", parentActivity);
                } else {
                    retryGame2();
                }
            }
        } else {
            exitLayout2(true);
        }
    }

    /**
     * Leaves first, then notifies the native layer and marks the activity to open the store
     * instead of the map on return.
     */
    public void onStoreClicked() {
        sNextLevelRequested = false;
        sStoreRequested = true;
        sAlravanBinRequested = false;
        exitLayout2(true);
        MeldelixCrashManager.leaveBreadcrumb("Game Results Store Button");
        ToonInGameJNI.alravanBinGCButtonPressed(ToonInGameJNI.isActiveLevelJustCompleted());
        getParentActivity().markForStoreInsteadOfMapOnReturn();
    }

    public boolean isCardFoundPopupShowing() {
        return (mCardFoundPopupLayout.getVisibility() == VISIBLE);
    }

    public int getGameResultsState() {
        return mGameResultsState;
    }

    /**
     * Closing the card popup flies the deck image to the bin button and, when this card completed
     * the deck, also shows the collection prize popup.
     */
    public void onCardFoundDismissed() {
        getParentActivity().animateViewFadeOut(mCardFoundPopupLayout);
        playCardFoundAnimation();

        int deckIndex = ToonInGameJNI.getActiveLevelZoneId() - 1;
        if (ToonInGameJNI.isDeckComplete(deckIndex)) {
            Popup.tryShowPopup(CardCollectionsPrizePopup.create(),
                    "fragment_card_prize_popup", getParentActivity());
        }
    }

    public boolean isSpecialUnlockShowing() {
        return (mSpecialUnlockLayout.getVisibility() == VISIBLE);
    }

    /**
     * Both this method and dismissSpecialUnlock only fade out the unlock panel.
     */
    public void hideSpecialUnlock() {
        getParentActivity().animateViewFadeOut(mSpecialUnlockLayout);
    }

    public void dismissSpecialUnlock() {
        getParentActivity().animateViewFadeOut(mSpecialUnlockLayout);
    }

    public void onBackPressed() {
        if (mGameResultsState > 0) {
            exitLayout2(true);
        }
    }

    /**
     * Prepares a results showing and must run before the first updateResultsAnimation. It pauses
     * the game, saves level status, grants any first-clear unlock, fills the objectives, resets
     * stars and counters, captures the coin balance before granting this level's coins, and sets
     * state 2 with tick 0.
     */
    public void setupGameResults2() {
        ToonApplication.resetGrantLifeOnCrash();

        mButtonsLocked = false;
        mRetryButton.setEnabled(true);
        mNextButton.setEnabled(true);

        final MyGamePlayActivity parentActivity = getParentActivity();
        parentActivity.enablePauseButton(false);
        parentActivity.pauseGameEngine();

        updateShindigDisplay();

        ToonApplication.resumeHeartbeat();

        final boolean firstTime = ToonInGameJNI.isActiveLevelFirstTimeCompleted();
        final boolean justCompleted = ToonInGameJNI.isActiveLevelJustCompleted();
        final int oldNumStars = ToonInGameJNI.getActiveLevelStarsPreviouslyEarned();
        final int levelNum = ToonInGameJNI.getActiveLevelId();
        final int levelNumDisplay = ToonInGameJNI.getActiveLevelOrdinal();
        mLevelIsFtue = ToonInGameJNI.isActiveLevelFTUE();

        mCardTypeCollected = ToonInGameJNI.getCardTypeCollectedThisTurn();

        ToonInGameJNI.saveLevelStatuses(true);

        ToonInGameJNI.upgradeManagerPostGameUpdate();

        if (justCompleted) {
            int newNumStars = ToonInGameJNI.getActiveLevelStarsJustEarned();

            int difStars = newNumStars - oldNumStars;
            if (difStars > 0) {
            }
        }

        mUnlockIndex = -1;
        // Unlocks are only granted on the first completion, and only the first unlock entry whose
        // level id matches is used.
        if (firstTime) {
            int numUnlocks = ToonInGameJNI.getNumUnlocks();
            for (int i = 0; i < numUnlocks; i++) {
                int unlockLevelId = ToonInGameJNI.getUnlockLevelId(i);
                if (levelNum == unlockLevelId) {
                    mUnlockIndex = i;
                    mUnlockGoodCode = ToonInGameJNI.getUpgradeGoodCode(mUnlockIndex);

                    ToonInGameJNI.grantGood(mUnlockGoodCode);

                    break;
                }
            }

            // With the variant fixed at 3, a first completion is reported only when the level id
            // appears in the configured list; splitting on commas with optional spaces turns "5,
            // 10,15" into "5", "10" and "15".
            AlravanExperiments.getExperiment("lt_hasoffers_levelcomplete");
            // The reporting variant is fixed: only the configured levels are reported
            final int reportingVariant = 3;

            boolean qualifiesForReporting = false;
            switch (reportingVariant) {
                case 2:
                    qualifiesForReporting = true;
                    break;
                case 3:
                    ArrayList<String> levelsForReporting =
                            new ArrayList<String>(Arrays.asList(AlravanConfigManager.getHasOffersReportingLevels().split("\\s*,\\s*")));
                    for (int i = 0; i < levelsForReporting.size(); i++) {
                        String level = levelsForReporting.get(i);
                        if (Integer.toString(levelNum).equals(level)) {
                            qualifiesForReporting = true;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }

            if (qualifiesForReporting) {
                AttributionTracker tracker = AttributionTracker.getInstance();
                tracker.setUserId(AlravanJNI.getPid());
                tracker.setLevel(levelNum);
                tracker.trackEvent("level_achieved");
            }
        }

        final Context context = ToonApplication.getAppContext();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("SocialNetwork_AppUsingFriendDataLoaded");
        iFilter.addAction("LevelLeaderboardDataLoaded");
        LocalBroadcastManager.getInstance(context).registerReceiver(mResultsReceiver, iFilter);

        mLeaderboardLayout.loadLeaderboard(parentActivity, ToonInGameJNI.getActiveLevelId(), "level_end");

        // On failure the buttons are relabelled "retry" and "quit", which matches the failure
        // branches of onNextClicked and onRetryClicked.
        if (parentActivity.getLevelSuccess()) {
            mNextButton.setText(AlravanLocalization.Translate("next"));
            mRetryButton.setText(AlravanLocalization.Translate("retry"));
        } else {
            mObjectivesListView.setVisibility(GONE);
            mNextButton.setText(AlravanLocalization.Translate("retry"));
            mRetryButton.setText(AlravanLocalization.Translate("quit"));
        }

        // The card collection is kept on success and discarded on failure; the rate-me and
        // hat-unlock popups get the display level only on success, the hat one only on a first
        // completion.
        if (parentActivity.getLevelSuccess()) {
            ToonInGameJNI.finalizeCardCollection();
            RateMePopup.pendingLevelIndex =
                    levelNumDisplay;
            if (firstTime) {
                HatUnlockedPopup.pendingLevelIndex =
                        levelNumDisplay;
            } else {
                HatUnlockedPopup.pendingLevelIndex = 0;
            }
        } else {
            ToonInGameJNI.resetCardCollection();

            RateMePopup.pendingLevelIndex = 0;
            HatUnlockedPopup.pendingLevelIndex = 0;
        }

        TextView levelTitleText = (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_results_title_id);
        levelTitleText.setText(" " + AlravanLocalization.Translate("level_number", "level", levelNumDisplay) + " ");

        mScoreObjectiveIndex = -1;
        ObjectiveViewAdapter adapter = (ObjectiveViewAdapter) mObjectivesListView.getAdapter();
        final int adapterCount = ToonInGameJNI.getActiveLevelTaskCount();
        // Each real task starts unchecked at its native completed/required count, and the last
        // task of type "Score" becomes the score row.
        for (int i = 0; i < adapterCount; i++) {
            String startingStatus =
                    LevelTaskHelper.formatProgress(ToonInGameJNI.getActiveLevelTaskCountCompleted(i),
                            ToonInGameJNI.getActiveLevelTaskCountRequired(i));
            adapter.getItem(i).setStatusWithChecked(startingStatus, false, false);
            if (ToonInGameJNI.getActiveLevelTaskType(i).compareTo("Score") == 0) {
                mScoreObjectiveIndex = i;
            }
        }

        // Only on success, when no task is a score task, an extra score row is appended after the
        // tasks, starting at 0 of the first star threshold.
        if (mScoreObjectiveIndex == -1 && parentActivity.getLevelSuccess()) {
            mScoreObjectiveIndex = adapterCount;
            int targetStat = ToonInGameJNI.getActiveLevelStarThreshold(0);
            adapter.add(new ObjectiveViewData(LevelTaskHelper.getTaskIconName("Score", false),
                    LevelTaskHelper.formatProgressAt(0, targetStat, 0.0f),
                    false));
        }

        adapter.notifyDataSetChanged();

        for (int i = 0; i < 3; i++) {
            mStarLayouts[i].setVisibility(INVISIBLE);
            mStarFlashImages[i].setVisibility(GONE);
            mStarRevealed[i] = false;
        }

        parentActivity.showGameResultsScreen(true);

        parentActivity.resetRetryState();
        parentActivity.precacheInterstitialAd();

        // State 2 starts the failure path with the list fade-in; the success path does not read
        // the state.
        mGameResultsState = 2;
        Log.v("gameresultstate", "setupGameResults() set gameresultsState to 2");

        mAnimationTick = 0;
        mScoreAnimStarted = false;
        mCardRewardShown = false;

        if (parentActivity.getLevelSuccess()) {
            ToonInGameJNI.grantHeartOnLevelComplete();
        }

        // The balance is read before the grant below, so the count-up runs from the old balance to
        // the new one.
        final long coinBalance = EconomyHelper.getCoinBalance();
        mCoinAchieveStart = (int) coinBalance;
        mCoinsValueText.setText(String.valueOf(coinBalance));

        // Example: 120 coins, 3 big coins worth 10 each and 1 bag worth 50 give 120 + 30 + 50 =
        // 200, shown as "+200".
        final int numCoins = ToonInGameJNI.getStatCount("CollectCoins");
        final int numBigCoins = ToonInGameJNI.getStatCount("CollectBigCoins") * AlravanConfigManager.getBigCoinCurrencyValue();
        final int numCoinBags = ToonInGameJNI.getStatCount("CollectCoinBags") * AlravanConfigManager.getCoinBagCurrencyValue();

        final int coinsEarned = numCoins + numBigCoins;
        int totalEarned = coinsEarned + numCoinBags;
        final String finalAchieve = "+" + NumberFormat.getNumberInstance().format(totalEarned);

        mCoinAchieveText.setText(finalAchieve);
        mCoinAnimStarted = false;
        mCoinAchieveTotal = totalEarned;

        mStarsEarnedThisLevel = ToonInGameJNI.getActiveLevelStarsJustEarned();

        mTaskCount = ToonInGameJNI.getActiveLevelTaskCount();
        mTaskTypes = new String[mTaskCount];
        for (int i = 0; i < mTaskCount; i++) {
            mTaskTypes[i] = new String(ToonInGameJNI.getActiveLevelTaskType(i));
        }

        mEarnedScore = ToonInGameJNI.getActiveLevelEarnedScore();

        float progress1 = ToonInGameJNI.getActiveLevelProgressTowardsStar(0, mEarnedScore);
        mStarProgress = progress1;
        progress1 = ToonInGameJNI.getActiveLevelProgressTowardsStar(1, mEarnedScore);
        mStarProgress += progress1;
        progress1 = ToonInGameJNI.getActiveLevelProgressTowardsStar(2, mEarnedScore);
        mStarProgress += progress1;
        // A completed level fills at least the first star, even if its score progress is lower.
        if (justCompleted) {
            mStarProgress = Math.max(mStarProgress, 1f);
        }

        if (totalEarned > 0) {
            EconomyHelper.grantCoins(totalEarned, 0, getParentActivity().mFrame);
        }

        if (mUnlockIndex == -1 && justCompleted) {
            pendingAbilityPrompt = AbilityPromptPopup.findNextAbilityUpgrade();
        }

        // The award label, award icon and store button stay hidden until animateCoinAward shows
        // them.
        mCoinAchieveImage.setVisibility(INVISIBLE);
        mCoinAchieveText.setVisibility(INVISIBLE);
        mStoreButton.setVisibility(INVISIBLE);

        AlravanJNI.ClearSelectedBoostsVec();
        // The bin button shows deck 0's icon; an out-of-memory error while loading it is logged
        // and setup still finishes.
        try {
            String icon = ToonInGameJNI.getDeckIconImageFileName(0);
            PatchingUtils.populateWithImage(getContext(), icon,
                    mAlravanButton, com.bunnydash.looneytoonesdash202.R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError e) {
            Log.e(GameResultsLayout.class.getSimpleName(), e.toString());
            MeldelixCrashManager.logHandledException(e);
        }
    }

    /**
     * Advances the results animation by one tick; the failure path is delegated entirely to
     * tickResultsAnimation.
     */
    public void updateResultsAnimation() {
        MyGamePlayActivity parentActivity = getParentActivity();
        if (!parentActivity.getLevelSuccess()) {
            tickResultsAnimation();
        } else {
            showCardFoundPopup();

            // The whole success animation, tick included, is held while the card popup or the card
            // prize popup is up.
            if (mCardFoundPopupLayout.getVisibility() == VISIBLE ||
                    Popup.isPopupShowing("fragment_card_prize_popup",
                            getParentActivity().getSupportFragmentManager())) return;

            updateObjectiveRows();

            if (mScoreAnimStarted) {
                updateStarAnimations();
            }

            // The coin count-up starts after tick 80 and spans 100 ticks, so it ends at the tick
            // cap.
            if (mCoinAchieveTotal > 0) {
                float coinAward = mPointsPerTier * 4.0f;
                if (mAnimationTick > coinAward) {
                    animateCoinAward(mPointsPerTier * 5.0f);
                }
            }

            // The final step waits 20 ticks per star just earned, such as tick 40 for 2 stars, and
            // starts at once for 0 stars. It shows the unlock panel first, then the ability prompt
            // on a later call, and only then runs the queued action.
            if (mAnimationTick >= (mPointsPerTier * mStarsEarnedThisLevel)) {
                if (mUnlockIndex > -1) {
                    Item upgradeItemToBuy = EconomyHelper.getEconomyItemToBuyGood(mUnlockGoodCode);
                    if (upgradeItemToBuy != null) {
                        mSpecialUnlockText.setText(upgradeItemToBuy.getName());
                        String iconImagePath = EconomyHelper.parseIconFileNameFromUserData(upgradeItemToBuy.getXData());
                        iconImagePath = iconImagePath + ".png";
                        PatchingUtils.populateWithImage(getParentActivity(), iconImagePath, mSpecialUnlockIcon, false);
                    }

                    MyStoreCombinedActivity.highlightGoodCode = mUnlockGoodCode;

                    boolean firstthree = ToonInGameJNI.getUpgradeInfirstThreeZones(mUnlockIndex);
                    // The panel is skipped for users in the unlock-episodes-on-install experiment
                    // when the upgrade lies in the first three zones; the unlock is still cleared
                    // either way.
                    if (!AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment() || !firstthree) {
                        parentActivity.animateViewFadeIn(mSpecialUnlockLayout);
                    }
                    mUnlockIndex = -1;
                } else if (pendingAbilityPrompt != null) {
                    Popup.tryShowPopup(AbilityPromptPopup.createForItem(pendingAbilityPrompt),
                            "fragment_ability_prompt", parentActivity);
                    pendingAbilityPrompt = null;
                } else {
                    if (nextState == NextState.Continue) {
                        onNextClicked();
                    } else if (nextState == NextState.Retry) {
                        onRetryClicked();
                    } else if (nextState == NextState.Store) {
                        onStoreClicked();
                    } else if (nextState == NextState.AlravanBin) {
                        onAlravanBinClicked();
                    }
                }
                // nextState is cleared on every call past the threshold, including calls that
                // showed the unlock or the prompt instead of acting.
                nextState = NextState.None;
            }

            // The success path stops counting at 100.
            if (mAnimationTick < 100) mAnimationTick++;
        }
    }

    /**
     * Reloads the leaderboard for mCurrentLevel whenever friend data or level leaderboard data
     * finishes loading.
     */
    class GameResultsLayoutBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if ("SocialNetwork_AppUsingFriendDataLoaded".equals(intent.getAction()) ||
                    "LevelLeaderboardDataLoaded".equals(intent.getAction())) {
                final MyGamePlayActivity parentActivity = getParentActivity();
                if (parentActivity != null) {
                    mLeaderboardLayout.loadLeaderboard(parentActivity, mCurrentLevel, "level_end");
                }
            }
        }
    }

    /**
     * The ability prompt's store button opens the store on tab 1, through the same queued path as
     * the store button.
     */
    public void onEventMainThread(AbilityPromptToStoreButtonEvent ev) {
        nextState = NextState.Store;
        MyStoreCombinedActivity.initialTab = 1;
        applyPendingNextAction();
    }

    /**
     * The boost spinner's run button completes a retry started by onNextClicked or onRetryClicked.
     */
    public void onEventMainThread(BoostSpinnerEvent ev) {
        if (ev.EventType == BoostSpinnerEvent.BoostSpinnerEventType.PopupRunButton) {
            retryGame2();
        }
    }

    private boolean starDetailOpen = false;
    private boolean starDetailPending = false;

    public void onEventMainThread(StarDetailFinishedEvent ev) {
        starDetailOpen = false;
    }

    /**
     * Views are bound before the listeners that use them, and the handler exists before any
     * animation can post to it; EventBus registration comes last.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!this.isInEditMode()) {
            mScoreObjectiveIndex = -1;
            bindViews();
            loadFadeAnimations();

            setupClickListeners();

            startBonusTextSpin();

            uiHandler = new Handler(Looper.getMainLooper());

            mGameResultsState = 0;
            Log.v("gameresultstate", "onFinishInflate() set gameresultsState to 0");

            mScoreAnimStarted = false;

            EventBus.getDefault().register(this);
        }
    }

    public void setCurrentLevel(int mCurrentLevel) {
        this.mCurrentLevel = mCurrentLevel;
    }

    public void setGameResultsState(int mGameResultsState) {
        this.mGameResultsState = mGameResultsState;
    }

    /**
     * Must be called before setupGameResults2 and the animation methods, which cast the list's
     * adapter to ObjectiveViewAdapter and read its rows.
     */
    public void setObjectivesAdapter(ObjectiveViewAdapter mObjectivesAdapter) {
        this.mObjectivesListView.setAdapter(mObjectivesAdapter);
    }
}
