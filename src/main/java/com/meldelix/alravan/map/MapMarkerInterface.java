package com.meldelix.alravan.map;

import android.support.v4.app.FragmentActivity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import biz.obralin.toonrunner.FriendItem;
import biz.obralin.toonrunner.ZoneLayout;

import java.util.List;

/**
 * What the zone on screen offers to the map markers (player and friends) and the map sparkles.
 */
public interface MapMarkerInterface {

    FragmentActivity getActivity();

    ViewGroup getMapParentLayout();

    ZoneLayout getZoneLayout();

    ZoneLayout getZoneImageLayout(int zoneId);

    int getNumMapZones();

    View getLevelButtonForLevel(int levelId);

    Point convertImageCoordinateToProper(Point imageCoord);

    Point getImageLayoutPositionForView(View v);

    Point getScreenPositionFromImagePosition(Point imagePosition);

    /**
     * The sparkle views placed on the map.
     */
    List<View> getSparkleViews();

    void tryAutopop();

    void showFriendPickViewPopup(FriendItem[] friends);

    void showHelpAFriendPopup(FriendItem friend);
}
