/*
 * Mutable event with no constructor; the sender sets the permission type and surfacing point.
 */
package com.meldelix.alravan.events;

import biz.obralin.toonrunner.RequestFBPermissionsDialogFragment;

public class ShowRequestFBPermissionsEvent {
    public RequestFBPermissionsDialogFragment.RequestFBPermissionsType requestFBPermissionsType;
    public String surfacingPoint;
}
