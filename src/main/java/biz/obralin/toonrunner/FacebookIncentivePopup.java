/*
 * Shows a full-screen dimmed popup that either offers currency for connecting to Facebook or, in
 * congrats mode, confirms the reward. A factory stores the mode in the field and in the arguments
 * bundle. onCreateView reads the mode back, binds the views, applies one font, and then fills in
 * the text and click actions for that mode. Offer mode uses updateDetailsText and bindListeners,
 * while congrats mode installs its own connect action and hides the play button.
 */
package biz.obralin.toonrunner;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ShowAlravanFriendProgressPopupEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

public class FacebookIncentivePopup extends Popup
{
  private TextView detailsText;
  private Button connectButton;
  private Button playButton;
  private View rootView3;
  /**
   * Defaults to offer mode. newInstance overwrites it, and onCreateView overwrites it again from
   * the arguments.
   */
  private boolean congratsMode = false;

  public static FacebookIncentivePopup newInstance() {
    return newInstance(false);
  }

  /**
   * Writes the mode into the arguments bundle as well as the field, because Android restores a
   * recreated fragment's arguments but not its fields, so the mode survives recreation.
   */
  public static FacebookIncentivePopup newInstance(boolean congratsMode)
  {
    FacebookIncentivePopup popup = new FacebookIncentivePopup();
    popup.congratsMode = congratsMode;
    Bundle args = new Bundle();
    args.putBoolean("congratsMode", congratsMode);
    popup.setArguments(args);
    return popup;
  }

  private void bindViews()
  {
    this.detailsText = ((TextView) this.rootView3.findViewById(R.id.facebook_incentive_details));
    this.connectButton = ((Button) this.rootView3.findViewById(R.id.facebook_incentive_connect_button));
    this.playButton = ((Button) this.rootView3.findViewById(R.id.facebook_incentive_play_button));
  }

  /**
   * Unconditionally reports false.
   */
  public static boolean isEnabled() {
    return false;
  }

  /**
   * Both JNI calls run every time, since the grant flag is read before the && is evaluated. The
   * result is true only when the COPPA state and the grant flag are both true.
   */
  public static boolean isIncentiveGranted() {
    boolean granted = AlravanJNI.wasFacebookIncentiveGranted();
    return AlravanJNI.getCoppaState() && granted;
  }

  private void updateDetailsText() {
    int i = AlravanConfigManager.getInviteIncentivizeAmount();

    // The count placeholder of the localized string is filled with the configured invite amount;
    // for example, an amount of 5 puts 5 into count.
    String details = AlravanLocalization.Translate("facebook_for_bucks", "count", i);
    this.detailsText.setText(details);
  }

  /**
   * In offer mode, connect hands off to SDK.onShowMore without closing the popup, whereas play
   * only closes it and plays the click sound.
   */
  private void bindListeners() {
    this.connectButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        SDK.onShowMore();
      }
    });
    this.playButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        FacebookIncentivePopup.this.dismiss();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
      }
    });
  }

  private void applyTypeface() {
    Typeface typeface = TypefaceCache.getTypeface(getActivity().getAssets(), "font/NewRunning-Regular.otf");
    this.detailsText.setTypeface(typeface);
    this.connectButton.setTypeface(typeface);
    this.playButton.setTypeface(typeface);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // Set before super.onCreate so that any use the base onCreate makes of them already has these
    // values; 0.8 dims the background strongly.
    this.matchParent = true;
    this.dimAmount = 0.8F;
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // getArguments() is null only when the popup was built without newInstance, and then the field
    // value is kept. The field value is also the fallback when the key is missing.
    if (getArguments() != null) {
      this.congratsMode = getArguments().getBoolean("congratsMode", this.congratsMode);
    }
    rootView3 = inflater.inflate(R.layout.facebook_incentive_popup, container);

    // The binding, font and text steps all dereference the view fields, so they run only after a
    // successful inflate and in this order.
    if(this.rootView3 != null) {
      bindViews();
      applyTypeface();

      if(this.congratsMode) {
        this.detailsText.setText(AlravanLocalization.Translate("facebook_congrats", "count", AlravanConfigManager.getInviteIncentivizeAmount()));
        this.connectButton.setText(AlravanLocalization.Translate("thanks_caps"));
        // Replaces the connect action: it closes the popup and, unless the host is the gameplay
        // activity, posts an event requesting the friend progress popup, tagged as coming from
        // this incentive.
        this.connectButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            FacebookIncentivePopup.this.dismiss();
            if (!(FacebookIncentivePopup.this.getActivity() instanceof MyGamePlayActivity)) {
              ShowAlravanFriendProgressPopupEvent event = new ShowAlravanFriendProgressPopupEvent();
              event.surfacingPoint = "fb_incentive";
              event.requestFBPermissionsType = RequestFBPermissionsDialogFragment.RequestFBPermissionsType.INCENTIVIZED;
              event.fromFacebookIncentivePopup = true;
              EventBus.getDefault().post(event);
            }
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
          }
        });
        this.playButton.setVisibility(View.GONE);
      } else {
        updateDetailsText();
        bindListeners();
        // The tracking count is recorded only in offer mode.
        AlravanTrackConstants.ztCount(142, 1);
      }
    }

    return this.rootView3;
  }
}
