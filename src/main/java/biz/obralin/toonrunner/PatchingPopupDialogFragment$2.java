/*
 * Handles the action button shown with the update prompt. It calls the SDK's show-more screen. On
 * ActivityNotFoundException it logs the error, reports it as a handled exception and calls once
 * more. Whatever happens, the finally block plays the click sound and dismisses the popup.
 */
package biz.obralin.toonrunner;

import android.content.ActivityNotFoundException;
import android.view.View;

import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.MeldelixCrashManager;

class PatchingPopupDialogFragment$2 implements View.OnClickListener
{
    final PatchingPopupDialogFragment fragment;

    PatchingPopupDialogFragment$2(PatchingPopupDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        AlravanJNI.getAppStoreUrl();
        try
        {
            SDK.onShowMore();
        }
        catch(ActivityNotFoundException ex)
        {
            Log.e(PatchingPopupDialogFragment.TAG, ex.toString() );
            // Only the first failure reaches the crash manager; a failure on the second call is
            // only written to the log.
            MeldelixCrashManager.logHandledException(ex);
            // A second failure here is logged and not rethrown; the finally block still closes
            // the popup.
            try
            {
                SDK.onShowMore();
            }
            catch(ActivityNotFoundException retryEx)
            {
                Log.e(PatchingPopupDialogFragment.TAG, retryEx.toString() );
            }
        }
        finally
        {
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            this.fragment.dismiss();
        }
    }
}
