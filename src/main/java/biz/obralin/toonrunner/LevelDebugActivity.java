/*
 * Shows a debug screen that lists every level across all zones and offers buttons to reset
 * progress and to open other debug screens, dialogs and the store. If the native side reports
 * debugging as unavailable, it sends the user to the episode map and closes itself instead. Once
 * the screen is built, LevelDebugAdapter fills each row from native level state and calls back
 * into playLevel, cycleCompletion and openItemDebug. State changes go through ToonInGameJNI and
 * AlravanJNI, and refreshList makes the visible rows read that state again. Patching status events
 * arrive through EventBus only while the activity is started.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.BoostManager;

import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.PatcherStatusCallback;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LevelDebugActivity extends BaseActivity {
    private static final String TAG = LevelDebugActivity.class.getSimpleName();

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we're somehow forced into this debug screen without the experiment
        // group being true, get out.
        if (!ToonInGameJNI.getDebugAvailable()) {
            MeldelixCrashManager.leaveBreadcrumb("Redirecting User To Map From LevelDebug");
            AlravanJNI.logSplunk("LevelDebugActivity", "Created Without Experiment");
            Intent mapIntent = new Intent(this, MyEpisodeActivity.class);
            // If the map is already in the task below this screen, FLAG_ACTIVITY_CLEAR_TOP removes
            // the activities above it instead of stacking a second map.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mapIntent);
            // On this path the layout is never set, so no buttons are bound and no list is built.
            finish();
        } else {
            // The layout must be set before bindButtons, showBuildTime and populateLevels, because
            // each of them looks up views by id and casts the result.
            setContentView(R.layout.level_debug);
            bindButtons();

            // App build timestamp
            showBuildTime();

            // The adapter is created once here, and later changes only rebind its rows through
            // refreshList, so the list of level ids is not rebuilt.
            populateLevels();
        }
    }

    private void bindButtons() {
        Button backButton = (Button) findViewById(R.id.level_debug_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return to the episode map
                Intent mapIntent = new Intent(LevelDebugActivity.this, MyEpisodeActivity.class);
                // The active zone id goes under the "dest" key, and this screen is not finished
                // here.
                mapIntent.putExtra("dest", ToonInGameJNI.getActiveZoneId());
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mapIntent);
            }
        });

        Button shindigReset = (Button) findViewById(R.id.level_debug_shindigs);
        shindigReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset all Shindig data
                AlravanJNI.debugResetShindigData();
            }
        });

        Button loadingDialog = (Button) findViewById(R.id.level_debug_loading);
        loadingDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the loading screen debug view
                Intent loadScreenIntent = new Intent(LevelDebugActivity.this, GameLoadScreenDebugActivity.class);
                loadScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loadScreenIntent);
            }
        });

        Button resetAllLevels = (Button) findViewById(R.id.level_debug_reset_levels);
        resetAllLevels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset level completion statuses.
                ToonInGameJNI.resetLevelStatuses();

                // Unlock and mark unlock as viewed on zones 0 and 1, and relock and reset
                // unlock status for all others.
                for (int i = 0; i < ToonInGameJNI.getTotalZoneCount(); i++) {
                    // Zones are indexed from 0 in this loop, and the total is read again on every
                    // pass. With 5 zones, zones 0 and 1 are unlocked with their popup marked as
                    // shown, and zones 2, 3 and 4 are relocked with their popup flag cleared.
                    if (i < 2) {
                        ToonInGameJNI.setZoneUnlocked(i);
                        ToonInGameJNI.setZoneUnlockPopupDisplayed(i);
                    } else {
                        ToonInGameJNI.clearZoneUnlocked(i);
                        ToonInGameJNI.clearZoneUnlockPopupDisplayed(i);
                    }
                }

                // Rows read completion state from the native side each time they bind, so
                // redrawing them is enough to show the reset.
                refreshList();
            }
        });

        View playCoolCards = findViewById(R.id.level_debug_cards);
        playCoolCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cardsIntent = new Intent(LevelDebugActivity.this, CardsDebugActivity.class);
                cardsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cardsIntent);
            }
        });

        View netActivity = findViewById(R.id.level_debug_network);
        netActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent networkActivityIntent = new Intent(LevelDebugActivity.this, NetInfoActivity.class);
                networkActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(networkActivityIntent);
            }
        });

        View optionsDialog = findViewById(R.id.level_debug_options);
        optionsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // If there is no fragment manager, the tap does nothing.
                if (fm != null) {
                    OptionsDialogFragment dialog = OptionsDialogFragment.newInstance();
                    dialog.show(fm, "fragment_options");
                }
            }
        });

        View storeActivity = findViewById(R.id.level_debug_upgrades);
        storeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent storeActivityIntent = new Intent(LevelDebugActivity.this, MyStoreCombinedActivity.class);
                storeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The store is opened with "tab" as its "store_source" extra.
                storeActivityIntent.putExtra("store_source", "tab");
                startActivity(storeActivityIntent);
            }
        });

        View showLog = findViewById(R.id.level_debug_log);
        showLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    DebugLogFragment dialog = DebugLogFragment.newInstance();
                    dialog.show(fm, "fragment_debug_log");
                }
            }
        });

        View experimentsLog = findViewById(R.id.level_debug_experiments);
        experimentsLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    DebugExperimentFragment dialog = DebugExperimentFragment.newInstance();
                    dialog.show(fm, "fragment_experiments");
                }
            }
        });

        Button clearTicketSenders = (Button) findViewById(R.id.level_debug_reset_ticket_senders);
        clearTicketSenders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.clearZoneTicketSenders();
            }
        });

        Button resetMFSTimer = (Button) findViewById(R.id.level_debug_reset_mfs_timer);
        resetMFSTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset request timer for MFS
                AlravanJNI.resetRequestTimer();
            }
        });
    }

    private void showBuildTime() {
        String buildInfo = "Build timestamp: ";
        try {
            // buildInfo grows step by step, so if a later step throws, the label keeps whatever
            // text had been built up to that point.
            String appId = String.valueOf(AlravanJNI.getMeldelixAppId());

            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), 0);
            String sVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            buildInfo = appId + " v" + sVersion + " Build timestamp: ";
            // The time shown is the modification time stored for the classes.dex entry inside the
            // installed package file at sourceDir, formatted with the default locale's date and
            // time pattern.
            ZipFile zf = new ZipFile(info.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            buildInfo = buildInfo + SimpleDateFormat.getInstance().format(new Date(time));
            zf.close();
        } catch (Exception e) {
            // The text is still set below after a failure. If reading the package info fails, it
            // is just "Build timestamp: ". If reading the zip entry fails, it also carries the app
            // id and version name.
            Log.w("LevelDebug", "Unable to get build time");
        }

        TextView buildTime = (TextView) findViewById(R.id.level_debug_buildtime);
        buildTime.setText(buildInfo);
    }

    private void populateLevels() {
        List<Integer> linearLevels = new ArrayList<>();
        int zoneCount = ToonInGameJNI.getTotalZoneCount();
        // Zones are numbered 1 through zoneCount here, and levels within a zone from 0.
        // getLevelFromZone takes the level index first and then the zone, so the list holds every
        // level of zone 1, then every level of zone 2, and so on.
        for (int i = 1; i <= zoneCount; i++) {
            int levelCount = ToonInGameJNI.getLevelsInZoneCount(i);
            for (int j = 0; j < levelCount; j++) {
                linearLevels.add(ToonInGameJNI.getLevelFromZone(j, i));
            }
        }

        // The adapter gets this activity as its context and casts it back to call playLevel,
        // cycleCompletion and openItemDebug.
        final LevelDebugAdapter listAdapter = new LevelDebugAdapter(this, R.layout.level_debug_cell, linearLevels);
        ListView listView = (ListView) findViewById(R.id.level_debug_list_view);
        listView.setAdapter(listAdapter);
    }

    /* package */ final void refreshList() {
        ListView listView = (ListView) findViewById(R.id.level_debug_list_view);
        // invalidateViews redraws the visible rows, which calls the adapter's getView again for
        // each of them.
        listView.invalidateViews();
    }

    public void playLevel(int index) {
        // If the level isn't properly loaded and validated, try to patch it and return
        if (!AlravanJNI.hasVerifiedLevelAssets(index)) {
            // Nothing is launched on this path, so the player has to tap play again once patching
            // finishes. Patching progress comes back as PatcherStatusCallback events to
            // onEventMainThread.
            AlravanJNI.patchLevel(index);
            return;
        }

        // The level is made active before the boost manager is prepared and before the game screen
        // starts. The game screen also receives the index as SELECTED_LEVEL.
        ToonInGameJNI.setActiveLevel(index);
        BoostManager.getInstance().prepareForLevel();

        Intent gameIntent = new Intent(LevelDebugActivity.this, MyGamePlayActivity.class);
        gameIntent.putExtra("SELECTED_LEVEL", index);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gameIntent);
    }

    public int cycleCompletion(int level) {
        // An incomplete level counts as 0 stars, whatever high score it has.
        int stars = 0;
        if (ToonInGameJNI.isLevelCompleted(level)) {
            stars = ToonInGameJNI.getLevelStarsForHighScore(level);
        }
        // The count cycles 0 to 1 to 2 to 3 and back to 0. For example, a completed level with 2
        // stars becomes 3, and one with 3 becomes 4, which wraps to 0 and marks the level
        // incomplete.
        stars++;
        if (stars > 3) {
            stars = 0;
        }

        if (stars > 0) {
            // The native call takes a zero-based star index, so 1 star is passed as 0 and 3 stars
            // as 2.
            ToonInGameJNI.debugSetLevelCompleteWithStar(level, stars - 1);
        } else {
            ToonInGameJNI.debugSetLevelIncomplete(level);
        }

        // Statuses are saved before the list is refreshed, so the redrawn rows read the new state.
        ToonInGameJNI.saveLevelStatuses(true);
        refreshList();

        // The new count is returned so the adapter can update the tapped row at once.
        return stars;
    }

    public void openItemDebug(int level) {
        Intent itemIntent = new Intent(LevelDebugActivity.this, LevelItemDebugActivity.class);
        // The level id is passed under SELECTED_LEVEL, the same key playLevel uses.
        itemIntent.putExtra("SELECTED_LEVEL", level);
        itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(itemIntent);
    }

    /**
     * By the EventBus naming convention, a method named onEventMainThread is called on the main
     * thread. It is only reached between onStart and onStop, while this activity is registered.
     */
    public void onEventMainThread(PatcherStatusCallback event) {
        int status = event.getStatus();

        // With forceShow set, the popup is shown whatever the status is.
        if (event.getForceShow()) {
            Log.i("PatchingPopup", "Patching status event received by map with forceShow");

            // Start a new popup and call it as a force show
            Popup.tryShowPopup(PatchingPopupDialogFragment.newInstance(status,
                    event.getPatchId()), "patching_popup_fragment", this);
        } else {
            switch (status) {
                // Only the status the code logs as "began" opens the popup, and only the one it
                // logs as "complete" calls patchFilesChanged. The other known statuses are just
                // logged.
                case 0:
                    Log.i("PatchingPopup", "Patching began event received by map.");
                    Popup.tryShowPopup(PatchingPopupDialogFragment.newInstance(status,
                            event.getPatchId()), "patching_popup_fragment", this);
                    break;
                case 1:
                    Log.i("PatchingPopup", "Patching complete event received by map.");
                    PatchingUtils.patchFilesChanged();
                    break;
                case 2:
                    Log.i("PatchingPopup", "Patching cancelled event received by map.");
                    break;
                case 3:
                    Log.i("PatchingPopup", "Patching error event received by map.");
                    break;
                case 4:
                    Log.i("PatchingPopup", "Patching network error received by map.");
                    break;
                default:
                    Log.w("PatchingPopup", "Patching Status in map called with unknown status: " + status);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop limits patch events to the time the
        // screen is visible.
        EventBus.getDefault().register(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean shouldPlayBackgroundMusic() {
        return true;
    }
}
