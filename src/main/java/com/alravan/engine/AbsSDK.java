/*
 * Declares every callback that SDK forwards to. Each static SDK method with the same name and
 * parameter calls the matching method here on the one registered implementation.
 */
package com.alravan.engine;

public interface AbsSDK {
    void onShowMore();
    void onShowAd(String position);
    void onShowInteristitial();
    void onShowBanner(int postion);
    void onShowBanner();
    void onHideBanner();
    void onGamePause();
    void onGameResume();
    void onGameOver();
    void onGameNextLevel();
    void onShare();
    void onRate();
    void onExit();
    void onGameMenuHome();

    void onBuy(String item);
    void onBuy(int gold);

    void onShowVideo(int gold);
    void onShowVideo(String vitem);
    void onShowVideo();

}
