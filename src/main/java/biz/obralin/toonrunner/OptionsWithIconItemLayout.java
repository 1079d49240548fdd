/*
 * Lays out one options row with a title, an optional subtitle, value text, an icon, an action
 * button, a checkbox and an incentive icon, and switches which of them are shown. onFinishInflate
 * looks up every child view and hides the icon, button, checkbox and value, so callers must wait
 * until inflation finishes before calling any setter. The public setters then pick a mode.
 * setButton and setValue each show their own trailing control and hide the other two. setText and
 * setTitleAndSubtitle choose between a centred single title and a title with a subtitle.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanRelativeLayout;

public class OptionsWithIconItemLayout extends AlravanRelativeLayout {

    private TextView titleView;
    private TextView subtitleView;
    private TextView valueView;
    private ImageView iconView;
    private AlravanButton actionButton;
    private CheckBox checkBox;
    private ImageView incentiveIconView;

    public OptionsWithIconItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.isInEditMode()) {
        }
    }

    /**
     * Must run before any setter, since every setter works through these fields.
     */
    private void bindViews() {
        titleView = (TextView)findViewById(R.id.options_item_title);
        subtitleView = (TextView)findViewById(R.id.options_item_subtitle);
        valueView = (TextView)findViewById(R.id.options_item_value);
        iconView = (ImageView)findViewById(R.id.options_item_icon);
        incentiveIconView = (ImageView)findViewById(R.id.options_item_incentive_icon);
        actionButton = (AlravanButton)findViewById(R.id.options_item_button);
        checkBox = (CheckBox)findViewById(R.id.options_item_checkbox);
    }

    private void setSubtitleShown(boolean subtitleShown) {
        if (subtitleShown) {
            subtitleView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
            // Zeroing the bottom margin keeps the title and subtitle stacked closely.
            params.bottomMargin=0;
            titleView.setLayoutParams(params);
        } else {
            subtitleView.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
            // With no subtitle the title is centred vertically, and ALIGN_TOP is cleared (anchor
            // 0) so the title's top is no longer pinned to another view.
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_TOP,0);
            titleView.setLayoutParams(params);
        }
    }


    private void setIconShown(boolean iconShown) {
        if (iconShown) {
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    private void setButtonShown(boolean buttonShown) {
        if (buttonShown) {
            actionButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, unlike the value,
            // icon and checkbox. The listener is dropped so a hidden button holds no handler.
            actionButton.setVisibility(INVISIBLE);
            actionButton.setOnClickListener(null);
        }
    }

    private void setValueShown(boolean valueShown) {
        if (valueShown) {
            valueView.setVisibility(VISIBLE);
        } else {
            valueView.setVisibility(GONE);
        }
    }
    private void setCheckBoxShown(boolean checkBoxShown) {
        if (checkBoxShown) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }


    public void setButton(String text,View.OnClickListener clickListener) {
        actionButton.setOnClickListener(clickListener);
        actionButton.setText(text);
        actionButton.applyStyle();
        setButtonShown(true);
        setValueShown(false);
        setCheckBoxShown(false);
    }

    public void setTitleAndSubtitle(String title, String subtitle, boolean showIIcon) {
        titleView.setText(title);
        // Shows the subtitle directly but leaves the title's layout rules as they are, so a row
        // that setText earlier switched to centred mode keeps CENTER_VERTICAL.
        subtitleView.setVisibility(VISIBLE);
        subtitleView.setText(subtitle);

        // The showIIcon flag only toggles the incentive icon; GONE removes it from the layout
        // entirely.
        incentiveIconView.setVisibility(showIIcon ? VISIBLE : GONE);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor, binding and hiding are skipped, so the preview keeps the
        // visibility set in XML.
        if (this.isInEditMode()) {
            return;
        }

        bindViews();
        setIconShown(false);
        setButtonShown(false);
        setCheckBoxShown(false);
        setValueShown(false);
    }
    /**
     * Takes a drawable resource id; setting it also makes the icon visible.
     */
    public void setIcon(int resourceIconIndex) {
        iconView.setImageResource(resourceIconIndex);
        setIconShown(true);
    }
    public void setText(String text) {
        titleView.setText(text);
        // Single-line mode hides the subtitle and the incentive icon and centres the title.
        setSubtitleShown(false);

        incentiveIconView.setVisibility(GONE);
    }
    public void setValue(String text) {
        valueView.setText(text);
        // The value, button and checkbox are exclusive, so setting a value hides the other two.
        setValueShown(true);
        setButtonShown(false);
        setCheckBoxShown(false);
    }

}
