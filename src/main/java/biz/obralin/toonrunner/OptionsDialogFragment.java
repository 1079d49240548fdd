/*
 * Shows the full-screen options popup, with a back button that closes it and a pager of tabs built
 * by setupPager. The ads tab and the other tab are added only when their conditions hold. Creating
 * the view counts a tracking event, and dismissing the popup posts MapPopupClosingEvent.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.MapPopupClosingEvent;

import de.greenrobot.event.EventBus;

public class OptionsDialogFragment extends Popup
{
	public static OptionsDialogFragment newInstance()
	{
		OptionsDialogFragment frag = new OptionsDialogFragment();
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		matchParent = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View top_view = inflater.inflate(R.layout.options, container);
		rootView = top_view.findViewById(R.id.options_layout);
		
		// If the options layout is not found, the back button and pager are skipped, but the
		// inflated view is still returned and the tracking count still runs.
		if (rootView != null)
		{
			View back_button = rootView.findViewById(R.id.options_back_button);
			
			back_button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
					
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
			});
			UIUtils.setupButton(back_button);
			setupPager();
		}
		AlravanTrackConstants.ztCount(128, 1);
		return top_view;
	}
	
	private void setupPager()
	{
		OptionsViewPager pager = (OptionsViewPager) rootView.findViewById(R.id.options_viewpager);
		ScrollingTitledFragmentPager indicator = (ScrollingTitledFragmentPager) rootView.findViewById(R.id.scrollingTitledFragmentPager);

		TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(this.getChildFragmentManager());
		adapter.init(getActivity(), pager, indicator, getResources().getDimension(R.dimen.options_cell_pagetitle_selected_text_size), getResources().getDimension(R.dimen.options_cell_pagetitle_text_size));
		
		int numTabs = 0;
		// The ads tab needs all five conditions: user age at least 13, the store item present, ad
		// surfacing and ad opt-out both enabled, and isTitan false.
		if (AlravanJNI.getUserAge() >= 13
				&& EconomyHelper.getEconomyItemByCode("lt.upgrades.noadforever") != null
				&& AdManager.getInstance().isAdSurfacingEnabled()
				&& AdManager.getInstance().isAdOptOutEnabled()
				&& !AlravanJNI.isTitan())
		{
			adapter.addTab(OptionsAdsFragment.class, null, "ads");
			numTabs++;
		}
		adapter.addTab(OptionsSoundsFragment.class, null, "sounds");
		adapter.addTab(OptionsLegalFragment.class, null, "info");
		// numTabs counts the tabs added so the indicator fits all of them in one screen width.
		// With the ads tab and without the other tab, it is 3.
		numTabs += 2;
		if (AlravanJNI.getCoppaState())
		{
			adapter.addTab(OptionsOtherFragment.class, null, "other");
			numTabs++;
		}
		
		indicator.setNumItemsPerScreenWidth(numTabs);
		adapter.notifyDataSetChanged();

		// The first page is selected and the indicator attached only after notifyDataSetChanged,
		// once every tab is in the adapter.
		pager.setCurrentItem(0);
		indicator.setupIndicator(pager, adapter);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// The closing event is posted after the base dismissal has run.
		EventBus.getDefault().post(new MapPopupClosingEvent());
	}
}
