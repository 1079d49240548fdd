/*
 * Feeds the list of active hats from ToonInGameJNI into a TwoWayView. refresh reloads the whole
 * list, optionally moves the view to the selected entry, and notifies observers. getView recycles
 * rows through the holder kept in each row's tag. Selection is a flag on each item, so the adapter
 * finds the selected position by scanning rather than by storing an index.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bunnydash.looneytoonesdash202.R;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class CostumeAdapter extends BaseAdapter
{
	/**
	 * Package-visible so the row holder can use it as the context for loading images.
	 */
	Activity activity;

	// The drawables to be used for the placeholders and selected item
	private Drawable placeholderDrawable;
	private Drawable selectedBackground;
	private ArrayList<CostumeItem> items;
	
	public CostumeAdapter(Activity activity) {
		this.activity = activity;
		// Both drawables are loaded once and shared by every row bind.
		this.placeholderDrawable = activity.getResources().getDrawable(R.drawable.charhat_sil);
		this.selectedBackground = activity.getResources().getDrawable(R.drawable.costume_itemselected);
		
		// A null list loads the data without moving any selection, since no view is attached yet.
		refresh(null);
	}
	
	/**
	 * Returns the index of the first item flagged selected. With no selection it returns the item
	 * count, for example 4 for a four-item list, and it returns 0 when no list is loaded.
	 */
	public int getSelectedPosition() {
		int i = 0;
		if (items == null) {
			return i;
		}
		for (CostumeItem ci : items) {
			if (ci.mSelected) {
				return i;
			}
			++i;
		}
		
		return i;
	}
	
	public CostumeItem getCostumeItem(int position)
	{
		// Out-of-range positions, including negative ones, yield null instead of throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}
	
	public void refresh(TwoWayView list) {
		items = ToonInGameJNI.getActiveHatList();
		if (list != null) {
			// The position is computed from the freshly loaded items, so the view moves to
			// whichever entry the native side now reports as selected.
			int pos = getSelectedPosition();
			list.setSelection(pos);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return getCostumeItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		CostumeItemViewHolder costumeItemViewHolder;
		CostumeItem item = getCostumeItem(position);

		// A new row gets a holder created and stored in its tag. A recycled row reuses that
		// holder, so the findViewById lookups run only once per row.
		if (view == null)
		{	
			view = activity.getLayoutInflater().inflate(R.layout.costume_select_list_item, parent, false);
			
			costumeItemViewHolder = new CostumeItemViewHolder(view);
			view.setTag(costumeItemViewHolder);
		}
		else
		{
			costumeItemViewHolder = (CostumeItemViewHolder) view.getTag();
		}

		costumeItemViewHolder.bind(this, item, placeholderDrawable, selectedBackground);

		return view;
	}
}
