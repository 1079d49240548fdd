/*
 * Renders MainMenuItem rows for a list, reusing recycled row views through a holder stored in each
 * view's tag. Each row gets its title and color, an enabled or dimmed state with the item's click
 * listener, an optional icon loaded by PatchingUtils, and a badge showing the count from
 * MainMenuDialogFragment.getRewardCount.
 */
package biz.obralin.toonrunner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanTextView;

import java.util.List;

public class MainMenuAdapter  extends ArrayAdapter<MainMenuItem> {
    int layoutResId;

    public MainMenuAdapter(Context context,
                           int menuItemLayoutResourceId,
                           List<MainMenuItem> items) {

        super(context, menuItemLayoutResourceId, items);
        layoutResId = menuItemLayoutResourceId;
    }

    /**
     * Caches the row's child views in the view tag so findViewById runs only when a row is
     * inflated.
     */
    static class MainMenuDataHolder
    {
        ImageView badgeBackground;
        AlravanTextView badgeText;
        AlravanTextView label;
        RelativeLayout container;
        ImageView icon;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v;
        MainMenuDataHolder dataHolder;
        // A recycled view without a tag is treated like no view at all and a fresh row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            v = convertView;
            dataHolder = (MainMenuDataHolder)v.getTag();
        } else {
            // Casts the adapter's Context to Activity, so the adapter must be built with an
            // Activity or this throws ClassCastException.
            LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
            dataHolder = new MainMenuDataHolder();
            dataHolder.badgeBackground = (ImageView) v.findViewById(R.id.main_menu_cell_notification_background);
            dataHolder.badgeText = (AlravanTextView) v.findViewById(R.id.main_menu_cell_notification_text);
            dataHolder.label = (AlravanTextView) v.findViewById(R.id.main_menu_cell_text);
            dataHolder.container = (RelativeLayout) v.findViewById(R.id.main_menu_linear_layout);
            dataHolder.icon = (ImageView) v.findViewById(R.id.main_menu_cell_icon);
            v.setTag(dataHolder);
        }

        MainMenuItem item = getItem(position);

        dataHolder.label.setText(item.title);
        dataHolder.label.setTextColor(getContext().getResources().getColor(item.iconColor));

        // Enabled rows get the item's listener, and disabled rows drop it. A zero-duration
        // AlphaAnimation with fillAfter holds the label at full or 0.4 alpha. Because rows are
        // recycled, the enabled branch must set alpha back to 1.0 explicitly.
        if (item.enabled == true) {
            dataHolder.container.setOnClickListener(item.listener);
            dataHolder.container.setClickable(true);

            AlphaAnimation aa = new AlphaAnimation(1.0f , 1.0f);
            aa.setDuration(0);
            aa.setFillAfter(true);
            dataHolder.label.startAnimation(aa);
        } else {
            dataHolder.container.setOnClickListener(null);

            AlphaAnimation aa = new AlphaAnimation(0.4f , 0.4f);
            aa.setDuration(0);
            aa.setFillAfter(true);
            dataHolder.label.startAnimation(aa);
        }

        // The icon is hidden when iconName is null or when PatchingUtils.populateWithImage reports
        // failure; otherwise the item's padding and rotation are applied to it.
        if (item.iconName == null || item.equals("") || !PatchingUtils.populateWithImage(this.getContext(), item.iconName, dataHolder.icon, false)) {
            dataHolder.icon.setVisibility(View.GONE);
        } else {
            dataHolder.icon.setVisibility(View.VISIBLE);
            dataHolder.icon.setPadding(item.iconPadding, item.iconPadding, item.iconPadding, item.iconPadding);
            dataHolder.icon.setRotation(item.iconOffset);
        }

        // The badge is shown only for positive counts; otherwise the text is cleared so a recycled
        // row keeps no stale number, and INVISIBLE keeps the badge's space in the layout.
        int count = MainMenuDialogFragment.getRewardCount(item.type);
        if (count > 0) {
            dataHolder.badgeBackground.setVisibility(View.VISIBLE);
            dataHolder.badgeText.setText("" + count);
        } else {
            dataHolder.badgeBackground.setVisibility(View.INVISIBLE);
            dataHolder.badgeText.setText("");
        }

        return v;
    }
}
