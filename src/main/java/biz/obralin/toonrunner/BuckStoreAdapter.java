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

import java.util.ArrayList;

/**
 * Adapter for the bucks (real-money) store list. Every item is a bucks package whose description
 * holds the buck count as a decimal string. Only one real-money purchase runs at a time: while
 * one is in flight, buy clicks are ignored until a purchase callback resets the guard.
 */
public class BuckStoreAdapter extends ArrayAdapter<StorePackage> {
    int layoutResource;

    /**
     * This flag is static, so every adapter instance and every rebuilt list sees the same purchase
     * in flight.
     */
    private static boolean purchaseInProgress = false;

    public BuckStoreAdapter(Context context, int layoutResource, ArrayList<StorePackage> storePackages) {
        super(context, layoutResource, storePackages);

        this.layoutResource = layoutResource;
    }

    public static boolean isPurchaseInProgress() {
        return purchaseInProgress;
    }

    /**
     * A purchase's end must reset this flag. Until then, buy taps in every list are ignored.
     */
    public static void resetPurchaseInProgress() {
        purchaseInProgress = false;
    }

    /**
     * The context must be a FragmentActivity, or the cast throws.
     */
    final void showOfflineDialog(String title, String msg, int imageId, String okLabel, boolean closeOnTouchOutside) {
        DialogFragment dialogFragment = GenericDialogFragment.newInstance(title, msg, imageId, okLabel, closeOnTouchOutside);
        // The dialog is shown under the tag "meco_offline_start_up".
        dialogFragment.show(((FragmentActivity)this.getContext()).getSupportFragmentManager(), "meco_offline_start_up");
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        ToonStoreDataHolder dataHolder;

        //Re-use cell
        if(cellView != null && cellView.getTag() != null)
        {
            dataHolder = (ToonStoreDataHolder)cellView.getTag();
        }
        //Create Cell
        else
        {
            // The context must be an Activity, or this cast throws.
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

            cellView.setTag(dataHolder);
        }

        //Hide the badge
        dataHolder.badgeTagImage.setVisibility(View.INVISIBLE);
        dataHolder.badgeText.setVisibility(View.INVISIBLE);

        //Apply the data to the view objects
        StorePackage storePackage = getItem(position);

        // The description must be a decimal count, for example "500" for 500 bucks. Any other text
        // makes parseInt throw while the row is drawn.
        final int buckAmount = Integer.parseInt(storePackage.description);
        String buckDetails = AlravanLocalization.Translate("shop_bucks", "count", buckAmount);

        // Fully opaque gold, as in the coin store.
        Spanned coloured = UIUtils.colorText(buckDetails, Color.argb(255, 255, 204, 51));

        dataHolder.descriptionText.setText(coloured);
        dataHolder.descriptionTitle.setText(storePackage.packageName);
        dataHolder.priceText.setText(storePackage.usdCost);

        PatchingUtils.populateWithImage(getContext(), storePackage.descriptionImageRes, dataHolder.descriptionImage, -1, true, true, -1, -1, true);

        // The listener is replaced on every bind, so a recycled cell buys the package it currently
        // shows.
        final String itemId = storePackage.packageIdentifier;
        dataHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One purchase at a time: taps while a purchase is running do nothing.
                if (purchaseInProgress || StoreBucksFragment.instance == null) {
                    return;
                }
                // The tap is tracked before the connection checks, so offline taps are counted
                // too.
                AlravanTrackConstants.ztCount(108, "", "", itemId, "", "", "", 1);

                // The checks run in this order: no network, then the engine offline (unless
                // deprecated), then the debug grant, and only then a real purchase.
                if (!AlravanJNI.isNetworkConnected()) {
                    showOfflineDialog(AlravanLocalization.Translate("offline_connect"),
                            AlravanLocalization.Translate("offline_buycoins"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                }
                else if ((!ToonInGameJNI.isOnline()) && (!AlravanJNI.isMecoDeprecated())) {
                    showOfflineDialog(AlravanLocalization.Translate("could_not_complete_purchase"),
                            AlravanLocalization.Translate("trouble_connecting"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                }
                else if (ToonInGameJNI.grantIAPforDebug()) {
                    // Debug path: bucks are granted directly with no real-money purchase.
                    ToonInGameJNI.grantVirtualBucks(buckAmount, 0);
                    // The debug grant never sets the guard, so it can repeat at once.
                    StoreBucksFragment.instance.bucksPurchaseCallback();
                    EconomyHelper.trackPurchase();
                }
                else {
                    // The guard is set and the callback registered before the purchase starts, so
                    // a quick result is not missed.
                    purchaseInProgress = true;
                    StoreBucksFragment.instance.beginBucksPurchase(itemId);
                    ToonInGameJNI.purchaseItemRealMoney(itemId);
                }
                // The click sound plays for every tap that passes the guard, including taps that
                // only show an offline dialog.
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }
        });

        return cellView;
    }

    static class ToonStoreDataHolder {
        ImageView descriptionImage;
        TextView descriptionText;//buck count description
        TextView descriptionTitle;//the title for what the purchase is
        TextView priceText;//price in real money
        Button buyButton;

        ImageView badgeTagImage;
        TextView badgeText;
    }
}
