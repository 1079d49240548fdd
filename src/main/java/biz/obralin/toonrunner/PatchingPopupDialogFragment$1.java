/*
 * Handles the close button: plays the menu click sound through the native bridge, then dismisses
 * the popup it was built for.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class PatchingPopupDialogFragment$1 implements View.OnClickListener
{
    final PatchingPopupDialogFragment fragment;

    PatchingPopupDialogFragment$1(PatchingPopupDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        this.fragment.dismiss();
    }
}
