/*
 * Shows a one-offer starter pack dialog and runs its purchase. canShowStarterPack decides whether
 * the offer may surface, using a fixed order of checks, and logs the first check that fails.
 * newInstance creates the dialog with a fromStore flag that is also kept in its arguments. On view
 * creation the dialog wires the close button and builds StorePackage records from the "lt.packs"
 * economy category. It then fills the UI for the item picked by the test variant and reschedules
 * the next surfacing. A buy tap sets the static purchaseInProgress flag and either grants currency
 * directly or starts a native real-money purchase; bucksPurchaseCallback clears that flag, tracks
 * the status and closes the dialog.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.BucksPurchasedEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Category;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog subclass of Popup. The static instance points at the live dialog from onCreate until
 * onDismiss, so the buy handler can reach it and calls are skipped while it is null.
 */
public class StarterPackPopup extends Popup {
    // static singleton instance
    public static StarterPackPopup instance = null;

    // member data
    boolean fromStore;

    // super static items
    public static String purchasedItemCode;
    /**
     * Static, so the flag outlives any one dialog. A buy tap sets it, and while it is set the back
     * button and further buy taps are ignored. It is cleared by bucksPurchaseCallback, by each
     * offline branch of the buy handler and at the end of onDismiss.
     */
    static boolean purchaseInProgress = false;

    /**
     * Returns null when the "lt.packs" category is missing. Otherwise it returns one StorePackage
     * per item, in category order, which can be an empty list.
     */
    public static ArrayList<StorePackage> buildStorePackages(Context context) {
        ArrayList<StorePackage> packs = null;

        Category category = EconomyHelper.getEconomyCategoryByCode("lt.packs");
        if (category == null) {
            return null;
        }

        List<Item> items = category.getItems();

        packs = new ArrayList<StorePackage>();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> packageInfo = new HashMap<String, Object>();

            Item item = items.get(i);
            packageInfo.put("package_name", item.getName());
            packageInfo.put("package_identifier", item.getCode());

            //get description / store tab
            String description = "";
            String storeTab = "";

            List<AccountAdjustmentRecord> currencyAdjustments = item.getCurrencyAdjustments();
            // Only currency adjustments count. Amounts and tabs are joined with "|" in the same
            // order, so the two strings stay index-aligned; two adjustments of 500 bucks and 2000
            // coins give "500|2000" and "alravan_bucks|coins_lower".
            for (int index = 0; index < currencyAdjustments.size(); index++) {
                AccountAdjustmentRecord currencyAdjustment = currencyAdjustments.get(index);
                if (currencyAdjustment.isCurrencyAdjustment()) {
                    if (description.length() > 0) {
                        description += "|";
                        storeTab += "|";
                    }

                    description += currencyAdjustment.getAmount();

                    // Any currency code other than "alravan_buck" is shown under the coins tab.
                    if (currencyAdjustment.getCode().equals("alravan_buck")) {
                        storeTab += "alravan_bucks";
                    } else {
                        storeTab += "coins_lower";
                    }
                }
            }

            packageInfo.put("description", description);
            packageInfo.put("store_tab", storeTab);

            // The variant name later becomes the star text, with its first space turned into a
            // line break.
            packageInfo.put("store_subtab", item.getVariantName());

            // usd_cost is the original price's display string. If that is null or empty, it is "$"
            // plus the localized price as a double, so a localized 5.0 gives "$5.0".
            String cost = item.getOriginalPrice().getDisplayPrice();
            if (cost == null || cost.equals("")) {
                cost = "$" + item.getLocalizedPrice().getPriceAsDouble();
            }

            packageInfo.put("usd_cost", cost);

            //Get mtx_identifier.
            String mtx;
            // mtx_identifier falls back to the original price's own double instead. It can
            // therefore differ from usd_cost only when the display string is empty, and the popup
            // shows it as the old price.
            Price price = item.getOriginalPrice();
            mtx = price.getDisplayPrice();
            if (mtx == null || mtx.equals("")) {
                mtx = "$" + price.getPriceAsDouble();
            }

            packageInfo.put("mtx_identifier", mtx);
            // The icon string is split on "|" when the dialog is filled, so its entries line up by
            // index with the amounts and tabs above.
            packageInfo.put("description_image", EconomyHelper.parseIconFileNameFromUserData(item.getXData()));

            StorePackage pack = new StorePackage(packageInfo);
            packs.add(pack);
        }

