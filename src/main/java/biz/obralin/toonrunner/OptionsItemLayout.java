/*
 * Row view whose child widgets are looked up once after inflation and then switched between
 * exclusive display modes: a text value, an action button or a checkbox. Callers set the title
 * with setText or setTitleAndSubtitle, then pick a mode; each mode setter shows its own widget and
 * hides the others, including the checked image. The widget fields stay null until onFinishInflate
 * binds them, so setters need a fully inflated row outside edit mode.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.AlravanTextView;

public class OptionsItemLayout extends AlravanRelativeLayout {
	
	private AlravanTextView titleView;
	private AlravanTextView subtitleView;
	private AlravanTextView valueView;
	private CheckBox checkBox;
	private AlravanButton actionButton;
	private ImageView checkedImage;
	
	public OptionsItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode()) {
			
		}
	}
	
	/**
	 * Resolves the six child widgets by id from this row's own hierarchy; it runs from
	 * onFinishInflate, the earliest point at which the children exist.
	 */
	private void bindViews() {
		titleView = (AlravanTextView)this.findViewById(R.id.options_item_title);
		subtitleView = (AlravanTextView)this.findViewById(R.id.options_item_subtitle);
		valueView = (AlravanTextView)this.findViewById(R.id.options_item_value);
		actionButton = (AlravanButton)this.findViewById(R.id.options_item_button);
		checkBox = (CheckBox)this.findViewById(R.id.options_item_checkbox);
		checkedImage = (ImageView)this.findViewById(R.id.options_item_checked);
	}
	
	/**
	 * Shows or collapses the subtitle and adjusts the title's RelativeLayout rules to match. With
	 * no subtitle the title is centred vertically and its ALIGN_TOP rule is cleared (an anchor of
	 * 0 removes the rule), so a one-line row is not pinned to the top.
	 */
	private void setSubtitleVisible(boolean visible) {
		if (visible) {
			subtitleView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
			params.bottomMargin = 0;
			titleView.setLayoutParams(params);
		}
		else {
			subtitleView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_TOP, 0);
			titleView.setLayoutParams(params);
		}
	}
	
	private void setValueVisible(boolean visible) {
		if (visible) {
			valueView.setVisibility(View.VISIBLE);
		}
		else {
			valueView.setVisibility(View.GONE);
		}
	}
	
	private void setCheckBoxVisible(boolean visible) {
		if (visible) {
			checkBox.setVisibility(View.VISIBLE);
		}
		else {
			checkBox.setVisibility(View.GONE);
		}
	}
	
	public void setButton(String text, OnClickListener listener) {
		actionButton.setOnClickListener(listener);
		actionButton.setText(text);
		
		setButtonVisible(true);
		
		// Show no other views
		setValueVisible(false);
		setCheckBoxVisible(false);
		setCheckedImageVisible(false);
	}
	
	public void setTitleAndSubtitle(String title, String subtitle) {
		titleView.setText(title);
		subtitleView.setText(subtitle);
		setSubtitleVisible(true);
	}
	
	/**
	 * Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the layout, and it
	 * drops the click listener so a hidden button keeps no callback.
	 */
	public void setButtonVisible(boolean visible) {
		if (visible) {
			actionButton.setVisibility(View.VISIBLE);
		}
		else {
			actionButton.setVisibility(View.INVISIBLE);
			actionButton.setOnClickListener(null);
		}
	}
	
	/**
	 * setChecked does not invoke an OnClickListener, and the listener is attached only after it,
	 * so setting the initial state never reaches the caller's callback.
	 */
	public void setCheckBoxOption(boolean checked, OnClickListener listener) {
		setCheckBoxVisible(true);
		
		// Show no other views
		setButtonVisible(false);
		setValueVisible(false);
		setCheckedImageVisible(false);
		
		checkBox.setChecked(checked);
		checkBox.setOnClickListener(listener);
	}
	
	public void setCheckedImageVisible(boolean visible) {
		if (visible) {
			checkedImage.setVisibility(View.VISIBLE);
		}
		else {
			checkedImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// In edit mode binding and hiding are skipped and the raw layout is left as is; otherwise
		// every optional widget starts hidden until a mode setter picks one.
		if (!isInEditMode()) {
			bindViews();
			setButtonVisible(false);
			setCheckBoxVisible(false);
			setValueVisible(false);
			setCheckedImageVisible(false);
		}
		
	}
	
	public void setSubtitleTextSize(float size) {
		subtitleView.setTextSize(size);
	}

	public void setText(String text) {
		titleView.setText(text);
		
		setSubtitleVisible(false);
	}
	
	public void setValue(String value) {
		valueView.setText(value);
		setValueVisible(true);
		
		// Show no other views
		setButtonVisible(false);
		setCheckBoxVisible(false);
		setCheckedImageVisible(false);
	}
	
}
