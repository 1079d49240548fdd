/*
 * Handles the hard difficulty button: stores 2 in the activity's shindigDifficulty, sends it to
 * ToonInGameJNI for the selected level, then redraws the level details.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$10 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$10(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        this.activity.shindigDifficulty = 2;
        ToonInGameJNI.setShindigDifficulty(this.activity.selectedLevelId, this.activity.shindigDifficulty);
        this.activity.refreshLevelDetails();
    }
}
