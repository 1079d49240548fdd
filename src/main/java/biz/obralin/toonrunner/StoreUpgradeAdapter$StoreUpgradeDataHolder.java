/*
 * The view holder kept as the tag of each inflated upgrade cell, so getView looks up child views
 * once and bindView reuses them. upgradeLevels holds the five level pips in index order.
 */
package biz.obralin.toonrunner;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.alravan.AlravanButton;

import java.util.List;

class StoreUpgradeAdapter$StoreUpgradeDataHolder {
    StoreUpgradeIconImageView icon;
    TextView title;
    TextView description;
    List<ImageView> upgradeLevels;
    AlravanButton buyButton;
    ImageView smallCoin;
    TextView coinCost;
    TextView upgradeBarText;
    ImageView lockIcon;
    LinearLayout upgradeBar;
    ImageView headIcon;
}
