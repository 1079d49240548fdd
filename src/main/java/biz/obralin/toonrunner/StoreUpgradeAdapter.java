/*
 * Binds StorePackage items to store list cells and runs coin purchases. getView treats a null item
 * as a section divider. For any other item it inflates or reuses a cell tagged with a view holder,
 * then calls bindView. bindView sets text, images, cost, level pips and visibility according to
 * whether the item is a power-up, locked, purchased or fully upgraded. It then attaches a click
 * listener that calls purchaseItem, which resolves an economy item, spends coins, and on failure
 * shows either a message dialog or the coin store popup.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyStoreCombinedActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the upgrade items in the Store. Each cell shows
 * one item, and its buy button makes the purchase.
 */
public class StoreUpgradeAdapter extends ArrayAdapter<StorePackage> {

    /**
     * Layout inflated for every non-divider cell.
     */
    int layoutResId;
    /**
     * Tracking category labels; purchaseItem logs abilitiesKey when the goodId contains
     * "abilities" and powerUpsKey otherwise.
     */
    private final String powerUpsKey = "power_ups";
    private final String abilitiesKey = "abilities";

    public StoreUpgradeAdapter(Context context, int layoutResource,
                               List<StorePackage> objects)
    {
        super(context, layoutResource, objects);
        layoutResId = layoutResource;
    }

    /**
     * Inflates a new divider on every call instead of recycling convertView. A null item at
     * position 0 gets "Special Abilities" and a null item at any other position gets "Power-ups".
     * The abilities header must therefore be first in the list.
     */
    private View createDividerView (ViewGroup parent, int position) {
        // The cast requires the adapter's context to be an Activity.
        LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
        View dividerView = layoutInflater.inflate(R.layout.store_upgrade_product_cell_divider, parent, false);
        Typeface tf = TypefaceCache.getTypeface(getContext().getAssets(),
                "font/NewRunning-Regular.otf");
        TextView dividerText = (TextView) dividerView.findViewById(R.id.store_cell_divider_text);
        dividerText.setTypeface(tf);

        if(position == 0) {
            dividerText.setText("Special Abilities");
        } else {
            dividerText.setText("Power-ups");
        }
        return dividerView;
    }

