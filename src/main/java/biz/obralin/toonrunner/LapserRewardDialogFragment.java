/*
 * Shows a generic popup telling the player how many coins they received. The amount travels from
 * newInstance to onCreateView through the fragment arguments, which Android keeps when it
 * recreates the fragment.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;

public class LapserRewardDialogFragment extends Popup {
    public static final String TAG = LapserRewardDialogFragment.class.getSimpleName();

    private TextView subtextView;
    private Button confirmButton;

    /**
     * Create the fragment through this method: onCreateView reads the reward key from these
     * arguments.
     */
    public static LapserRewardDialogFragment newInstance(int reward) {
        LapserRewardDialogFragment f = new LapserRewardDialogFragment();
        Bundle args = new Bundle();
        args.putInt("reward", reward);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        matchParent = true;
        dimAmount = 0.8f;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside cancels the dialog without running the confirm listener, so no
        // POPUP_CLOSING event is posted on that path.
        getDialog().setCanceledOnTouchOutside(true);

        View view = inflater.inflate(R.layout.generic_popup, container);

        Bundle args = getArguments();
        // When the key is absent, this logs an error and the text is built with 0.
        int reward = 0;
        if (args.containsKey("reward")) {
            reward = args.getInt("reward");
        } else {
            Log.e(TAG, "Bundle does not contain value for reward!?");
        }

        subtextView = (TextView) view.findViewById(R.id.text_popup_subtext);
        confirmButton = (Button) view.findViewById(R.id.button_popup_confirm);

        // The reward is passed to the translation under the placeholder name coins.
        subtextView.setText(AlravanLocalization.Translate("here_are_coins", "coins", reward));
        confirmButton.setOnClickListener(new LapserRewardDialogFragment$1(this));

        return view;
    }
}
