/*
 * Static entry point that forwards game, ad, purchase and video events to one AbsSDK
 * implementation held in the shared absSDK field. Callers register that implementation with init
 * first. Until then, and after release, every forwarding method only logs under the SDK_TEST tag
 * and does nothing else. Each forwarding method logs its call, null-checks absSDK and then calls
 * the same-named method with the same argument. isOnline is a separate helper that queries
 * ConnectivityManager.
 */
package com.alravan.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class SDK{
    public static AbsSDK absSDK = null;
    public static String TAG = null;
    private final static boolean DEBUG = true;
    
    private  void testAbc(){
        
    }
    
    /**
     * Returns true only when there is an active network and it is connected or connecting. Any
     * exception during the lookup, for example from a null context, is caught and the method falls
     * through to the final return. Both flags are still false there, so the result is false.
     */
    public static boolean isOnline(Context p_context) {
      boolean haveConnectedWifi = false;
      boolean haveConnectedMobile = false;

      //Check for an active network connection
        try{
          ConnectivityManager cm = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo netInfo = cm.getActiveNetworkInfo();
          if (netInfo != null && netInfo.isConnectedOrConnecting()) {
              // internet connection available
              return true;
          }
        } catch (Exception e) {
        }

        return haveConnectedWifi || haveConnectedMobile;
      }

    public static void init(final AbsSDK p_absSDK){
        // Replaces any earlier implementation without a null check, so passing null has the same
        // effect as release.
        absSDK = p_absSDK;
    }
    
    public static void release(){
        absSDK = null;
    }


    public static void onExit(){
        // DEBUG is a constant true, so every forwarding method logs its call; setting it to false
        // silences all of them at once.
        if(DEBUG)Log.d("SDK_TEST", "onExit...+");
        if(absSDK != null){
            absSDK.onExit();
        }
    }
    
    public static void onRate(){
        if(DEBUG)Log.d("SDK_TEST", "onRate...+");
        if(absSDK != null){
            absSDK.onRate();
        }
    }
    
    public static void onShare(){
        if(DEBUG)Log.d("SDK_TEST", "onShare...+");
        if(absSDK != null){
            absSDK.onShare();
        }
    }
    
    public static void onGameOver(){
        if(DEBUG)Log.d("SDK_TEST", "onGameOver...+");
        if(absSDK != null){
            absSDK.onGameOver();
        }
    }
    
    public static void onGamePause(){
        if(DEBUG)Log.d("SDK_TEST", "onGamePause...+");
        if(absSDK != null){
            absSDK.onGamePause();
        }
    }
    public static void onGameResume(){
        if(DEBUG)Log.d("SDK_TEST", "onGameResume...+");
        if(absSDK != null){
            absSDK.onGameResume();
        }
    }
    
    public static void onGameNextLevel(){
        if(DEBUG)Log.d("SDK_TEST", "onGameNextLevel...+");
        if(absSDK != null){
            absSDK.onGameNextLevel();
        }
    }
    
    
    public static void onShowInteristitial(){
        if(DEBUG)Log.d("SDK_TEST", "onShowInteristitial...+");
        if(absSDK != null){
            absSDK.onShowInteristitial();
        }
    }
    
    public static void onShowBanner(int postion){
        // The position is passed through unchanged and is otherwise used only in the log text, so
        // its meaning is left to the implementation.
        if(DEBUG)Log.d("SDK_TEST", "onShowBanner...postion+:"+postion);
        if(absSDK != null){
            absSDK.onShowBanner(postion);
        }
    }

    public static void onShowBanner(){
        if(DEBUG)Log.d("SDK_TEST", "onShowBanner...+");
        if(absSDK != null){
            absSDK.onShowBanner();
        }
    }
    
    public static void onHideBanner(){
        if(DEBUG)Log.d("SDK_TEST", "onHideBanner...+");
        if(absSDK != null){
            absSDK.onHideBanner();
        }
    }
    
    public static void onShowMore(){
        if(DEBUG)Log.d("SDK_TEST", "onShowMore...+");
        if(absSDK != null){
            absSDK.onShowMore();
        }
    }

    public static void onShowAd(String position){
        if(DEBUG)Log.d("SDK_TEST", "onShowAd:+ " +position);
        if(absSDK != null){
            absSDK.onShowAd(position);
        }
    }
    public static void onGameMenuHome(){
        if(DEBUG)Log.d("SDK_TEST", "onGameMenuHome...+");
        if(absSDK != null){
            absSDK.onGameMenuHome();
        }
    }

    /**
     * Java picks the overload by argument type, so a String reaches onBuy(String) and an int
     * reaches onBuy(int) on the implementation; onShowVideo below works the same way.
     */
    public static void onBuy(String itemChip){
        if(DEBUG)Log.d("SDK_TEST", "onBuy...+"+itemChip);
        if(absSDK != null){
            absSDK.onBuy(itemChip);
        }
    }

    public static void onBuy(int itemGold){
        if(DEBUG)Log.d("SDK_TEST", "onBuy...+"+itemGold);
        if(absSDK != null){
            absSDK.onBuy(itemGold);
        }
    }

    public static void onShowVideo(int itemGold){
        if(DEBUG)Log.d("SDK_TEST", "onShowVideo...+"+itemGold);
        if(absSDK != null){
            absSDK.onShowVideo(itemGold);
        }
    }

    public static void onShowVideo(String val){
        if(DEBUG)Log.d("SDK_TEST", "onShowVideo...+"+val);
        if(absSDK != null){
            absSDK.onShowVideo(val);
        }
    }

    public static void onShowVideo(){
        if(DEBUG)Log.d("SDK_TEST", "onShowVideo...+");
        if(absSDK != null){
            absSDK.onShowVideo();
        }
    }

    
}