    private void bindView(View view, StorePackage item)
    {
        StoreUpgradeAdapter$StoreUpgradeDataHolder viewElements = (StoreUpgradeAdapter$StoreUpgradeDataHolder)view.getTag();
        // Upgrade type and levels come from native and economy lookups keyed by packageIdentifier.
        // They drive the description text and pips for non-power-ups.
        int pType = ToonInGameJNI.getUpgradeType(item.packageIdentifier);
        int currentUpgradeLevel = EconomyHelper.getCurrentUpgradeLevel(item.packageIdentifier);
        int maxUpgradeLevel = EconomyHelper.getMaxUpgradeLevel(item.packageIdentifier);
        // The next level is clamped at the maximum. For example, current 2 and max 5 gives next 3,
        // while current 5 and max 5 keeps next at 5 and makes fullyUpgraded true.
        int nextUpgradeLevel = (currentUpgradeLevel < maxUpgradeLevel) ? currentUpgradeLevel + 1 : currentUpgradeLevel;
        boolean fullyUpgraded = currentUpgradeLevel >= maxUpgradeLevel;

        // item.levelLocked controls the lock icon and the dimming. item.isLocked chooses between
        // the plain description with a "buy" label and the upgrade text with pips.
        boolean isLocked = item.levelLocked;
        boolean itemPurchased = item.isLocked;
        if (itemPurchased) {
            viewElements.description.setText(item.description);
        }
        else {
            float upgradeModifier = ToonInGameJNI.getUpgradeModifierForLevel(pType, nextUpgradeLevel);
            // Both %g and %d become %s so the modifier can be inserted as an already-formatted
            // string. This avoids a format mismatch between a float and %d.
            String descFormat = item.description.replace("%g", "%s");
            descFormat = descFormat.replace("%d", "%s");
            // The "##" pattern prints no decimals and rounds the modifier. For example, 12.6
            // becomes "13".
            DecimalFormat df = new DecimalFormat("##");
            String upgradeModifierString = df.format(upgradeModifier);
            String descText = String.format(descFormat, upgradeModifierString);
            if (!fullyUpgraded) {
                // A prefix chosen by fullyUpgraded distinguishes the next-level text from the
                // maxed-out text; both use the modifier for nextUpgradeLevel.
                viewElements.description.setText(AlravanLocalization.Translate("upgrade_col") + " " + descText);
            }
            else {
                viewElements.description.setText(AlravanLocalization.Translate("upgrade_full_col") + " " + descText);
            }
        }


        // Non-power-up branch. The bar and all five pips are hidden first so a recycled power-up
        // cell does not keep them. Only an unpurchased, unlocked good shows them again.
        if (!item.isPowerup) {
            viewElements.upgradeBar.setVisibility(View.GONE);
            for (int i = 0; i < 5; i++) {
                viewElements.upgradeLevels.get(i).setVisibility(View.GONE);
            }

            // dimmed must be set before the load starts, because onBitmapLoaded reads it when it
            // applies the filter.
            viewElements.icon.dimmed = isLocked;
            // Passing the icon as a Target means the loaded bitmap comes in through
            // StoreUpgradeIconImageView.onBitmapLoaded, which applies the dimmed flag.
            PatchingUtils.populateWithImage(getContext(), item.descriptionImage + ".png", (Target) viewElements.icon, R.drawable.icon_question);

            viewElements.title.setText(item.packageName);

            viewElements.headIcon.setVisibility(View.VISIBLE);
            PatchingUtils.populateWithImage(getContext(), item.characterImage + ".png", viewElements.headIcon, R.drawable.icon_question);

            // A level-locked good hides every purchase control and shows only the lock icon.
            if (isLocked) {
                viewElements.coinCost.setVisibility(View.GONE);
                viewElements.buyButton.setVisibility(View.GONE);
                viewElements.smallCoin.setVisibility(View.GONE);

                viewElements.lockIcon.setVisibility(View.VISIBLE);
            } else {
                viewElements.buyButton.setVisibility(View.VISIBLE);
                viewElements.coinCost.setVisibility(View.VISIBLE);
                viewElements.lockIcon.setVisibility(View.GONE);


                // Get the cost integer value.
                int costInt = 0;
                // usdCost is parsed with the default locale's number format, which stops at the
                // first character it cannot parse. For example, "1,500" in a US locale gives 1500.
                // On ParseException, costInt stays 0 and "0" is shown.
                try {
                    costInt =  NumberFormat.getNumberInstance(Locale.getDefault()).parse(item.usdCost).intValue();
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                // The number is formatted again with locale grouping, so 1500 displays as "1,500"
                // in a US locale.
                NumberFormat format = NumberFormat.getInstance();
                String costText = format.format(costInt);

                viewElements.coinCost.setText(costText);


                if (itemPurchased) {
                    viewElements.buyButton.setText(AlravanLocalization.Translate("buy"));
                }
                else {
                    viewElements.buyButton.setText(AlravanLocalization.Translate("upgrade"));
                    viewElements.upgradeBar.setVisibility(View.VISIBLE);



                    for (int i = 0; i < 5; i++) {
                        viewElements.upgradeLevels.get(i).setVisibility(View.VISIBLE);

                        // The first currentUpgradeLevel pips are filled. For example, level 2
                        // fills pips 0 and 1 and leaves pips 2 to 4 empty.
                        if (i < currentUpgradeLevel) {
                            Picasso.with(getContext())
                                    .load(R.drawable.upgrade_filled)
                                    .into(viewElements.upgradeLevels.get(i));
                        } else {
                            Picasso.with(getContext())
                                    .load(R.drawable.upgrade_empty)
                                    .into(viewElements.upgradeLevels.get(i));
                        }
                    }



                }
            }

            // INVISIBLE rather than GONE keeps the cell's layout stable while hiding the purchase
            // controls of a maxed good. This applies to the locked case as well.
            if (fullyUpgraded)
            {
                viewElements.buyButton.setVisibility(View.INVISIBLE);
                viewElements.coinCost.setVisibility(View.INVISIBLE);
                viewElements.smallCoin.setVisibility(View.INVISIBLE);
            }
        }
        else {
            viewElements.lockIcon.setVisibility(View.GONE);
            viewElements.coinCost.setVisibility(View.VISIBLE);
            viewElements.smallCoin.setVisibility(View.VISIBLE);
            viewElements.buyButton.setVisibility(View.VISIBLE);
            viewElements.buyButton.setText(AlravanLocalization.Translate("upgrade"));
            viewElements.title.setVisibility(View.VISIBLE);
            viewElements.upgradeBar.setVisibility(View.VISIBLE);
            viewElements.headIcon.setVisibility(View.GONE);

            viewElements.icon.dimmed = false;
            PatchingUtils.populateWithImage(getContext(), item.descriptionImage + ".png", (Target) viewElements.icon, R.drawable.icon_question);

            // Get the cost integer value.
            int costInt = 0;
            try {
                costInt =  NumberFormat.getNumberInstance(Locale.getDefault()).parse(item.usdCost).intValue();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            NumberFormat format = NumberFormat.getInstance();
            String costText = format.format(costInt);

            viewElements.coinCost.setText(costText);
            viewElements.title.setText(item.packageName);

            for (int i = 0; i < 5; i++) {
                viewElements.upgradeLevels.get(i).setVisibility(View.VISIBLE);

                // Pip i is filled when i < item.currentLevel. For example, currentLevel 3 fills
                // pips 0 to 2.
                if (i < item.currentLevel) {
                    Picasso.with(getContext())
                            .load(R.drawable.upgrade_filled)
                            .into(viewElements.upgradeLevels.get(i));
                } else {
                    Picasso.with(getContext())
                            .load(R.drawable.upgrade_empty)
                            .into(viewElements.upgradeLevels.get(i));
                }
            }

            // At level 5 or above, the purchase controls are hidden but keep their space.
            if (item.currentLevel >=5)
            {
                viewElements.buyButton.setVisibility(View.INVISIBLE);
                viewElements.coinCost.setVisibility(View.INVISIBLE);
                viewElements.smallCoin.setVisibility(View.INVISIBLE);
            }
        }
        // The listener captures item.upgradeLevel and the flags as they are now. Each bind of a
        // recycled cell replaces the previous listener.
        String goodId = item.packageIdentifier;
        int upgradeLevelInt = item.upgradeLevel;

        boolean isBuyItem = item.isLocked;
        boolean isPowerup = item.isPowerup;
        AlravanButton button = viewElements.buyButton;
        button.setOnClickListener(new StoreUpgradeAdapter$1(this, isBuyItem, isPowerup, goodId, upgradeLevelInt));

        // forceUpgradeGoodId must be non-null here because equals is called on it. Each matching
        // bind adds a new one-shot listener, which removes itself after its first layout pass.
        if(MyStoreCombinedActivity.forceUpgradeGoodId.equals(goodId)) {
            button.getViewTreeObserver().addOnGlobalLayoutListener(new StoreUpgradeAdapter$2(this, button));
        }
    }

    /**
     * Buys the upgrade with coins, or offers more coins if that fails.
     * @param goodId The goodId of the upgrade to buy.
     * @param upgradeLevel The level of the upgrade to buy.
     * @param buyItem Whether the good itself is bought rather than a level of it.
     */
    public void purchaseItem(String goodId, int upgradeLevel, boolean buyItem)
    {
        Item store_item;
        // buyItem chooses the good-only lookup; otherwise the economy item for that specific level
        // is looked up.
        if (buyItem) {
            store_item = EconomyHelper.getEconomyItemToBuyGood(goodId);
        }
        else {
            store_item = EconomyHelper.getEconomyItemToBuyGood(goodId, upgradeLevel);
        }

        // If no economy item is found, nothing happens: no event, no dialog and no tracking.
        if (store_item != null) {
            boolean result = EconomyHelper.purchaseVirtualItemWithCoins(store_item.getCode());

            if (result) {
                // On success, a PlayerCurrencyChangeEvent is posted so that subscribers can
                // refresh what they show from the coin balance.
                EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
            }
            else {
                // The cast requires the adapter's context to be a MyStoreCombinedActivity.
                MyStoreCombinedActivity activity = (MyStoreCombinedActivity) getContext();
                // When isTitan is true, a failed purchase shows a localized message dialog and
                // logs its category. Otherwise the coin store popup is offered.
                if (AlravanJNI.isTitan()) {
                    GenericDialogFragment genericDialog = GenericDialogFragment.newInstance(
                            AlravanLocalization.Translate("keep_running_coins"),
                            null, 0,
                            AlravanLocalization.Translate("ok"),
                            true);
                    genericDialog.show(activity.getSupportFragmentManager(), "meco_offline_start_up");
                    AlravanTrackConstants.ztCount(263, "", "",
                            goodId.contains(abilitiesKey) ? abilitiesKey : powerUpsKey,
                            "", "", "", 1);
                } else {
                    Popup.tryShowPopup(CoinStorePopup.newInstance(), "fragment_toon_store", activity);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item marks a divider row; every other item is a product cell.
        StorePackage item = getItem(position);

        // Determine if we're using this as a header or not
        if (item == null) {
            convertView = createDividerView(parent, position);

            // Determine if we're binding against a new view, or an existing one
        } else {

            // Divider views carry no tag, so a recycled divider fails this check and is replaced
            // by a freshly inflated cell. It is never bound as a product.
            if ((convertView == null) || (convertView.getTag() == null)) {
                LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
                convertView = layoutInflater.inflate(layoutResId, parent, false);

                // Stash references to all of our views in our view holder
                StoreUpgradeAdapter$StoreUpgradeDataHolder viewElements = new StoreUpgradeAdapter$StoreUpgradeDataHolder();
                viewElements.icon = (StoreUpgradeIconImageView)convertView.findViewById(R.id.store_cell_image);
                viewElements.title = (TextView)convertView.findViewById(R.id.store_cell_title_text);
                viewElements.description = (TextView)convertView.findViewById(R.id.store_cell_description_text);
                // The order matters: index i here is pip i in bindView's loops, which always touch
                // exactly five entries.
                viewElements.upgradeLevels = new ArrayList<ImageView>();
                viewElements.upgradeLevels.add((ImageView)convertView.findViewById(R.id.store_cell_upgrade_level_0));
                viewElements.upgradeLevels.add((ImageView)convertView.findViewById(R.id.store_cell_upgrade_level_1));
                viewElements.upgradeLevels.add((ImageView)convertView.findViewById(R.id.store_cell_upgrade_level_2));
                viewElements.upgradeLevels.add((ImageView)convertView.findViewById(R.id.store_cell_upgrade_level_3));
                viewElements.upgradeLevels.add((ImageView)convertView.findViewById(R.id.store_cell_upgrade_level_4));
                viewElements.buyButton = (AlravanButton)convertView.findViewById(R.id.store_cell_buy_button);
                viewElements.smallCoin = (ImageView)convertView.findViewById(R.id.store_cell_small_coin);
                viewElements.coinCost = (TextView)convertView.findViewById(R.id.store_cell_coin_cost_text);
                viewElements.upgradeBarText = (TextView)convertView.findViewById(R.id.store_cell_upgrade_bar_text);
                viewElements.lockIcon = (ImageView)convertView.findViewById(R.id.store_cell_lock);
                viewElements.upgradeBar = (LinearLayout)convertView.findViewById(R.id.upgrade_store_cell_bar_id);
                viewElements.headIcon = (ImageView)convertView.findViewById(R.id.store_cell_head);

                convertView.setTag(viewElements);
            }

            // Binding runs on both new and recycled cells, so bindView must reset every visibility
            // it depends on.
            bindView(convertView, item);
        }

        return convertView;
    }


}
