package biz.obralin.toonrunner;

/**
 * The zone-wide properties of a zone map file (its View element), as read by ZoneLayout; null
 * where the element does not give the attribute.
 */
class ZonePropertiesAttributes {
    /**
     * Kept as strings; an absent attribute stays null, so the reader can apply its own default.
     */
    String centerX;
    String centerY;
    String zoneUnlockImage;
    String mapPlayerFrames;
    String mapPlayerFramesDurations;
    String mapPlayerMinFrameTime;
    String mapPlayerMaxFrameTime;
}
