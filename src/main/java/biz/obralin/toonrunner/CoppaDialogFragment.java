/*
 * Asks the user's age with a wheel picker listing ages 1 to 120. A "-" placeholder is inserted at
 * index 25, and the submit button stays disabled until the first scroll. That scroll rebuilds the
 * list without the placeholder and enables the button. Submitting calls completeCoppa, which
 * reports the age to the native layer, posts a CoppaFinishedEvent on the default EventBus and
 * dismisses the dialog. The underlined footer opens the terms popup, and the dialog cannot be
 * cancelled.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.CoppaFinishedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CoppaDialogFragment extends Popup
{
    // Fragments are required to have a constructor with no arguments.
    public CoppaDialogFragment()
    {
        titleText = null;
        wheel = null;
        button = null;
        views = null;
        contentLayout = null;
        cyclicLocked = false;
    }

    /**
     * The age is passed on unchanged with no range check. The event is posted after the native
     * call and before dismissal.
     */
    void completeCoppa(int age)
    {
        AlravanJNI.alravanInitializationCoppaComplete(age);
        EventBus.getDefault().post(new CoppaFinishedEvent());
        dismiss();
    }

    private void populateWheel(int startAge, int endAge, int emptyAge)
    {
        // Number of real ages; for example, 1 to 120 gives 120.
        int count = 1 + (endAge - startAge);
        // becomes 1 once the "-" placeholder has been placed
        int nonWheelItems = 0;
        // A placeholder index outside 1..count-1 means no placeholder: the list keeps count
        // entries and cyclicLocked is set, so the change listener stops rebuilding. A call with
        // (1, 120, -1) takes this path.
        if (emptyAge <= 0 || emptyAge >= count)
        {
            cyclicLocked = true;
        } else
        {
            ++count;
            cyclicLocked = false;
        }
        String ages[] = new String[count];
        // Entries before the placeholder show i+startAge, the placeholder shows "-", and later
        // entries shift down by one. For (1, 120, 25): index 24 is "25", index 25 is "-", index 26
        // is "26", index 120 is "120".
        for (int i = 0; i < count; ++i){
        	if (i == emptyAge)
            {
                ages[i] = "-";
                nonWheelItems = 1;
            } else
            if (nonWheelItems == 0)
            {
                ages[i] = (new StringBuilder()).append("").append(i + startAge).toString();
            } else
            {
                ages[i] = (new StringBuilder()).append("").append((i + startAge) - 1).toString();
            }
        }

        ArrayWheelAdapter<String> waArrayAdapter = new ArrayWheelAdapter<>(getActivity(), ages);
        waArrayAdapter.setItemResource(R.layout.coppa_wheel_item);
        wheel.setViewAdapter(waArrayAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        matchParent = true;
        super.onCreate(savedInstanceState);
    }

    public static CoppaDialogFragment newInstance()
    {
        return new CoppaDialogFragment();
    }

    /**
     * A zero-length AlphaAnimation kept by setFillAfter fixes the look at full or half opacity
     * without changing the view's alpha property.
     */
    final void setButtonEnabled(boolean enabled)
    {
        button.setEnabled(enabled);
        float alpha;
        if (enabled)
        {
            alpha = 1.0F;
        } else
        {
            alpha = 0.5F;
        }
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setFillAfter(true);
        animation.setDuration(0L);
        button.startAnimation(animation);
    }

    private void bindViews()
    {
        titleText = (TextView)rootView.findViewById(R.id.coppa_title_text);
        wheel = (WheelView)rootView.findViewById(R.id.coppa_wheel);
        button = (Button)rootView.findViewById(R.id.coppa_button);
        views = new ArrayList<>();
        views.add(wheel);
        views.add(button);
        views.add(rootView.findViewById(R.id.coppa_scroll));
        views.add(rootView.findViewById(R.id.coppa_gold_bar));
        views.add(rootView.findViewById(R.id.coppa_bugs));
        views.add(rootView.findViewById(R.id.coppa_button_text));
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.coppa_view_2);
    }

    private void initWheel()
    {
        // 121 entries with the selection on the "-" placeholder at index 25.
        populateWheel(1, 120, 25);
        wheel.setCurrentItem(25);
        button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                submitAge();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }

            
        });
        // The button stays disabled until the wheel moves off the placeholder.
        setButtonEnabled(false);
        wheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue)
            {
                boolean cyclic;
                // Runs only on the first change, while cyclicLocked is false. The list is rebuilt
                // without the placeholder, which sets cyclicLocked. The selection is remapped so
                // the same age stays shown. For example, index 30 showing "30" becomes index 29,
                // which also shows "30".
                if (!cyclicLocked)
                {
                    setButtonEnabled(true);
                    populateWheel(1, 120, -1);
                    if (newValue < 25)
                    {
                        wheel.setCurrentItem(newValue);
                    } else
                    {
                        wheel.setCurrentItem(newValue - 1);
                    }
                }
                // The wheel wraps around only while the selection is in the lower half. With 120
                // items the half is 60, so indices below 60 are cyclic.
                cyclic = newValue < wheel.getViewAdapter().getItemsCount() / 2;
                if (wheel.isCyclic() != cyclic)
                {
                    wheel.setCyclic(cyclic);
                }
                // A jump from the lower half to the upper half of more than half the list is
                // treated as a wrap-around spin. For example, 5 to 70 with 120 items gives 65 >
                // 60, so the item is set again and the wheel redrawn.
                if (oldValue < wheel.getViewAdapter().getItemsCount() / 2)
                {
                    boolean shouldRotate = newValue > wheel.getViewAdapter().getItemsCount() / 2;
                    boolean correctSpeed = newValue - oldValue > wheel.getViewAdapter().getItemsCount() / 2;
                    if (shouldRotate && correctSpeed)
                    {
                        wheel.setCurrentItem(newValue);
                        wheel.invalidateWheel(true);
                    }
                }
            }

            
        });
        contentLayout.setVisibility(View.GONE);
    }

    void submitAge()
    {
        if (wheel != null)
        {
            // After the placeholder is gone, index 0 holds age 1, so the age is index + 1. The
            // button is enabled only by the change listener that removes the placeholder.
            completeCoppa(1 + wheel.getCurrentItem());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.coppa_popup, container);
        if (rootView != null)
        {
            bindViews();
            initWheel();
            TextView bottomTvbb = (TextView)rootView.findViewById(R.id.coppa_footer_text2);
            SpannableString spanableText = new SpannableString(bottomTvbb.getText().toString());
            // The underline spans the whole footer text.
            spanableText.setSpan(new UnderlineSpan(), 0, spanableText.length() + 0, 0);
            bottomTvbb.setText(spanableText);
            bottomTvbb.setOnClickListener(new android.view.View.OnClickListener() {
            	@Override
            	public void onClick(View v){
            		AlravanTrackConstants.ztCount(165, 1);
                    Popup.showPopup(CoppaTermsPopup.newInstance(),"fragment_coppa_terms", getActivity());
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            	}
            });
            // Back press cannot close the dialog; it closes through completeCoppa.
            setCancelable(false);
        }
        return rootView;
    }

    private TextView titleText;
    WheelView wheel;
    private Button button;
    private ArrayList<View> views;
    private RelativeLayout contentLayout;
    /**
     * Becomes true once populateWheel builds a list without a placeholder. It is package-private
     * so the inner listeners can read it.
     */
    boolean cyclicLocked;
}
