/*
 * A pager adapter that pairs each ViewPager page with a clickable title in a
 * ScrollingTitledFragmentPager strip. init must run first: it stores the context, views and pixel
 * text sizes and sets itself as the pager's adapter. Each addTab then appends a page record and an
 * equal-weight title whose index matches its page position. getItem builds fragments by class name
 * from those records. onPageSelected highlights the matching title. onPageScrolled posts a shared
 * event and scrolls the strip to keep the moving title slot in view.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanTextView;
import com.meldelix.alravan.events.StoreForceUpgradePurchaseFoundEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TitledFragmentPagerAdapter extends FragmentPagerAdapter implements OnPageChangeListener {
    /**
     * The list index is both the page position and the title index in titlePager.
     */
    private ArrayList<TitledFragmentPagerAdapter$PageInfo> pages = new ArrayList<TitledFragmentPagerAdapter$PageInfo>();
    private Context context;
    private ScrollingTitledFragmentPager titlePager;
    ViewPager viewPager;
    /**
     * A single event with a null button, reused for every scroll post.
     */
    private StoreForceUpgradePurchaseFoundEvent scrollEvent;
    /**
     * -1 means the display width has not been read yet; see getDisplayWidth.
     */
    private int displayWidth;
    /**
     * Pixel sizes set by init, because styleTitle applies them with COMPLEX_UNIT_PX.
     */
    float titleTextSizeNormal;
    float titleTextSizeSelected;

    public TitledFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        scrollEvent = new StoreForceUpgradePurchaseFoundEvent(null);
        displayWidth = -1;
    }

    /**
     * Reads the display width on first use and caches it. Later calls return the cached value even
     * if the display size changes.
     */
    private int getDisplayWidth() {
        if(displayWidth < 0) {
            displayWidth = ToonApplication.getDisplaySize().x;
        }

        return displayWidth;
    }

    /**
     * Needs the context from init. Only index 0 starts highlighted, matching the pager's initial
     * page.
     */
    private AlravanTextView createTitleView(String text, int pagerIndex) {
        AlravanTextView title = new AlravanTextView(context);
        title.setShadowLayer(0.2f, 0, 3, context.getResources().getColor(R.color.grey_shadow));
        title.setText(text);
        title.setOnClickListener(new TitledFragmentPagerAdapter$1(this, pagerIndex));

        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        Typeface tf = TypefaceCache.getTypeface(context.getAssets(),
                "font/NewRunning-Regular.otf");
        title.setTypeface(tf);

        styleTitle(title, pagerIndex == 0);

        return title;
    }

    /**
     * Must run after titlePager.addTitle, because a view built in code has no layout params until
     * it has a parent. A width of 0 with weight 1 splits the strip equally among all titles.
     */
    private void setEqualWeight(AlravanTextView view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = 0;
        params.weight = 1;
        view.setLayoutParams(params);
    }

    /**
     * The active title is bright yellow at the selected size; the others are white at the normal
     * size.
     */
    private void styleTitle(AlravanTextView title, boolean isActive) {
        if(isActive) {
            title.setTextColor(context.getResources().getColor(R.color.bright_yellow_color));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSizeSelected);
        }
        else {
            title.setTextColor(context.getResources().getColor(R.color.white_color));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSizeNormal);
        }
    }

    /**
     * Creates a new fragment from the page record. FragmentPagerAdapter calls this only when its
     * manager holds no fragment for that position.
     */
    @Override
    public Fragment getItem(int position) {
        TitledFragmentPagerAdapter$PageInfo page = pages.get(position);
        Fragment fragment = Fragment.instantiate(context,
                page.fragmentClass.getName(), page.arguments);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Posted on every scroll callback, not only once per page change.
        EventBus.getDefault().post(scrollEvent);
        
        int pageCount = pages.size();
        int displayWidth = getDisplayWidth();
        int totalWidth = titlePager.getCurrentWidth();

        // Each title slot is treated as totalWidth/pageCount wide, as set by setEqualWeight. For
        // example, with 4 pages, a width of 1600, position 1 and offset 0.5, the origin is
        // 1.5/4*1600 = 600 and the destination is 2.5/4*1600 = 1000.
        int originPosition = (int)((position + positionOffset) / (float)pageCount * (float)totalWidth);
        int destinationPosition = (int)((position + positionOffset + 1) / (float)pageCount * (float)totalWidth);

        // Get X positions of the title pager's visible bounds
        int leftBound = titlePager.getScrollX();
        int rightBound = leftBound + displayWidth;

        // If the slot's left edge is left of the view, the strip scrolls so the edge sits at the
        // left. Otherwise, if the right edge is past the view, the strip scrolls to show it.
        // Continuing the example, with scrollX 0 and width 720, 1000 > 720 gives scrollTo(280).
        if(originPosition < leftBound) {
            titlePager.scrollTo(originPosition, 0);

        } else if(destinationPosition > rightBound) {
            titlePager.scrollTo(destinationPosition - displayWidth, 0);
        }
    }

    /**
     * Clearing the old titles keeps a second init from leaving stale tabs beside new ones. This
     * must run before any addTab, which uses context and titlePager.
     */
    public void init(Context context, ViewPager viewPager, ScrollingTitledFragmentPager titlePager,
                     float selectedTextSize, float normalTextSize) {
        this.context = context;
        this.viewPager = viewPager;
        this.titlePager = titlePager;
        this.titlePager.clearTitles();
        this.viewPager.setAdapter(this);
        titleTextSizeSelected = selectedTextSize;
        titleTextSizeNormal = normalTextSize;
    }

    public void addTab(Class<?> fragmentClass, Bundle args,
                       String tabTitle) {
        // The page is added before its title so that pages.size() - 1 gives the title its own page
        // index.
        TitledFragmentPagerAdapter$PageInfo pageInfo = new TitledFragmentPagerAdapter$PageInfo(fragmentClass, args);
        pages.add(pageInfo);

        // tabTitle is a localization key, not display text.
        AlravanTextView titleView = createTitleView(AlravanLocalization.Translate(tabTitle), pages.size() - 1);
        titlePager.addTitle(titleView);
        setEqualWeight(titleView);
    }

    /**
     * Restyles every title, highlighting only the one whose index equals the selected page.
     */
    @Override
    public void onPageSelected(int index) {
        for(int i = 0; i < titlePager.getNumTitles(); i++) {
            AlravanTextView title = (AlravanTextView) titlePager.getTitleAt(i);
            styleTitle(title, i == index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state changes need no handling here.
        return;
    }

    @Override
    public int getCount() {
        // The count follows the number of addTab calls made since the adapter was created.
        return pages.size();
    }
}
