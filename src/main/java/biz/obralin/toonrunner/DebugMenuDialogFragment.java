/*
 * A full-screen translucent debug pause menu that sends tuning changes to the native game through
 * static ToonInGameJNI calls and redraws its labels. onCreateView binds the child views, resets
 * the local counters, wires a click handler per control and then calls refreshAll. Each handler
 * changes local state or native state and then calls one update method. Render quality, table
 * variant and the DTO title are read back from the native side, while the grace counts are shown
 * from this fragment's own fields. The view must be bound before any handler or update method
 * runs, because they all use the bound fields.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;

public class DebugMenuDialogFragment extends DialogFragment
{
    TextView pauseTableText;
    TextView jumpGraceValueText;
    TextView swipeGraceValueText;
    TextView fpsToggleText;
    TextView debugDrawToggleText;
    TextView frameStepText;
    TextView flyModeText;
    TextView rewindText;

    TextView dtoTitleText;

    Button lowQualityButton;
    Button mediumQualityButton;
    Button highQualityButton;

    TextView crashAppText;

    boolean menuEnabled;
    boolean debugFlagY;
    /**
     * Toggled on tap, then overwritten by updateVariantText from the native value, so the native
     * side decides what it ends up holding.
     */
    boolean probabilityVariantA;
    int     renderQuality;
    /**
     * Held only here and never read back from native code, so it starts at 0 each time the view is
     * created.
     */
    int     jumpGraceFrames;
    int     swipeGraceFrames;

    private void bindViews(View view)
    {
        pauseTableText      = (TextView) view.findViewById(R.id.debug_pause_table_text);
        jumpGraceValueText  = (TextView) view.findViewById(R.id.debug_pause_jump_grace_value_text);
        swipeGraceValueText = (TextView) view.findViewById(R.id.debug_pause_swipe_grace_value_text);
        fpsToggleText       = (TextView) view.findViewById(R.id.debug_pause_fps_toggle_text);
        debugDrawToggleText = (TextView) view.findViewById(R.id.debug_pause_toggle_debug_draw_text);
        frameStepText       = (TextView) view.findViewById(R.id.debug_pause_frame_step_text);
        flyModeText         = (TextView) view.findViewById(R.id.debug_pause_fly_mode_text);
        rewindText          = (TextView) view.findViewById(R.id.debug_pause_rewind_text);

        dtoTitleText        = (TextView) view.findViewById(R.id.debug_pause_dto_title);

        lowQualityButton    = (Button) view.findViewById(R.id.debug_pause_low_button);
        mediumQualityButton = (Button) view.findViewById(R.id.debug_pause_medium_button);
        highQualityButton   = (Button) view.findViewById(R.id.debug_pause_high_button);

        crashAppText        = (TextView) view.findViewById(R.id.debug_crash_app_text);
    }

    /**
     * Reset the debug state to its initial values.
     */
    private void resetDefaults()
    {
        // Called on every onCreateView, so a recreated menu shows zero grace frames even if the
        // native side still holds a larger value.
        menuEnabled          = false;

        debugFlagY           = false;
        probabilityVariantA  = true;
        renderQuality        = 0;
        jumpGraceFrames = 0;
        swipeGraceFrames = 0;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DebugMenuDialogFragment() { }

    /**
     * Takes no arguments and sets no Bundle, because every value the menu shows is read from
     * native code or reset on creation.
     */
    public static DebugMenuDialogFragment newInstance()
    {
        DebugMenuDialogFragment fragment = new DebugMenuDialogFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int style = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

        // No title bar plus the translucent fullscreen theme lets the menu lie over the running
        // game.
        setStyle(DialogFragment.STYLE_NO_TITLE, style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.debug_pause_menu, container);

        if (view != null)
        {
            // Must run before the listeners below, which reference the bound fields such as
            // lowQualityButton and pauseTableText.
            bindViews(view);

            // Reset default values.
            resetDefaults();

            //-----------------------------
            // Setup button listeners.
            view.findViewById(R.id.debug_pause_jump_grace_minus_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    decrementJumpGrace();
                }
            });

            view.findViewById(R.id.debug_pause_jump_grace_plus_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    incrementJumpGrace();
                }
            });

            view.findViewById(R.id.debug_pause_swipe_grace_minus_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    decrementSwipeGrace();
                }
            });

            view.findViewById(R.id.debug_pause_swipe_grace_plus_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    incrementSwipeGrace();
                }
            });

            lowQualityButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setRenderQualityHigh();
                }
            });

            mediumQualityButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setRenderQualityMedium();
                }
            });

            highQualityButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setRenderQualityLow();
                }
            });

            pauseTableText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onVariantClick();
                }
            });

            fpsToggleText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFpsToggleClick();
                }
            });

            debugDrawToggleText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onDebugDrawToggleClick();
                }
            });

            view.findViewById(R.id.debug_pause_swipe_menu_text).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSwipeMenuClick();
                }
            });

            frameStepText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFrameStepClick();
                }
            });

            view.findViewById(R.id.debug_pause_show_log_text).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDebugLog();
                }
            });

            flyModeText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFlyModeClick();
                }
            });

            rewindText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRewindClick();
                }
            });

            crashAppText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCrashClick();
                }
            });

            // Resume only dismisses; nothing needs saving here because each control already sent
            // its change when tapped.
            view.findViewById(R.id.debug_pause_resume_text).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }

        // Fills every label from current state when the view opens, so the buttons and texts match
        // the native values straight away.
        refreshAll();

        return view;
    }

    //------------------------------------------------------------------------
    // Button Listeners.

    final void decrementJumpGrace()
    {
        // Decrement then clamp, so it never goes below zero: at 0 it becomes -1, is clamped back
        // to 0, and 0 is sent again.
        --jumpGraceFrames;
        jumpGraceFrames = Math.max(0, jumpGraceFrames);
        ToonInGameJNI.setJumpGraceFrames(jumpGraceFrames);

        updateJumpGraceText();
    }

    final void incrementJumpGrace()
    {
        // No upper bound is applied; each tap adds one frame and sends the new count straight
        // away.
        ++jumpGraceFrames;
        ToonInGameJNI.setJumpGraceFrames(jumpGraceFrames);

        updateJumpGraceText();
    }

    final void decrementSwipeGrace()
    {
        // Clamped at zero in the same way as the jump grace counter.
        --swipeGraceFrames;
        swipeGraceFrames = Math.max(0, swipeGraceFrames);
        ToonInGameJNI.setJumpGraceFrames(swipeGraceFrames);

        updateSwipeGraceText();
    }

    final void incrementSwipeGrace()
    {
        ++swipeGraceFrames;
        ToonInGameJNI.setJumpGraceFrames(swipeGraceFrames);

        updateSwipeGraceText();
    }

    final void setRenderQualityHigh()
    {
        // The local renderQuality field is not used here; updateQualityButtons reads the level
        // back from native code.
        ToonInGameJNI.setRenderQuality(2);

        updateQualityButtons();
    }

    final void setRenderQualityMedium()
    {
        ToonInGameJNI.setRenderQuality(1);

        updateQualityButtons();
    }

    final void setRenderQualityLow()
    {
        ToonInGameJNI.setRenderQuality(0);

        updateQualityButtons();
    }

    final void onVariantClick()
    {
        // Example: true flips to false, so "B" is sent, and updateVariantText then reads "B" back
        // and shows "Table Variant: B".
        probabilityVariantA = !probabilityVariantA;

        ToonInGameJNI.setProbabilityVariant(probabilityVariantA ? "A" : "B");

        updateVariantText();
    }

    final void onFpsToggleClick()
    {
    }

    final void onDebugDrawToggleClick()
    {
         // The toggle state lives only in native code, so there is no label to update afterwards.
         ToonInGameJNI.toggleDebugDraw();
    }

    final void onSwipeMenuClick()
    {
    }

    /**
     * Only re-reads native state into the labels, including the DTO title string.
     */
    final void onFrameStepClick()
    {
        refreshAll();
    }

    final void showDebugLog()
    {
        // The cast throws ClassCastException if the menu is hosted by any other activity type.
        FragmentManager fragmentManager = ((MyGamePlayActivity)getActivity()).getSupportFragmentManager();
        if (fragmentManager != null)
        {
            DebugLogFragment debugLogFragment = DebugLogFragment.newInstance();
            // Shown as a separate dialog under the tag "fragment_debug_log", on top of this menu,
            // which stays open.
            debugLogFragment.show(fragmentManager, "fragment_debug_log");
        }
    }

    final void onFlyModeClick()
    {
        refreshAll();
    }

    final void onRewindClick()
    {
        refreshAll();
    }

    //------------------------------------------------------------------------
    // UI Updates.

    private void refreshAll()
    {
        // The order has no effect because each call sets different views; the two grace texts come
        // from local fields and the rest from native calls.
        updateQualityButtons();
        updateVariantText();
        updateJumpGraceText();
        updateSwipeGraceText();

        dtoTitleText.setText(ToonInGameJNI.getDTOArrayString());
    }

    private void updateQualityButtons()
    {
        // One button gets alpha 1.0 and the other two get 0.5; 0 and 1 have their own branches,
        // and every other value, including out-of-range ones, falls to the last branch.
        int quality = ToonInGameJNI.getRenderQuality();

        if (quality == 0)
        {
            highQualityButton.setAlpha(1.0f);
            mediumQualityButton.setAlpha(0.5f);
            lowQualityButton.setAlpha(0.5f);
        }
        else if (quality == 1)
        {
            highQualityButton.setAlpha(0.5f);
            mediumQualityButton.setAlpha(1.0f);
            lowQualityButton.setAlpha(0.5f);
        }
        else
        {
            highQualityButton.setAlpha(0.5f);
            mediumQualityButton.setAlpha(0.5f);
            lowQualityButton.setAlpha(1.0f);
        }
    }

    private void updateVariantText()
    {
        String variant = ToonInGameJNI.getProbabilityVariant();
        // Any string other than exactly "A", such as "a" or "", is shown as variant B; a null
        // return would throw here.
        if (variant.equals("A"))
        {
            this.probabilityVariantA = true;
            this.pauseTableText.setText("Table Variant: A");
        }
        else
        {
            this.probabilityVariantA = false;
            this.pauseTableText.setText("Table Variant: B");
        }
    }

    private void updateJumpGraceText()
    {
        // Concatenating with "" builds a String, because TextView.setText(int) would treat the
        // number as a resource id.
        this.jumpGraceValueText.setText("" + jumpGraceFrames);
    }

    private void updateSwipeGraceText()
    {
        this.swipeGraceValueText.setText("" + swipeGraceFrames);
    }

    final void onCrashClick()
    {
        // An unchecked exception thrown from a click handler on the UI thread ends the app process
        // unless an uncaught-exception handler takes it.
        throw new RuntimeException("This Crash is from the debug menu");
    }
}
