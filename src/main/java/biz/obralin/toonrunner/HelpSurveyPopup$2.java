/*
 * Click handler for the survey popup's close button. It logs the same event 119, labelled close
 * instead of feedback, dismisses the popup without opening the survey, and plays the menu click
 * sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

class HelpSurveyPopup$2 implements android.view.View.OnClickListener
{
    
    final HelpSurveyPopup popup;

    public void onClick(View view)
    {
        AlravanTrackConstants.ztCount(119, "", "", "close", "", "", "", 1);
        popup.dismiss();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    HelpSurveyPopup$2(HelpSurveyPopup popup)
    {
        this.popup = popup;
    }
}
