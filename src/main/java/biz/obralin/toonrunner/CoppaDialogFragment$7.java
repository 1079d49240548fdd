/*
 * Click listener that completes its fragment's age prompt with the fixed age 41, then plays the
 * menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class CoppaDialogFragment$7
    implements View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        fragment.completeCoppa(41);
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    CoppaDialogFragment fragment;
}
