package com.meldelix.alravan.map;

import android.app.Activity;

import biz.obralin.toonrunner.FriendItem;
import biz.obralin.toonrunner.RequestFBPermissionsDialogFragment;
import biz.obralin.toonrunner.ZoneLayout;
import biz.obralin.toonrunner.animation.MapAnimationController;

/**
 * What the map screen offers to its zones, popups and menus, which reach it by casting their
 * activity or context.
 */
public interface MapActivityInterface {

    /**
     * The map screen itself, as a context.
     */
    Activity getActivity();

    MapAnimationController getAnimationController();

    ZoneLayout getZoneImageLayout(int zoneId);

    /**
     * Called by a zone layout once it has measured itself.
     */
    void onZoneLayoutDoneMeasuring(ZoneLayout zoneLayout);

    boolean isBannerAdContainerDisplaying();

    void loadZone(int zoneId);

    void showZoneUnlockSequence(int zoneId);

    /**
     * A level button on the map was tapped.
     */
    void onLevelSelected(int levelId);

    void runSelectedLevel(int levelId);

    void showHelpAFriendPopup(FriendItem item);

    void showAlravanFriendProgressPopup(RequestFBPermissionsDialogFragment.RequestFBPermissionsType type, String surfacingPoint);

    /**
     * Opens the store on a page (0 shop, 1 lives, 2 bucks, 3 coins); sourceZone is the zone to
     * return to.
     */
    void navigateToStore(int page, int sourceZone);

    void navigateToWardrobe(int sourceZone);

    void navigateToCardCollection(int sourceZone);

    void navigateToCardCollectionEvent();

    void navigateToEpisodeList();

    void showMailboxDialogFragment(int tab, int sourceZone);

    void showMainMenuDialogFragment(int sourceZone);

    void showW2eGachapon();

    void showCardCollectionEventPopup();

    /**
     * Acts on a tap on the message of the day, whose destination names where to go.
     */
    void handleMOTDOnclickDestination(String destination, int sourceZone);

    void launchDebugMenu();
}
