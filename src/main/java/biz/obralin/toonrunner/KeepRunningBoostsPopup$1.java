/*
 * Run button handler. It uses up the boosts selected in the popup's boost layout, tells the
 * gameplay activity to keep running, then dismisses the popup and plays the click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.bunny.ui.MyGamePlayActivity;
import com.meldelix.alravan.AlravanJNI;

class KeepRunningBoostsPopup$1 implements android.view.View.OnClickListener
{

    final KeepRunningBoostsPopup popup;

    public void onClick(View view)
    {
        popup.boostLayout.consumeBoosts();
        ((MyGamePlayActivity)popup.getActivity()).doKeepRunning();
        popup.dismiss();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    KeepRunningBoostsPopup$1(KeepRunningBoostsPopup popup)
    {
        this.popup = popup;
    }
}
