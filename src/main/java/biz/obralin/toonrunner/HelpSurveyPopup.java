/*
 * Shows a popup inviting the player to take a feedback survey, styled by the value of the
 * ltd_android_userfeedback experiment. onCreateView inflates the layout, sets up the reward texts
 * and wires the feedback and close buttons to the two click handlers. Choosing feedback goes
 * through openFeedbackSurvey, which raises the native reward flag, opens the built survey address
 * with a VIEW intent and closes the popup.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

public class HelpSurveyPopup extends Popup {
    public static int displayCount = 0;

    public static HelpSurveyPopup create() {
        return new HelpSurveyPopup();
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so the Popup base already has them while its own
        // onCreate runs.
        matchParent = true;
        dimAmount = 0.8f;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup v, Bundle bundle) {
        rootView = i.inflate(R.layout.help_survey, v);
        if (rootView != null) {
            updateRewardViews();

            rootView.findViewById(R.id.feedback_button).setOnClickListener(new HelpSurveyPopup$1(this));

            rootView.findViewById(R.id.feedback_close_button).setOnClickListener(new HelpSurveyPopup$2(this));
        }

        // This is counted even when inflation returned null, so the show event is logged each time
        // the view is created.
        AlravanTrackConstants.ztCount(118, 1);
        return rootView;
    }

    private void updateRewardViews() {
        AlravanButton feedbackButton = (AlravanButton) rootView.findViewById(R.id.feedback_button);
        TextView feedbackRewardsText = (TextView) rootView.findViewById(R.id.feedback_rewards_text);
        View feedbackBucks = rootView.findViewById(R.id.feedback_bucks);
        // HelpSurveyThanksPopup reads the same experiment, so the two screens stay in step: for
        // example, 4 shows earn_10 here and accept_10 there.
        int surveyExp = AlravanExperiments.getExperiment("ltd_android_userfeedback");

        // Variants above 3 offer a bucks reward for answering the survey
        if (surveyExp <= 3) {
            feedbackButton.setText(AlravanLocalization.Translate("sure_caps"));
            feedbackRewardsText.setVisibility(View.GONE);
            feedbackBucks.setVisibility(View.GONE);
        } else {
            // Reward variants clear the button label and show the bucks text instead. A value of 4
            // picks the ten-bucks string, and any value above 4 picks the fifteen-bucks one.
            feedbackButton.setText("");
            feedbackRewardsText.setVisibility(View.VISIBLE);
            feedbackBucks.setVisibility(View.VISIBLE);
            if (surveyExp == 4) {
                feedbackRewardsText.setText(AlravanLocalization.Translate("earn_10"));
            } else {
                feedbackRewardsText.setText(AlravanLocalization.Translate("earn_15"));
            }
        }
    }

    final void openFeedbackSurvey() {
        AlravanTrackConstants.ztCount(129, 1);

        // The flag is raised before the app hands off to the viewer.
        // HelpSurveyThanksPopup.claimReward clears the same native flag.
        AlravanJNI.setRewardUserForHelpSurvey(true);

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSurveyUrl()));
        // This needs the popup to be attached to an activity. The popup dismisses itself only
        // after the intent has been started.
        getActivity().startActivity(i);
        dismiss();
    }

    private String buildSurveyUrl() {
        // Arguments: player id, app version, device model without spaces, COPPA flag
        return String.format("", AlravanJNI.getPid(), AlravanJNI.getVersion(), Build.MODEL.replaceAll(" ", ""),
                !AlravanJNI.getCoppaState() ? "NO" : "YES");
    }
}
