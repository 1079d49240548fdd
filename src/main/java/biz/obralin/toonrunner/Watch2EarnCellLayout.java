package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.alravan.engine.SDK;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;

/**
 * The watch-to-earn cell of the lives dialog: a video for a free life. The reward arrives in the
 * dialog as an ad reward event for zone 0.
 */
public class Watch2EarnCellLayout extends AlravanRelativeLayout {
	private TextView cellText;
	private Button watchButton;

	public Watch2EarnCellLayout(Context context) {
		super(context);
	}

	public Watch2EarnCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Watch2EarnCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor's preview the content is not inflated and the fields stay null.
		if (this.isInEditMode()) return;

		// attachToRoot true adds the inflated content as children of this cell.
		LayoutInflater.from(getContext()).inflate(R.layout.watch_2_earn_cell_content, this, true);
		cellText = (TextView) findViewById(R.id.watch_2_earn_cell_text);
		watchButton = (Button) findViewById(R.id.watch_2_earn_cell_button);
	}

	/**
	 * Fills the texts and wires the watch button for the given lives dialog. A tap asks for the
	 * video only when one is ready in zone 0 and no purchase of the dialog is pending.
	 */
	public void setup(Activity activity, final BuyLivesDialogFragment owner) {
		cellText.setText(AlravanLocalization.Translate("w2e_watch_for_life"));
		watchButton.setText(AlravanLocalization.Translate("watch"));
		watchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made now are dropped rather than queued.
				if (owner.purchasePending || !AdManager.getInstance().isAdColonyAdAvailable(0)) {
					return;
				}
				// The click sound plays only for accepted taps.
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				// Hidden until the next ad reports that it has loaded.
				setVisibility(View.INVISIBLE);
				// The answer comes back as events for zone 0, not through this listener.
				SDK.onShowVideo();
			}
		});
		// Only adds press feedback; the click listener set above still runs.
		UIUtils.setupButton(watchButton);
	}
}
