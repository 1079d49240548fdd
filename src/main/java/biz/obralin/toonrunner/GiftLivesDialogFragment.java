package biz.obralin.toonrunner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

/**
 * A GIFT LIVES POPUP implemented as a DIALOG FRAGMENT.
 */
public class GiftLivesDialogFragment extends DialogFragment
{
	Button giftButton;
	TextView amountText;
	FrameLayout amountContainer;
	
	// handler for UI animation completion thread
	Handler handler;

	public static boolean isSupported()
	{
		return true;
	}

	public static GiftLivesDialogFragment newInstance()
	{
		return new GiftLivesDialogFragment();
	}

	/**
	 * Slides the amount container from its place to the screen's top-left corner while fading it
	 * in, then pulses it and grants lives. Call only after onCreateView has bound amountContainer.
	 */
	public void startFlyAnimation()
	{
		AnimationSet animSet = new AnimationSet(true);
		int[] loc = new int[2];
		amountContainer.getLocationOnScreen(loc);

		// Offsets are the negated on-screen position, so the view ends at screen (0, 0). For
		// example, a container at (300, 500) moves by (-300, -500).
		TranslateAnimation moveAnim = new TranslateAnimation(0,  
				-loc[0] , 0, -loc[1]);
		moveAnim.setDuration(2000);
		moveAnim.setFillAfter(true);		// keep last frame

		// trigger the pulse animation when this is done.
		moveAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The handler is made in onCreate, so this stays null only if that has not run
				// yet. The post puts the layout reset and the pulse on the main looper.
				if (handler != null)
				{
					handler.post(new Runnable() {

						@Override
						public void run() {
							// re-establish layout
							amountContainer.layout(0, 0, amountContainer.getWidth(), amountContainer.getHeight());
							startPulseAnimation();
						}

					});
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		
		animSet.addAnimation(moveAnim);
		
		amountContainer.setVisibility(View.VISIBLE);

		AlphaAnimation fadeInAnimation = new AlphaAnimation ( 0.0f, 1.0f );
		fadeInAnimation.setDuration(2000);		// 2 second animation
		animSet.addAnimation(fadeInAnimation);

		amountContainer.startAnimation(animSet);
	}

	public void startPulseAnimation()
	{
		// Scales from 1.0 to 1.25 about the view's own origin, since no pivot is given.
		ScaleAnimation growAnim = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f);
		growAnim.setDuration(500);
		
		growAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// Posted on the handler, not the activity, so the lives are still granted when the
				// popup was closed before the pulse ended.
				handler.post(new Runnable()
				{
					public void run() { grantRefillLives(); }
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});

		amountContainer.startAnimation(growAnim);
	}	

	/**
	 * Tops hearts up to the current maximum. For example, 5 max with 2 available grants 3. The
	 * amount is read again here, not taken from the text shown on click.
	 */
	public void grantRefillLives()
	{
		// grant full refill to current full maxHearts value
		ToonInGameJNI.grantEnergyRefillFull(ToonInGameJNI.energyMgrGetMaxHearts() - ToonInGameJNI.getNumHeartsAvailable());

		// increment energy refilled in userdata
		AlravanJNI.incrementUserTimesRefilled();
		
		// close popup
		dismiss();	
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The translucent full-screen theme covers the whole
		// window.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		AlravanTrackConstants.ztCount(163, 1);
		
		// establish handler
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The view is inflated with container as parent and no attach flag.
		View v = inflater.inflate(R.layout.gift_lives_dialog_fragment, container);
		
		amountContainer = (FrameLayout)v.findViewById(R.id.gift_lives_amount_container);
		amountText = (TextView)v.findViewById(R.id.gift_lives_amount_text);
		giftButton = (Button)v.findViewById(R.id.gift_lives_button);
		
		// enable the gift button, disable if pressed
		giftButton.setEnabled(true);
		giftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// The button is disabled before the animation starts, so a second tap cannot grant
				// twice. It is only enabled again when the view is rebuilt.
				giftButton.setEnabled(false);
				
				// update the amount
				int currMax = ToonInGameJNI.energyMgrGetMaxHearts();
				// This number is for display only. grantRefillLives works the amount out again
				// when it runs.
				int amount = currMax - ToonInGameJNI.getNumHeartsAvailable();
				amountText.setText("+" + amount);
			
				AlravanTrackConstants.ztCount(164, 1);

				// this thing is going to animate the amount
				startFlyAnimation();
			}
		});
		
		return v;
	}
}
