/*
 * Thanks the player after the feedback survey and pays out the reward for the matching experiment
 * variant. onCreateView sets the button label, close button, reward text and icons from the
 * ltd_android_userfeedback value, and the thanks button leads to claimReward. claimReward clears
 * the native reward flag raised by HelpSurveyPopup.openFeedbackSurvey, grants bucks for variants 4
 * and 5, saves the user and dismisses.
 */
package biz.obralin.toonrunner;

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

public class HelpSurveyThanksPopup extends Popup {
    public static HelpSurveyThanksPopup create() {
        return new HelpSurveyThanksPopup();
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
    public View onCreateView(LayoutInflater i, ViewGroup v, Bundle bundle) {
        rootView = i.inflate(R.layout.help_survey_thanks, v);
        if (rootView != null) {
            AlravanButton thanksButton = (AlravanButton) rootView.findViewById(R.id.help_thanks_button);
            View closeButton = rootView.findViewById(R.id.help_thanks_close_button);
            TextView rewardsText = (TextView) rootView.findViewById(R.id.help_thanks_rewards_text);
            View thankYouBucks = rootView.findViewById(R.id.help_thanks_bucks);
            View thankYouIcon = rootView.findViewById(R.id.help_thanks_icon);

            // Values up to 3 show a plain keep-playing button: the close button, bucks and reward
            // text are gone, and the icon is hidden but still takes its space. Values 4 and 5 show
            // accept_10 or accept_15 with the bucks and icon. Any other value changes none of
            // these views.
            int surveyExp = AlravanExperiments.getExperiment("ltd_android_userfeedback");
            if (surveyExp <= 3) {
                thanksButton.setText(AlravanLocalization.Translate("keep_playing_caps"));
                closeButton.setVisibility(View.GONE);
                rewardsText.setVisibility(View.GONE);
                thankYouBucks.setVisibility(View.GONE);
                thankYouIcon.setVisibility(View.INVISIBLE);
            } else if (surveyExp == 4) {
                thanksButton.setText("");
                closeButton.setVisibility(View.GONE);
                rewardsText.setVisibility(View.VISIBLE);
                rewardsText.setText(AlravanLocalization.Translate("accept_10"));
                thankYouBucks.setVisibility(View.VISIBLE);
                thankYouIcon.setVisibility(View.VISIBLE);
            } else if (surveyExp == 5) {
                thanksButton.setText("");
                closeButton.setVisibility(View.GONE);
                rewardsText.setVisibility(View.VISIBLE);
                rewardsText.setText(AlravanLocalization.Translate("accept_15"));
                thankYouBucks.setVisibility(View.VISIBLE);
                thankYouIcon.setVisibility(View.VISIBLE);
            }

            thanksButton.setOnClickListener(new HelpSurveyThanksPopup$1(this));

            closeButton.setOnClickListener(new HelpSurveyThanksPopup$2(this));
        }

        // This is logged whether or not inflation succeeded.
        AlravanTrackConstants.ztCount(130, 1);
        return rootView;
    }

    final void claimReward() {
        // The flag is cleared first, so it goes down even for variants that grant nothing.
        AlravanJNI.setRewardUserForHelpSurvey(false);
        int surveyExp = AlravanExperiments.getExperiment("ltd_android_userfeedback");
        // For example, variant 4 grants 10 bucks and variant 5 grants 15. Values up to 3 or above
        // 5 grant none. The second argument, 4, is passed to the native grant unchanged.
        if (surveyExp > 3) {
            if (surveyExp == 4) {
                ToonInGameJNI.grantVirtualBucks(10, 4);
            } else if (surveyExp == 5) {
                ToonInGameJNI.grantVirtualBucks(15, 4);
            }
        }
        // The save comes after the flag change and any grant, so it captures both.
        AlravanJNI.saveAlravanUser();
        dismiss();
    }
}
