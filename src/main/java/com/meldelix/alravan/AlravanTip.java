package com.meldelix.alravan;

/**
 * A tip shown on the game loading screen. Native code builds these too
 * (ToonInGameJNI.getAllTips), filling the fields by name.
 */
public class AlravanTip {
    /**
     * Values of the type field, as its comment lists them; getTypeName turns them into display
     * names.
     */
    private static final int TYPE_COMING_ATTRACTIONS = 1;
    private static final int TYPE_HELPFUL_TIP = 2;
    private static final int TYPE_GENERIC_TIP = 3;

    public long id;
    /**
     * 1 coming attractions, 2 helpful tip, 3 generic tip.
     */
    public int type;
    /**
     * Localization key of the tip text.
     */
    public String loc_key;
    /**
     * Image file name; empty for the default image.
     */
    public String image;

    /**
     * A generic tip that shows the text of the given localization key with the default image.
     */
    public AlravanTip(String key) {
        this.type = TYPE_GENERIC_TIP;
        this.loc_key = key;
        // Empty rather than null, which the image field uses for the default image.
        this.image = "";
    }

    /**
     * Copies field by field; the strings are shared references, and String is immutable.
     */
    public AlravanTip(AlravanTip other) {
        this.id = other.id;
        this.type = other.type;
        this.loc_key = other.loc_key;
        this.image = other.image;
    }

    /**
     * Display name of a tip type, for the debug list.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case TYPE_COMING_ATTRACTIONS:
                return "Coming Attractions";
            case TYPE_HELPFUL_TIP:
                return "Helpful Tip";
            case TYPE_GENERIC_TIP:
                return "Generic Tip";
            default:
                // Any other number still gets a label with the raw value, e.g. "Unknown (7)".
                return "Unknown (" + type + ")";
        }
    }
}
