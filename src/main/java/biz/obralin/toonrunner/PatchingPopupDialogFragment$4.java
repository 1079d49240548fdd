/*
 * Delayed stuck check posted by scheduleStuckCheck. It runs only while the fragment is still
 * added. It compares the hash captured when the check was scheduled with the current callback's
 * hash, and on a match it switches the popup to the patch error state.
 */
package biz.obralin.toonrunner;

import com.meldelix.core.util.Log;

class PatchingPopupDialogFragment$4
    implements Runnable
{
    final PatchingPopupDialogFragment fragment;
    final int expectedHashCode;

    PatchingPopupDialogFragment$4(PatchingPopupDialogFragment fragment, int expectedHashCode)
    {
        super();
        this.fragment = fragment;
        this.expectedHashCode = expectedHashCode;
    }

    @Override
    public void run()
    {
        Log.v(PatchingPopupDialogFragment.TAG, "onDismissIfStuck");
        if(fragment.isAdded())
        {
            Log.v(PatchingPopupDialogFragment.TAG, (new StringBuilder()).append("Comparing: ").append(expectedHashCode).append(" to: ").append(fragment.callback.hashCode()).toString());
            // the callback was not replaced since the check was scheduled, so the popup is stuck
            if(fragment.callback.hashCode() == expectedHashCode)
                fragment.showPatchError();
        }
    }
}
