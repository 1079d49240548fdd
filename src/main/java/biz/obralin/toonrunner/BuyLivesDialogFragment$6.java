/*
 * OK-button listener for the purchase-result alert built in purchaseCallback; pressing it closes
 * the popup through closeAndGrantRefill.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;

class BuyLivesDialogFragment$6 implements DialogInterface.OnClickListener
{
	final BuyLivesDialogFragment fragment;
	
	BuyLivesDialogFragment$6(final BuyLivesDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		fragment.closeAndGrantRefill();
	}
}
