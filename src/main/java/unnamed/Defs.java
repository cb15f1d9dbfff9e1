package unnamed;

/**
 * Constants shared by the screens.
 */
public final class Defs {

    /** Kind of the game screen, the stage that the engine builds. */
    public static final int SCREEN_ID = 1;
    /** Soft-key setting of a screen that shows no soft-key labels. */
    public static final int NO_SOFTKEYS = 0;
}
