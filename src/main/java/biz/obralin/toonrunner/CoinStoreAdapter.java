/*
 * Feeds a list of StorePackage items to a list view as coin store cells. A null item becomes a
 * divider row, and any other item becomes a cell with a coin count, title, price, image and buy
 * button. Each cell's child views are cached in a ToonStoreDataHolder stored as the view tag, so a
 * recycled cell skips the view lookups. A buy click first checks the network and online state,
 * then does one of three things: shows an offline dialog, grants coins directly, or registers
 * StoreCoinsFragment.instance for the result and starts a real-money purchase.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

import java.util.List;

public class CoinStoreAdapter extends ArrayAdapter<StorePackage> {
    /**
     * Layout resource id inflated for each product cell in getView; divider rows use their own
     * fixed layout instead.
     */
    int layoutResource;
    
    public CoinStoreAdapter(Context context, int layoutResource, List<StorePackage> storePackages) {
        super(context, layoutResource, storePackages);
        
        this.layoutResource = layoutResource;
    }
    
    /**
     * The adapter's context must be a FragmentActivity, because the cast is how it reaches the
     * support fragment manager; any other context throws ClassCastException.
     */
    final void showOfflineDialog(String title, String msg, int imageId, String okLabel, boolean closeOnTouchOutside) {
        DialogFragment dialogFragment = GenericDialogFragment.newInstance(title, msg, imageId, okLabel, closeOnTouchOutside);
        dialogFragment.show(((FragmentActivity)this.getContext()).getSupportFragmentManager(), "meco_offline_start_up");
    }
    
    /**
     * Builds a new divider row on each call, with no recycling. The position argument is not used,
     * and the label is always the translated "looneys" text.
     */
    public View createDividerView(ViewGroup parent, final int position) {
        View dividerView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.store_upgrade_product_cell_divider, parent, false);
        TextView dividerText = (TextView) dividerView.findViewById(R.id.store_cell_divider_text);
        
        dividerText.setText(AlravanLocalization.Translate("looneys"));
        
        return dividerView;
    }
    
    @Override
    public View getView(int position, View cellView, ViewGroup parent) {

        View returnView = cellView;
        ToonStoreDataHolder dataHolder;
        // A null item marks a divider, and it is checked before the recycling branch so a
        // passed-in product cell is never shown as a divider.
        if (getItem(position) == null) {
        	returnView = createDividerView(parent, position);
			return returnView;
		}
        
        //if the existing cell can't be reused then create a new cell.
        //Otherwise grab the references to the child views
        
        //Re-use cell
        if(cellView != null && cellView.getTag() != null)
        {
            // Only product cells get a tag, and divider views never do, so a tagged view is known
            // to be a product cell while an untagged one falls to the create branch.
            dataHolder = (ToonStoreDataHolder)cellView.getTag();
        }
        //Create Cell
        else
        {
            LayoutInflater layoutInflator = ((Activity)getContext()).getLayoutInflater();
            cellView = layoutInflator.inflate(layoutResource, parent, false);
            dataHolder = new ToonStoreDataHolder();
            dataHolder.descriptionImage = (ImageView) cellView.findViewById(R.id.toonStoreCellDescriptionImage);
            
            dataHolder.descriptionText = (TextView) cellView.findViewById(R.id.toonStoreCellDescriptionText);

            dataHolder.descriptionTitle = (TextView) cellView.findViewById(R.id.toonStoreCellDescriptionTextTitle);

            dataHolder.priceText = (TextView) cellView.findViewById(R.id.toonStoreCellPriceText);
            
            dataHolder.buyButton = (Button) cellView.findViewById(R.id.toonStoreCellBuyButton);
            
            dataHolder.badgeTagImage = (ImageView) cellView.findViewById(R.id.toonStoreCellBadgeTag);
            dataHolder.badgeText = (TextView) cellView.findViewById(R.id.toonStoreCellBadgeText);
            
            // Without the tag, the recycle check above fails and every cell would be inflated
            // again.
            cellView.setTag(dataHolder);
        }
        
        //Hide the badge
        dataHolder.badgeTagImage.setVisibility(View.INVISIBLE);
        // Both badge views are reset to invisible on every bind, new or recycled; nothing in this
        // adapter makes them visible.
        dataHolder.badgeText.setVisibility(View.INVISIBLE);
        
        //Apply the data to the view objects
        StorePackage storePackage = getItem(position);
        
        // The package description must hold a plain integer, for example "500" gives 500; any
        // other text throws NumberFormatException while the cell is being drawn.
        final int coinAmount = Integer.parseInt(storePackage.description);
        String buckCoinDetails = AlravanLocalization.Translate("shop_coins", "count",
			coinAmount);
        
        // Opaque gold: alpha 255, red 255, green 204, blue 51, which is 0xFFFFCC33.
        int colour = Color.argb(255, 255, 204, 51);
        Spanned coloured = UIUtils.colorText(buckCoinDetails, colour);
        
        dataHolder.descriptionText.setText(coloured);
        dataHolder.descriptionTitle.setText(storePackage.packageName);
        dataHolder.priceText.setText(storePackage.usdCost);

        PatchingUtils.populateWithImage(getContext(), storePackage.descriptionImageRes, dataHolder.descriptionImage, -1, true, true, -1, -1, true);
        
        // Copied into finals so the listener captures this row's values. A recycled cell gets a
        // new listener on every bind, so a click always acts on the package currently shown.
        final String itemId = storePackage.packageIdentifier;
        dataHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logged on every click, before the fragment check, so it also counts taps that
                // lead to no action.
                AlravanTrackConstants.ztCount(108, "", "",  itemId, "", "", "", 1);
                // With no StoreCoinsFragment instance, the click does nothing beyond the tracking
                // call, and not even the click sound plays.
                if (StoreCoinsFragment.instance != null) {

                    // When this flag is true, coins are granted locally with no real-money
                    // purchase, though the same two connectivity checks still run first.
                    if (ToonInGameJNI.grantIAPforDebug()) {

                        if (!AlravanJNI.isNetworkConnected()) {
             		    	// MECO offline message
             		    	showOfflineDialog(AlravanLocalization.Translate("offline_connect"), 
             		    			AlravanLocalization.Translate("offline_buycoins"), com.bunnydash.looneytoonesdash202.R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
             		    } 
             		    
             		    else if ((!ToonInGameJNI.isOnline()) && (!AlravanJNI.isMecoDeprecated())) {
             				// Reached when the device has a network but the game reports it is not
             				// online and isMecoDeprecated is false; if isMecoDeprecated is true,
             				// the purchase goes ahead.
             				showOfflineDialog(AlravanLocalization.Translate("could_not_complete_purchase"),
                                    AlravanLocalization.Translate("trouble_connecting"), com.bunnydash.looneytoonesdash202.R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
             			}
             		    
             		    else // Grant IAP and show Confirmation popup
             		    {
             		    	// Credits coinAmount directly and calls the fragment's callback at
             		    	// once, instead of registering for a later callback as the regular
             		    	// branch does.
             		    	ToonInGameJNI.grantVirtualCoins(coinAmount, 0);
             		    	StoreCoinsFragment.instance.coinsPurchaseCallback();
             		    }
                        // Runs after any of the three branches, including the two that only showed
                        // an offline dialog.
                        EconomyHelper.trackPurchase();

                    } else { // Regular buy
                    	
                    	if (!AlravanJNI.isNetworkConnected())
                    	{
                    		showOfflineDialog(AlravanLocalization.Translate("offline_connect"),
                                    AlravanLocalization.Translate("offline_buycoins"), com.bunnydash.looneytoonesdash202.R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                    	}
                    	else if ((!ToonInGameJNI.isOnline()) && (!AlravanJNI.isMecoDeprecated())) {
             				showOfflineDialog(AlravanLocalization.Translate("could_not_complete_purchase"),
                                    AlravanLocalization.Translate("trouble_connecting"), com.bunnydash.looneytoonesdash202.R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
             			}
                    	else
                    	{
                            // Registered before purchaseItemRealMoney so the fragment is ready for
                            // the result that the purchase reports.
                            StoreCoinsFragment.instance.registerCoinsPurchaseCallback();

                            ToonInGameJNI.purchaseItemRealMoney(itemId);
                    	}
                    }
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }
            }
        });

        return cellView;
    }

    static class ToonStoreDataHolder {
        ImageView descriptionImage;
        TextView descriptionText;//coin count description
        TextView descriptionTitle;//the title for what the purchase is
        TextView priceText;//price in real money
        Button buyButton;

        ImageView badgeTagImage;
        TextView badgeText;
    }
}
