package biz.obralin.toonrunner;

/**
 * One zone (episode) of the map: its id and the map file that lays it out.
 */
public class Zone {
    private final int id;
    private final String layoutFile;
    private final boolean layoutEnabled;

    /**
     * Every field is final, so a Zone never changes after it is built.
     */
    public Zone(int id, String layoutFile, boolean layoutEnabled) {
        this.id = id;
        this.layoutFile = layoutFile;
        this.layoutEnabled = layoutEnabled;
    }

    /**
     * The zone's id number.
     */
    public int getId() {
        return id;
    }

    /**
     * The map file name, looked up in the patch directory and then in the assets.
     */
    public String getLayoutFile() {
        return layoutFile;
    }

    /**
     * When false, the zone keeps the template's positions and the map file is not read.
     */
    public boolean isLayoutEnabled() {
        return layoutEnabled;
    }
}
