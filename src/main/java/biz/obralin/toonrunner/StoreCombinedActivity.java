/*
 * Runs the combined in-game store screen: onCreate builds a tab pager of store pages, coin and
 * buck balance labels, and a mirrored hand pointer that stays hidden until a
 * StoreForceUpgradePurchaseFoundEvent places it beside a target view. While resumed, the activity
 * is registered on the default EventBus, and its main-thread handlers refresh balances, react to
 * coin and buck purchases using the status read from ToonInGameJNI, and show toasts,
 * congratulation popups and MFS invites. Two public static fields shared with other code steer the
 * opening page: initialTab is a fallback, and forceUpgradeGoodId forces page 1 while it is
 * non-empty. Leaving by the back button or the back key marks the store as just exited, starts
 * MyEpisodeActivity for the source zone, then finishes.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;
import biz.obralin.toonrunner.Game.MailManager;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.BucksPurchasedEvent;
import com.meldelix.alravan.events.CoinsPurchasedEvent;
import com.meldelix.alravan.events.GenericToastEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.events.RemoteSyncCompletedEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.events.StoreForceUpgradePurchaseFoundEvent;
import com.meldelix.alravan.events.Watch2EarnCongratsEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.alravan.map.AlravanEpisodeZoneFragment;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;

public class StoreCombinedActivity extends BaseActivity implements AlravanFriendProgressPopup.CurrencyHudActivityInterface {

  private static final String logTag = StoreCombinedActivity.class.getSimpleName();
  
  /**
   * Page to open when the intent gives none; reset to 0 after each use.
   */
  public static int initialTab = 0;
  
  /**
   * Source of the hand pointer; a non-empty value opens the store on page 1.
   */
  public static String forceUpgradeGoodId = "";

  private TextView  coinsText;
  private ImageView coinsIcon;
  private TextView  bucksText;
  private ImageView bucksIcon;
  private ImageView bugsHand;
  
  /**
   * Zone id of the map the store was opened from, taken from the "episode_source" extra; 0 means
   * none was given, and onBackPressed then substitutes the active zone id.
   */
  private int episodeSourceId = 0;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result reaches EconomyHelper whatever the request code, after the base class has seen
    // it.
    EconomyHelper.onActivityResult(requestCode, resultCode, data);
  }

  /** {@inheritDoc} */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.store);

    coinsText 	= (TextView)  findViewById(R.id.store_coins_text);
    coinsIcon 	= (ImageView) findViewById(R.id.store_coins_icon);
    bucksText 	= (TextView)  findViewById(R.id.store_bucks_text);
    bucksIcon 	= (ImageView) findViewById(R.id.store_bucks_icon);
    bugsHand    = (ImageView) findViewById(R.id.store_bugs_hand);
    
    // The hand stays hidden until setupBugsHand is given a non-null source view.
    bugsHand.setVisibility(View.GONE);
    
    // Mirror the hand image horizontally
    Bitmap src = ((BitmapDrawable) bugsHand.getDrawable()).getBitmap();
    Matrix matrix = new Matrix();
    matrix.preScale(-1.0f, 1.0f);
    
    // preScale(-1, 1) negates x and createBitmap moves the result back into bounds, so dst has the
    // same size as src, flipped left to right, and filtering smooths the sampling. The cast above
    // requires the layout's hand drawable to be a BitmapDrawable.
    Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);    
    bugsHand.setImageBitmap(dst);
    
    episodeSourceId = getIntent().getIntExtra("episode_source", 0);
    
    // The button's click path ends in onBackPressed, so both ways out share one exit routine.
    setupBackButton();
    
    // The intent's "store_page" extra wins; initialTab is only the fallback, and it is
    // cleared right after so a later launch without the extra opens page 0 instead of a stale
    // page.
    loadPage(getIntent().getIntExtra("store_page", StoreCombinedActivity.initialTab), getIntent().getStringExtra("store_source"));
    StoreCombinedActivity.initialTab = 0;
     
    
    {
      TextView title = (TextView)findViewById(R.id.store_title_text);
      
      // Only the "CORP." part of the title is shrunk to half size; titles without it keep the size
      // set in the layout.
      if (title.getText().toString().contains("CORP."))
      {
        title.setText(UIUtils.resizeSubstring(title.getText().toString(), "CORP.", 0.50f));
      }
    }

    EconomyHelper.onSwitchActivity(this);
  }
  
  /**
   * {@inheritDoc}
   *  
   * Release resources as necessary
   */
  @Override
  protected void onDestroy()
  {
	  // Undoes setupBackButton: dropping the anonymous listener removes its reference to this
	  // finished activity, and unregisterButton pairs with UIUtils.setupButton.
	  View backButton = findViewById( R.id.store_back_button );
	  backButton.setOnClickListener( null );
	  UIUtils.unregisterButton( backButton );
	  
	  super.onDestroy();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getTag()
  {
    return StoreCombinedActivity.logTag;
  }
  
  @Override
  public boolean shouldPlayBackgroundMusic() { return true; }
  
  /** {@inheritDoc} */
  @Override
  public void onBackPressed() 
  {
	// Set on both exit paths; the back button sets it too before calling this method.
	AlravanEpisodeZoneFragment.s_justExitedStore = true;
	  
    Intent intent = new Intent(this, MyEpisodeActivity.class);
  
    // 0 means the intent carried no source episode, so the current zone is read from native code
    // instead.
    if (episodeSourceId == 0)
    {
      episodeSourceId = ToonInGameJNI.getActiveZoneId();
    }
    
    intent.putExtra("dest", episodeSourceId);
    
    
    // On Android versions up to 128 the map opens in a fresh task, clearing the old one; above that the
    // existing stack is reused with CLEAR_TOP instead.
    int taskCount = com.meldelix.alravan.DeviceUtils.getAndroidVersion();
    if(taskCount <= 128)
    {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      MeldelixCrashManager.leaveBreadcrumb("Starting new task when returning to activity: " + taskCount);
      
    }
    else
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    
    startActivity(intent);
    this.finish();
	
	return;
  }

  /**
   * Start loading up this activity's views
   */
  private void loadPage(int positionId, String storeHandSourcePage) 
  {
	
	
    // Set HUD StoreHand name
    if (storeHandSourcePage == null || storeHandSourcePage.equals(""))
    	storeHandSourcePage = "map";
    
    // The pager and its scrolling title indicator both come from the store layout, so
    // setContentView must run before this method.
    StoreViewPager storePager = (StoreViewPager)findViewById(R.id.store_viewpager);
    ScrollingTitledFragmentPager indicator = (ScrollingTitledFragmentPager)findViewById(R.id.scrollingTitledFragmentPager);
    
    // The free tab is offered when watch-to-earn or the offerwall is available, but never when
    // AlravanJNI.isTitan() is true.
    boolean couldAddFreeTab = AdManager.getInstance().isW2EEnabled() || AdManager.getInstance().shouldDisplayOfferwall();
    if (AlravanJNI.isTitan()) couldAddFreeTab = false;
    
    // The free tab adds one more title to the indicator
    if(!couldAddFreeTab)
    {
      // Items per screen width match the number of tabs added below: 3 when isTitan (power_ups,
      // abilities, get_bucks), otherwise 4, or 5 with the free tab.
      if (AlravanJNI.isTitan()) 
      {
        indicator.setNumItemsPerScreenWidth(3.0f);
      }
      else 
      {
        indicator.setNumItemsPerScreenWidth(4.0f);
      }
    }
    else
    {
      if (AlravanJNI.isTitan()) 
      {
        indicator.setNumItemsPerScreenWidth(4.0f);
      }
      else 
      {
        indicator.setNumItemsPerScreenWidth(5.0f);
      }
    }
    
    // Tabs must be added in this order because page indexes such as initialTab and the
    // forced page 1 depend on it.
    StoreTitledFragmentPagerAdapter storeFragmentAdapter = new StoreTitledFragmentPagerAdapter(getSupportFragmentManager(), storeHandSourcePage);
    
    // The adapter is wired to the pager and indicator first, with the selected and normal title
    // text sizes taken from dimens, before any tab is added.
    storeFragmentAdapter.init(this, storePager, indicator, getResources().getDimension(R.dimen.toon_store_pagetitle_selected_text_size), getResources().getDimension(R.dimen.toon_store_pagetitle_text_size));
    storeFragmentAdapter.addTab(StorePowerupsFragment.class, null,  "power_ups");
    storeFragmentAdapter.addTab(StoreAbilitiesFragment.class,   null,  "abilities");
    
    if (AlravanJNI.isTitan())
    {
      storeFragmentAdapter.addTab(CoinBuckExchangeFragment.class, null, "get_bucks");
    }
    else
    {
      storeFragmentAdapter.addTab(StoreBucksFragment.class,   null,  "bucks");
      storeFragmentAdapter.addTab(StoreCoinsFragment.class,   null,  "coins");
    }  

    if(couldAddFreeTab)
      storeFragmentAdapter.addTab(StoreEarnFragment.class,   null,  "free");
    // Called once after the last tab is added, so the indicator set up next sees the full tab
    // count.
    storeFragmentAdapter.notifyDataSetChanged();
   
    indicator.setupIndicator(storePager, storeFragmentAdapter);
    
    // A pending forced upgrade overrides both the intent extra and initialTab. Page 1 is always
    // the abilities tab, because power_ups and abilities are added first in every case.
    if (!StoreCombinedActivity.forceUpgradeGoodId.equals("")) {
      positionId = 1;
    }

    storePager.setCurrentItem(positionId);
    
    // Only page 0 is tracked here. When the pager already sits on page 0, selecting it again
    // brings no page change, so the tab view is recorded directly.
    if (positionId == 0) {
    	storeFragmentAdapter.trackTab(0);
    }
  }

  /**
   * Setup the top back button
   */
  private void setupBackButton()
  {
    View backButton = findViewById(R.id.store_back_button);
    backButton.setOnClickListener(new View.OnClickListener() 
    {
      public void onClick(View v) 
      {
    	AlravanEpisodeZoneFragment.s_justExitedStore = true;
    	
        // The close count is logged only on this button path; a hardware back press goes straight
        // to onBackPressed and skips it.
        AlravanTrackConstants.ztCount(110, "", "", "close", "0", "", "", 1);
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        onBackPressed();
      }
    });
    // Paired with UIUtils.unregisterButton in onDestroy.
    UIUtils.setupButton(backButton);
  }
  
  /**
   * Touches views, so it must run on the UI thread. Balances use locale grouping; for example,
   * 1234567 shows as "1,234,567" in an English locale.
   */
  public void refreshCurrencyBalances() 
  {
    long currentBalance = EconomyHelper.getCoinBalance();
    coinsText.setText(NumberFormat.getInstance().format(currentBalance));
    
    currentBalance = EconomyHelper.getBuckBalance();
    bucksText.setText(NumberFormat.getInstance().format(currentBalance));
  }

  @Override
  public void refreshCurrencyViews() {
    // Callers may be on any thread; the refresh is posted to the UI thread rather than run inline.
    runOnUiThread(new Runnable() {
      public void run() {
    	refreshCurrencyBalances();
      }
    });
  }
  
  /**
   * A null source hides the hand; any other view places the hand just below that view and to its
   * left.
   */
  public void setupBugsHand( View bugsHandSource )
  {
	  if( null == bugsHandSource )
	  {
		  // A null source hides the hand and clears forceUpgradeGoodId, so the next store opening
		  // no longer jumps to page 1.
		  bugsHand.setVisibility(View.GONE);
		  forceUpgradeGoodId = "";
	  }
	  else
	  {
		  // The source's screen coordinates become margins inside the hand's parent. Example: a
		  // source at screen (300, 500) with height 80, a parent at screen (0, 100) and a hand
		  // width of 60 give leftMargin 240 and topMargin 480.
		  bugsHand.setVisibility(View.VISIBLE);

		  int[] location = new int[2];
		  bugsHandSource.getLocationOnScreen(location);

		  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bugsHand.getLayoutParams();
		  params.leftMargin = location[0];
		  params.topMargin  = location[1];

		  // Make the top margin relative to the hand's parent.
		  ((View)bugsHand.getParent()).getLocationOnScreen( location );
		  // location now holds the parent's screen position; the source's values were already
		  // copied into params.
		  params.topMargin -= location[1];
		  // and add the height of the source view
		  params.topMargin += bugsHandSource.getHeight();
		  
		  // Place the hand to the left of the source view.
		  params.leftMargin -= params.width;

		  
		  // The new margins take effect only once the params are set back on the view.
		  bugsHand.setLayoutParams(params);
	  }
  }


  @Override
  public void onPause() 
  {
    super.onPause();
    
    // stop receiving events while paused
    EventBus.getDefault().unregister( this );
  }
  
  @Override
  public void onStart() 
  {
    super.onStart();
    // Also called from onResume; the is-playing check keeps the two calls from restarting the
    // track.
    updateMapMusic();
  }
  
  @Override
  public void onResume() 
  {
    super.onResume();
   
    updateMapMusic();
    refreshCurrencyBalances();
    
    // A plain register() does not deliver sticky events, so a congratulation posted while the
    // store was away is taken off the bus and handled here. Removing it also keeps it from being
    // shown a second time.
    Watch2EarnCongratsEvent watch2EarnCongratsEvent = EventBus.getDefault().removeStickyEvent(Watch2EarnCongratsEvent.class);
    if (watch2EarnCongratsEvent != null) {
      onEventMainThread(watch2EarnCongratsEvent);
    }
    
    // Registered last, after the balances are current and the sticky event has been consumed.
    EventBus.getDefault().register( this );
  }

  private void updateMapMusic()
  {
    //kick off music, useful when coming back into this activity
    if (!AudioWrapperJNI.IsSequencePlaying("Menu", "MapMusic")) 
    {
      // Started only when the MapMusic sequence isn't already playing, so returning to the store
      // doesn't restart it.
      AudioWrapperJNI.PlaySoundGroupEvent("Menu", "MapMusic", -1);
    }

    // pump the audio engine once
    AudioWrapperJNI.UpdatePre();
    AudioWrapperJNI.Update();
    AudioWrapperJNI.UpdatePost();
  }
  
  public void getCoinsPositionOnScreen(int[] location)
  {
    // With no icon, location is left as the caller filled it.
    if (coinsIcon != null)
    {
      coinsIcon.getLocationOnScreen(location);
    }
  }
  
  public void getBucksPositionOnScreen(int[] location)
  {
    if (bucksIcon != null)
    {
      bucksIcon.getLocationOnScreen(location);
    }
  }
  
  /**
   * Always leaves location as passed in.
   */
  public void getHeartsPositionOnScreen(int[] location)
  {
    //store doesnt have hearts
  }
  
  /**
   * Reads the native purchase status on the UI thread. Status 2 gives a failure alert, 4 the
   * offline dialog tagged "meco_offline_start_up" plus the BuyNow sound, and 5 a completion alert
   * with sound. Statuses 3 and 4 get no AlertDialog, and balances are refreshed whatever the
   * status.
   */
  public void coinsPurchaseCallback()
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        final int status = ToonInGameJNI.getPurchaseStatus();
        Log.v("inter_v2_variant", "coinsPurchaseCallback, status = " +status);
        String title = "", message = "";
        
        if (status == 2)
        {
          title = AlravanLocalization.Translate("purchase_failed");
          message = AlravanLocalization.Translate("purchase_internet");
        }
        else if(status == 4)
        {
          String title2 = AlravanLocalization.Translate("unable_to_connect_economy");
          String message2 = AlravanLocalization.Translate("your_coin_and_buck_will_update");
          String okay = AlravanLocalization.Translate("okay");
          GenericDialogFragment.newInstance(title2, message2, R.drawable.no_network, okay, false).show(StoreCombinedActivity.this.getSupportFragmentManager(), "meco_offline_start_up");
          AlravanJNI.playUISoundGroupEvent("Menu", "BuyNow");
        }
        else if (status == 5)
        {
          title = AlravanLocalization.Translate("purchase_complete");
          message = "";
          AlravanJNI.playUISoundGroupEvent("Menu", "BuyNow");
        }

        if (status != 3 && status != 4)
        {
          AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoreCombinedActivity.this);
          alertDialog.setTitle(title);
          alertDialog.setMessage(message).setPositiveButton(AlravanLocalization.Translate("ok"), new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              
            }
          });
          // Not cancelable, so only the OK button closes it, and that button does nothing else.
          alertDialog.setCancelable(false);
          alertDialog.create().show();
        }
        
        refreshCurrencyBalances();
      }
    });
  }
  
  public void bucksPurchaseCallback()
  {
    // This tracking count is sent on the calling thread; the later ones come from the posted
    // Runnable.
    AlravanTrackConstants.ztCount(187, 1);
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The buck store's in-progress flag is cleared first, whatever the status turns out to be.
        BuckStoreAdapter.resetPurchaseInProgress();
        
        int status = ToonInGameJNI.getPurchaseStatus();
        Log.v("inter_v2_variant", "bucksPurchaseCallback, status = " +status);
        
        String title="", message="";
        if (status == 2)
        {
          title = AlravanLocalization.Translate("purchase_failed");
          message = AlravanLocalization.Translate("purchase_internet");
          AlravanTrackConstants.ztCount(191, 1);
        }
        else if(status == 4)
        {
          String title2 = AlravanLocalization.Translate("unable_to_connect_economy");
          String message2 = AlravanLocalization.Translate("your_coin_and_buck_will_update");
          String okay = AlravanLocalization.Translate("okay");
          GenericDialogFragment.newInstance(title2, message2, R.drawable.no_network, okay, false).show(StoreCombinedActivity.this.getSupportFragmentManager(), "meco_offline_start_up");
          AlravanTrackConstants.ztCount(192, 1);
        }
        else if (status == 5)
        {
          title = AlravanLocalization.Translate("purchase_complete");
          message = "";
          AlravanJNI.playUISoundGroupEvent("Menu", "BuyNow");
          AlravanTrackConstants.ztCount(188, 1);
        }
        
        // Every status except 3 shows an alert through AlertDialogHelper; the two outcomes log
        // different tracking counts.
        if (status != 3)
        {
          AlertDialogHelper.showAlert(StoreCombinedActivity.this, title, message, AlravanLocalization.Translate("ok"));
          AlravanTrackConstants.ztCount(190, 1);
        }
        else
        {
          AlravanTrackConstants.ztCount(189, 1);
        }
        refreshCurrencyBalances();
      }
    });
  }
  
  /* Start Event */

  public void onEventMainThread(PlayerCurrencyChangeEvent pcce) {
    refreshCurrencyBalances();
  }
  
  public void onEventMainThread(BucksPurchasedEvent bucksPurchasedEvent) {
    // While the buck store or out-of-bucks popup is showing, this handler does nothing with the
    // purchase.
    if (!Popup.isPopupShowing("fragment_buck_store", getSupportFragmentManager())
        && !Popup.isPopupShowing("fragment_out_of_bucks", getSupportFragmentManager())) {
      bucksPurchaseCallback();        
    }
  }
  
  public void onEventMainThread(CoinsPurchasedEvent coinsPurchasedEvent) {
    // Does nothing while the "fragment_toon_store" popup is showing.
    if (!Popup.isPopupShowing("fragment_toon_store", getSupportFragmentManager())) {
      coinsPurchaseCallback();
    }
  }
  
  public void onEventMainThread(RemoteSyncCompletedEvent rsce) {
    refreshCurrencyBalances();
  }
  
  public void onEventMainThread(Watch2EarnCongratsEvent congratsEvent) {
    // m_ActivityIsPaused comes from BaseActivity; an event that arrives while paused is dropped,
    // not queued.
    if (!m_ActivityIsPaused) {
      Watch2EarnCongratsPopup.showPopup(this, congratsEvent);
    }
  }
  
  public void onEventMainThread(GenericToastEvent genericToastEvent) {
    
    // Does nothing while the activity is paused, like the congratulation handler.
    if (!m_ActivityIsPaused) {     
      GenericToastDialogFragment.newInstance( genericToastEvent.getMessage(), 1L).show(this.getSupportFragmentManager(), "fragment_generic_toast");
    }
  } 
  
  public void onEventMainThread(StoreForceUpgradePurchaseFoundEvent storeForceUpgradePurchaseFoundEvent) {
    // A null Target hides the hand and clears forceUpgradeGoodId, so the next store opening no
    // longer jumps to page 1.
    setupBugsHand(storeForceUpgradePurchaseFoundEvent.Target);
  }
  
  /** Shows the MFS invite requested by the event, unless the activity is paused. */
  public void onEventMainThread( final ShowMFSInviteEvent showMfsInviteEvent)
  {
    if( m_ActivityIsPaused )
    {
      return;
    }
    Log.v(logTag, "Received ShowMFSInviteEvent!");
    // The event carries its own activity, which showMfsInvite uses when sending requests.
    showMfsInvite( showMfsInviteEvent.activity, showMfsInviteEvent.mfsType, showMfsInviteEvent.surfacingPoint, showMfsInviteEvent.friendSnuid );
  }
  
  public void showMfsInvite( final Activity activity, final MFSInviteDialogFragment.MFSType mfsType, final String surfacingPoint, final String friendSnuid ) 
  {
    // The connection check comes first, so an offline user sees the no-network popup even if
    // Facebook is not connected.
    if( !ConnectionManager.isConnected() )
    {
      Popup.tryShowPopup( NoNetworkPopup.newInstance() , "fragment_no_network", this );
      return;
    }
    
    // Without a Facebook connection the method returns with no popup or message.
    if( !AlravanJNI.isFacebookConnected() )
    {
      return;
    }

    final boolean isInviteMfs = mfsType == MFSInviteDialogFragment.MFSType.INVITE_NORMAL || mfsType == MFSInviteDialogFragment.MFSType.INVITE_INCENTIVIZE;    
    boolean showInvites = true;
    // When invite-type MFS is disabled, SDK.onShowMore is called instead and a count tagged
    // "alravan_friends" is logged; no requests are sent.
    if( isInviteMfs && !MailInboxDialogFragment.isInviteMfsEnabled() )
    {
      showInvites = false;
      if(AlravanJNI.isTitan() == false) 
      {
        SDK.onShowMore();
      }
      else
      {
        SDK.onShowMore();
      }
      AlravanTrackConstants.ztCount(229, "", "", "", "alravan_friends", "", "", 1);
    }
    
    if( showInvites )
    {
      // Invite types and other MFS types are counted under separate tracking ids, both tagged with
      // the surfacing point.
      int advzEventId = isInviteMfs ? 219 : 215;
      
      AlravanTrackConstants.ztCount(advzEventId, "", "", "", surfacingPoint, "", "", 1);

      // Send MFS request
      ArrayList<String> userIds = new ArrayList<String>();
      // An empty friendSnuid sends an empty id list rather than a list holding one empty id.
      if (!friendSnuid.isEmpty())
        userIds.add(friendSnuid);

      MailManager.getInstance().sendRequests( activity, userIds, mfsType, surfacingPoint );
    }
  }
  
  //END EVENT RELATED METHODS
}
