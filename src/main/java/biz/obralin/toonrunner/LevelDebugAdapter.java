/*
 * Binds each level id in the list to a row showing its run name, debug name, star score
 * thresholds, task progress, completion stars and any active social objective, all read from
 * ToonInGameJNI on every bind. Each row keeps its views in a LevelDebugDataHolder stored as the
 * view's tag, so a recycled row skips the lookups. The row's mark-complete button, play button and
 * the row itself call back into the LevelDebugActivity that supplied the context. The
 * mark-complete button then redraws the row with the star count that activity returns.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;

import com.bunnydash.looneytoonesdash202.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LevelDebugAdapter extends ArrayAdapter<Integer> {
    /**
     * The layout id is kept because getView inflates rows itself rather than relying on
     * ArrayAdapter's own inflation.
     */
    int layoutResource;

    public LevelDebugAdapter(Context context, int layoutResource, List<Integer> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    /* package */ final void updateCompletionView(View rowView, int stars) {
        // rowView must come from getView, since the holder is read from its tag.
        LevelDebugDataHolder data = (LevelDebugDataHolder) rowView.getTag();

        // Star i is shown when the count reaches i + 1. For example, a count of 2 shows the first
        // two stars and hides the third with INVISIBLE, which keeps its space in the layout.
        for (int i = 0; i < data.stars.size(); i++) {
            if (stars >= i + 1) { // i is 0-indexed, stars are 1-indexed
                data.stars.get(i).setVisibility(View.VISIBLE);
            } else {
                data.stars.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // The label names the state the next tap will produce under cycleCompletion. A count of 0
        // offers one star, 1 offers two, 2 offers three, and 3 or more offers "Incomplete".
        String actionText = "Mark " + " Complete";
        if (stars == 0) { // 0 for incomplete, no star case
            actionText += "*";
        } else if (stars == 1) {
            actionText += "**";
        } else if (stars == 2) {
            actionText += "***";
        } else {
            actionText = "Mark " + " Incomplete";
        }
        data.markCompleteText.setText(actionText);

        // The checkmark appears for any nonzero count, so it matches the completed flag read in
        // getView.
        if (stars == 0) {
            data.checkmark.setVisibility(View.INVISIBLE);
        } else {
            data.checkmark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final View rowView;
        LevelDebugDataHolder tempDataHolder;
        // A recycled view is reused only if it carries a holder, otherwise a new row is inflated
        // and its views are looked up once.
        if (convertView == null || convertView.getTag() == null) {
            // The context is cast to Activity to get its inflater, so this adapter must be built
            // with an Activity.
            LayoutInflater inflater = ((Activity) (getContext())).getLayoutInflater();
            rowView = inflater.inflate(layoutResource, parent, false);

            tempDataHolder = new LevelDebugDataHolder();
            tempDataHolder.runList = (TextView) rowView.findViewById(R.id.level_debug_cell_runlist);
            tempDataHolder.identity = (TextView) rowView.findViewById(R.id.level_debug_cell_identity);
            tempDataHolder.scoreThresholds = (TextView) rowView.findViewById(R.id.level_debug_cell_scorethresholds);

            tempDataHolder.taskLabels = new ArrayList<>();
            tempDataHolder.taskLabels.add((TextView) rowView.findViewById(R.id.level_debug_cell_task1));
            tempDataHolder.taskLabels.add((TextView) rowView.findViewById(R.id.level_debug_cell_task2));
            tempDataHolder.taskLabels.add((TextView) rowView.findViewById(R.id.level_debug_cell_task3));

            tempDataHolder.stars = new ArrayList<>();
            tempDataHolder.stars.add((ImageView) rowView.findViewById(R.id.level_debug_cell_star1));
            tempDataHolder.stars.add((ImageView) rowView.findViewById(R.id.level_debug_cell_star2));
            tempDataHolder.stars.add((ImageView) rowView.findViewById(R.id.level_debug_cell_star3));
            tempDataHolder.checkmark = (ImageView) rowView.findViewById(R.id.level_debug_cell_checkmark);
            tempDataHolder.markCompleteButton = (ImageView) rowView.findViewById(R.id.level_debug_cell_markcomplete);
            tempDataHolder.markCompleteText = (TextView) rowView.findViewById(R.id.level_debug_cell_markcomplete_text);

            tempDataHolder.playButton = (ImageView) rowView.findViewById(R.id.level_debug_cell_play);
            tempDataHolder.shindigText = (TextView) rowView.findViewById(R.id.level_debug_cell_shindig);
            rowView.setTag(tempDataHolder);
        } else {
            rowView = convertView;
            tempDataHolder = (LevelDebugDataHolder) rowView.getTag();
        }

        final LevelDebugDataHolder data = tempDataHolder;
        // Each item is a level id, and every native call below takes that id.
        final int intValue = getItem(pos);

        data.runList.setText(ToonInGameJNI.getLevelRunName(intValue));
        data.identity.setText(ToonInGameJNI.getLevelDebugName(intValue));

        int starCount = ToonInGameJNI.getLevelStarThresholdCount(intValue);
        // Slots for thresholds the level doesn't have stay at -1. For example, two thresholds
        // print as "[a, b, -1]". A count above 3 would write past this array.
        int[] thresholds = {-1, -1, -1};
        for (int i = 0; i < starCount; i++) {
            thresholds[i] = ToonInGameJNI.getLevelStarThreshold(intValue, i);
        }
        data.scoreThresholds.setText(String.format(Locale.US, "Score thresholds: [%d, %d, %d]", thresholds[0], thresholds[1], thresholds[2]));

        // The labels are cleared first because a recycled row may still show tasks from another
        // level that had more of them.
        for (TextView t : data.taskLabels) {
            t.setText("");
        }

        int taskCount = ToonInGameJNI.getLevelTaskCount(intValue);
        // There are only three task labels, so the task count must not exceed three.
        for (int i = 0; i < taskCount; i++) {
            String taskType = ToonInGameJNI.getLevelTaskType(intValue, i);
            int countCompleted = ToonInGameJNI.getLevelTaskCountCompleted(intValue, i);
            int countRequired = ToonInGameJNI.getLevelTaskCountRequired(intValue, i);

            String taskText = String.format(Locale.US, "%s - %d / %d", LevelTaskHelper.getTaskDescription(taskType), countCompleted, countRequired);
            data.taskLabels.get(i).setText(taskText);
        }

        // An incomplete level shows 0 stars, matching how cycleCompletion counts.
        int currentStars = 0;
        boolean completed = ToonInGameJNI.isLevelCompleted(intValue);
        if (completed) {
            currentStars = ToonInGameJNI.getLevelStarsForHighScore(intValue);
        }
        updateCompletionView(rowView, currentStars);

        // Listeners are attached again on every bind, so that a recycled row acts on its current
        // level and not on the one it showed before.
        data.markCompleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cycleCompletion saves the change and refreshes the list. Updating the
                        // row here as well shows the new count right away.
                        int stars = ((LevelDebugActivity) getContext()).cycleCompletion(intValue);
                        updateCompletionView(rowView, stars);
                    }
                }
        );

        data.playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LevelDebugActivity) getContext()).playLevel(intValue);
                    }
                }
        );

        rowView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LevelDebugActivity) getContext()).openItemDebug(intValue);
                    }
                }
        );

        // The objective text is read twice. The view is set to GONE when the text is empty, so a
        // recycled row doesn't keep an earlier level's line or its space.
        if (ToonInGameJNI.getShindigActiveObjectiveForLevel(intValue).length() > 0) {
            data.shindigText.setText("Social - " + ToonInGameJNI.getShindigActiveObjectiveForLevel(intValue) + ": " + ToonInGameJNI.getTotalShindigUncollectedCount(intValue) + " left");
            data.shindigText.setVisibility(View.VISIBLE);
        } else {
            data.shindigText.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Holds one row's views so that getView and updateCompletionView can reach them through the
     * row's tag without looking them up again. The stars and taskLabels lists each hold three
     * views in display order.
     */
    static class LevelDebugDataHolder {
        TextView runList;
        TextView identity;
        TextView scoreThresholds;
        List<TextView> taskLabels;
        List<ImageView> stars;
        ImageView checkmark;
        ImageView markCompleteButton;
        TextView markCompleteText;
        ImageView playButton;
        TextView shindigText;

        LevelDebugDataHolder() {
        }
    }
}
