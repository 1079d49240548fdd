/*
 * Binds ExchangeItem rows, each offering an amount of bucks for a coin cost, into store cells and
 * runs the exchange when a row's buy button is tapped. A tap first attempts a native coin
 * reduction, and only on success grants bucks, posts a currency-change event and a toast, and
 * sends a tracking count. On failure it posts a dialog event whose wording depends on whether the
 * coin balance reaches minCoinsRequired, then sends a failure count. Cells reuse a view holder
 * kept in the view's tag.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.Color;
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
import com.meldelix.alravan.events.GenericToastEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.events.ShowNeedMoreCoinsExchangeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ExchangeStoreAdapter extends ArrayAdapter<ExchangeItem> {
    private final String trackingCategory = "buck_coin_exchange";
	/**
	 * Threshold that picks between the two failure messages, e.g. a balance of 150 gets the
	 * "not_enough_coins" title with subtitle, while 40 gets "keep_running_coins".
	 */
	private final int minCoinsRequired = 100;

    /**
     * Passed as a tracking argument for successful exchanges; failed exchanges report
     * trackingCategory in that position instead.
     */
    private String source;

    public ExchangeStoreAdapter(Context context, int rowResourceId, List<ExchangeItem> objects, String source) {
		super(context, rowResourceId, objects);
		this.source = source;
	}

    final void exchangeCoinsForBucks(int coinCost, int bucksToBuy) {
        // Bucks are granted only after the coin reduction reports success, so a failed reduction
        // never grants bucks.
        if (AlravanJNI.reduceVirtualCoins(coinCost, EconomyHelper.LE_COINS_EXCHANGE_REDUCTION)) {
			ToonInGameJNI.grantVirtualBucks(bucksToBuy, EconomyHelper.LE_BUCKS_EXCHANGE_GRANT);
			EventBus.getDefault().post(new PlayerCurrencyChangeEvent());
            AlravanTrackConstants.ztCount(262, "", "", source, "buck_" + bucksToBuy,"", "", 1);
            EventBus.getDefault().post(new GenericToastEvent(AlravanLocalization.Translate("costume_purchased")));
        } else {
			if (EconomyHelper.getCoinBalance() >= minCoinsRequired) {
				showNeedMoreCoinsDialog(AlravanLocalization.Translate("not_enough_coins"), AlravanLocalization.Translate("not_enough_coins_subtitle"), 0, AlravanLocalization.Translate("ok"), true);
			} else {
				showNeedMoreCoinsDialog(AlravanLocalization.Translate("keep_running_coins"), null, 0, AlravanLocalization.Translate("ok"), true);
			}

            AlravanTrackConstants.ztCount(263, "", "", trackingCategory, "buck_" + bucksToBuy,"", "", 1);
        }
    }
	
	private void showNeedMoreCoinsDialog(String title, String subtitle, int icon, String buttonText, boolean closable) {
        // The dialog is not built here; an event is posted on the default EventBus for a
        // subscriber to display.
        EventBus.getDefault().post(new ShowNeedMoreCoinsExchangeEvent(closable, icon, title, subtitle, buttonText));
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
		ExchangeItemDataHolder itemDataHolder;
		
		// A recycled view without a holder tag is inflated anew, so the cast below only ever sees
		// views tagged by this adapter.
		if (cellView == null || cellView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflate your custom row layout as usual
			cellView = inflater.inflate(R.layout.toon_store_product_cell, parent, false);

			itemDataHolder = new ExchangeItemDataHolder();
			itemDataHolder.descriptionImage = (ImageView)cellView.findViewById(R.id.toonStoreCellDescriptionImage);
			itemDataHolder.titleText = (TextView)cellView.findViewById(R.id.toonStoreCellDescriptionTextTitle);
			itemDataHolder.descriptionText = (TextView)cellView.findViewById(R.id.toonStoreCellDescriptionText);
			itemDataHolder.priceText = (TextView)cellView.findViewById(R.id.toonStoreCellPriceText);
			itemDataHolder.exchangePriceLabel = (TextView)cellView.findViewById(R.id.toon_store_cell_exchange_price_label);
			itemDataHolder.exchangeCoinImage = (ImageView)cellView.findViewById(R.id.toon_store_cell_exchange_coin_image);
			itemDataHolder.buyButton = (Button)cellView.findViewById(R.id.toonStoreCellBuyButton);
			itemDataHolder.badgeImage = (ImageView)cellView.findViewById(R.id.toonStoreCellBadgeTag);
			itemDataHolder.badgeText = (TextView)cellView.findViewById(R.id.toonStoreCellBadgeText);
			cellView.setTag(itemDataHolder);
		} else {
			itemDataHolder = (ExchangeItemDataHolder) cellView.getTag();
		}
		
		// Applied on every bind, whether the cell is new or recycled, so each row shows the coin
		// price label and coin image and hides the plain price and badge.
		itemDataHolder.priceText.setVisibility(View.GONE);
		itemDataHolder.exchangePriceLabel.setVisibility(View.VISIBLE);
		itemDataHolder.exchangeCoinImage.setVisibility(View.VISIBLE);
		itemDataHolder.badgeImage.setVisibility(View.INVISIBLE);
		itemDataHolder.badgeText.setVisibility(View.INVISIBLE);

		ExchangeItem exchangeItem = getItem(position);
        int coinCost = exchangeItem.coinCost;
        int bucksToBuy = exchangeItem.bucksToBuy;
        int imageResId = exchangeItem.imageResId;
        String titleTranslationKey = exchangeItem.titleTranslationKey;

		// Coins
		itemDataHolder.exchangePriceLabel.setText(coinCost+"");
		// The title key is set as given, without translation.
		itemDataHolder.titleText.setText(titleTranslationKey);
		
		// Bucks
		String translatedDescText = AlravanLocalization.Translate("shop_bucks", "count", bucksToBuy);

		itemDataHolder.descriptionText.setText(UIUtils.colorText(translatedDescText, Color.argb(255, 255, 204, 51)));
		itemDataHolder.descriptionImage.setImageResource(imageResId);
		// A new listener replaces the old one on each bind and captures this row's values, so a
		// recycled cell never runs the previous row's exchange.
		itemDataHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				exchangeCoinsForBucks(coinCost, bucksToBuy);
			}
		});

		return cellView;
	}

	/**
	 * Holds the child views looked up once per inflated cell, so rebinding a recycled cell skips
	 * findViewById.
	 */
	static class ExchangeItemDataHolder {
		ImageView descriptionImage;
		ImageView exchangeCoinImage;
		ImageView badgeImage;
		TextView titleText;
		TextView descriptionText;
		TextView priceText;
		TextView exchangePriceLabel;
		TextView badgeText;
		Button buyButton;
	}
}
