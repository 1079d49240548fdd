/*
 * Callbacks that the progress rows' buttons call for add, help and collect taps on a row.
 */
package biz.obralin.toonrunner;

import android.widget.ImageView;

public interface AlravanFriendProgressAdapter$FriendProgressAdapterDelegate {
    public void onAddFriendRequested();
    public void onHelpRequested(FriendProgressData data);
    public void onCollectRequested(FriendProgressData data, ImageView imageView);
}
