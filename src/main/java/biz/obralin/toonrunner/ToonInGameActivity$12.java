/*
 * Click handler that calls hideFtuePopup on the activity and then plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$12
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$12(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.hideFtuePopup();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    final ToonInGameActivity activity;
}
