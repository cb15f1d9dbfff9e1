package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing on the frame's Graphics, which GameApp hands to the engine's stage. The screens call it
 * statically, or through their canvas, which also holds the screen's size.
 */
public final class Gfx {

    /** Screen size, set by GameEngine.setSize. */
    public static int WIDTH;
    public static int HEIGHT;
    public static int CENTER_X;

    /**
     * These are copies taken at construction; a later setSize leaves this instance unchanged.
     */
    public final int width = WIDTH;
    public final int height = HEIGHT;
    public final int centerX = CENTER_X;
    /** Middle of the 128-pixel play area, which lies at the bottom of the screen's coordinates. */
    public final int bottom = HEIGHT - 64;

    private static Graphics g() {
        // Every draw goes to the stage that is current at the moment of the call.
        return GameEngine.getInstance().stage.graphics;
    }

    public static void setClip(int x, int y, int w, int h) {
        g().setClip(x, y, w, h);
    }

    /** Moves the origin by dx, dy. */
    public static void shift(int dx, int dy) {
        // Translations add up, so callers must shift back by the same amount.
        g().translate(dx, dy);
    }

    public static void fillRect(int x, int y, int w, int h, int rgb) {
        Graphics g = g();
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    /** Draws the part sx, sy, w, h of the image at x, y. */
    public static void drawRegion(Image image, int x, int y, int anchor, int sx, int sy, int w, int h) {
        // Transform 0 is Sprite.TRANS_NONE. Here the source region comes after the target point
        // and anchor.
        g().drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
    }

    public static void drawText(String text, int x, int y, byte fontId) {
        drawText(text, x, y, fontId, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the text; a VCENTER anchor, which drawString refuses, centres it on y. */
    public static void drawText(String text, int x, int y, byte fontId, int anchor) {
        Graphics g = g();
        Fonts font = Fonts.getFont(fontId);
        if ((anchor & Graphics.VCENTER) != 0) {
            // For example, a font 13 pixels high moves y up by 6.
            y -= font.height >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        g.setFont(font.face);
        g.setColor(font.color);
        g.drawString(text, x, y, anchor);
    }

    /** Draws the title on a white band at the top; returns the y below the band. */
    public static int drawTitle(String text, byte fontId) {
        // The band is 2 pixels taller than the text above and below.
        int bandHeight = Fonts.height(fontId) + 4;
        fillRect(0, 0, WIDTH, bandHeight, 0xffffff);
        drawText(text, CENTER_X, 2, fontId, Graphics.TOP | Graphics.HCENTER);
        return bandHeight;
    }

    /** Draws a menu entry in the selected font when it is the chosen one. */
    public static void drawMenuItem(String text, byte selectedFont, byte fontId, int x, int y, int anchor, boolean selected) {
        drawText(text, x, y, selected ? selectedFont : fontId, anchor);
    }

    /** Draws the arrow at y that tells the page goes on. */
    public static void scrollTo(int y) {
        for (int row = 0; row < 4; row++) {
            // Rows 8, 6, 4 and 2 pixels wide, each indented by one, form an arrow pointing down.
            fillRect(CENTER_X - 4 + row, y + row, 8 - 2 * row, 1, 0xffffff);
        }
    }

    /**
     * Wraps the text into lines no wider than width in the given font, breaking at spaces and at
     * line breaks.
     */
    public static Vector split(char[] chars, int width, byte fontId) {
        Font font = Fonts.getFont(fontId).face;
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        // The extra pass at i == chars.length flushes the last line, so empty text still yields
        // one empty line.
        for (int i = 0; i <= chars.length; i++) {
            if (i == chars.length || chars[i] == '\n') {
                lines.addElement(new String(chars, start, i - start));
                start = i + 1;
                space = -1;
            } else if (font.charsWidth(chars, start, i - start + 1) > width && i > start) {
                // Breaks at the last space and drops it. Without a space, character i begins the
                // next line.
                int end = space > start ? space : i;
                lines.addElement(new String(chars, start, end - start));
                start = space > start ? space + 1 : i;
                space = -1;
            } else if (chars[i] == ' ') {
                space = i;
            }
        }
        return lines;
    }
}
