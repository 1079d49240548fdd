/*
 * Runs a loading screen panel that shows a tip card in its body, a header styled to match the tip
 * type, a rotating spinner, and a footer that can give way to a banner ad container.
 * onFinishInflate binds the child views and at once enters the loading state with a fresh tip, so
 * the views must be bound before showTip or setLoadingState are called. setLoadingState switches
 * the spinner, visibility and ad views together, and can time the load through the static
 * loadStartTime, which all instances share. Tips arrive from ToonInGameJNI as a key wrapped in an
 * AlravanTip, and postTip rebuilds the body on the body's message queue.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanLinearLayout;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.AlravanTip;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.mobileads.BannerView;

public class GameLoadingScreenComingAttractionsLayout extends AlravanLinearLayout {
    final static String logTag = GameLoadingScreenComingAttractionsLayout.class.getSimpleName();
    TextView header;
    FrameLayout body;
    ImageView spinner;

    private LinearLayout footer;
    private FrameLayout bannerAdContainer;
    private BannerView bannerAd;

    // Start time of the loading screen, used to measure how long it is displayed
    private static long loadStartTime;
    /**
     * Writes the same static field that setLoadingState writes when trackTime is true, so a call
     * here moves the start of the next timed load.
     */
    public static void markStartTime () {
        loadStartTime = System.currentTimeMillis();
    }

    public GameLoadingScreenComingAttractionsLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The work is posted rather than done inline, so header and body change on the UI thread, and
     * body.getWidth() and getHeight() are read when the runnable runs, not when postTip is called.
     */
    private void postTip(final AlravanTip tip) {

        body.post(new Runnable () {
            @Override
            public void run() {
                // Clears the earlier card first, so the body holds at most one tip view at a time.
                body.removeAllViews();
                AlravanRelativeLayout tipView = null;

                // Type 1 is a coming attractions card, 2 a helpful tip and 3 a generic tip; any
                // other type is logged, leaves the header as it was and the body empty.
                switch (tip.type) {
                    case 2:
                        header.setText(AlravanLocalization.Translate("helpful_tips"));
                        header.setBackgroundResource(com.bunnydash.looneytoonesdash202.R.drawable.store_header);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_loading_header_textsize));

                        tipView = new HelpfulTipsView(getContext(), tip.loc_key, tip.image, body.getWidth(), body.getHeight());
                        break;
                    case 3:
                        header.setText(AlravanLocalization.Translate("helpful_tips"));
                        header.setBackgroundResource(com.bunnydash.looneytoonesdash202.R.drawable.store_header);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_loading_header_textsize));

                        tipView = new GenericTipsView(getContext(), tip.loc_key, tip.image, body.getWidth(), body.getHeight());
                        break;
                    case 1:
                        header.setText(AlravanLocalization.Translate("coming_attractions"));
                        header.setBackgroundResource(com.bunnydash.looneytoonesdash202.R.drawable.coming_attractions_header);
                        // The coming attractions header drawable is expected to be a LayerDrawable
                        // whose layer 1 is an AnimationDrawable; if a cast fails, the exception is
                        // logged and the card is still shown, just without the header animation.
                        try {
                            AnimationDrawable frameAnimation =
                                    (AnimationDrawable) ((LayerDrawable) header.getBackground()).getDrawable(1);
                            frameAnimation.start();
                        } catch (ClassCastException e) {
                            MeldelixCrashManager.logHandledException(e);
                            Log.e(logTag, e.toString());
                        }
                        // Coming attractions uses its own header text size, while types 2 and 3
                        // share game_loading_header_textsize.
                        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coming_attractions_header_textsize));
                        tipView = new ComingAttractionsView(getContext(), tip.loc_key, tip.image, body.getWidth(), body.getHeight());
                        break;
                    default:
                        Log.e(logTag, "Unknown tip type: " + tip.type);

                }

                // tipView is null only when the default branch ran.
                if (tipView != null) { body.addView(tipView); }

            }});
    }

    /**
     * Clearing the reference after destroy makes a second call do nothing, and it makes
     * resumeBannerAd and hideBannerAd skip the ad from then on.
     */
    private void destroyBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * Asks native code for the next tip key for the last accessible level ordinal, then builds an
     * AlravanTip whose type, loc_key and image fields postTip reads.
     */
    private void refreshTip() {
        Log.v(logTag, "Refreshing Tip");

        String key = ToonInGameJNI.getNextTipStringForLevel(ToonInGameJNI.getLastAccessibleLevelOrdinal());
        AlravanTip tip = new AlravanTip(key);
        Log.v(logTag,"Tip Key: " + tip.loc_key);

        if (tip != null) {
            postTip(tip);
        }
    }

    private void setupBannerAds(Activity activity) {
    }

    /**
     * Shows a tip the caller already has, without the native lookup or the tracking event.
     */
    public void showTip(AlravanTip tip) {
        postTip(tip);
        startSpinner();
        setVisibility(VISIBLE);
    }

    /**
     * When loading is true, this may send tracking event 176 and load a new tip, then starts the
     * spinner, may set up a banner, and shows the panel; when false, it stops the spinner, hides
     * the ad before destroying it, and removes the panel from layout.
     */
    public void setLoadingState(boolean loading, boolean trackTime, boolean loadTip, Activity gameActivity, int ordinal) {

        if (loading) {

            if (loadTip) {
                // The level ordinal travels as a string in the tracking call, e.g. 12 becomes
                // "12".
                AlravanTrackConstants.ztCount(176, "", "", "", "", "", String.valueOf(ordinal), 1);
                refreshTip();
            }

            startSpinner();
            // A banner is set up only inside the gameplay activity, and only when the ad manager
            // allows the AdOnLoad placement.
            if (gameActivity != null && gameActivity instanceof MyGamePlayActivity && AdManager.getInstance().shouldDisplayBannerAd("AdOnLoad")) {
                setupBannerAds(gameActivity);
            }
            setVisibility(VISIBLE);
        }
        else {
            stopSpinner();
            hideBannerAd();
            destroyBannerAd();
            setVisibility(GONE);
        }

        // A true call stores the current time, and the later false call replaces it with the
        // elapsed milliseconds, so a start must come before each finish. For example, a start at
        // 10,000 and a finish at 12,500 leave 2500, which becomes the string "2.5" seconds.
        if (trackTime) {
            if (loading) {
                loadStartTime = System.currentTimeMillis();
            }
            else {
                loadStartTime = (System.currentTimeMillis() - loadStartTime);
                String loadTimeValue = "" + (double) loadStartTime / 1000.0;
            }
        }
    }

    /**
     * The footer and the ad container share one slot, so only one of them is visible at a time;
     * bannerAdContainer is null when the inflated layout has no game_loading_banner_ad view.
     */
    public void showBannerAd() {
        if (bannerAdContainer != null) {
            footer.setVisibility(GONE);
            bannerAdContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Removing the container's children detaches the ad view, and the ad is told it is hidden
     * before any later destroy.
     */
    public void hideBannerAd() {
        if (bannerAdContainer != null) {
            bannerAdContainer.setVisibility(GONE);
            bannerAdContainer.removeAllViews();
            footer.setVisibility(VISIBLE);

            if (bannerAd != null) { bannerAd.onViewHidden(); }
        }
    }

    public void onBannerAdFailed() {
        // Hidden before destroyed, as in setLoadingState, so the footer takes the banner's place.
        hideBannerAd();
        destroyBannerAd();
    }

    /**
     * Does nothing when no ad exists, so the footer stays in place.
     */
    public void resumeBannerAd() {
        if (bannerAd != null) {
            showBannerAd();
            bannerAd.onViewShown();
        }
    }

    /**
     * The animation is loaded on the calling thread but started through post, so it begins on the
     * UI thread, in queue order with the runnable posted by stopSpinner.
     */
    public void startSpinner() {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_counterclockwise);
        post(new Runnable(){
            @Override
            public void run(){
                spinner.startAnimation(animation);
            }
        });
    }

    public void stopSpinner() {
        post(new Runnable(){
            @Override
            public void run() {
                spinner.clearAnimation();
            }});
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // Skipped in the layout editor, where the native tip lookup and tracking cannot run.
        if (!isInEditMode()) {
            header = (TextView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_loading_header);
            body = (FrameLayout) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_loading_body);
            spinner = (ImageView) findViewById(com.bunnydash.looneytoonesdash202.R.id.game_loading_spinner);
            footer = (LinearLayout) findViewById(R.id.game_loading_footer);
            bannerAdContainer = (FrameLayout)findViewById(R.id.game_loading_banner_ad);

            // Arguments: loading, no timing, load a tip, no activity (so no banner), and ordinal 0
            // for the tracking event.
            setLoadingState(true, false, true, null, 0);
        }
    }

    /**
     * Enters the loading state again without a new tip or tracking event, so that the banner check
     * can run now that the activity is known.
     */
    public void setActivity(Activity activity) {
        setLoadingState(true, false, false, activity, 0);
    }
}
