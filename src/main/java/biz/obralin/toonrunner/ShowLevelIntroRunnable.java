/*
 * This prepares and shows the level intro panel. It clears boosts for the selected level and
 * resets the score and star tracking. It fills the objective icon and description from the level's
 * first task (index 0), then makes the panel visible and slides it down.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;

import com.bunnydash.looneytoonesdash202.R;

class ShowLevelIntroRunnable implements Runnable {

        final ToonInGameActivity activity;

        ShowLevelIntroRunnable(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.clearBoostsForSelectedLevel();
            String taskType = ToonInGameJNI.getActiveLevelTaskType(0);
            // Objective status is shown for every task type except "Score" and "ReachEnd"; for
            // example, "Score" gives false.
            activity.mDisplayObjectiveStatus = taskType.compareTo("Score") != 0 && taskType.compareTo("ReachEnd") != 0;
            // mPrevScore starts at -1 and mStarsEarned at 0 for the new level.
            activity.mPrevScore = -1;
            activity.mStarsEarned = 0;
            ImageView objIcon = (ImageView)activity.findViewById(R.id.level_intro_objective_icon_id);
            boolean isMultiplyerBoostActive = ToonInGameJNI.getBoostIsActive("boosts.multiplier");
            String iconResName = LevelTaskHelper.getTaskIconName(taskType, isMultiplyerBoostActive);
            // The icon name depends on whether the multiplier boost is active; ".png" is appended
            // before PatchingUtils loads the image into the view.
            PatchingUtils.populateWithImage(activity, (new StringBuilder()).append(iconResName).append(".png").toString(), objIcon);
            TextView objDescription = (TextView)activity.findViewById(R.id.level_intro_task_descript_id);
            int objGoal = ToonInGameJNI.getActiveLevelTaskCountRequired(0);
            // The description text is built from the task type and its required count.
            objDescription.setText(LevelTaskHelper.getTaskDescriptionForCount(taskType, objGoal));
            activity.mLevelIntroMenu.setVisibility(View.VISIBLE);
            // The panel is made visible first so the slide-down can be seen.
            activity.animateViewSlideDown(activity.mLevelIntroMenu);
        }
    }
