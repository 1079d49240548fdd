/*
 * Handles the collect-all button: calls collectAllShindigItemsForLevel for the selected level,
 * then redraws the details so the shindig title and amount show the new counts.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$13 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$13(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        ToonInGameJNI.collectAllShindigItemsForLevel(this.activity.selectedLevelId);
        this.activity.refreshLevelDetails();
    }
}
