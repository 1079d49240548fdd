/*
 * Handles the minus button. It lowers the selected level's shindig amount for the current
 * shindigDifficulty through ToonInGameJNI and then refreshes. refreshLevelDetails disables this
 * button once the uncollected total reaches 0.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$7 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$7(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        ToonInGameJNI.decreaseShindigAmountForLevel(this.activity.selectedLevelId, this.activity.shindigDifficulty);
        this.activity.refreshLevelDetails();
    }
}
