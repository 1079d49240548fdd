package biz.obralin.toonrunner;

/**
 * How ZoneLayout shows a level button: playable, locked, or not shown.
 */
enum LevelState {
    /**
     * The declaration order sets ordinal() and values(). Reordering the constants changes both.
     */
    AVAILABLE,
    UNAVAILABLE,
    HIDDEN
}
