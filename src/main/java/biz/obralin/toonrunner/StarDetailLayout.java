package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.events.StarDetailFinishedEvent;

import de.greenrobot.event.EventBus;

/**
 * Tooltip under a star that tells the score the star needs. A tap hides it; unless it is asked to
 * stay open it also hides itself after a few seconds. Hiding posts StarDetailFinishedEvent.
 */
public class StarDetailLayout extends AlravanRelativeLayout {
	/**
	 * The detail hides itself after 3 seconds unless it was asked to stay open.
	 */
	private static final long AUTO_HIDE_DELAY_MS = 3000;

	private TextView detailText;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public StarDetailLayout(Context context) {
		super(context);
	}

	public StarDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarDetailLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor nothing is inflated and no listener is set.
		if (this.isInEditMode()) return;

		LayoutInflater.from(getContext()).inflate(R.layout.star_detail, this, true);
		detailText = (TextView) findViewById(R.id.star_detail_text);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * Shows the score needed for a star below the anchor. The anchor's position on screen plus
	 * offset gives the position in this view's parent, so callers whose parent does not start at
	 * the screen's origin pass the difference as offset.
	 *
	 * @param value the score the star needs
	 * @param anchor the star the detail belongs to
	 * @param offset x and y added to the anchor's screen position
	 * @param stayOpen true keeps the detail until it is tapped
	 */
	public void show(int value, View anchor, int[] offset, boolean stayOpen) {
		// Cancels the previous auto-hide, so an old timer cannot close a detail that was just
		// shown again.
		removeCallbacks(hideRunnable);

		detailText.setText(AlravanLocalization.Translate("task_goal_score", "score", value));
		// Measured at its natural size so its width is known before it is centred.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// Example: an anchor at x 100 and 60 wide, a detail 120 wide and an offset of 0 give x =
		// 100 + (60 - 120) / 2 = 70.
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		// Centred under the anchor.
		setX(anchorLocation[0] + offset[0] + (anchor.getWidth() - getMeasuredWidth()) / 2);
		setY(anchorLocation[1] + offset[1] + anchor.getHeight());

		setVisibility(View.VISIBLE);
		// Drawn above its siblings so the star and the rest of the map do not cover it.
		bringToFront();

		if (!stayOpen) {
			postDelayed(hideRunnable, AUTO_HIDE_DELAY_MS);
		}
	}

	final void hide() {
		removeCallbacks(hideRunnable);
		// Posts the event only when it actually hides, so a tap and the timer together post it
		// once.
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
			EventBus.getDefault().post(new StarDetailFinishedEvent());
		}
	}
}
