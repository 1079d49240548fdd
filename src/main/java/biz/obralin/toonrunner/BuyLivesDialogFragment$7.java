/*
 * Runnable that livesPurchaseCallback queues on the UI thread so that purchaseCallback runs there.
 */
package biz.obralin.toonrunner;

class BuyLivesDialogFragment$7 implements Runnable
{
	final BuyLivesDialogFragment fragment;
	
	BuyLivesDialogFragment$7(final BuyLivesDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void run()
	{
		fragment.purchaseCallback();
	}
}
