package biz.obralin.toonrunner;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.BaseAlravanActivity;
import com.meldelix.alravan.AlravanTip;

/**
 * Debug screen that lists every load-screen tip and previews one on tap; the activity is its own
 * list adapter.
 */
public class GameLoadScreenDebugActivity extends BaseAlravanActivity implements ListAdapter {
	
	private static final String TAG = GameLoadScreenDebugActivity.class.getSimpleName();
	@Override
	protected String getLogTag()
	  {
	    return GameLoadScreenDebugActivity.TAG;
	  }

	private ListView debugList;
	private AlravanTip[] tips;
	
	ViewGroup attractionsLayout;
	
	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int arg0) {
		return true;
	}

	public void registerDataSetObserver(DataSetObserver arg0) {
		// Do nothing... this should never change
	}

	public void unregisterDataSetObserver(DataSetObserver arg0) {
		// Do nothing... this should never change
	}

	/**
	 * tips is only set in onCreate, so the list must not query it earlier.
	 */
	public int getCount() {
		return tips.length;
	}

	public Object getItem(int position) {
		return getTip(position);
	}

	public long getItemId(int position) {
		return tips[position].id;
	}

	/**
	 * False even though ids come from the tips, so the list does not rely on ids to track rows.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LoadScreenDebugDataHolder holder;
		/*
		 * If the converView passed isn't null, we will recycle this view and simply change the text value
		 */
		if(convertView != null && convertView.getTag() != null){
			holder = (LoadScreenDebugDataHolder) convertView.getTag();
		}else{
			/*
			 * If getTag() returns null, it most likely means that this view is new (hasn't been inflated yet) and needs to be created. We'll inflate it and bind its views.
			 */
			convertView = getLayoutInflater().inflate(R.layout.loadscreen_debug_cell, parent, false);
			
			//Create the holder and bind its views to the inflated view
			holder = new LoadScreenDebugDataHolder();
			holder.idText = (TextView) convertView.findViewById(R.id.loadscreen_debug_cell_id);
			holder.typeText = (TextView) convertView.findViewById(R.id.loadscreen_debug_cell_type);
			holder.locText = (TextView) convertView.findViewById(R.id.loadscreen_debug_cell_loc);
			holder.imageText = (TextView) convertView.findViewById(R.id.loadscreen_debug_cell_image);
			
			convertView.setTag(holder);
		}
		
		//Fill in text value from array
		final AlravanTip tip = getTip(position);
		holder.idText.setText(String.valueOf(tip.id));
		holder.typeText.setText(AlravanTip.getTypeName(tip.type));
		holder.locText.setText(tip.loc_key);
		holder.imageText.setText(tip.image);
		
		// Set on every bind so a recycled row previews its new tip, not the old one.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Preview fits the layout type: the coming-attractions layout takes the whole tip,
				// the generic one only its loc key.
				if(attractionsLayout instanceof GameLoadingScreenComingAttractionsLayout) {
				  ((GameLoadingScreenComingAttractionsLayout) attractionsLayout).showTip(tip);
				} else if(attractionsLayout instanceof GameLoadingScreenGenericLayout) {
				  ((GameLoadingScreenGenericLayout) attractionsLayout).showTip(tip.loc_key);
				}
			}
		});
		//Return the view to be rendered at that position in the list
		return convertView;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		return tips.length == 0;
	}
	
	public AlravanTip getTip(int place){
		return tips[place];
	}
	
	/** ViewHolder pattern in order to take advantage of the ListView to make the list scroll smooth
	 */
	static class LoadScreenDebugDataHolder {
		TextView idText;
		TextView typeText;
		TextView locText;
		TextView imageText;
	}
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    setContentView(R.layout.loadscreen_debug);
    
    RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.loadscreen_debug);
    // Inflated on top of the list so a preview covers it; it starts hidden.
    getLayoutInflater().inflate(R.layout.game_loading_screen_coming_attractions, mainLayout);
    
    attractionsLayout = (ViewGroup)this.findViewById(R.id.game_loading_layout_attractions);
    
    attractionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    // Swallow touches so they don't reach the list underneath
    attractionsLayout.setOnTouchListener(new View.OnTouchListener() {		
      public boolean onTouch(View v, MotionEvent event) {
          return true;
      }
    });
    
    attractionsLayout.setVisibility(View.GONE);
    
    debugList = (ListView) findViewById(R.id.loadscreen_debug_list);
    
    AlravanTip[] oldTips = ToonInGameJNI.getAllTips();
    tips = new AlravanTip[oldTips.length];
    int counter = 0;
	// Each tip is copied so the list holds its own array apart from the one the native call
	// returned.
	for (AlravanTip tip : oldTips) {
		tips[counter] = new AlravanTip(tip);
		counter++;
	}
	
	debugList.setAdapter(this);
	}

	@Override
	public boolean isDevelopmentBuild(){
		return false;
	}
	
	
	@Override
	public void onBackPressed() {
		//Close the attractions layout if it is showing, otherwise go back
		if(attractionsLayout.getVisibility() != View.GONE){
		  if(attractionsLayout instanceof GameLoadingScreenComingAttractionsLayout) {
        ((GameLoadingScreenComingAttractionsLayout) attractionsLayout).setLoadingState(false, false, false, this, 0);
      } else if(attractionsLayout instanceof GameLoadingScreenGenericLayout) {
        ((GameLoadingScreenGenericLayout) attractionsLayout).setLoadingState(false, 0);
      }
		}else{
			super.onBackPressed();
		}
	}
}
