/*
 * Shows a debug screen for one level and lets the user edit its progress, completion and shindig
 * items. onCreate reads the level id from the SELECTED_LEVEL extra and the shindig difficulty from
 * ToonInGameJNI, wires each button to its LevelItemDebugActivity$N listener, then fills the
 * screen. The listeners and the prev/next methods change state, either through ToonInGameJNI or
 * through selectedLevelId. Each of them then calls refreshLevelDetails, which rereads every value
 * for the selected level and redraws the labels and button states. The two package-private fields
 * are the state shared with the listener classes.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LevelItemDebugActivity extends BaseActivity {
    /**
     * Returned by getTag as this activity's tag.
     */
    private static final String simpleName = LevelItemDebugActivity.class.getSimpleName();

    @Override
    public boolean isDebugMode() { return true; }

    /**
     * Difficulty index passed by the minus, plus and plus-plus listeners. 2, 1 and 0 are set by
     * the listeners bound to the hard, medium and easy buttons, and the same indices are read back
     * as hard, medium and easy uncollected counts. It is package-private so those listener classes
     * can read and write it.
     */
    int shindigDifficulty = 0;
    /**
     * Level shown on screen. 0 is both the default when no extra arrives and the value that the
     * prev/next lookups treat as "no neighbour".
     */
    int selectedLevelId = 0;

    @Override
    protected String getTag() { return simpleName; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before bindButtons and refreshLevelDetails, since both look up
        // views by id from this layout.
        setContentView(R.layout.level_item_debug);
        // Both null checks guard the getExtras call; without extras the level id keeps its default
        // of 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is missing, matching the field default.
            selectedLevelId = getIntent().getExtras().getInt("SELECTED_LEVEL");
        }
        // Read only here. showPreviousLevel and showNextLevel don't reload it, so the chosen
        // difficulty carries over as the selection moves between levels.
        shindigDifficulty = ToonInGameJNI.getShindigDifficulty(selectedLevelId);

        bindButtons();
        refreshLevelDetails();
    }

    /**
     * Each listener keeps this activity and reads selectedLevelId at click time, so one binding
     * serves every level reached through prev/next.
     */
    private void bindButtons() {
        TextView back = (TextView) findViewById(R.id.level_item_debug_back);
        back.setOnClickListener(new LevelItemDebugActivity$1(this));
        TextView prevLevel = (TextView) findViewById(R.id.level_item_debug_prevlevel);
        prevLevel.setOnClickListener(new LevelItemDebugActivity$2(this));
        TextView nextLevel = (TextView) findViewById(R.id.level_item_debug_nextlevel);
        nextLevel.setOnClickListener(new LevelItemDebugActivity$3(this));
        TextView completeState = (TextView) findViewById(R.id.level_item_debug_mark);
        completeState.setOnClickListener(new LevelItemDebugActivity$4(this));
        TextView play = (TextView) findViewById(R.id.level_item_debug_play);
        play.setOnClickListener(new LevelItemDebugActivity$5(this));

        // The shindig controls are fetched as plain View here; refreshLevelDetails casts the same
        // ids to Button to toggle their enabled state.
        View shindigMinusMinus = findViewById(R.id.level_item_debug_shindig_minusminus);
        shindigMinusMinus.setOnClickListener(new LevelItemDebugActivity$6(this));
        View shindigMinus = findViewById(R.id.level_item_debug_shindig_minus);
        shindigMinus.setOnClickListener(new LevelItemDebugActivity$7(this));
        View shindigPlus = findViewById(R.id.level_item_debug_shindig_plus);
        shindigPlus.setOnClickListener(new LevelItemDebugActivity$8(this));
        View shindigPlusPlus = findViewById(R.id.level_item_debug_shindig_plusplus);
        shindigPlusPlus.setOnClickListener(new LevelItemDebugActivity$9(this));
        View shindigHard = findViewById(R.id.level_item_debug_shindig_hard);
        shindigHard.setOnClickListener(new LevelItemDebugActivity$10(this));
        View shindigMedium = findViewById(R.id.level_item_debug_shindig_medium);
        shindigMedium.setOnClickListener(new LevelItemDebugActivity$11(this));
        View shindigEasy = findViewById(R.id.level_item_debug_shindig_easy);
        shindigEasy.setOnClickListener(new LevelItemDebugActivity$12(this));
        View shindigCollectAll = findViewById(R.id.level_item_debug_shindig_collect_all);
        shindigCollectAll.setOnClickListener(new LevelItemDebugActivity$13(this));
    }

    /**
     * Looks up the level before the selected one in ToonInGameJNI.
     */
    final void showPreviousLevel() {
        int levelId = ToonInGameJNI.getPrevLevelFromId(selectedLevelId);
        // A result of 0 means there is no previous level, so the selection and the screen stay
        // unchanged.
        if (levelId != 0) {
            selectedLevelId = levelId;
            refreshLevelDetails();
        }
    }

    final void showNextLevel() {
        int levelId = ToonInGameJNI.getNextLevelFromId(selectedLevelId);
        // As in showPreviousLevel, 0 leaves the current level selected.
        if (levelId != 0) {
            selectedLevelId = levelId;
            refreshLevelDetails();
        }
    }

    /**
     * Rereads every value for selectedLevelId from ToonInGameJNI and rewrites the labels. It is
     * called by onCreate, by the prev/next methods and by every editing listener after its change.
     */
    final void refreshLevelDetails() {
        boolean isCompleted = ToonInGameJNI.isLevelCompleted(selectedLevelId);

        String completedMessage = isCompleted ? "completed" : "incomplete";

        // The three thresholds are read once, for star indices 0, 1 and 2, and reused by the
        // threshold and coin labels below.
        int starThreshold[] = new int[] {
            ToonInGameJNI.getLevelStarThreshold(selectedLevelId, 0),
            ToonInGameJNI.getLevelStarThreshold(selectedLevelId, 1),
            ToonInGameJNI.getLevelStarThreshold(selectedLevelId, 2),
        };

        TextView identity = (TextView) findViewById(R.id.level_item_debug_identity);
        identity.setText(String.format("Identity: %d (%s)", selectedLevelId, completedMessage));
        TextView name = (TextView) findViewById(R.id.level_item_debug_name);
        name.setText("Name: " + ToonInGameJNI.getLevelDebugName(selectedLevelId));
        TextView zone = (TextView) findViewById(R.id.level_item_debug_zone);
        zone.setText("Zone: " + ToonInGameJNI.getLevelZoneId(selectedLevelId));
        TextView starThresholds = (TextView) findViewById(R.id.level_item_debug_starthresholds);
        starThresholds.setText(String.format("Star thresholds: [%d, %d, %d]", starThreshold[0], starThreshold[1], starThreshold[2]));

        TextView gems = (TextView) findViewById(R.id.level_item_debug_gems);
        gems.setText("Coins: " + starThreshold[0]);
        TextView xp = (TextView) findViewById(R.id.level_item_debug_xp);
        xp.setText("Xp: " + 0);


        List<TextView> taskViews = new ArrayList<>();
        taskViews.add((TextView) findViewById(R.id.level_item_debug_task1));
        taskViews.add((TextView) findViewById(R.id.level_item_debug_task2));
        taskViews.add((TextView) findViewById(R.id.level_item_debug_task3));

        // There are always exactly three task rows. A row at an index equal to or above taskCount
        // is blanked, so taskCount 2 fills rows 1 and 2 and clears row 3. Tasks beyond the third
        // are not shown.
        int taskCount = ToonInGameJNI.getLevelTaskCount(selectedLevelId);
        for (int i = 0; i < taskViews.size(); i++) {
            if (taskCount <= i) { // no task exists
                taskViews.get(i).setText("");
            } else {
                String taskType = ToonInGameJNI.getLevelTaskType(selectedLevelId, i);
                int taskCompletedCount = ToonInGameJNI.getLevelTaskCountCompleted(selectedLevelId, i);
                int taskRequiredCount = ToonInGameJNI.getLevelTaskCountRequired(selectedLevelId, i);

                // Locale.US keeps the digits in ASCII form whatever the device locale is; i + 1
                // turns the 0-based task index into a 1-based label.
                String taskRaw = String.format(Locale.US, "Task %d: %s - %d / %d", i + 1, LevelTaskHelper.getTaskDescription(taskType), taskCompletedCount, taskRequiredCount);
                taskViews.get(i).setText(taskRaw);
            }
        }

        TextView numRuns = (TextView) findViewById(R.id.level_item_debug_runcount);
        numRuns.setText("Run count: " + ToonInGameJNI.getLevelNumTries(selectedLevelId));
        TextView runList = (TextView) findViewById(R.id.level_item_debug_runlist);
        runList.setText("Run list: " + ToonInGameJNI.getLevelDebugName(selectedLevelId));

        // mark
        TextView completeState = (TextView) findViewById(R.id.level_item_debug_mark);
        // The button text follows isLevelCompleted, queried again here, so it shows the state left
        // by the mark listener once that listener refreshes.
        if (ToonInGameJNI.isLevelCompleted(selectedLevelId)) {
            completeState.setText("Mark Incomplete");
        } else {
            completeState.setText("Mark Complete");
        }

        // shindig
        TextView shindigTitle = (TextView) findViewById(R.id.level_item_debug_shindig_title);
        TextView shindigMask = (TextView) findViewById(R.id.level_item_debug_shindig_mask);
        TextView shindigAmount = (TextView) findViewById(R.id.level_item_debug_shindig_amount);
        Button shindigMinusMinus = (Button)findViewById(R.id.level_item_debug_shindig_minusminus);
        Button shindigMinus = (Button)findViewById(R.id.level_item_debug_shindig_minus);
        Button shindigPlus = (Button)findViewById(R.id.level_item_debug_shindig_plus);
        Button shindigPlusPlus = (Button)findViewById(R.id.level_item_debug_shindig_plusplus);
        Button shindigHard = (Button)findViewById(R.id.level_item_debug_shindig_hard);
        Button shindigMedium = (Button)findViewById(R.id.level_item_debug_shindig_medium);
        Button shindigEasy = (Button)findViewById(R.id.level_item_debug_shindig_easy);

        String shindigCategory = ToonInGameJNI.getShindigActiveObjectiveForLevel(selectedLevelId);
        int shindigGoal = ToonInGameJNI.getShindigItemsPerLevel();
        // The collected count is the goal minus the uncollected total: a goal of 5 with 2
        // uncollected shows "3 / 5".
        shindigTitle.setText("Social - " + shindigCategory + ": " + (shindigGoal - ToonInGameJNI.getTotalShindigUncollectedCount(selectedLevelId)) + " / " + shindigGoal);
        shindigMask.setText(ToonInGameJNI.getShindigBitmaskForLevel(selectedLevelId));
        int currentEasy = ToonInGameJNI.getShindigUncollectedCountForDifficulty(selectedLevelId, 0);
        int currentMedium = ToonInGameJNI.getShindigUncollectedCountForDifficulty(selectedLevelId, 1);
        int currentHard = ToonInGameJNI.getShindigUncollectedCountForDifficulty(selectedLevelId, 2);
        // The amount shown is the sum of uncollected items over difficulty indices 0, 1 and 2, for
        // example 1 + 0 + 2 = 3.
        int shindigAmountCurrent = currentEasy + currentMedium + currentHard;
        int shindigAmountMax = ToonInGameJNI.getShindigMaxItemsPerLevel();
        shindigAmount.setText("" + shindigAmountCurrent);
        // The minus buttons need at least one item to remove, and the plus buttons need room below
        // the per-level maximum. With a maximum of 3 and a current amount of 3, only the minus
        // pair stays enabled; at 0 only the plus pair does.
        shindigMinusMinus.setEnabled(shindigAmountCurrent > 0);
        shindigMinus.setEnabled(shindigAmountCurrent > 0);
        shindigPlus.setEnabled(shindigAmountCurrent < shindigAmountMax);
        shindigPlusPlus.setEnabled(shindigAmountCurrent < shindigAmountMax);
        // The difficulty buttons and the whole shindig section are set enabled and visible on
        // every refresh, whatever their state in the layout.
        shindigHard.setEnabled(true);
        shindigMedium.setEnabled(true);
        shindigEasy.setEnabled(true);

        shindigTitle.setVisibility(View.VISIBLE);
        shindigMask.setVisibility(View.VISIBLE);
        shindigAmount.setVisibility(View.VISIBLE);
        shindigMinusMinus.setVisibility(View.VISIBLE);
        shindigMinus.setVisibility(View.VISIBLE);
        shindigPlus.setVisibility(View.VISIBLE);
        shindigPlusPlus.setVisibility(View.VISIBLE);
        shindigHard.setVisibility(View.VISIBLE);
        shindigMedium.setVisibility(View.VISIBLE);
        shindigEasy.setVisibility(View.VISIBLE);
    }
}
