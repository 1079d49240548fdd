/*
 * Mutable event with no constructor: the sender fills the permission type, surfacing point and
 * incentive-popup flag directly.
 */
package com.meldelix.alravan.events;

import biz.obralin.toonrunner.RequestFBPermissionsDialogFragment;

public class ShowAlravanFriendProgressPopupEvent {
    public RequestFBPermissionsDialogFragment.RequestFBPermissionsType requestFBPermissionsType;
    public String surfacingPoint;
    public boolean fromFacebookIncentivePopup;
}
