/*
 * Shows a full-screen buck store popup and reacts to purchase results. onCreate stores the surf
 * location and registers on EventBus; onCreateView inflates the layout, wires the back button,
 * adds the store-items child fragment, shows the balance and publishes the static instance. A
 * BucksPurchasedEvent delivered on the main thread runs bucksPurchaseCallback, which clears the
 * in-progress flag, records a tracking count for the native purchase status, then either closes
 * the store or shows a status alert, and refreshes the balance. onDismiss clears the instance,
 * unregisters, and may open the starter pack popup.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.crittercism.app.Crittercism;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.BucksPurchasedEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class BuckStorePopup extends Popup {
    /**
     * Set in onCreateView once the layout inflates and cleared in onDismiss, so it is non-null
     * only while a store view exists.
     */
    public static BuckStorePopup instance = null;

    private String surfLocation;

    /**
     * The location goes into the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back and onCreateView reports it in a tracking count.
     */
    public static BuckStorePopup newInstance(String surf_loc) {
        BuckStorePopup instance = new BuckStorePopup();
        Bundle b = new Bundle();
        b.putString("surf_loc", surf_loc);
        instance.setArguments(b);
        return instance;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    /**
     * Maps purchase status codes 0 to 6 to translated message keys; any other code leaves a
     * Crittercism breadcrumb and returns raw text, so status 9 gives "Unknown: 9".
     */
    public static String getPurchaseStatusMessage(int status) {
        final String lStatus;
        if ( status == 0 ) {
            lStatus = AlravanLocalization.Translate("purchase_progress");
        } else if ( status == 1) {
            lStatus = AlravanLocalization.Translate("purchase_wait");
        } else if ( status == 2) {
            lStatus = AlravanLocalization.Translate("purchase_failed");
        } else if ( status == 3) {
            lStatus = AlravanLocalization.Translate("purchase_cancelled");
        } else if ( status == 4) {
            lStatus = AlravanLocalization.Translate("purchase_warning");
        } else if (status == 5) {
            lStatus = AlravanLocalization.Translate("purchase_complete");
        } else if (status == 6) {
            lStatus = AlravanLocalization.Translate("purchase_waiting");
        } else {
            Crittercism.leaveBreadcrumb("Unknown status in purchase callback " + status);
            lStatus = "Unknown: " + status;
        }
        return lStatus;
    }

    /**
     * Only status 2 gets detail text, using the same key as its message; every other code, unknown
     * ones included, returns an empty string.
     */
    public static String getPurchaseStatusDetail(int status) {
        final String lDetail;
        if ( status == 0 ) {
            lDetail = "";
        } else if ( status == 1) {
            lDetail = "";
        } else if ( status == 2) {
            lDetail = AlravanLocalization.Translate("purchase_failed");
        } else if ( status == 3) {
            lDetail = "";
        } else if ( status == 4) {
            lDetail = "";
        } else if ( status == 5)  {
            lDetail = "";
        } else if ( status == 6)  {
            lDetail = "";
        } else {
            lDetail = "";
        }
        return lDetail;
    }

    private void setupBackButton() {
        ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.buckStoreBackButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only good for tapping BACK when we know a purchase isn't in progress
                if ( !BuckStoreAdapter.isPurchaseInProgress() ) {
                    EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                    dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                    AlravanTrackConstants.ztCount(121, "", "", "close", "", "", "", 1);
                }
            }
        });
        UIUtils.setupButton(backBtn);
    }

    private void showStoreItems() {
        // The tag lookup keeps the store list from being added a second time if the view is
        // created again.
        if (getChildFragmentManager().findFragmentByTag("bucksfragment") != null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        StoreBucksFragment frag = new StoreBucksFragment();
        ft.add(R.id.buckStoreItemsLayout, frag, "bucksfragment");

        // Allowing state loss lets the add go through even after the host has saved its state, at
        // the cost of the change not being restored.
        ft.commitAllowingStateLoss();
    }

    public void bucksPurchaseCallback() {
        // The flag is cleared first so the back button and onDismiss act normally whatever status
        // follows.
        BuckStoreAdapter.resetPurchaseInProgress();

        AlravanTrackConstants.ztCount(187, 0);
        int status = ToonInGameJNI.getPurchaseStatus();

        // Each known status records its own tracking count; statuses 0, 1, 6 and unknown codes all
        // fall to the final branch.
        if (status == 2) {
            AlravanTrackConstants.ztCount(191, 0);
        } else if (status == 3) {
            AlravanTrackConstants.ztCount(189, 0);
        } else if (status == 4) {
            // The attachment check guards getActivity, which is null once the fragment is
            // detached.
            if (getActivity() != null && isAdded())  {
                GenericDialogFragment.newInstance(AlravanLocalization.Translate("unable_to_connect_economy"),
                AlravanLocalization.Translate("your_coin_and_buck_will_update"),
                R.drawable.no_network,
                AlravanLocalization.Translate("okay"), false).show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
            }
            AlravanTrackConstants.ztCount(192, 0);
        } else if (status == 5) {
            AlravanTrackConstants.ztCount(188, 0);
        } else {
            AlravanTrackConstants.ztCount(190, 0);
        }

        AlravanTrackConstants.ztCount(121, "", "", "buy", StoreBucksFragment.purchaseId, "", "", 1);

        // The runnable reads the status again instead of reusing the local, so it uses the native
        // value at the time it runs.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            int status = ToonInGameJNI.getPurchaseStatus();
                            final String lStatus = getPurchaseStatusMessage(status);
                            final String lDetail = getPurchaseStatusDetail(status);

                            if ( status == 4) {
                                GenericDialogFragment.newInstance(AlravanLocalization.Translate("unable_to_connect_economy"),
                                        AlravanLocalization.Translate("your_coin_and_buck_will_update"),
                                        R.drawable.no_network,
                                        AlravanLocalization.Translate("okay"), false).show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
                            }

                            // Statuses 3 and 4 close the store at once and announce a currency
                            // change; every other status shows an alert whose OK button dismisses.
                            if ( status == 3 ||
                                 status == 4 ) {
                                EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
                                dismiss();
                            } else {
                                AlertDialogHelper.showAlert(getActivity(), lStatus, lDetail,
                                        AlravanLocalization.Translate("ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dismiss();
                                            }
                                        }, false);
                            }
                            // The balance is refreshed on every path, including after dismiss has
                            // been requested.
                            updateBuckBalance();
                        }
                    }
            );
        }
    }

    public void updateBuckBalance() {
        View coinLay = rootView.findViewById(R.id.buckStoreCoinLayout);
        TextView coinText = (TextView) coinLay.findViewById(R.id.coin_layout_text);

        long buckBalance = EconomyHelper.getBuckBalance();
        // Formatting uses the default locale, so 12500 shows as "12,500" in US English.
        coinText.setText(NumberFormat.getInstance().format(buckBalance));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These inherited Popup fields are set before super.onCreate runs.
        matchParent = true;
        dimAmount = 0.8f;
        if (getArguments() != null) {
            surfLocation = getArguments().getString("surf_loc");
        }
        // Registration is paired with the unregister in onDismiss; without it onEventMainThread
        // never receives purchase events.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buck_store, container);
        if (rootView != null) {
            setupBackButton();
            showStoreItems();
            updateBuckBalance();
            instance = this;

            AlravanTrackConstants.ztCount(122, "", "", surfLocation, "", "", "", 1);
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The currency change is not announced while a purchase is pending; the pending flag
        // itself is only reset after super.onDismiss.
        if ( !BuckStoreAdapter.isPurchaseInProgress() ) {
            EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
        }
        instance = null;

        EventBus.getDefault().unregister(this);

        super.onDismiss(dialog);

        BuckStoreAdapter.resetPurchaseInProgress();

        // Once the store closes, the starter pack offer may follow if its own check allows it.
        if (StarterPackPopup.canShowStarterPack(true)) {
            StarterPackPopup fragment = StarterPackPopup.newInstance(true);
            Popup.showPopup(fragment, "fragment_starter_pack", getActivity());
        }

    }

    /**
     * EventBus calls this method by its name on the main thread, so the callback can touch views
     * directly.
     */
    public void onEventMainThread(BucksPurchasedEvent e) {
        bucksPurchaseCallback();
    }

}
