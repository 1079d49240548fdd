package biz.obralin.toonrunner;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.MapPopupEvent;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Base for dialog-style popups. Subclasses set dimAmount, matchParent and rootView; every
 * dismissal posts a MapPopupEvent so listeners learn that a popup closed.
 */
public abstract class Popup extends DialogFragment
{
  /**
   * The amount to dim the background of the popup.
   */
  protected float dimAmount = 0;

  /**
   * The view of the popup (generally the top-most view).
   */
  protected View rootView;

  /**
   * Whether or not the popup should take up the full screen real-estate.
   */
  protected boolean matchParent = false;

  /**
   * Shows the popup in the fragment's child fragment manager, posting a closing event if it could not be shown.
   */
  public static void showPopup(Popup popup, String tag, Fragment fragmentToShowIn)
  {
    showPopupOrPostClosing(popup, tag, fragmentToShowIn.getChildFragmentManager());
  }

  /**
   * Shows the popup in the activity's fragment manager, posting a closing event if it could not be shown.
   */
  public static void showPopup(Popup popup, String tag, FragmentActivity activity)
  {
    showPopupOrPostClosing(popup, tag, activity.getSupportFragmentManager());
  }

  private static void showPopupOrPostClosing(Popup popup, String tag, FragmentManager fragmentManager)
  {
    // When nothing was added (no manager, or a popup with this tag already exists), listeners
    // still get POPUP_CLOSING so they do not wait for a popup that will never appear.
    if (!addPopupFragment(popup, tag, fragmentManager))
    {
      EventBus.getDefault().post(new MapPopupEvent(MapPopupEvent.EventType.POPUP_CLOSING));
    }
  }

  public static boolean tryShowPopup(Popup popup, String tag, FragmentActivity activity)
  {
    // Adding fragments to a finishing activity is pointless, so a null or finishing activity
    // returns false without touching the manager.
    if (activity != null && !activity.isFinishing())
    {
      return addPopupFragment(popup, tag, activity.getSupportFragmentManager());
    }

    return false;
  }

  public static boolean isPopupShowing(String tag, FragmentManager fragmentManager)
  {
    try
    {
      if (fragmentManager != null)
      {
        // The manager call here runs before the tag lookup, so the lookup can see fragments whose
        // transactions are still queued.
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null;
      }
    }
    catch (NullPointerException npe)
    {
      // A failed lookup is logged and reported as "showing", so callers skip adding a popup rather
      // than risk a duplicate.
      Log.e(Popup.class.getSimpleName(), npe.toString());
      MeldelixCrashManager.logHandledException(npe);
      // Treat the popup as showing when the lookup fails
      return true;
    }

    return false;
  }

  /**
   * Adds the popup to the activity without checking whether one with the same tag is already showing.
   */
  public static void replacePopup(Popup popup, String tag, FragmentActivity activity)
  {
    // Unlike tryShowPopup, this gives no result, so the caller cannot tell whether anything was
    // added.
    if (activity != null && !activity.isFinishing())
    {
      replacePopupFragment(popup, tag, activity.getSupportFragmentManager());
    }
  }

  public static boolean tryShowPopupInFragment(Popup popup, String tag, Fragment fragment)
  {
    if (fragment != null && fragment.isAdded())
    {
      return addPopupFragment(popup, tag, fragment.getChildFragmentManager());
    }

    return false;
  }

  /**
   * Generic method to add a popup fragment into a fragment manager, using the default animation.
   */
  private static boolean addPopupFragment(Popup popup, String tag, FragmentManager fragmentManager)
  {
    boolean showingPopup = false;

    if (fragmentManager != null)
    {
      // Only one fragment per tag is added; a second request with the same tag returns false and
      // adds nothing.
      if (!isPopupShowing(tag, fragmentManager))
      {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The enter and exit animations must be set before the fragment is added for them to apply
        // to this transaction.
        transaction.setCustomAnimations(R.anim.popup_slide_left_in, R.anim.popup_slide_right_out);
        transaction.add(popup, tag);

        // Shows this popup as a new fragment
        transaction.commitAllowingStateLoss();
        // True means the transaction was handed to the manager, not that the popup is already
        // visible.
        showingPopup = true;
      }
    }

    return showingPopup;
  }

