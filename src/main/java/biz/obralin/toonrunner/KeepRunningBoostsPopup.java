/*
 * Offers boosts before the player continues a run. The run button consumes the chosen boosts and
 * then continues. Cancelling the dialog continues the run too, but consumes no boosts.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;

public class KeepRunningBoostsPopup extends Popup
{

    public static KeepRunningBoostsPopup create()
    {
        return new KeepRunningBoostsPopup();
    }
    private Button runButton;
    /**
     * This is package-private so the run button handler can reach it.
     */
    BoostSelectLayout boostLayout;
    
    protected int getAnimationStyle()
    {
        return R.style.PopupSpringAnimation;
    }

    /**
     * The host activity must be a MyGamePlayActivity for this cast to work. Both ways out of the
     * popup resume the run.
     */
    public void onCancel(DialogInterface dialog)
    {
        ((MyGamePlayActivity)getActivity()).doKeepRunning();
        dismiss();
    }

    public void onCreate(Bundle bundle)
    {
        dimAmount = 0.8F;
        matchParent = true;
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        rootView = inflater.inflate(R.layout.keep_running_boosts, container);
        if(rootView != null)
        {
            boostLayout = (BoostSelectLayout)rootView.findViewById(R.id.keep_running_boosts_layout_id);
            runButton = (Button)rootView.findViewById(R.id.keep_running_boosts_run_btn);
            runButton.setOnClickListener(new KeepRunningBoostsPopup$1(this));
            // The boosts are loaded after the button is wired, for the level that native code
            // reports as active.
            boostLayout.loadLevelBoosts(getActivity(), ToonInGameJNI.getActiveLevelId());
        }
        return rootView;
    }
}
