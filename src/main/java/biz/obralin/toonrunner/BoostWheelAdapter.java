package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bunnydash.looneytoonesdash202.R;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * Items of one boost spinner wheel: the possible boosts the wheel spins past, then the boost
 * chosen for this slot as the last item, where a spin stops. Each item shows the boost's icon
 * once it has been loaded into the entry.
 */
public class BoostWheelAdapter extends AbstractWheelAdapter {
	private final Context context;
	private final BoostEntry[] possibleEntries;
	private BoostEntry chosenEntry;

	/**
	 * The slot argument is not stored.
	 */
	public BoostWheelAdapter(Context context, BoostEntry[] possibleEntries, BoostEntry chosenEntry, int slot) {
		this.context = context;
		this.possibleEntries = possibleEntries;
		this.chosenEntry = chosenEntry;
	}

	/**
	 * The file of a boost's icon. Boosts with badge art show the badge: the second badge on the
	 * large (spinning) items when there is one, otherwise the first. Other boosts show their icon
	 * art.
	 */
	public static String getIconFileName(BoostEntry entry, boolean large) {
		String art = entry.getIconArt();
		if (entry.hasBadge()) {
			art = (large && !TextUtils.isEmpty(entry.getBadgeArt2())) ? entry.getBadgeArt2() : entry.getBadgeArt1();
		}
		// The chosen art name gets ".png" appended to it.
		return art + ".png";
	}

	/**
	 * Replaces the chosen (last) item, for example with the entry whose icon has just loaded.
	 */
	public void setExtraEntry(BoostEntry entry) {
		this.chosenEntry = entry;
	}

	@Override
	public int getItemsCount() {
		// There is one item per possible boost plus the chosen one. For example, 5 possible boosts
		// give 6 items, and index 5 is the chosen entry.
		return possibleEntries.length + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused. Any other recycled view is replaced with a new ImageView of
		// the fixed item size.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					context.getResources().getDimensionPixelSize(R.dimen.boost_spinner_item_image_width),
					context.getResources().getDimensionPixelSize(R.dimen.boost_spinner_item_image_height)));
		}

		// Every index past the possible entries maps to the chosen entry, which may be null.
		BoostEntry entry = index < possibleEntries.length ? possibleEntries[index] : chosenEntry;
		// Entries whose icon is not loaded yet (or missing slots) show an empty item. One entry can
		// stand on several wheels, so each item draws its own copy of the icon.
		Drawable icon = entry != null ? entry.getDrawable() : null;
		if (icon != null && icon.getConstantState() != null) {
			icon = icon.getConstantState().newDrawable(context.getResources());
		}
		imageView.setImageDrawable(icon);
		return imageView;
	}
}
