/*
 * Handles the minus-minus button. It calls minShindigAmountForLevel with only the level id, while
 * the minus, plus and plus-plus buttons also pass shindigDifficulty. It then refreshes the
 * details.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$6 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$6(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        ToonInGameJNI.minShindigAmountForLevel(this.activity.selectedLevelId);
        this.activity.refreshLevelDetails();
    }
}
