package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.AlravanTextView;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.Watch2EarnCongratsEvent;
import com.meldelix.sdk.loc.localization.LocalizationObjectToken;

/**
 * Displays a congrats popup when user earns a reward through watching to earn
 */

public class Watch2EarnCongratsPopup extends Popup {
    private static final String TAG = "Watch2EarnCongratsPopup";

    private AlravanTextView subtitleText;
    private ImageView bugsImage;
    private AlravanButton congratsButton;

    private String rewardType;
    private int amount;
    private int imageResId;

    /**
     * Builds the popup for a watch-to-earn reward and shows it in place of any popup under the
     * same tag. Only reward names "alravan_buck" and "energy.heart" (any case) map to an image and
     * type; any other name leaves the type empty, so onCreateView closes the popup at once.
     */
    public static void showPopup(FragmentActivity fragmentManager, Watch2EarnCongratsEvent rewardEvent){
        Watch2EarnCongratsPopup watch2EarnCongratsPopup = Watch2EarnCongratsPopup.create();
        int rewardImgRes = 0;
        String rewardType = "";

        if(rewardEvent.getRewardName().equalsIgnoreCase("alravan_buck")){
            rewardImgRes = R.drawable.bugs_thanks;
            rewardType = "buck";
        }else if(rewardEvent.getRewardName().equalsIgnoreCase("energy.heart")){
            rewardImgRes = R.drawable.bugs_zade_lives;
            rewardType = "life";
        }

        //Pass arguments
        Bundle bundle = new Bundle();
        // The type, amount and image go through the fragment arguments, so they are read back in
        // onCreateView rather than kept on the instance.
        bundle.putString("ARG_REWARD", rewardType);
        bundle.putInt("ARG_AMOUNT", rewardEvent.getAmount());
        bundle.putInt("ARG_IMAGE", rewardImgRes);
        watch2EarnCongratsPopup.setArguments(bundle);

        Popup.replacePopup(watch2EarnCongratsPopup, "Watch2EarnCongratsPopup", fragmentManager);

        // The view is counted as soon as the popup is handed to the fragment manager, even when an
        // unknown reward later closes it straight away.
        AlravanTrackConstants.ztCount(102, "w2e", "view", "congrats_pop", "","", "", 1);
    }

    public static Watch2EarnCongratsPopup create(){
        return new Watch2EarnCongratsPopup();
    }

