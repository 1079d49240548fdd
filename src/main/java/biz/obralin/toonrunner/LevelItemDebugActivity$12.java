/*
 * Handles the easy difficulty button: stores 0 in the activity's shindigDifficulty, sends it to
 * ToonInGameJNI for the selected level, then redraws the level details.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$12 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$12(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        this.activity.shindigDifficulty = 0;
        ToonInGameJNI.setShindigDifficulty(this.activity.selectedLevelId, this.activity.shindigDifficulty);
        this.activity.refreshLevelDetails();
    }
}
