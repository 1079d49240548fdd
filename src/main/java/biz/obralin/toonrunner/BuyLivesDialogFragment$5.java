/*
 * Alert-button listener that closes the popup through closeAndGrantRefill on the fragment held in
 * its field.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;

class BuyLivesDialogFragment$5 implements DialogInterface.OnClickListener
{
	BuyLivesDialogFragment fragment;

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		fragment.closeAndGrantRefill();
	}
}
