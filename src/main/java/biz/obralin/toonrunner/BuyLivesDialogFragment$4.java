/*
 * One listener shared by both ask buttons: unless a purchase is pending, it runs askForLives and
 * plays a click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class BuyLivesDialogFragment$4 implements View.OnClickListener
{
	final BuyLivesDialogFragment fragment;
	
	BuyLivesDialogFragment$4(final BuyLivesDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(final View view)
	{
		if (!fragment.purchasePending)
		{
			fragment.askForLives();
			AlravanJNI.playUISoundGroupEvent("Menu", "Click");
		}
	}
}