  /**
   * Generic method to add a popup fragment into a fragment manager without checking for an existing one,
   * using the default animation.
   */
  private static void replacePopupFragment(Popup popup, String tag, FragmentManager fragmentManager)
  {
    if (fragmentManager != null)
    {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setCustomAnimations(R.anim.popup_slide_left_in, R.anim.popup_slide_right_out);
      transaction.add(popup, tag);
      transaction.commitAllowingStateLoss();
    }
  }

  protected void setDismissOnClickListener()
  {
    // Requires rootView to be set first; unlike clearClickListener there is no null check here.
    rootView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // When the dialog is clicked anywhere, handle dismissing the dialog.
        dismiss();
      }
    });
  }

  /**
   * Get the custom animation style specified for this popup.
   * @return the resource id of the given style
   */
  protected int getAnimationStyle()
  {
    return R.style.PopupDefaultAnimation;
  }

  protected void clearClickListener()
  {
    if (rootView != null)
    {
      rootView.setOnClickListener(null);
      rootView.setClickable(false);
    }
  }

  protected boolean shouldPostPopupsDone() { return false; }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // Without a live activity or dialog, the dialog flag is turned off before super runs, so no
    // window is created for a finishing or missing host.
    if (this.getActivity() == null || this.getDialog() == null || this.getActivity().isFinishing())
    {
      super.setShowsDialog(false);
    }

    super.onActivityCreated(savedInstanceState);

    // The window animation is applied only after super.onActivityCreated, once the dialog has its
    // window.
    if (this.getDialog() != null && this.getDialog().getWindow() != null)
    {
      this.getDialog().getWindow().getAttributes().windowAnimations = getAnimationStyle();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    MeldelixCrashManager.leaveBreadcrumb("Popup created: " + getTag());
  }

  @Override
  public void onDetach()
  {
    MeldelixCrashManager.leaveBreadcrumb("Popup detached: " + getTag());
    super.onDetach();

    try
    {
        // Clears the child fragment manager field on Fragment after detaching, so a reattached
        // popup starts without the old manager. If the field name is missing, this throws at
        // runtime.
        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
        childFragmentManager.setAccessible(true);
        childFragmentManager.set(this, null);

    }
    catch (NoSuchFieldException e)
    {
        throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
        throw new RuntimeException(e);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    clearClickListener();
    // Drops the view reference so a dismissed popup keeps no view hierarchy alive.
    rootView = null;

    MeldelixCrashManager.leaveBreadcrumb("Popup dismissed: " + getTag());

    super.onDismiss(dialog);

    // Exactly one event is posted per dismissal: POPUPS_DONE when the subclass says no more popups
    // follow, otherwise POPUP_CLOSING.
    if (shouldPostPopupsDone())
    {
      EventBus.getDefault().post(new MapPopupEvent(MapPopupEvent.EventType.POPUPS_DONE));
    }
    else
    {
      EventBus.getDefault().post(new MapPopupEvent(MapPopupEvent.EventType.POPUP_CLOSING));
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onStart()
  {
    super.onStart();
    MeldelixCrashManager.leaveBreadcrumb("Popup started: " + getTag());

    // Dim and size are applied only when dimAmount is positive, so with the default 0 the theme's
    // window settings stay as they are.
    if (dimAmount > 0 && getDialog() != null)
    {
      Window window = getDialog().getWindow();
      LayoutParams windowLayoutParams = window.getAttributes();
      windowLayoutParams.dimAmount = dimAmount;
      windowLayoutParams.flags |= LayoutParams.FLAG_DIM_BEHIND;

      // The same value is used for both dimensions, so the popup is either full screen or sized to
      // its content.
      final int matchOrWrap = matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
      windowLayoutParams.width = matchOrWrap;
      windowLayoutParams.height = matchOrWrap;

      window.setAttributes(windowLayoutParams);
    }
  }
}
