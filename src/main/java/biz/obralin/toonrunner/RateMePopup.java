/*
 * Decides when to ask for a rating and keeps the player's answer in preferences as one of four
 * states: not asked, later, store pending and done. The three static should-show checks combine
 * that state with pendingLevelIndex, the engine's rate-me level and the version list. onCreateView
 * moves pendingLevelIndex into askedLevel and clears it. The buttons then move the state onward.
 * The store state reaches done only once the store activity actually starts.
 */
package biz.obralin.toonrunner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;

/**
 * Asks the player to rate the app once a level at or past the engine's rate-me level has been
 * completed, on the app versions the engine lists. "Later" asks again that many levels further on
 * (the second ask offers "no thanks" instead); "rate" opens the store page, or, when offline,
 * leaves it pending for the popup manager's store step.
 */
public class RateMePopup extends Popup {

    /**
     * Used when logging a failure to open the store page.
     */
    private static final String TAG = RateMePopup.class.getSimpleName();

    /**
     * The level the player has just completed, set by the results screen; 0 after a failed run.
     */
    public static int pendingLevelIndex = 0;

    /**
     * Rate-me popups on screen.
     */
    public static int s_pendingCount = 0;

    /**
     * Both keys live in the preferences file named by R.string.preference_file_key, so the answer
     * survives restarts.
     */
    private static final String RATE_ME_STATE_KEY = "rate_me_state";
    private static final String RATE_ME_ASKED_LEVEL_KEY = "rate_me_asked_level";
    /**
     * NOT_ASKED allows only the first ask, LATER only the second, and STORE_PENDING only the store
     * retry; DONE satisfies no check, so asking stops.
     */
    private static final int STATE_NOT_ASKED = 0;
    private static final int STATE_LATER = 1;
    private static final int STATE_STORE_PENDING = 2;
    private static final int STATE_DONE = 3;

    /**
     * Also stored in the arguments bundle, because a fragment rebuilt by the system loses this
     * field but keeps its arguments.
     */
    private boolean again;
    /**
     * The completed level at which this popup asks.
     */
    private int askedLevel;

    /**
     * The first ask, which shows "later" rather than "no thanks".
     */
    public static RateMePopup newInstance() {
        return newInstance(false);
    }

    /**
     * @param again the second ask, which offers "no thanks" instead of "later"
     */
    public static RateMePopup newInstance(boolean again) {
        RateMePopup popup = new RateMePopup();
        popup.again = again;
        Bundle args = new Bundle();
        args.putBoolean("again", again);
        popup.setArguments(args);
        return popup;
    }

    /**
     * Example: with a rate-me level of 5, completing level 4 gives false and level 5 gives true,
     * as long as nothing was answered yet and the version is listed. The pendingLevelIndex > 0
     * test keeps a failed run (0) from asking even when the engine level is 0 or less.
     */
    public static boolean shouldShowRateMe() {
        return getState() == STATE_NOT_ASKED && pendingLevelIndex > 0
                && pendingLevelIndex >= ToonInGameJNI.getRateMeAfterLevelComp() && isVersionListed();
    }

    /**
     * Counts from the level the later button saved. Asked at 5 with a rate-me level of 5, the
     * second ask comes at level 10 or later. A missing saved level reads as 0.
     */
    public static boolean shouldShowRateMeAgain() {
        return getState() == STATE_LATER && pendingLevelIndex > 0
                && pendingLevelIndex >= getPreferences().getInt(RATE_ME_ASKED_LEVEL_KEY, 0) + ToonInGameJNI.getRateMeAfterLevelComp()
                && isVersionListed();
    }

    /**
     * No level is needed; it only waits for a connection.
     */
    public static boolean shouldShowRateMeStore() {
        return getState() == STATE_STORE_PENDING && ConnectionManager.isConnected();
    }

    /**
     * Opens the app's store page. Offline, the page stays pending until shouldShowRateMeStore.
     */
    public static void showStorePopup(FragmentActivity activity) {
        // Offline, no activity is started and only the pending state is written.
        if (!ConnectionManager.isConnected()) {
            setState(STATE_STORE_PENDING);
            return;
        }

        // DONE is written only after startActivity returns. If no app handles the link, the state
        // keeps its earlier value, which is STORE_PENDING when reached from the rate button.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlravanJNI.getAppStoreUrl())));
            ToonInGameJNI.logRateMe("store");
            setState(STATE_DONE);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, ex.toString());
            MeldelixCrashManager.logHandledException(ex);
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = ToonApplication.getAppContext();
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private static int getState() {
        return getPreferences().getInt(RATE_ME_STATE_KEY, STATE_NOT_ASKED);
    }

    private static void setState(int state) {
        // commit writes synchronously, so the next getState already sees the new value.
        getPreferences().edit().putInt(RATE_ME_STATE_KEY, state).commit();
    }

    /**
     * The engine lists the app versions that ask, separated by commas.
     */
    private static boolean isVersionListed() {
        // A null list means no version asks.
        String versionList = ToonInGameJNI.getRateMeAppVersionList();
        if (versionList == null) {
            return false;
        }

        String version;
        try {
            Context context = ToonApplication.getAppContext();
            // A failed lookup counts as not listed.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }

        // Example: "1.2, 1.3" splits into "1.2" and " 1.3", and trim lets version 1.3 match. A
        // null versionName never equals a listed entry.
        for (String listed : versionList.split(",")) {
            if (listed.trim().equals(version)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shared ending of the later and no buttons.
     */
    private void answer(String action, int state) {
        ToonInGameJNI.logRateMe(action);
        setState(state);
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        dismiss();
    }

    /**
     * Needs rootView inflated; onCreateView calls it only after checking that.
     */
    private void bindButtons() {
        rootView.findViewById(R.id.rate_me_rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToonInGameJNI.logRateMe("rate");
                // Written before showStorePopup, so the rate answer is kept even if the store
                // cannot open.
                setState(STATE_STORE_PENDING);
                showStorePopup(getActivity());
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                dismiss();
            }
        });

        View laterButton = rootView.findViewById(R.id.rate_me_later_button);
        View noButton = rootView.findViewById(R.id.rate_me_no_button);
        // Exactly one of later and no is shown, chosen by again.
        laterButton.setVisibility(again ? View.GONE : View.VISIBLE);
        noButton.setVisibility(again ? View.VISIBLE : View.GONE);

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the state changes, so shouldShowRateMeAgain counts from this ask.
                getPreferences().edit().putInt(RATE_ME_ASKED_LEVEL_KEY, askedLevel).commit();
                answer("later", STATE_LATER);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("no", STATE_DONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy.
        s_pendingCount++;
    }

    @Override
    public void onDestroy() {
        s_pendingCount--;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            again = getArguments().getBoolean("again", again);
        }
        matchParent = true;
        dimAmount = 0.8f;

        rootView = inflater.inflate(R.layout.rate_me_popup, container);
        if (rootView != null) {
            bindButtons();

            // One ask per completed level.
            askedLevel = pendingLevelIndex;
            // Clears it so the should-show checks fail until the results screen sets another
            // level.
            pendingLevelIndex = 0;
        }
        return rootView;
    }
}
