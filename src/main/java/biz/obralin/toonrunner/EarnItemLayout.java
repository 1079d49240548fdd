/*
 * A list row layout holding an icon, a title, a subtitle and one action button, with setters that
 * fill those child views. The children are bound in onFinishInflate, so no setter may be called
 * before inflation finishes. In layout-editor preview mode binding is skipped, which leaves the
 * fields null. setButton and setButtonAction always enable the button, while
 * setButtonBackgroundAndEnabled takes the flag and leaves the listener as it was.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanRelativeLayout;

public class EarnItemLayout extends AlravanRelativeLayout
{
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    Button actionButton;

    public EarnItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (isInEditMode()){}
    }

    private void bindViews()
    {
        iconView = (ImageView)findViewById(R.id.earn_item_icon);
        titleView = (TextView)findViewById(R.id.earn_item_title);
        subtitleView = (TextView)findViewById(R.id.earn_item_subtitle);
        actionButton = (Button)findViewById(R.id.earn_item_button);
    }

    public void setButton(String text, int background, View.OnClickListener clickListener)
    {
        actionButton.setText(text);
        actionButton.setBackgroundResource(background);
        actionButton.setOnClickListener(clickListener);
        // Enables the button even if an earlier call disabled it.
        actionButton.setEnabled(true);
    }

    public void setButtonBackgroundAndEnabled(String text, int background, boolean isEnabled)
    {
        actionButton.setText(text);
        // Keeps the current click listener; only its text, state and background change.
        actionButton.setEnabled(isEnabled);
        actionButton.setBackgroundResource(background);
    }

    public void setButtonAction(String buttonText, View.OnClickListener clickListener)
    {
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(clickListener);
        actionButton.setEnabled(true);
    }

    public void setTitleAndSubtitle(String title, String subtitle)
    {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public Button getButton()
    {
        // Lets callers change the button directly beyond what the setters offer.
        return actionButton;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Layout preview skips binding, so the setters must not run there.
        if (!isInEditMode())
        {
            bindViews();
        }
    }

    public void setIcon(int resource)
    {
        // Picasso loads the drawable resource asynchronously, so the icon may appear after this
        // call returns.
        Picasso.with(getContext()).load(resource).into(iconView);
    }
}