    //Animates the reward image from the popup to its HUD counter, then closes the popup.
    //Returns false when the animation cannot run.
    final boolean animateRewardToHud(){
        // getView() is dereferenced before isAdded() is checked, so this must only run while the
        // view exists.
        View topView = getView();
        ImageView rewardImage = (ImageView)getView().findViewById(R.id.w2e_image);
        if(rewardImage == null || (!isAdded()) || !(getActivity() instanceof AlravanFriendProgressPopup.CurrencyHudActivityInterface)) {
            return false;
        }

        // Calculate the start and end points
        AlravanFriendProgressPopup.CurrencyHudActivityInterface hudActivity = (AlravanFriendProgressPopup.CurrencyHudActivityInterface) getActivity();

        int[] rewardImage_location_in_screen = {0,0};
        rewardImage.getLocationOnScreen(rewardImage_location_in_screen);
        // Only the x coordinate is moved to the image centre; y stays at the image's top edge.
        rewardImage_location_in_screen[0] += (rewardImage.getWidth() / 2);

        int[] destination_location = {0,0};
        // The HUD target follows the reward type: hearts for "life", bucks for "buck". Any other
        // type ends the animation without closing the popup.
        if(rewardType.equalsIgnoreCase("life")){
            hudActivity.getHeartsPositionOnScreen(destination_location);
        }else if(rewardType.equalsIgnoreCase("buck")){
            hudActivity.getBucksPositionOnScreen(destination_location);
        }else{
            Log.e(TAG, "Unexpected reward resource. Cannot execute animation.");
            return false;
        }

        // The translation is the screen-space offset from the image to the HUD counter. For
        // example, an image centred at (300, 800) and a counter at (50, 40) give x_diff -250 and
        // y_diff -760.
        int x_diff = destination_location[0] - rewardImage_location_in_screen[0];
        int y_diff = destination_location[1] - rewardImage_location_in_screen[1];

        if(topView instanceof AlravanRelativeLayout) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, x_diff,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, y_diff); 
            animation.setDuration(1000);  // animation duration 1s
            // The image does not keep its end position; the popup is closed when the animation
            // ends anyway.
            animation.setFillAfter(false);
            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // Ask the parent activity to refresh its currency views
                    hudActivity.refreshCurrencyViews();
                    Watch2EarnCongratsPopup.this.dismiss();
                }
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });
            rewardImage.startAnimation(animation);
        } else { //Should not happen; log it and report that the animation did not run
            Log.e(TAG, "Popup View is NOT RelativeLayout!?");
            return false;
        }
        return true;
    }

    // FRAGMENT LIFE CYCLE === === === === === === === === === === === === === === === === === === === === === === === === === === === === ===
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // These must be set before super.onCreate, which is given them at that point.
        matchParent = true;
        dimAmount = 0.85f;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mRootView = inflater.inflate(R.layout.watch_2_earn_congrats, container);
        //Recover the arguments
        Bundle bundle = getArguments();
        if(bundle != null){
            rewardType = bundle.getString("ARG_REWARD");
            amount = bundle.getInt("ARG_AMOUNT");
            imageResId = bundle.getInt("ARG_IMAGE");
        }
        // A missing or empty reward type means nothing to show, so the popup closes itself without
        // binding any view.
        if(rewardType == null || rewardType.equals("")){
            dismiss();
        }else{
            subtitleText = (AlravanTextView) mRootView.findViewById(R.id.w2e_congrats_subTitle);
            // The token is always translated with "en", whatever the device locale is.
            LocalizationObjectToken localizationObjectToken= AlravanLocalization.sharedInstance().translateToken("en", rewardType, Integer.valueOf(amount));
            subtitleText.setText(AlravanLocalization.Translate("you_earned_extra", "number", Integer.valueOf(amount), "object", localizationObjectToken));
    
            bugsImage = (ImageView)mRootView.findViewById(R.id.w2e_congrats_bugsImg);
            bugsImage.setImageResource(imageResId);
    
            congratsButton = (AlravanButton)mRootView.findViewById(R.id.w2e_congrats_button);
            int lifeGrantConstant = AlravanExperiments.getExperiment("lt_w2e_client_life_grant"); 
            // Lives are added on the client only for "life" rewards and only when the experiment
            // value is not 2; bucks are never granted here. This runs once per popup, even when the
            // view is created again.
            if(rewardType != null && rewardType.equalsIgnoreCase("life") && lifeGrantConstant != 2 && !bundle.getBoolean("ARG_LIVES_GRANTED")) { //grant the lives on the client unless the experiment variant is 2
                ToonInGameJNI.incrementEnergyWithAmount(amount);
                bundle.putBoolean("ARG_LIVES_GRANTED", true);
            }
            // Sync runs after every successful display, whether or not lives were granted.
            AlravanJNI.remoteSync(); 
            congratsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //First check whether the animation was able to execute
                    if(!animateRewardToHud()){
                        Watch2EarnCongratsPopup.this.dismiss();
                    }
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView rewardImage = (ImageView)view.findViewById(R.id.w2e_image);
        // rewardType is only checked for null in onCreateView, so a popup created without
        // arguments fails here. The small HUD icon is chosen by type, and an unknown type leaves
        // the image unset.
        if(rewardType.equalsIgnoreCase("life")){
            Picasso.with(getContext()).load(R.drawable.heart_small).fit().centerInside().into(rewardImage);
        }else if(rewardType.equalsIgnoreCase("buck")){
            Picasso.with(getContext()).load(R.drawable.buck_single).fit().centerInside().into(rewardImage);
        }
    }
}
