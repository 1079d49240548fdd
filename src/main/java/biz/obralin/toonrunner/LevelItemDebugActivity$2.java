/*
 * Handles the previous-level button by delegating to showPreviousLevel, which moves the selection
 * only when ToonInGameJNI returns a nonzero id.
 */
package biz.obralin.toonrunner;

import android.view.View;

class LevelItemDebugActivity$2 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$2(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        this.activity.showPreviousLevel();
    }
}
