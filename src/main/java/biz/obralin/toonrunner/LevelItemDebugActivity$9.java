/*
 * Handles the plus-plus button. It calls maxShindigAmountForLevel for the selected level with the
 * current shindigDifficulty, then refreshes the details and the enabled state of the buttons.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$9 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$9(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        ToonInGameJNI.maxShindigAmountForLevel(this.activity.selectedLevelId, this.activity.shindigDifficulty);
        this.activity.refreshLevelDetails();
    }
}
