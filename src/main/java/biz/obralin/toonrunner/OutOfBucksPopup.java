/*
 * Shows a popup offering up to three bucks packages and runs the purchase flow for the chosen one.
 * onCreate registers with EventBus and stores itself in the static instance. onCreateView wires
 * the close and more buttons, shows the balance, and fills the cards from store packages filtered
 * by an id list that depends on payer status. A buy tap sets the static purchaseInProgress flag,
 * which blocks other taps, then grants bucks directly in debug mode or starts a real-money
 * purchase whose result reaches bucksPurchaseCallback, which BucksPurchasedEvent also triggers.
 * onDismiss clears instance and the flag, unregisters, and may open the starter pack popup.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.BucksPurchasedEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OutOfBucksPopup extends Popup {

    /**
     * Where the popup was opened from; it is read from the surf_loc argument in onCreate and sent
     * with the open tracking event.
     */
    private String surfLocation;
    /**
     * Set in onCreate and cleared in onDismiss. Buy taps abort while it is null, and the debug
     * grant path calls the callback through it.
     */
    public static OutOfBucksPopup instance = null;
    /**
     * Id of the package being bought, included in the result tracking. Because it is static, it is
     * shared across popup instances; doUnregisterBucksPurchaseCallback clears it.
     */
    public static String lastPurchasedItem = null;

    /**
     * The location goes into the arguments bundle, so it survives fragment recreation, unlike a
     * constructor field.
     */
    public static OutOfBucksPopup newInstance(String surfLocation) {
        OutOfBucksPopup newfragment = new OutOfBucksPopup();
        Bundle args = new Bundle();
        args.putString("surf_loc", surfLocation);
        newfragment.setArguments(args);
        return newfragment;
    }

    /**
     * Static, so one pending purchase blocks the close, more and buy taps on any instance until
     * the callback or onDismiss resets it.
     */
    static boolean purchaseInProgress = false;

    final void showGenericDialog(String title, String body, int drawableID, String buttonString, boolean error) {
        GenericDialogFragment gdf = GenericDialogFragment.newInstance(title, body, drawableID, buttonString, error);
        // Needs a non-null activity; in the code here it is only called from buy handlers while
        // the popup is showing.
        gdf.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
    }

    public static boolean canBeShown() {
        //Always allowed to show out of bucks popup
        return true;
    }

    private void setupButtons() {

        ImageButton close_button = (ImageButton) rootView.findViewById(R.id.out_of_bucks_back_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is ignored while a purchase is pending. Otherwise the popup posts a
                // currency change event before it dismisses.
                if (!purchaseInProgress) {
                    EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                    OutOfBucksPopup.this.dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                    AlravanTrackConstants.ztCount(121, "", "", "close", "", "", "", 1);
                }
            }
        });
        UIUtils.setupButton((View) close_button);

        View more_button = rootView.findViewById(R.id.out_of_bucks_more);
        more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!purchaseInProgress) {
                    EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                    OutOfBucksPopup.this.dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                    AlravanTrackConstants.ztCount(121, "", "", "more", "", "", "", 1);
                    // The more link leads to the coin-to-buck exchange when isTitan is true, and
                    // to the full buck store otherwise.
                    if (AlravanJNI.isTitan()) {
                        showPopup(CoinBuckExchangeDialogFragment.create(), "coin_buck_exchange_dialog_fragment", getActivity());
                    } else {
                        showPopup(BuckStorePopup.newInstance("out_of_bucks"), "fragment_buck_store", getActivity());
                    }
                }
            }
        });
    }

    private void populateItems() {
        View badge_index = rootView.findViewById(R.id.out_of_bucks_badge);
        View badge_text = rootView.findViewById(R.id.out_of_bucks_badge_text);

        View big_back = rootView.findViewById(R.id.out_of_bucks_big_back);

        View[] item_back = new View[3];
        item_back[0] = rootView.findViewById(R.id.out_of_bucks_item_back_1);
        item_back[1] = rootView.findViewById(R.id.out_of_bucks_item_back_2);
        item_back[2] = rootView.findViewById(R.id.out_of_bucks_item_back_3);

        ImageView[] item_icon = new ImageView[3];
        item_icon[0] = (ImageView) rootView.findViewById(R.id.out_of_bucks_item_icon_1);
        item_icon[1] = (ImageView) rootView.findViewById(R.id.out_of_bucks_item_icon_2);
        item_icon[2] = (ImageView) rootView.findViewById(R.id.out_of_bucks_item_icon_3);

        TextView[] item_count = new TextView[3];
        item_count[0] = (TextView) rootView.findViewById(R.id.out_of_bucks_item_count_1);
        item_count[1] = (TextView) rootView.findViewById(R.id.out_of_bucks_item_count_2);
        item_count[2] = (TextView) rootView.findViewById(R.id.out_of_bucks_item_count_3);

        TextView[] item_price = new TextView[3];
        item_price[0] = (TextView) rootView.findViewById(R.id.out_of_bucks_item_price_1);
        item_price[1] = (TextView) rootView.findViewById(R.id.out_of_bucks_item_price_2);
        item_price[2] = (TextView) rootView.findViewById(R.id.out_of_bucks_item_price_3);

        Button[] item_button = new Button[3];
        item_button[0] = (Button) rootView.findViewById(R.id.out_of_bucks_item_button_1);
        item_button[1] = (Button) rootView.findViewById(R.id.out_of_bucks_item_button_2);
        item_button[2] = (Button) rootView.findViewById(R.id.out_of_bucks_item_button_3);

        //Load in the data we want to show, only show this card if we have a valid list of items to show

        AdManager adMgr = AdManager.getInstance();

        String out_of_bucks_items;
        // Payers and non-payers get different comma-separated id lists from native code; for
        // example, "a,b,c" becomes three allowed ids.
        if (adMgr.isUserNonPayer()) {
            out_of_bucks_items = ToonInGameJNI.getOutOfBucks4NonPayerItems();
        } else {
            out_of_bucks_items = ToonInGameJNI.getOutOfBucks4PayerItems();
        }

        // An empty string splits into one empty id, so allowed_items then has size 1 and the
        // single-card layout is used even though no package matches.
        List<String> allowed_items = Arrays.asList(out_of_bucks_items.split(","));

        ArrayList<StorePackage> all_store_items = StoreBucksFragment.loadBucksPackages(getActivity());
        // With no store packages loaded, all cards keep their layout defaults and no buy handlers
        // are attached.
        if (all_store_items != null && all_store_items.size() > 0) {
            int count = 0;

            // special case handling for the case of only 1 out of bucks item
            if (allowed_items.size() == 1) {
                // Single-item mode uses the large background and only the middle slot (index 1),
                // with the badge hidden.
                big_back.setVisibility(View.VISIBLE);

                for (View item : item_back) {
                    item.setVisibility(View.INVISIBLE);
                }

                item_icon[0].setVisibility(View.INVISIBLE);
                item_icon[1].setVisibility(View.VISIBLE);
                item_icon[2].setVisibility(View.INVISIBLE);

                item_count[0].setVisibility(View.INVISIBLE);
                item_count[1].setVisibility(View.VISIBLE);
                item_count[2].setVisibility(View.INVISIBLE);

                item_price[0].setVisibility(View.INVISIBLE);
                item_price[1].setVisibility(View.VISIBLE);
                item_price[2].setVisibility(View.INVISIBLE);

                item_button[0].setVisibility(View.INVISIBLE);
                item_button[1].setVisibility(View.VISIBLE);
                item_button[2].setVisibility(View.INVISIBLE);

                badge_index.setVisibility(View.INVISIBLE);
                badge_text.setVisibility(View.INVISIBLE);

                // Starting at 1 places the matching package in the visible middle slot rather than
                // the hidden first slot.
                count = 1;
            } else {
                big_back.setVisibility(View.INVISIBLE);
                for (int i = 0; i < item_icon.length; i++) {
                    item_back[i].setVisibility(View.VISIBLE);
                    item_icon[i].setVisibility(View.VISIBLE);
                    item_count[i].setVisibility(View.VISIBLE);
                    item_price[i].setVisibility(View.VISIBLE);
                    item_button[i].setVisibility(View.VISIBLE);
                }

                badge_index.setVisibility(View.VISIBLE);
                badge_text.setVisibility(View.VISIBLE);
            }

            for (final StorePackage pkg : all_store_items) {
                // Packages fill the slots in store-list order, not in the order of the allowed
                // list; any match after the third slot is skipped.
                if (allowed_items.contains(pkg.packageIdentifier) && count < item_icon.length) {

                    Picasso.with(getActivity())
                            .load(pkg.descriptionImageRes)
                            .into(item_icon[count]);

                    // The package description must hold the buck amount as digits, such as "500",
                    // which shows as 500; parseInt throws on any other text. The debug path grants
                    // this same amount.
                    final int price = Integer.parseInt(pkg.description);
                    item_count[count].setText(price + "");
                    item_price[count].setText(pkg.usdCost);
                    final String itemId = pkg.packageIdentifier;
                    item_button[count].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlravanTrackConstants.ztCount(121, "", "", "buy", itemId, "", "", 1);
                            // The tap is tracked before this check, even when it is then ignored.
                            if (purchaseInProgress || instance == null) {
                                // abort
                            } else {

                                // Cancelling is disabled for the purchase and turned back on at
                                // the end of bucksPurchaseCallback.
                                OutOfBucksPopup.this.setCancelable(false);
                                purchaseInProgress = true;

                                // When the native debug flag is set, bucks are granted locally
                                // without a store, and the callback runs at once through instance.
                                if (ToonInGameJNI.grantIAPforDebug()) {
                                    // Enable mock IAP purchases
                                    if (AlravanJNI.isNetworkConnected() && (ToonInGameJNI.isOnline() || AlravanJNI.isMecoDeprecated())) {
                                        ToonInGameJNI.grantVirtualBucks(price, 8);
                                        lastPurchasedItem = itemId;
                                        instance.bucksPurchaseCallback();
                                    } else {
                                        showGenericDialog(AlravanLocalization.Translate("offline_connect"), AlravanLocalization.Translate("offline_buycoins"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                                        // Each failure path clears the flag itself, since no
                                        // purchase callback will follow.
                                        purchaseInProgress = false;
                                    }
                                    EconomyHelper.trackPurchase();
                                } else {
                                    // A real purchase needs a network connection and also either
                                    // the online state or isMecoDeprecated. With the network up
                                    // but neither of these, the player sees the could-not-complete
                                    // dialog.
                                    if (AlravanJNI.isNetworkConnected()) { //tries to buy item
                                        if (!ToonInGameJNI.isOnline() && !AlravanJNI.isMecoDeprecated()) {
                                            AlravanTrackConstants.ztCount(186, 0);
                                            showGenericDialog(AlravanLocalization.Translate("could_not_complete_purchase"), AlravanLocalization.Translate("trouble_connecting"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                                            purchaseInProgress = false;
                                        } else {
                                            AlravanTrackConstants.ztCount(186, 1);
                                            // beginPurchase records the id and registers the
                                            // native callback before the purchase call runs, so
                                            // the callback is in place first.
                                            instance.beginPurchase(itemId);
                                            ToonInGameJNI.purchaseItemRealMoney(itemId);
                                        }
                                    } else { // tries to buy but network is not connected
                                        showGenericDialog(AlravanLocalization.Translate("offline_connect"), AlravanLocalization.Translate("offline_buycoins"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                                        purchaseInProgress = false;
                                    }
                                }
                                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                            }

                        }
                    });
                    count++;
                }
            }
        }
    }

    private native void registerBucksPurchaseCallback();

    private native void unregisterBucksPurchaseCallback();

    /**
     * Writes the static lastPurchasedItem through this, so every instance sees the value.
     */
    public void beginPurchase(String itemId) {
        this.lastPurchasedItem = itemId;
        registerBucksPurchaseCallback();
    }


    public void bucksPurchaseCallback() {
        // Clears the pending flag first, so close and more work again whatever the status turns
        // out to be.
        purchaseInProgress = false;
        AlravanTrackConstants.ztCount(187, 0);

        // Status codes 2 to 5 each get their own tracking count, and any other value gets a
        // fallback count. Only status 4 also shows the economy dialog here, and only while the
        // fragment is added to an activity that is not finishing.
        int result = ToonInGameJNI.getPurchaseStatus();
        if (result == 2) {
            AlravanTrackConstants.ztCount(191, 0);
        } else if (result == 3) {
            AlravanTrackConstants.ztCount(189, 0);
        } else if (result == 4) {
            if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                try {
                    GenericDialogFragment newGDF = GenericDialogFragment.newInstance(AlravanLocalization.Translate("unable_to_connect_economy"), AlravanLocalization.Translate("your_coin_and_buck_will_update"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                    newGDF.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
                } catch (IllegalStateException e) {
                    Log.e("fragment_out_of_bucks", e.getMessage());
                    MeldelixCrashManager.logHandledException(e);
                }
            }
            AlravanTrackConstants.ztCount(192, 0);
        } else if (result == 5) {
            AlravanTrackConstants.ztCount(188, 0);
        } else {
            // Unrecognized purchase status
            AlravanTrackConstants.ztCount(190, 0);
        }
        AlravanTrackConstants.ztCount(121, "", "", "buy", lastPurchasedItem, "", "", 1);

        // Widgets may only be shown or modified on the UI thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The status is read again inside the runnable, so the dialog and the dismiss
                    // choice use the value current when the runnable runs.
                    int result = ToonInGameJNI.getPurchaseStatus();
                     String msg = BuckStorePopup.getPurchaseStatusMessage(result);
                    String title = BuckStorePopup.getPurchaseStatusDetail(result);
                    if (result == 4) {
                        GenericDialogFragment newGDF = GenericDialogFragment.newInstance(AlravanLocalization.Translate("unable_to_connect_economy"), AlravanLocalization.Translate("your_coin_and_buck_will_update"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
                        newGDF.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
                    }
                    // Statuses 3 and 4 dismiss at once after posting a currency change. Any other
                    // status shows an alert with the store's message and title, and the popup
                    // closes only when the alert's button is pressed.
                    if (result == 3 || result == 4) {
                        EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                        OutOfBucksPopup.this.dismiss();
                    } else {
                        AlertDialogHelper.showAlert(getActivity(), msg, title, AlravanLocalization.Translate("ok"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                OutOfBucksPopup.this.dismiss(); // exit
                            }
                        }, false);
                    }
                    // The balance is refreshed on both branches; updateBuckBalance does nothing
                    // while rootView is null.
                    updateBuckBalance();
                }
            });
        }
        // Runs right after the runnable is posted, possibly before it executes, and turns
        // cancelling back on whatever the status.
        setCancelable(true);
    }

    public void doUnregisterBucksPurchaseCallback() {
        // Clears the shared item id and removes the native callback registered by beginPurchase.
        lastPurchasedItem = null;
        unregisterBucksPurchaseCallback();
    }

    public void updateBuckBalance() {
        // Skipped until onCreateView has inflated the layout.
        if (rootView != null) {

            View coinView = rootView.findViewById(R.id.out_of_bucks_coin_layout);
            TextView coinText = (TextView) coinView.findViewById(R.id.coin_layout_text);

            long buckBalance = EconomyHelper.getBuckBalance();
            // The locale's number format adds grouping, so 12345 shows as 12,345 in an English
            // locale.
            coinText.setText(NumberFormat.getInstance().format(buckBalance));
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A full-size window with a 0.8 dim, set before super.onCreate runs.
        matchParent = true;
        dimAmount = 0.8f;

        if (getArguments() != null) {
            surfLocation = getArguments().getString("surf_loc");
        }
        // Pairs with the unregister in onDismiss; while registered, EventBus delivers
        // BucksPurchasedEvent to onEventMainThread.
        EventBus.getDefault().register(this);
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.out_of_bucks_popup, container);

        if (rootView != null) {
            TextView more_button = (TextView)rootView.findViewById(R.id.out_of_bucks_more);
            SpannableString content = new SpannableString(more_button.getText().toString());
            // Underlines the more link's existing text over its full length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            more_button.setText(content);
            setupButtons();
            updateBuckBalance();
            populateItems();
            // Tracks the popup opening with the stored location, which stays null when no
            // arguments were set.
            AlravanTrackConstants.ztCount(120, "", "", surfLocation, "", "", "", 1);
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        instance = null;
        // The currency event is skipped while a purchase is pending. The flag is then cleared
        // after super.onDismiss, so later popups are not blocked.
        if (!purchaseInProgress) {
            EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
        }
        EventBus.getDefault().unregister(this);
        super.onDismiss(dialog);
        purchaseInProgress = false;

        // After this popup closes, the starter pack popup opens next whenever its own check allows
        // it.
        boolean presentStarterPack = StarterPackPopup.canShowStarterPack(true);
        if (presentStarterPack) {
            showPopup(StarterPackPopup.newInstance(true), "fragment_starter_pack", getActivity());
        }
    }

    /**
     * EventBus calls this on the main thread, and it sends purchase results to the same handler
     * the debug path uses.
     */
    public void onEventMainThread(BucksPurchasedEvent event){
        bucksPurchaseCallback();
    }

}
