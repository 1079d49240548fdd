/*
 * Auto-dismiss task: removes every pending message and callback on the fragment's handler, queued
 * stuck checks included, then dismisses the popup.
 */
package biz.obralin.toonrunner;

class PatchingPopupDialogFragment$3 implements Runnable
{
    final PatchingPopupDialogFragment fragment;

    PatchingPopupDialogFragment$3(PatchingPopupDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        this.fragment.handler.removeCallbacksAndMessages(null);
        this.fragment.dismiss();
    }
}
