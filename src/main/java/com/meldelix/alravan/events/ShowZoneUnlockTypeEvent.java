/*
 * Event pairing a zone id with a ZoneUnlockPopup unlock type, both kept in public mutable fields.
 */
package com.meldelix.alravan.events;

import biz.obralin.toonrunner.ZoneUnlockPopup;

public class ShowZoneUnlockTypeEvent {
    public int zoneId;
    public ZoneUnlockPopup.ZoneUnlockType type;

    public ShowZoneUnlockTypeEvent(int zoneId, ZoneUnlockPopup.ZoneUnlockType type) {
        this.zoneId = zoneId;
        this.type = type;
    }
}
