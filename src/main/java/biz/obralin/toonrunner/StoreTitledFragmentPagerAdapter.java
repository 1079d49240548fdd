/*
 * Pager adapter for the store that reports each tab selection to tracking, with a source name.
 */
package biz.obralin.toonrunner;

import android.support.v4.app.FragmentManager;

import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

public class StoreTitledFragmentPagerAdapter extends TitledFragmentPagerAdapter {

	private String storeName;
	
	public StoreTitledFragmentPagerAdapter(FragmentManager fm, String storeName) {
		super(fm);
		this.storeName = storeName;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		trackTab(position);
	}
	
	/**
	 * Index 1 maps to abilities and 4 to earn, while 2 and 3 depend on isTitan; 0 and any other
	 * index give powerups. Only the first report carries the constructor's store name.
	 */
	public void trackTab(int position) {
		String tab;
		switch (position) {
			case 1: {
				tab = "abilities";
				break;
			}
			
			case 2: {
				tab = AlravanJNI.isTitan() ? "buck_coin_exchange" : "bucks";
				break;
			}
			
			case 3: {
				tab = AlravanJNI.isTitan() ? "earn" : "coins";
				break;
			}
			
			case 4: {
				tab = "earn";
				break;
			}
			
			default: {
				tab = "powerups";
				break;
			}
		}
		
		AlravanTrackConstants.ztCount(109, "", "", storeName, tab, "", "", 1);
		// later tab views are tracked as coming from another tab
		storeName = "tab";
	}
	
}
