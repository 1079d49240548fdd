package biz.obralin.toonrunner;

/**
 * The layout attributes of one element of a zone map file, as read by ZoneLayout; null where the
 * element does not give the attribute.
 */
class ZoneLayoutAttributes {
    /**
     * Raw strings from the file; parsing and units are left to the reader.
     */
    String id;
    String tag;
    String text;
    String layoutWidth;
    String layoutHeight;
    String centerX;
    String centerY;
    String left;
    String top;
    String right;
    String bottom;
    String imageFileName;
}
