/*
 * Shows the help screen, made of a back button, a scrolling title strip and a pager of four help
 * pages: controls, hints, scoring and troubleshooting. onCreateView inflates the layout, wires the
 * back button, records a tracking count and then builds the pager. The pages are child fragments
 * of this popup. Every dismissal posts MapPopupClosingEvent.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.MapPopupClosingEvent;

import de.greenrobot.event.EventBus;

public class HelpPopup extends Popup
{
	public static HelpPopup newInstance()
	{
		return new HelpPopup();
	}

	private void setupPager()
	{
		HelpViewPager pager = (HelpViewPager)rootView.findViewById(R.id.help_viewpager);

		ScrollingTitledFragmentPager titledPager = (ScrollingTitledFragmentPager)rootView.findViewById(R.id.scrollingTitledFragmentPager); 
		// 4.0 items per screen width matches the four tabs added below.
		titledPager.setNumItemsPerScreenWidth(4.0f);

		// The child fragment manager is used because the pages are fragments nested inside this
		// dialog fragment.
		HelpTitledFragmentPagerAdapter adapter = new HelpTitledFragmentPagerAdapter(getChildFragmentManager());
		// Passes the title text sizes for the selected tab and for the other tabs.
		adapter.init(getActivity(), pager, titledPager,
				getResources().getDimension(R.dimen.help_pagetitle_selected_text_size),
				getResources().getDimension(R.dimen.help_pagetitle_text_size));

		// add pages
		adapter.addTab(HelpControlsFragment.class, null, "help_controls");
		adapter.addTab(HelpHintsFragment.class, null, "help_hints");
		adapter.addTab(HelpScoringFragment.class, null, "help_scoring");
		adapter.addTab(HelpTroubleshootingFragment.class, null, "help_troubles");
		// notifyDataSetChanged comes after all addTab calls and before setCurrentItem, so the
		// pager sees all four pages.
		adapter.notifyDataSetChanged();

		// start from page zero (controls)
		pager.setCurrentItem(0);

		// The indicator is set up last, once the adapter holds its pages and the current item is
		// set.
		titledPager.setupIndicator(pager, adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.help, container);
		if (rootView != null)
		{
            // setup BACK button listener
            View button = rootView.findViewById(R.id.help_back_button);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }
            });
            UIUtils.setupButton(button);

			AlravanTrackConstants.ztCount(143, 1);

            setupPager();
		}
		
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// onDismiss runs for any dismissal, including the back button's, so the closing event is
		// posted each time after the base handling.
		super.onDismiss(dialog);

		EventBus.getDefault().post(new MapPopupClosingEvent()); 
	}
}
