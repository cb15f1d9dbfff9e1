package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the game screen: the engine, the drawing canvas, the pictures and fonts, and the
 * soft-key labels that flush() draws on the bottom line.
 */
public abstract class BaseScreen extends Stage {

    /** Soft-key labels. */
    public static final String LEFT = TextRes.get(30);
    public static final String RIGHT = TextRes.get(31);
    public static final String CENTER = TextRes.get(32);
    public static final String HELP = TextRes.get(33);
    public static final String HELP_RIGHT = TextRes.get(34);

    /**
     * The engine is a single shared instance, so every screen reads and changes the same round
     * state.
     */
    protected final GameEngine game = GameEngine.getInstance();
    /**
     * Gfx copies the screen size when it is built, so a screen must be created after
     * GameEngine.setSize.
     */
    protected final Gfx canvas = new Gfx();
    protected final Images images = new Images();
    protected final Fonts font = Fonts.getFont(1);

    private String leftLabel = "";
    private String centerLabel = "";
    private String rightLabel = "";

    public abstract void paint();

    public void onPaint() {
        paint();
    }

    protected final void setCommands(String left, String center, String right) {
        leftLabel = left;
        centerLabel = center;
        rightLabel = right;
    }

    /** Draws the soft-key labels on the bottom line. */
    protected final void flush() {
        // BOTTOM anchors at height - 1 keep the labels on the last visible row.
        int y = canvas.height - 1;
        Gfx.drawText(leftLabel, 2, y, (byte) 1, Graphics.BOTTOM | Graphics.LEFT);
        Gfx.drawText(centerLabel, canvas.centerX, y, (byte) 1, Graphics.BOTTOM | Graphics.HCENTER);
        Gfx.drawText(rightLabel, canvas.width - 2, y, (byte) 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Hands the display back to this screen when another returns to it: the engine's current kind
     * is this screen's again, and the pause menu's soft keys show, with center between them.
     */
    public void enter(int kind, String center, int keys) {
        game.currentKind = kind;
        setCommands(LEFT, center, CENTER);
    }

    /**
     * Maps a key to the screens' action codes: the keypad key of its direction, KEY_NUM5 to
     * select and -1000 back; digit keys stay as they are.
     */
    public static int mapKey(int gameAction, int keyCode) {
        // Game actions are checked first, so a key that has a direction maps to that direction's
        // keypad digit whatever its code.
        switch (gameAction) {
            case Canvas.UP:
                return Canvas.KEY_NUM2;
            case Canvas.DOWN:
                return Canvas.KEY_NUM8;
            case Canvas.LEFT:
                return Canvas.KEY_NUM4;
            case Canvas.RIGHT:
                return Canvas.KEY_NUM6;
            case Canvas.FIRE:
                return Canvas.KEY_NUM5;
        }
        // Soft keys carry no game action and reach here: the left one selects like KEY_NUM5, and
        // the right one gives -1000 for back.
        if (keyCode == FullCanvas.KEY_SOFTKEY1) {
            return Canvas.KEY_NUM5;
        }
        if (keyCode == FullCanvas.KEY_SOFTKEY2) {
            return -1000;
        }
        // Digits without a game action and any other key pass through unchanged.
        return keyCode;
    }
}
