/*
 * Feeds the friend progress list. It keeps its own arrays of row data and of friend rewards
 * fetched from the native bridge. It serves two row layouts, a connect row for TYPE_CONNECT
 * entries and a progress row for all others, and binds each recycled row through the view holder
 * stored in its tag. A main-thread Handler can re-notify the list once a second so cooldown
 * countdowns update; a call to startAutoRefresh needs a matching stopAutoRefresh to end it.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

public class AlravanFriendProgressAdapter extends BaseAdapter {
    /**
     * Shared with the view holders for their log output.
     */
    static final String logTag = AlravanFriendProgressAdapter.class.getSimpleName();

    private Activity                                      activity;
    private FriendProgressReward[]                        rewards;
    private FriendProgressData[]                          progressData;
    /**
     * Bound to the main looper so posted refreshes run on the UI thread, where
     * notifyDataSetChanged must be called.
     */
    Handler                                               handler;

    /**
     * Package-private so the view holders' click listeners can reach it.
     */
    AlravanFriendProgressAdapter$FriendProgressAdapterDelegate       delegate;

    public AlravanFriendProgressAdapter(Activity useActivity,
                                       AlravanFriendProgressAdapter$FriendProgressAdapterDelegate useDelegate,
                                       FriendProgressData[] useProgressData) {
        this.progressData = new FriendProgressData[useProgressData.length];
        int index = 0;
        for (FriendProgressData data : useProgressData) {
            // The adapter keeps its own array, so replacing elements in the caller's array does
            // not affect the list.
            this.progressData[index] = new FriendProgressData(data);
            index++;
        }
        
        this.activity = useActivity;
        // Rewards are fetched from the native layer only here, so later reward changes show only
        // in a new adapter.
        FriendProgressReward[] rewardsRef = AlravanJNI.getRewardsForFriends();
        this.rewards = new FriendProgressReward[rewardsRef.length];
        index = 0;
        for (FriendProgressReward r : rewardsRef) {
            this.rewards[index] = new FriendProgressReward(r);
            index++;
        }
        
        this.delegate = useDelegate;

        handler = new Handler(Looper.getMainLooper());
    }

    public FriendProgressData getDataAt(int idx) {
        FriendProgressData data = null;
        // Out-of-range positions yield null instead of throwing.
        if (idx >= 0 && idx < progressData.length) {
            data = progressData[idx];
        }

        return data;
    }
    
    public void stopAutoRefresh() {
        // A null token removes every pending callback on this handler, which stops every refresh
        // chain started by startAutoRefresh.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the rows but does not notify; the list redraws on the next notifyDataSetChanged,
     * such as an auto-refresh tick.
     */
    public void setProgressData(FriendProgressData[] useProgressData) {
        this.progressData = new FriendProgressData[useProgressData.length];
        int index = 0;
        for (FriendProgressData data : useProgressData) {
            this.progressData[index] = new FriendProgressData(data);
            index++;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
    	return false;
    }
    
    public void startAutoRefresh() {
        // The runnable reposts itself every 1000 ms until stopAutoRefresh runs; each call starts
        // one more chain.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
                handler.postDelayed(this, 1000);
            }

        }, 1000);
    }

    @Override
    public int getCount() {
    	int count = progressData != null ? progressData.length : 0;
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return getDataAt(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {
    	// Type 1 selects the connect layout and 0 the progress layout; both values must stay below
    	// getViewTypeCount.
    	FriendProgressData data = getDataAt(position);
        int type = 0;
        if (data != null && data.getType() == FriendProgressData.TYPE_CONNECT) {
        	type = 1;
        }
        
        return type;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendProgressData data = getDataAt(position);
        
    	View returnView = convertView;
        // A recycled convertView already holds its holder in its tag, and the list reuses only
        // views of the same view type.
        Object tagObject = convertView != null ? convertView.getTag() : null;
        if (convertView == null) {
        	LayoutInflater inflater = activity.getLayoutInflater();
            if (getItemViewType(position) == 1) {
            	returnView = inflater.inflate(R.layout.friend_progress_connect_item, parent, false);
            	tagObject = new AlravanFriendProgressAdapter$ConnectViewHolder(returnView);
            } else {
        	    returnView = inflater.inflate(R.layout.friend_progress_item, parent, false);
    	        tagObject = new AlravanFriendProgressAdapter$FriendProgressViewHolder(returnView);
            }
	        
	        returnView.setTag(tagObject);
        } 
        

        // A connect row is bound only when the activity is a FragmentActivity. Otherwise its button is left
        // without a listener.
        if (tagObject instanceof AlravanFriendProgressAdapter$FriendProgressViewHolder) {
    	    AlravanFriendProgressAdapter$FriendProgressViewHolder viewHolder = (AlravanFriendProgressAdapter$FriendProgressViewHolder) tagObject;
            // The adapter passes itself so the holder can reach the delegate. It also passes its
            // reward array, which the holder replaces with a character row's own list.
            viewHolder.bind(this, returnView, data, this.rewards);
        } else if (tagObject instanceof AlravanFriendProgressAdapter$ConnectViewHolder && 
        		   activity instanceof FragmentActivity) {
        	
        	AlravanFriendProgressAdapter$ConnectViewHolder viewHolder = (AlravanFriendProgressAdapter$ConnectViewHolder) tagObject;
        	viewHolder.bind((FragmentActivity) activity);
        }
        return returnView;
    }
}
