/*
 * Sizes a horizontally scrolling strip of tab titles and its underline indicator from the number
 * of titles shown. Titles are added as TextViews to the titles LinearLayout. Each addTitle or
 * setNumItemsPerScreenWidth call recomputes the width, and setWidth applies it to both the layout
 * and the indicator and caches it in width. setupIndicator ties the underline to a ViewPager and
 * sends page changes to the adapter.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.viewpagerindicator.UnderlinePageIndicator;

public class ScrollingTitledFragmentPager  extends HorizontalScrollView
{
	/**
	 * Last width applied by setWidth, in pixels; stays 0 until updateWidth first runs.
	 */
	private int width;
	private float numItemsPerScreenWidth = 3.0f;
	
	public ScrollingTitledFragmentPager(Context context)
	{
		super(context);
	}
	
	public ScrollingTitledFragmentPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ScrollingTitledFragmentPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	// Widens the title strip so that only numItemsPerScreenWidth titles fit on one screen
	private void updateWidth()
	{
		LinearLayout titlesLayout = (LinearLayout) findViewById(R.id.titles_linearlayout);
		Point displaySize = ToonApplication.getDisplaySize();
		int numTabs = titlesLayout.getChildCount();
		// Up to the per-screen count, the strip just fills the display; e.g. 2 titles with the
		// default 3 give the full display width.
		if(numTabs <= numItemsPerScreenWidth)
		{
			setWidth(displaySize.x);
		}
		else
		{
			// More titles scale the width proportionally: 5 titles, 3 per screen and a 1080 px
			// display give 5 / 3 * 1080 = 1800 px, truncated to an int.
			int scrollingWidth = (int) ((((float)numTabs) / numItemsPerScreenWidth) * displaySize.x);
			setWidth(scrollingWidth);
		}
	}
	
	private void setWidth(int inWidth)
	{
		LinearLayout titlesLayout = (LinearLayout) findViewById(R.id.titles_linearlayout);
		ViewGroup.LayoutParams titlesLayoutParams = titlesLayout.getLayoutParams();
		titlesLayoutParams.width = inWidth;
		titlesLayout.setLayoutParams(titlesLayoutParams);
		// The indicator gets the same width as the titles so its underline spans the same range as
		// the title row.
		UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) findViewById(R.id.titles_pageindicator);
		ViewGroup.LayoutParams indicatorLayoutParams = pageIndicator.getLayoutParams();
		indicatorLayoutParams.width = inWidth;
		pageIndicator.setLayoutParams(indicatorLayoutParams);
		width = inWidth;			
	}
	
	public TextView getTitleAt(int index)
	{
		LinearLayout titlesLayout = (LinearLayout) findViewById(R.id.titles_linearlayout);
		return (TextView) titlesLayout.getChildAt(index);
	}
	
	/**
	 * The width is not recomputed here; it keeps its old value until the next addTitle or
	 * setNumItemsPerScreenWidth.
	 */
	public void clearTitles()
	{
		LinearLayout titlesLayout = (LinearLayout) findViewById(R.id.titles_linearlayout);
		titlesLayout.removeAllViews();
	}
	
	public void setupIndicator(ViewPager viewPager, TitledFragmentPagerAdapter adapter)
	{
		UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) findViewById(R.id.titles_pageindicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(adapter);
		pageIndicator.setFades(false);
		pageIndicator.setSelectedColor(getResources().getColor(R.color.menu_red_color));
		// Fully transparent background, so whatever is behind the indicator shows through.
		pageIndicator.setBackgroundColor(0x00000000);
	}
	
	public void addTitle(TextView textView)
	{
		LinearLayout titlesLayout = (LinearLayout) findViewById(R.id.titles_linearlayout);
		titlesLayout.addView(textView);
		updateWidth();
	}
	
	public int getCurrentWidth()
	{
		return width;
	}
	
	public int getNumTitles()
	{
		LinearLayout titlesLayout = (LinearLayout)findViewById(R.id.titles_linearlayout);
		return titlesLayout.getChildCount();
	}
	
	public void setNumItemsPerScreenWidth(float inNumItemsPerScreenWidth)
	{
		numItemsPerScreenWidth = inNumItemsPerScreenWidth;
		updateWidth();
	}
}
