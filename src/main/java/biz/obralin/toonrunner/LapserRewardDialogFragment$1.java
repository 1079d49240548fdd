/*
 * Confirm handler. It dismisses the reward dialog and posts a POPUP_CLOSING map popup event on the
 * default EventBus, so subscribers learn the dialog has closed.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.events.MapPopupEvent;

import de.greenrobot.event.EventBus;

class LapserRewardDialogFragment$1 implements android.view.View.OnClickListener
{

    final LapserRewardDialogFragment fragment;

    public void onClick(View view)
    {
        fragment.dismiss();
        EventBus.getDefault().post(new MapPopupEvent(MapPopupEvent.EventType.POPUP_CLOSING));
    }

    LapserRewardDialogFragment$1(LapserRewardDialogFragment fragment)
    {
        this.fragment = fragment;
    }
}
