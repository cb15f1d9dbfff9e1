/*
 * Builds a scrollable text view from twelve text resources: six numbered headers, each followed by
 * its body text, joined and split by Gfx.split into lines no wider than textWidth, which are held
 * in items. load must run before paintList or handleKey. It resets the scroll state and jumps to
 * the header chosen by selectedIndex. paintList draws only the rows inside the visible band and
 * then a scrollbar. handleKey moves the text two rows per key press, and on -1000 it frees the
 * text and either hands control back to returnTo or quits the app.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// OptionList.java — Scrollable text screen made of six titled sections

public final class OptionList extends Screen {

    // --- State ---
    public Vector items;
    public String selected     = "";    // currently selected section label
    public byte selectedIndex  = 0;     // index into labels[]
    public String[] labels     = new String[6]; // section headers
    public int scrollOffset    = 0;     // scroll position
    public int itemHeight;
    public int topY            = 0;
    public final int textWidth = Gfx.WIDTH - Gfx.WIDTH / 8;

    // --- Reference ---
    public PuzzleScreen returnTo;  // screen to return to

    // =========================================================================
    // LOAD
    // =========================================================================
    public final void load() {
        if (app.hasState) {
            // The restored value indexes labels[], so it must be 0 to 5 or scrollToSelected
            // throws.
            selectedIndex = (byte) app.readState();
        }

        String[] sections = new String[12];

        itemHeight   = Fonts.height((byte) 1);
        scrollOffset = 0;
        topY         = 0;

        String raw = "";
        showMessage("", "", Defs.NO_SOFTKEYS);
        title = TextRes.get(29);

        // Build section list: numbered header followed by its text
        sections[ 0] = 1 + TextRes.get(64);
        sections[ 1] = TextRes.get(65);
        sections[ 2] = 2 + TextRes.get(66);
        sections[ 3] = TextRes.get(67);
        sections[ 4] = 3 + TextRes.get(68);
        sections[ 5] = TextRes.get(69);
        sections[ 6] = 4 + TextRes.get(70);
        sections[ 7] = TextRes.get(71);
        sections[ 8] = 5 + TextRes.get(72);
        sections[ 9] = TextRes.get(73);
        sections[10] = 6 + TextRes.get(74);
        sections[11] = TextRes.get(75);

        // Concatenate all sections; even entries are the headers
        int labelIndex = 0;
        for (int i = 0; i < sections.length; i++) {
            // No separator is inserted between sections, so where lines break is left entirely to
            // Gfx.split.
            raw = raw + (i % 2 == 0 ? sections[i].toUpperCase() : sections[i]);
            if (i % 2 == 0) {
                // Headers are shown and stored upper-cased so isLabel and scrollToSelected can
                // match split lines against them exactly.
                labels[labelIndex] = sections[i].toUpperCase();
                labelIndex++;
            }
        }

        char[] chars = raw.toCharArray();
        Runtime.getRuntime().gc();
        // Lines in this Vector are later compared to the labels by equals, so a header is only
        // recognised if splitting leaves it as a line of its own.
        items = Gfx.split(chars, textWidth, (byte) 1);
        scrollToSelected();
        Runtime.getRuntime().gc();
    }

    // =========================================================================
    // SCROLL TO SELECTED SECTION
    // =========================================================================
    private void scrollToSelected() {
        selected = labels[selectedIndex];
        if (selected.equals("")) return;

        int lineIndex = 0;
        String line;
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            line = (String) e.nextElement();
            if (line.equals(selected)) {
                scrollOffset = topY - (itemHeight * lineIndex);
                return;
            }
            lineIndex++;
        }
    }

    // =========================================================================
    // PAINT
    // =========================================================================
    public final void paintList(int x, int y) {
        topY = y + 10;
        String line;
        int lineY = topY + scrollOffset;

        if (items == null) return;

        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            line = (String) e.nextElement();

            // Rows outside the band are skipped but still advance lineY, so every line keeps its
            // position.
            if (lineY >= y + 10 && lineY <= height - 10) {
                if (isLabel(line)) {
                    Gfx.drawText(line, 5, lineY, (byte) 1);
                } else {
                    Gfx.drawText(line, Gfx.CENTER_X - textWidth / 2, lineY, (byte) 1);
                }
            }
            lineY += itemHeight;
        }

        // The track length grows with the number of lines beyond roughly one screenful, halved.
        paintScrollbar(y + 10,
            y + (items.size() - ((Gfx.HEIGHT - 40) / itemHeight + 2)) / 2 + 10);
    }

    private void paintScrollbar(int top, int bottom) {
        int barHeight = bottom - top;
        // The thumb moves one pixel per two rows scrolled. For example, scrollOffset -24 with
        // itemHeight 12 gives -(-2) >> 1 = 1.
        int barY      = top + (-(scrollOffset / itemHeight) >> 1);

        Gfx.fillRect(Gfx.WIDTH - 6, top - 1, 4, barHeight + 6, 0x555555);
        Gfx.fillRect((Gfx.WIDTH - 6) + 1, barY, 2, 2, 0xD1BF92);
    }

    private boolean isLabel(String line) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(line)) return true;
        }
        return false;
    }

    // =========================================================================
    // KEY HANDLING
    // =========================================================================
    public final boolean handleKey(int key) {
        // Each press of the '2' or '8' key scrolls two lines.
        if (key == Canvas.KEY_NUM2) {          // '2': scroll up
            // Scrolling up is allowed only while the text sits above its start position.
            if (scrollOffset < 0) {
                scrollOffset += itemHeight << 1;
            }
        } else if (key == Canvas.KEY_NUM8) {   // '8': scroll down
            int end = scrollOffset + items.size() * itemHeight;
            int windowHeight = (Gfx.HEIGHT - 28) - 12 - itemHeight * 3;
            // Scrolling down continues only while the bottom of the text lies below the bottom of
            // the visible window.
            if (end > topY + windowHeight) {
                scrollOffset -= itemHeight << 1;
            }
        }

        // Leave the screen
        if (key == -1000) {
            // Items and labels are released here, so load must run again before this screen is
            // shown or painted.
            items.removeAllElements();
            items = null;
            for (int i = 0; i < labels.length; i++) {
                labels[i] = null;
            }

            if (returnTo != null) {
                // The previous screen is re-entered and made the current scene, then the link is
                // cleared so it cannot be reused.
                returnTo.enter(Defs.SCREEN_ID, "", Defs.NO_SOFTKEYS);
                GameApp.instance.scene = returnTo;
                returnTo = null;
            } else {
                // With nowhere to return to, leaving this screen quits the app.
                app.quit();
            }
        }
        return true;
    }
}
