package biz.obralin.toonrunner;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.sdk.economy.model.Item;

public class BoostSelectItem {
	public boolean locked;
	
	private int levelNumber;
	private String boostId;
	private int quantity;
	private boolean selected;
	private FragmentActivity fragment;
	private int boostIndex;

	// cached child views of the item layout
	BoostSelectItem.BoostSelectItemDataHolder holder;

	/**
	 * Alpha 0.5 means disabled and 1.0 means enabled. A selected boost is locked only while a game
	 * is running; outside a game, every item stays clickable.
	 */
	private void applyEnabledState() {
		// a selected boost can't be changed while in game
		boolean enabled = (!ToonInGameJNI.isInGame() || !selected);

		holder.button.setEnabled(enabled);

		AlphaAnimation anim = enabled ? new AlphaAnimation(0.5f, 1.0f)
				: new AlphaAnimation(1.0f, 0.5f);

		// A zero duration with fill-after applies the end alpha at once and keeps it after the
		// animation ends. Without fill-after the views would snap back to full alpha.
		anim.setDuration(0);
		anim.setFillAfter(true);
		holder.button.startAnimation(anim);
		holder.icon.startAnimation(anim);
	}

	/**
	 * Builds the full item. The state shown depends on selection and stock: selected shows the
	 * check, stock above 0 shows the count, and stock of 0 shows the add icon. The holder must be
	 * set here before refreshState or onItemClicked can use it.
	 */
	public RelativeLayout createItemView(FragmentActivity frag, BoostSelectLayout parent,
			int quantityInInventory, boolean isSelected, String id,
			int levelNumber, int bIndex) {
		this.levelNumber = levelNumber;
		// A null id becomes " ", so the equals checks and lookups below never receive null.
		this.boostId = (id != null) ? id : " ";
		this.quantity = quantityInInventory;
		this.boostIndex = bIndex;
		this.selected = isSelected;
		this.fragment = frag;

		// Only the multiplier boost takes its icon from the level task and shows the double icon.
		boolean isMagnet = boostId.equals("boosts.multiplier");
		String taskType = ToonInGameJNI.getLevelTaskType(bIndex, 0);

		// Inflate the layout for the list item
		LayoutInflater inflater = frag.getLayoutInflater();
		RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(
				R.layout.boost_select_item, parent, false);

		// cache the child views that are modified later so they don't have
		// to be looked up every time the item is refreshed.
		holder = new BoostSelectItemDataHolder();
		holder.button = (Button) layoutItem
				.findViewById(R.id.boost_select_item_button_id);
		holder.icon = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_icon_id);
		holder.doubleIcon = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_double_icon_id);
		holder.addIcon = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_add_image_id);
		holder.quantityBackground = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_qback_id);
		holder.quantityText = (TextView) layoutItem
				.findViewById(R.id.boost_select_item_quantity_id);
		holder.check = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_check_id);

		String iconName = "";
		if (isMagnet) {
			iconName = LevelTaskHelper.getTaskIconName(taskType, true);
		} else {
			if (id == null) {
				id = " ";
			}
			// If no economy item is found, iconName stays empty and the image requested is just
			// ".png".
			Item item = EconomyHelper.getEconomyItemToBuyGood(id);
			if (item != null) {
				iconName = EconomyHelper.parseIconFileNameFromUserData(item
						.getXData());
			}
		}
		// The economy data holds the bare icon name, so "icon_x" becomes "icon_x.png".
		iconName += ".png";

		// create the icon representing the boost
		PatchingUtils.populateWithImage(fragment, iconName, holder.icon);

		UIUtils.setButtonDeselected(holder.button);

		holder.doubleIcon.setVisibility(isMagnet ? View.VISIBLE : View.GONE);
		// Concatenating with "" turns the count into text, e.g. 3 becomes "3". Passing the int
		// directly would be read as a resource id.
		holder.quantityText.setText(""
				+ quantityInInventory);
		holder.check.setVisibility(View.GONE);
		if (selected) {
			// change the up graphic, update the button
			holder.addIcon.setVisibility(View.GONE);
			// change the contents of the quantity
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityBackground.setVisibility(View.GONE);
			// update the checkmark
			holder.check.setVisibility(View.VISIBLE);
			UIUtils.setButtonDeselected(holder.button);
		} else if (quantityInInventory > 0) {
			holder.addIcon.setVisibility(View.GONE);
			holder.quantityText.setVisibility(View.VISIBLE);
			holder.quantityBackground.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
		} else {
			holder.addIcon.setVisibility(View.VISIBLE);
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityBackground.setVisibility(View.GONE);
			holder.check.setVisibility(View.GONE);
		}
		// The listener captures parent and boostIndex when the view is built, so each button
		// reports its own slot.
		holder.button.setOnClickListener(new OnClickListener() {

			private final BoostSelectLayout layout;
			private final int position;
			{
				this.layout = parent;
				this.position = boostIndex;
			}

			@Override
			public void onClick(View v) {
				onItemClicked(layout, position);
			}
		});
		// Must run after the selected state is known, because enablement depends on it.
		applyEnabledState();

		return layoutItem;
	}

	/**
	 * Inflates a placeholder that keeps the slot's space but is never shown. It doesn't set
	 * holder, so the child views are not cached for this item.
	 */
	public RelativeLayout createHiddenItemView(FragmentActivity frag, BoostSelectLayout parent,
			int quantityInInventory, boolean isSelected, String id,
			int levelNumber, int bIndex) {
		this.levelNumber = levelNumber;
		this.selected = isSelected;
		this.boostId = (id != null) ? id : " ";
		this.quantity = quantityInInventory;
		this.boostIndex = bIndex;
		this.fragment = frag;

		LayoutInflater inflater = frag.getLayoutInflater();
		RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(
				R.layout.boost_select_item, parent, false);

		// INVISIBLE, unlike GONE, still reserves layout space, so the other items keep their
		// positions.
		layoutItem.setVisibility(View.INVISIBLE);
		return layoutItem;
	}

	/**
	 * Variant for locked items. It uses fixed icons for the helmet and the fallback boost, and
	 * always shows the count unless the item is selected.
	 */
	public RelativeLayout createSimpleItemView(FragmentActivity frag, BoostSelectLayout parent,
			int quantityInInventory, boolean isSelected, String id,
			int levelNumber, int bIndex) {
		this.levelNumber = levelNumber;
		this.boostId = (id != null) ? id : " ";
		this.quantity = quantityInInventory;
		this.boostIndex = bIndex;
		this.selected = isSelected;
		this.fragment = frag;

		boolean isMagnet = boostId.equals("boosts.multiplier");
		String taskType = ToonInGameJNI.getLevelTaskType(bIndex, 0);

		// Inflate the layout for the list item
		LayoutInflater inflater = frag.getLayoutInflater();
		RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(
				R.layout.boost_select_item, parent, false);

		// cache the child views that are modified later so they don't have
		// to be looked up every time the item is refreshed.
		holder = new BoostSelectItemDataHolder();
		holder.button = (Button) layoutItem
				.findViewById(R.id.boost_select_item_button_id);
		holder.icon = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_icon_id);
		holder.doubleIcon = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_double_icon_id);
		holder.addIcon = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_add_image_id);
		holder.quantityBackground = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_qback_id);
		holder.quantityText = (TextView) layoutItem
				.findViewById(R.id.boost_select_item_quantity_id);
		holder.check = (ImageView) layoutItem
				.findViewById(R.id.boost_select_item_check_id);

		// The icon does not depend on the economy, so this item renders even without a buy item.
		String iconName = "";
		if (isMagnet) {
			iconName = LevelTaskHelper.getTaskIconName(taskType, true);
		} else if (boostId.equals("boosts.helmet")) {
			iconName = "icon_armor";
		} else {
			iconName = "icon_gapcap";
		}
		iconName += ".png";

		// create the icon representing the boost
		PatchingUtils.populateWithImage(fragment, iconName, holder.icon);

		UIUtils.setButtonDeselected(holder.button);

		holder.doubleIcon.setVisibility(isMagnet ? View.VISIBLE : View.GONE);
		holder.quantityText.setText(""
				+ quantityInInventory);
		holder.check.setVisibility(View.GONE);
		holder.addIcon.setVisibility(View.GONE);
		holder.quantityText.setVisibility(View.VISIBLE);
		holder.quantityBackground.setVisibility(View.VISIBLE);
		if (selected) {
			holder.check.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.GONE);
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityBackground.setVisibility(View.GONE);
			UIUtils.setButtonDeselected(holder.button);
		}

		holder.button.setOnClickListener(new OnClickListener() {

			private final BoostSelectLayout layout;
			private final int position;
			{
				this.layout = parent;
				this.position = boostIndex;
			}

			@Override
			public void onClick(View v) {
				onItemClicked(layout, position);
			}
		});
		applyEnabledState();

		return layoutItem;
	}
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * updates the item from the current inventory quantity and active state
	 * of the boost.
	 */
	public void refreshState() {

		// A boost that is already active counts as selected even when the inventory is empty.
		boolean boostPreviouslySelected = ToonInGameJNI.getBoostIsActive(boostId); 
				
		// Reread the stock so later clicks see the current quantity.
		int quantityInInventory = EconomyHelper.getQuantityInInventory(boostId);

		this.quantity = quantityInInventory;
		
		holder.quantityText.setText("" + quantityInInventory);

		// default the check mark to be invisible; it is made visible below
		// only when needed.
		holder.check.setVisibility(View.GONE);

		// Any stock above 0 also marks the item selected. Refreshing therefore auto-selects owned
		// boosts.
		if (boostPreviouslySelected || (quantityInInventory > 0)) {
			this.selected = true;

			// change the up graphic, update the button
			holder.addIcon.setVisibility(View.GONE);

			// change the contents of the quantity count to show the checkmark
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityBackground.setVisibility(View.GONE);

			// update the checkmark
			holder.check.setVisibility(View.VISIBLE);

			UIUtils.setButtonSelected(holder.button);

		} else {

			// not active and with a quantity of 0.
			this.selected = false;

			holder.addIcon.setVisibility(View.VISIBLE);

			// hide the quantity of the boost
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityBackground.setVisibility(View.GONE);

			// remove the checkmark from the lower right hand corner.
			holder.check.setVisibility(View.GONE);

			UIUtils.setButtonDeselected(holder.button);
		}

	}
	/**
	 * Four cases apply. Unselected with no stock and not locked opens the buy popup. Unselected
	 * with stock selects the item. Selected with stock deselects it. Every other case does
	 * nothing, including a selected boost with 0 left.
	 */
	public void onItemClicked(BoostSelectLayout layout, int position) {

		if (!selected && quantity == 0 && !locked) {

			// Selection doesn't change here. The item is updated later through a refresh once the
			// purchase is made.
			Popup.tryShowPopup(BoostBuyPopup.newInstance(boostId, levelNumber, boostIndex),
								"fragment_boost_buy", fragment);
				
			AlravanTrackConstants.ztCount(7, "", "", "", boostId,"purchase", String.valueOf(position),1);

			AlravanJNI.playUISoundGroupEvent("Menu", "BoostSelect");

		} else if (!selected && quantity > 0) {

			// if the quantity of the item > 0 then we select boost

			selected = true;

			// change the up graphic, update the button
			holder.addIcon.setVisibility(View.GONE);

			// change the contents of the quantity count to show the checkmark
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityBackground.setVisibility(View.GONE);

			// update the checkmark
			holder.check.setVisibility(View.VISIBLE);

			UIUtils.setButtonSelected(holder.button);

			AlravanTrackConstants.ztCount(7, "", "", "", boostId,"select", String.valueOf(position),1);

			// A locked reward boost can't be deselected once it is picked.
			if (locked) {
				holder.button.setClickable(false);
			}
			AlravanJNI.playUISoundGroupEvent("Menu", "BoostSelect");

		} else if (selected && quantity > 0) {

			// the item has a quantity greater than 0, so it is deselected
			selected = false;

			holder.addIcon.setVisibility(View.GONE);

			// show the quantity count again
			holder.quantityText.setVisibility(View.VISIBLE);
			holder.quantityBackground.setVisibility(View.VISIBLE);

			// update the checkmark
			holder.check.setVisibility(View.GONE);

			UIUtils.setButtonDeselected(holder.button);

			AlravanTrackConstants.ztCount(7, "", "", "", boostId,"deselect", String.valueOf(position),1);
			
			AlravanJNI.playUISoundGroupEvent("Menu", "BoostUnselect");

		}
	}

	public String getBoostId() {
		return boostId;
	}

	/**
	 * Holds references to the child views of one inflated item. These are filled in by
	 * createItemView and createSimpleItemView.
	 */
	static class BoostSelectItemDataHolder {

		Button button;
		ImageView icon;
		ImageView doubleIcon;
		ImageView addIcon;
		ImageView quantityBackground;
		TextView quantityText;
		ImageView check;
	}
}
