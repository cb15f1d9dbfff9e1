package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that GameScreen.scene shows, and of the engine's stage requests: a bare
 * Stage names the kind and level of the screen to build.
 */
public class Stage {

    /**
     * A bare Stage carries only kind and level. Its hooks do nothing, and its key handlers report
     * every key as not taken.
     */
    public int kind;
    public int level;
    /** The frame's Graphics, handed over by GameApp.drawScene. */
    public Graphics graphics;

    public void onEnter() {
    }

    public void onExit() {
    }

    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    public void onUpdate() {
    }

    public void onPaint() {
    }
}