        return packs;
    }

    // Shows a generic dialog on top of the popup
    final void showGenericDialog(String title, String message, int icon, String okayButtonText, boolean cancelable) {
        // Uses the same fragment tag as the status-4 dialog shown after a purchase.
        GenericDialogFragment newFragment = GenericDialogFragment.newInstance(title, message, icon, okayButtonText, cancelable);
        newFragment.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
    }

    // static creator
    public static StarterPackPopup newInstance(boolean fromStore) {
        // fromStore is kept both on the field and in the arguments, because a fragment the system
        // recreates gets back only its arguments, and onCreateView reads them.
        StarterPackPopup popup = new StarterPackPopup();
        popup.fromStore = fromStore;
        Bundle args = new Bundle();
        args.putBoolean("fromStore", fromStore);
        popup.setArguments(args);
        return popup;
    }

    /**
     * The checks run in order and only the first failure becomes the reject reason.
     * surfaceOnCreateMode skips the level and view-count checks and is passed on to pick the
     * surfacing time.
     */
    public static boolean canShowStarterPack(boolean surfaceOnCreateMode) {
        // Returns before any tracking, so this case sends no reject count.
        if (AlravanJNI.isTitan()) {
            return false;
        }

        // Get the variant of the starter pack test.
        int variant = 0;
        try {
            // If the native method is missing, the error is logged and variant stays 0, which then
            // fails the variant check.
            variant = AlravanJNI.getStarterPackVariant();
        } catch (UnsatisfiedLinkError e) {
            MeldelixCrashManager.logHandledException(e);
        }

        // Find out time when the starter pack should first be surfaced.
        int timeToSurface = AlravanJNI.getSecsToSurfaceStarterPack(surfaceOnCreateMode);

        // If any of the following checks fails, return false
        // and log precisely why it failed.
        String rejectReason = "";
        // Only variants of 2 or more are eligible.
        if (variant <= 1) {
            // not eligible for starter pack
            rejectReason = "wrong_variant";
        } else if (!ConnectionManager.isConnected()) {
            // no internet
            rejectReason = "no_internet";
        } else if (!AlravanJNI.isStartupCompleteAndOnline()) {
            rejectReason = "meco_problems";
        } else if (!AdManager.getInstance().isUserNonPayer()) {
            // user is a payer
            rejectReason = "payer";
        } else if (!surfaceOnCreateMode && (ToonInGameJNI.getLastAccessibleLevelOrdinal() <= 5)) {
            // level too low
            rejectReason = "level_not_five";
        } else if ((timeToSurface > 0) && (AlravanJNI.getTimeNow() < timeToSurface)) {
            // not time to show yet
            rejectReason = "too_soon";
        } else if (!surfaceOnCreateMode && (AlravanJNI.getNumTimesSeenStarterPack() >= 99)) {
            rejectReason = "too_many_views";
        } else if (EconomyHelper.getEconomyCategoryByCode("lt.packs") == null) {
            rejectReason = "no_packs";
        }

        // A rejected call sends exactly one count carrying its reason; an accepted call sends
        // nothing.
        if (rejectReason.length() != 0) {
            AlravanTrackConstants.ztCount(257,
                    "", "", rejectReason, "", "", "", 1);
            return false;
        } else {
            return true;
        }
    }

    // Initialize the back button
    private void setupBackButton() {
        ImageButton backButton = (ImageButton)rootView.findViewById(R.id.starter_pack_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while a purchase is in progress, so the dialog stays open until
                // bucksPurchaseCallback clears the flag.
                if (!purchaseInProgress) {
                    // user closed popup w/o buying
                    EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                    dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                    AlravanTrackConstants.ztCount(228,
                            "", "", fromStore ? "post_store" : "map", "close", "", "", 1);
                }
            }
        });
        UIUtils.setupButton((View) backButton);
    }

    // Load content into the UI
    private void populateStarterPack() {
        Button buyButton = (Button)rootView.findViewById(R.id.starter_pack_buy_button);

        LinearLayout itemLayout = (LinearLayout)rootView.findViewById(R.id.starter_pack_item_layout);

        TextView oldPrice = (TextView)rootView.findViewById(R.id.starter_pack_price_old);
        TextView newPrice = (TextView)rootView.findViewById(R.id.starter_pack_price_new);

        TextView starText = (TextView)rootView.findViewById(R.id.starter_pack_star_text);

        // Figure out what starter pack item we're supposed to display.
        int variant = AlravanJNI.getStarterPackVariant();
        // Variants of 1 or less give an empty name. Unless some package has an empty code, nothing
        // then matches and the dialog dismisses itself with a "wrong_item" count.
        String itemName = (variant > 1) ? ToonInGameJNI.getStarterPackItem(variant) : "";

        // Create 'StorePackage's from all the market items.
        ArrayList<StorePackage> storePackages = buildStorePackages(getActivity());

        if (storePackages != null) {
            // Find the item in 'storePackages' that matches the identifier we want.
            boolean found_package=false;
            for (StorePackage pkg :storePackages) {
                if (itemName.equals(pkg.packageIdentifier)) {
                    // We found the right item!  Fill in the UI.
                    // Inflate the layout for each item and fill in the dynamic data.
                    LayoutInflater inflater = LayoutInflater.from(getActivity());

                    // The three "|"-joined strings become parallel arrays: "500|2000" with
                    // "alravan_bucks|coins_lower" gives two rows.
                    String[] descImages = pkg.descriptionImage.split("\\|");
                    String[] descriptions = pkg.description.split("\\|");
                    String[] storeTabs = pkg.storeTab.split("\\|");

                    // Reorder descriptions and storeTabs so alravan bucks appear first.
                    if (descriptions.length >=2 && storeTabs.length >= 2) {
                        // Only indexes 0 and 1 are looked at. When tab 0 is not bucks, the amounts
                        // and tabs at those indexes swap, so "2000|500" with
                        // "coins_lower|alravan_bucks" becomes "500|2000" with bucks first.
                        if (!storeTabs[0].equals("alravan_bucks")) {
                            String tmp;

                            tmp = descriptions[0];
                            descriptions[0] = descriptions[1];
                            descriptions[1] = tmp;

                            tmp = storeTabs[0];
                            storeTabs[0] = storeTabs[1];
                            storeTabs[1] = tmp;
                        }
                    }

                    int numBucks = 0, numCoins = 0;

                    // One row is built per index present in both the icons and the amounts; extra
                    // entries in the longer array are dropped.
                    for (int i = 0; i < descImages.length && i < descriptions.length; i++) {
                        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.starter_pack_item, itemLayout, false);

                        ImageView descImage = (ImageView)layout.findViewById(R.id.starter_pack_item_icon);
                        TextView descAmount = (TextView)layout.findViewById(R.id.starter_pack_item_amount);
                        TextView descType = (TextView)layout.findViewById(R.id.starter_pack_item_type);

                        // The drawable is found by name in the package that holds
                        // R.drawable.bar_bugs, and an unknown name yields 0.
                        int resID = getActivity().getResources().getIdentifier(
                                descImages[i], "drawable", getActivity().getResources().getResourcePackageName(R.drawable.bar_bugs)
                        );

                        RequestCreator rc = Picasso.with(getActivity()).load(resID);
                        rc.into(descImage);

                        // Each amount must parse as an int. It is shown with locale grouping, so
                        // 2000 becomes "2,000" in an English locale.
                        descAmount.setText(NumberFormat.getInstance().format(Integer.parseInt(descriptions[i])));
                        descType.setText(AlravanLocalization.Translate(storeTabs[i]));

                        itemLayout.addView(layout);

                        // The per-tab totals feed the debug grant below; tabs other than these two
                        // count toward neither total.
                        if (storeTabs[i].equals("alravan_bucks")) {
                            numBucks += Integer.parseInt(descriptions[i]);
                        } else if (storeTabs[i].equals("coins_lower")) {
                            numCoins += Integer.parseInt(descriptions[i]);
                        }
                    }

                    // The old price shows mtx_identifier and the new price shows usd_cost.
                    oldPrice.setText(pkg.mtxIdentifier);
                    newPrice.setText(pkg.usdCost);
                    // Only the first space breaks the line: "Best Value Deal" becomes "Best" over
                    // "Value Deal".
                    starText.setText(pkg.storeSubtab.replaceFirst(" ", "\n"));

                    // Set purchase button callback.
                    final int mBucks = numBucks, mCoins = numCoins;
                    final String packageIdentifier = pkg.packageIdentifier;
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is set before any branch, so a second tap during the
                            // purchase is ignored. instance must be non-null because two branches
                            // call methods on it.
                            if (!purchaseInProgress && instance != null) {
                                purchaseInProgress = true;

                                // Debug grant path. With connectivity, it grants the summed bucks
                                // and coins locally and calls bucksPurchaseCallback at once
                                // instead of waiting for the store.
                                if (ToonInGameJNI.grantIAPforDebug()) {
                                    // Counts as offline when the network is down, or when the
                                    // online check fails while meco is not deprecated.
                                    if (!AlravanJNI.isNetworkConnected() || (!ToonInGameJNI.isOnline() && !AlravanJNI.isMecoDeprecated())) {
                                        // no connectivity
                                        showGenericDialog(
                                                AlravanLocalization.Translate("offline_connect"),
                                                AlravanLocalization.Translate("offline_buycoins"),
                                                R.drawable.no_network, AlravanLocalization.Translate("okay"), false
                                        );
                                        purchaseInProgress = false;
                                    } else {
                                        // debug grant: simulate buying the pack
                                        ToonInGameJNI.grantVirtualBucks(mBucks, 8);
                                        ToonInGameJNI.grantVirtualCoins(mCoins, 0);

                                        purchasedItemCode = packageIdentifier;
                                        // run the post-purchase callback directly
                                        instance.bucksPurchaseCallback();
                                    }

                                    // Runs on every debug tap, including the offline case that
                                    // granted nothing.
                                    EconomyHelper.trackPurchase();
                                } else if (!AlravanJNI.isNetworkConnected()) {
                                    showGenericDialog(
                                            AlravanLocalization.Translate("offline_connect"),
                                            AlravanLocalization.Translate("offline_buycoins"),
                                            R.drawable.no_network, AlravanLocalization.Translate("okay"), false
                                    );
                                    purchaseInProgress = false;
                                } else if (!ToonInGameJNI.isOnline() && !AlravanJNI.isMecoDeprecated()) {
                                    // meco is turned on but we're partially offline, so the purchase can't be completed
                                    AlravanTrackConstants.ztCount(186, 0);
                                    showGenericDialog(
                                            AlravanLocalization.Translate("could_not_complete_purchase"),
                                            AlravanLocalization.Translate("trouble_connecting"),
                                            R.drawable.no_network, AlravanLocalization.Translate("okay"), false
                                    );
                                    purchaseInProgress = false;
                                } else {
                                    // we're on!  hook up postIAP Callback and launch purchase of bucks (includes bonus coins)
                                    AlravanTrackConstants.ztCount(186, 1);
                                    // The code is stored and the callback registered before the
                                    // asynchronous purchase starts, so the result is tracked
                                    // against this package.
                                    instance.startBucksPurchase(packageIdentifier);
                                    ToonInGameJNI.purchaseItemRealMoney(packageIdentifier); // async
                                }

                                AlravanJNI.playUISoundGroupEvent("Menu", "Click");

                                // The buy count is sent for every accepted tap, whichever branch
                                // ran.
                                AlravanTrackConstants.ztCount(228, "", "",
                                             fromStore ? "post_store" : "map", "buy", "", "", 1);
                            }
                        }
                    });

                    found_package=true;
                    break;
                }
            }

            // No package matched the variant's item, so the dialog records "wrong_item" and
            // closes.
            if (!found_package) {
                // We couldn't find the item the user is supposed to see.
                AlravanTrackConstants.ztCount(257,
                        "", "", "wrong_item", "", "", "", 1);
                dismiss();
            }
        } else {
            // A missing category closes the dialog with only a breadcrumb and no count.
            MeldelixCrashManager.leaveBreadcrumb("Starter Pack attempted to show with no items available.");
            dismiss();
        }
    }

    // Reschedule when the starter pack should next be surfaced
    private void scheduleNextSurfacing() {
        // Increment num times surfaced
        AlravanJNI.incrementNumTimesSeenStarterPack();

        // Reschedule the time at which the user should next see the starter pack.
        int timeToWait = 0;
        // From the store, the wait is always one day. Otherwise it depends on the count read after
        // the increment above: counts 1–3 wait two days, 4–6 wait four, and 7 or more wait a week.
        // For example, a count of 5 waits 4 × 86400 = 345600 seconds.
        if (fromStore) {
            timeToWait = (24 * 3600); // wait one day
        } else {
            int numTimesSeen = AlravanJNI.getNumTimesSeenStarterPack();
            if (numTimesSeen < 4) {
                timeToWait = (2 * 24 * 3600); // wait two days
            } else if (numTimesSeen < 7)   {
                timeToWait = (4 * 24 * 3600); // wait four days
            } else {
                timeToWait = (7 * 24 * 3600); // wait one week
            }
        }

        AlravanJNI.setSecsToSurfaceStarterPackFromNow(timeToWait, fromStore);
    }


    // MARK: - BUCK PURCHASE SPECIFIC CODE -------------------------
    //

    private native void registerBucksPurchaseCallback();
    private native void unregisterBucksPurchaseCallback();

    /**
     * Stores the item code for tracking and then registers the native callback;
     * doUnregisterBucksPurchaseCallback undoes both.
     */
    public void startBucksPurchase(String code){
        purchasedItemCode = code;
        registerBucksPurchaseCallback();
    }

    /**
     * Clears the in-progress flag first and sends one count chosen by getPurchaseStatus. It then
     * sends the "buy" count with purchasedItemCode and, if still attached, finishes on the UI
     * thread.
     */
    public void bucksPurchaseCallback() {
        purchaseInProgress = false;
        AlravanTrackConstants.ztCount(187, 0);
        switch (ToonInGameJNI.getPurchaseStatus()) {
            case 2: {
                AlravanTrackConstants.ztCount(191, 0);
                break;
            }
            case 3: {
                AlravanTrackConstants.ztCount(189, 0);
                break;
            }
            case 4: {
                // The economy can't be reached; tell the user the balance will update later.
                if (getActivity() != null && this.isAdded()) {
                    showGenericDialog(
                            AlravanLocalization.Translate("unable_to_connect_economy"),
                            AlravanLocalization.Translate("your_coin_and_buck_will_update"),
                            R.drawable.no_network, AlravanLocalization.Translate("okay"), false
                    );
                }
                AlravanTrackConstants.ztCount(192, 0);
                break;
            }
            case 5: {
                AlravanTrackConstants.ztCount(188, 0);
                break;
            }
            default: {
                AlravanTrackConstants.ztCount(190, 0);
            }
        }

        // Track if the item was bought.
        AlravanTrackConstants.ztCount(
                121, "", "", "buy", purchasedItemCode, "", "", 1
        );

        // When detached, no dialog or dismiss happens. The runnable reads the status again rather
        // than reusing the value from the switch.
        if (getActivity() != null && this.isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int status = ToonInGameJNI.getPurchaseStatus();
                    String message = BuckStorePopup.getPurchaseStatusMessage(status);
                    String detail = BuckStorePopup.getPurchaseStatusDetail(status);
                    if (status == 4) {
                        // The economy can't be reached; tell the user the balance will update later.
                        GenericDialogFragment newFragment = GenericDialogFragment.newInstance(
                                AlravanLocalization.Translate("unable_to_connect_economy"),
                                AlravanLocalization.Translate("your_coin_and_buck_will_update"),
                                R.drawable.no_network,
                                AlravanLocalization.Translate("okay"),
                                false
                        );
                        newFragment.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
                    }

                    // Statuses 3 and 4 post a currency change and close at once. Every other
                    // status shows an alert whose button closes the dialog.
                    if ((status == 3) || (status == 4)) {
                        EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                        dismiss();
                    } else {
                        // show the purchase result
                        AlertDialogHelper.showAlert(getActivity(), message, detail, 
                                AlravanLocalization.Translate("ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick (DialogInterface dialog, int id) {
                                        dismiss();
                                    }
                                }, false
                        );

                    }
                }
            });
        }
    }

    /**
     * Clears the stored code before the native callback is unregistered.
     */
    public  void doUnregisterBucksPurchaseCallback() {
        purchasedItemCode = null;
        unregisterBucksPurchaseCallback();
    }

    // Standard rigamarole to initialize the popup subclass
    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    // standard Android Fragment lifecycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These Popup base fields are set before super.onCreate runs.
        matchParent = true;
        dimAmount = 0.5f;
        // Registration lets onEventMainThread receive BucksPurchasedEvent; onDismiss unregisters.
        EventBus.getDefault().register(this);
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // An argument value overrides the field, which keeps the factory's value if the key is
            // absent.
            fromStore = getArguments().getBoolean("fromStore", fromStore);
        }
        rootView = inflater.inflate(R.layout.starter_pack_popup, container);
        // Even when populateStarterPack dismisses for a missing item, the view count and schedule
        // still advance and the show count is sent.
        if (rootView != null) {
            setupBackButton();
            populateStarterPack();
            scheduleNextSurfacing();
            AlravanTrackConstants.ztCount(227,
                    "", "", fromStore ? "post_store" : "map", "", "", "", 1);
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A currency change is posted here only when no purchase is running. The flag is cleared
        // after super.onDismiss, so a later dialog starts without it.
        instance = null;
        if (!purchaseInProgress) {
            EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
        }

        EventBus.getDefault().unregister(this);
        super.onDismiss(dialog);
        purchaseInProgress = false;
    }

    // MARK: - Event bus callbacks
    //
    public void onEventMainThread(BucksPurchasedEvent event) {
        // Invoked on the main thread for each BucksPurchasedEvent posted while this dialog is
        // registered.
        bucksPurchaseCallback();
    }
}
