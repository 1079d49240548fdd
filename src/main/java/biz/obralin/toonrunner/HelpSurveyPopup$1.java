/*
 * Click handler for the survey popup's feedback button. It logs tracking event 119 with the label
 * feedback, hands off to the popup's openFeedbackSurvey, and then plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

class HelpSurveyPopup$1 implements android.view.View.OnClickListener
{
    
    final HelpSurveyPopup popup;

    public void onClick(View view)
    {
        AlravanTrackConstants.ztCount(119, "", "", "feedback", "", "", "", 1);
        popup.openFeedbackSurvey();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    HelpSurveyPopup$1(HelpSurveyPopup popup)
    {
        this.popup = popup;
    }
}
