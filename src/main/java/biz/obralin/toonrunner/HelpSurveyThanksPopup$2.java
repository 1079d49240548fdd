/*
 * Click handler for the thanks popup's close button. It only dismisses, without claiming, so the
 * native reward flag is left as it was.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class HelpSurveyThanksPopup$2 implements android.view.View.OnClickListener
{
    
    final HelpSurveyThanksPopup popup;

    public void onClick(View view)
    {
        popup.dismiss();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    HelpSurveyThanksPopup$2(HelpSurveyThanksPopup popup)
    {
        this.popup = popup;
    }
}
