/*
 * Shows a popup listing friends to pick from. Choosing one hands that friend to the hosting
 * activity's help-a-friend popup and closes this one. newInstance keeps the array only in a field,
 * so onCreateView wires the close button and then either builds the cells from the array or
 * dismisses when the array is gone.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.map.MapActivityInterface;

public class FriendPickPopup extends Popup
{
  /**
   * Set only by newInstance and never written to the arguments bundle.
   */
  private FriendItem[] friends;

  public static FriendPickPopup newInstance(FriendItem[] friends)
  {
    FriendPickPopup popup = new FriendPickPopup();
    popup.friends = friends;
    return popup;
  }

  private void bindCloseButton()
  {
    this.rootView.findViewById(R.id.friend_pick_close_button).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        FriendPickPopup.this.dismiss();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
      }
    });
  }

  /**
   * Always builds exactly three cells from indexes 0 to 2, so the array must hold at least three
   * non-null items, and any beyond that are ignored. Existing cells are removed first so that a
   * repeat call does not duplicate them.
   */
  public void populateFriends() {
    LinearLayout friendsLayout = (LinearLayout)this.rootView.findViewById(R.id.friend_pick_linearlayout);
    friendsLayout.removeAllViews();
    LayoutInflater inflater = getActivity().getLayoutInflater();
    for(int i = 0; i < 3; i++) {
      View cell = inflater.inflate(R.layout.friends_map_pic, null);
      ImageView imageView = (ImageView)cell.findViewById(R.id.friends_map_image);

      // TextUtils.isEmpty treats null and an empty string alike, and both fall back to the bundled
      // profile drawable.
      if (TextUtils.isEmpty(this.friends[i].imageUri)) {
        Picasso.with(getActivity()).load(R.drawable.bugs_profile).into(imageView);
      } else {
        Picasso.with(getActivity()).load(this.friends[i].imageUri).into(imageView);
      }

      TextView nameView = (TextView)cell.findViewById(R.id.friends_map_name);
      nameView.setText(this.friends[i].friendName);
      nameView.setTypeface(TypefaceCache.getTypeface(getActivity().getAssets(), "font/NewRunning-Regular.otf"));
      // INVISIBLE hides the background but keeps its space in the cell layout.
      cell.findViewById(R.id.friends_map_behindbackground2).setVisibility(View.INVISIBLE);
      friendsLayout.addView(cell, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // A final copy of the current item lets the click listener keep the right friend after the
      // loop moves on.
      final FriendItem friend = this.friends[i];
      cell.setOnClickListener(new View.OnClickListener()
      {
        // The hosting activity must implement MapActivityInterface, or the cast throws
        // ClassCastException on click.
        public void onClick(View view) {
          ((MapActivityInterface)getActivity()).showHelpAFriendPopup(friend);
          FriendPickPopup.this.dismiss();
          AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        }
      });
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.friend_pick, container);

    if (this.rootView != null) {
      bindCloseButton();
      // The friends are not kept across recreation, so close the popup then.
      if (this.friends != null) {
        populateFriends();
      } else {
        dismiss();
      }
    }

    return this.rootView;
  }
}
