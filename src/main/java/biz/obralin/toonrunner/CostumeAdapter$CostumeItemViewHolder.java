/*
 * Binds one costume entry to a list row's three image views: the costume icon or a placeholder, an
 * optional status badge, a background that marks selection, and the icon's opacity for locked
 * items. The adapter creates one holder per inflated row, keeps it in the row's tag, and calls
 * bind again each time the row is reused. Every branch of bind sets its view explicitly, so no
 * state from the row's previous item carries over.
 */
package biz.obralin.toonrunner;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bunnydash.looneytoonesdash202.R;

class CostumeItemViewHolder
{
	private ImageView backgroundView;
	private ImageView imageView;
	private ImageView statusView;

	public CostumeItemViewHolder(View view)
	{
		this.backgroundView = (ImageView) view.findViewById(R.id.costume_select_list_item_background);
		this.imageView = (ImageView) view.findViewById(R.id.costume_select_list_item_image);
		this.statusView = (ImageView) view.findViewById(R.id.costume_select_list_item_status);
	}

	@SuppressLint("NewApi")
	public void bind(CostumeAdapter costumeAdapter, CostumeItem item, Drawable placeholderDrawable, Drawable selectedBackground)
	{
		// The boolean result reports whether the icon was actually shown. It decides both whether
		// the placeholder is used and whether a status badge may appear.
		boolean showedIcon = PatchingUtils.populateWithImage
				(costumeAdapter.activity, item.getIconFileName(), imageView, false);
		
		if (!showedIcon) {
			imageView.setImageDrawable(placeholderDrawable);
		}
		
		// The badge appears only over a real icon, and only when the status name is non-null and
		// non-empty. INVISIBLE rather than GONE keeps the row's layout the same size either way.
		boolean showStatusIcon = (showedIcon && 
				item.getStatusIcon() != null && !item.getStatusIcon().equals(""));
		
		if (showStatusIcon)
		{
			statusView.setVisibility(View.VISIBLE);
			PatchingUtils.populateWithImage(costumeAdapter.activity, item.getStatusIcon(), statusView);
		}
		else
		{
			statusView.setVisibility(View.INVISIBLE);
		}
		
		if (item.mSelected) {
			// setBackground exists from API 16 on, and older devices fall back to
			// setBackgroundDrawable. This split is why the NewApi lint warning is suppressed on
			// bind.
			if (Build.VERSION.SDK_INT >= 16) {
				backgroundView.setBackground(selectedBackground);
			}
			else {
				backgroundView.setBackgroundDrawable(selectedBackground);
			}
		}
		else {
			// Unselected rows get a fixed translucent color, which replaces any selected drawable
			// left on a reused row.
			backgroundView.setBackgroundColor(Color.parseColor("#40000000"));
		}
		
		// A zero-length AlphaAnimation with fill-after acts as a lasting opacity setting, so
		// locked icons stay at half opacity. The else branch sets full opacity explicitly so that
		// a reused row that was locked does not stay dimmed.
		if (item.isLocked()) {
			AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			imageView.startAnimation(alpha);
		}
		else {
			AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			imageView.startAnimation(alpha);
		}
	}
}
