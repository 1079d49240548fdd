/*
 * Binds a list of ObjectiveViewData to rows built from the layout id given to the constructor.
 * getView reuses a row and its cached holder when it can, then sets the icon, the status text and
 * the checkmark from the item at that position.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;

import java.util.List;

public class ObjectiveViewAdapter extends ArrayAdapter<ObjectiveViewData>
{
	int layoutResource;
	
	public ObjectiveViewAdapter(Context context, int layoutResourceId, List<ObjectiveViewData> objectives)
	{
		super(context, layoutResourceId, objectives);
		layoutResource = layoutResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ObjectiveViewDataHolder objectiveDataHolder;
		View row = convertView;
		// A recycled row with no holder tag is treated as new and inflated again, so the cast in
		// the else branch only ever sees tagged rows.
		if (row == null || row.getTag() == null)
		{
			// The adapter's context must be an Activity, or this cast fails.
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			row = inflater.inflate(layoutResource, parent, false);
						
			objectiveDataHolder = new ObjectiveViewDataHolder();
			objectiveDataHolder.checkmark = (ImageView)row.findViewById(R.id.objective_view_checkmark);
			objectiveDataHolder.background = (ImageView)row.findViewById(R.id.objective_view_objective_bg);
			objectiveDataHolder.icon = (ImageView)row.findViewById(R.id.objective_view_objective_icon);
			objectiveDataHolder.statusText = (TextView)row.findViewById(R.id.objective_view_task_status);
			row.setTag(objectiveDataHolder);
		}
		else
		{
			objectiveDataHolder = (ObjectiveViewDataHolder)row.getTag();
		}
		
		ObjectiveViewData objective = getItem(position);
		
		PatchingUtils.populateWithImage(getContext(), objective.imageName + ".png", objectiveDataHolder.icon);

		// The text from the first slash to the end is drawn at half size. For "3/10" the span
		// covers "/10", from index 1 to 4, and "3" stays full size.
		if (objective.text.contains("/"))
		{
			Spannable spanRange = new SpannableString(objective.text);
			int numbersTextSize = objective.text.indexOf("/");
			spanRange.setSpan(new RelativeSizeSpan(0.5f), numbersTextSize, objective.text.length(), 0);
			objectiveDataHolder.statusText.setText(spanRange);
		}
		else
		{
			objectiveDataHolder.statusText.setText(objective.text);
		}
		
		// Visibility is set in both branches because a recycled row keeps the previous item's
		// checkmark state.
		if (objective.checked)
		{
			objectiveDataHolder.checkmark.setVisibility(View.VISIBLE);
		}
		else
		{
			objectiveDataHolder.checkmark.setVisibility(View.GONE);
		}

		return row;
	}
	
	static class ObjectiveViewDataHolder
	{
		ImageView icon;
		ImageView background;
		ImageView checkmark;
		TextView statusText;
	}
}
