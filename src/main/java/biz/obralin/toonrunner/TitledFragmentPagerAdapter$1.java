/*
 * Handles a click on a tab title. It switches the adapter's ViewPager to the page index captured
 * when the title was created, then plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class TitledFragmentPagerAdapter$1 implements View.OnClickListener {
    final TitledFragmentPagerAdapter adapter;
    final int index;

    TitledFragmentPagerAdapter$1(TitledFragmentPagerAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        adapter.viewPager.setCurrentItem(index);
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }
}
