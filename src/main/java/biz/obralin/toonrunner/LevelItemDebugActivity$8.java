/*
 * Handles the plus button. It raises the selected level's shindig amount for the current
 * shindigDifficulty through ToonInGameJNI and then refreshes. refreshLevelDetails disables this
 * button once the total reaches getShindigMaxItemsPerLevel.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$8 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$8(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        ToonInGameJNI.increaseShindigAmountForLevel(this.activity.selectedLevelId, this.activity.shindigDifficulty);
        this.activity.refreshLevelDetails();
    }
}
