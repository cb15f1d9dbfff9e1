package unnamed;

import javax.microedition.lcdui.Graphics;

import kr.co.mforma.me.framework.MMIDlet;

/**
 * Base of a list screen: draws the title with the list below it, and passes the mapped keys to
 * handleKey. A shown message covers the list until any key dismisses it.
 */
public abstract class Screen extends Stage {

    public final MMIDlet app = GameApp.getMIDlet();
    public String title = "";
    public final int height = Gfx.HEIGHT;
    private String message = "";

    public abstract void paintList(int x, int y);

    public abstract boolean handleKey(int key);

    /** Shows the text over the list; an empty text shows none. This screen shows no soft keys. */
    public final void showMessage(String text, String label, int keys) {
        // Only the text is kept; label and keys have no effect on this screen.
        message = text;
    }

    public final void onPaint() {
        Gfx.fillRect(0, 0, Gfx.WIDTH, Gfx.HEIGHT, 0);
        // The list starts at the y that drawTitle returns, so it always sits below the title.
        paintList(0, Gfx.drawTitle(title, (byte) 0));
        if (message.length() > 0) {
            // The band is 20 pixels high and centred on the middle; with a height of 208 it runs
            // from 94 to 114, and the text starts at 98.
            Gfx.fillRect(0, (Gfx.HEIGHT >> 1) - 10, Gfx.WIDTH, 20, 0x555555);
            Gfx.drawText(message, Gfx.CENTER_X, (Gfx.HEIGHT >> 1) - 6, (byte) 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final boolean onKeyPressed(int keyCode) {
        // The key that dismisses a message is used up and never reaches handleKey.
        if (message.length() > 0) {
            message = "";
            return true;
        }
        return handleKey(BaseScreen.mapKey(GameApp.instance.getGameAction(keyCode), keyCode));
    }
}
