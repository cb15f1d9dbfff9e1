package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's fonts by id: 0 dark, for the chosen menu row on white; 1 white; 2 grey.
 */
public final class Fonts {

    /**
     * The id is the array index, so only 0, 1 and 2 are valid.
     */
    private static final Fonts[] FONTS = {new Fonts(0x000000), new Fonts(0xffffff), new Fonts(0x969696)};

    /**
     * All three fonts share one system face and differ only in colour.
     */
    public final Font face = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final int color;
    /**
     * Declared after face, so face is already set when this runs.
     */
    public final int height = face.getHeight();

    private Fonts(int color) {
        this.color = color;
    }

    public static Fonts getFont(int id) {
        return FONTS[id];
    }

    public static int height(byte id) {
        return FONTS[id].height;
    }
}
