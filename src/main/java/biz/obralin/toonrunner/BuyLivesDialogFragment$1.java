/*
 * Runnable posted on the fragment's main-thread handler; each run refreshes the recharge
 * countdown, which then reposts this runnable.
 */
package biz.obralin.toonrunner;

class BuyLivesDialogFragment$1 implements Runnable
{
	final BuyLivesDialogFragment fragment;
	
	BuyLivesDialogFragment$1(final BuyLivesDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void run()
	{
		fragment.updateRechargeTimer();
	}
}
