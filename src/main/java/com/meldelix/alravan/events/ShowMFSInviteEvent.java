/*
 * Mutable event whose sender sets the activity, invite type, surfacing point and friend snuid
 * directly.
 */
package com.meldelix.alravan.events;

import android.support.v4.app.FragmentActivity;

import biz.obralin.toonrunner.MFSInviteDialogFragment;

public class ShowMFSInviteEvent {
    public FragmentActivity activity;
    public MFSInviteDialogFragment.MFSType mfsType;
    public String surfacingPoint;
    public String friendSnuid;
}
