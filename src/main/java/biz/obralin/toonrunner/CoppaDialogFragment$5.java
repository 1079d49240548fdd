/*
 * Click listener that completes its fragment's age prompt with the fixed age 25, then plays the
 * menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class CoppaDialogFragment$5
    implements View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        fragment.completeCoppa(25);
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    CoppaDialogFragment fragment;
}
