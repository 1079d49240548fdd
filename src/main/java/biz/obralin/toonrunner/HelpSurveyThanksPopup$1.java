/*
 * Click handler for the thanks button. It lets the popup claim the reward for the current
 * experiment variant, which also dismisses the popup, then plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class HelpSurveyThanksPopup$1 implements android.view.View.OnClickListener
{
    
    final HelpSurveyThanksPopup popup;

    public void onClick(View view)
    {
        popup.claimReward();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    HelpSurveyThanksPopup$1(HelpSurveyThanksPopup popup)
    {
        this.popup = popup;
    }
}
