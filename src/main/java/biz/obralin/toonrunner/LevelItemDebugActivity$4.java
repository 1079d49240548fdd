/*
 * Toggles the mark button by star count. A level whose high score gives 3 stars is reset to
 * incomplete. Any other count, including 0, is passed unchanged to debugSetLevelCompleteWithStar,
 * so 2 stars calls it with 2. The details refresh afterwards.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$4 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$4(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        int numStars = ToonInGameJNI.getLevelStarsForHighScore(this.activity.selectedLevelId);
        if(numStars == 3) {
            ToonInGameJNI.debugSetLevelIncomplete(this.activity.selectedLevelId);
        }
        else {
            ToonInGameJNI.debugSetLevelCompleteWithStar(this.activity.selectedLevelId, numStars);
        }
        this.activity.refreshLevelDetails();
    }
}
