package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The game's picture sheets and the regions of the score card's frames and tiles in them.
 */
public final class Images {

    /**
     * A missing picture throws here, so building a screen fails at once.
     */
    public final Image spriteSheet = load("/sprites.png");
    public final Image frameSheet = load("/frames.png");
    public final Image tileSheet = load("/tiles.png");

    /** A frame of frames 1 to 4, frame 5, and the tenth frame. */
    public final Region[] frameRegions = {new Region(0, 0, 22, 24), new Region(22, 0, 22, 24), new Region(44, 0, 28, 24)};
    /** Strike, spare, miss, mark, and the same four in the tenth frame. */
    public final Region[] tileRegions = new Region[8];

    public Images() {
        for (int i = 0; i < tileRegions.length; i++) {
            // Tiles are 8 by 8, side by side, so tile 5 starts at x 40.
            tileRegions[i] = new Region(i * 8, 0, 8, 8);
        }
    }

    private static Image load(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            // Wraps the checked IOException and names the file.
            throw new RuntimeException("cannot read " + name + ": " + e);
        }
    }

    public static final class Region {

        public final int x;
        public final int y;
        public final int width;
        public final int height;

        Region(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
