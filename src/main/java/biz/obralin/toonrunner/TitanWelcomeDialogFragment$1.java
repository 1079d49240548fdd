/*
 * Handles a click on the welcome dialog's thanks button. It records a tracking count and then
 * dismisses the owning fragment.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanTrackConstants;

class TitanWelcomeDialogFragment$1 implements View.OnClickListener {
    final TitanWelcomeDialogFragment fragment;

    TitanWelcomeDialogFragment$1(TitanWelcomeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        AlravanTrackConstants.ztCount(265, 1);
        fragment.dismiss();
    }
}
