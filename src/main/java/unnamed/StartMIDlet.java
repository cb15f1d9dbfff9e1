package unnamed;

import kr.co.mforma.me.framework.MMIDlet;

/**
 * The start, named in MIDlet-1: shows the game.
 */
public final class StartMIDlet extends MMIDlet {

    protected void startApp() {
        // MIDP calls startApp again on every resume, so the check keeps a single GameApp.
        if (GameApp.instance == null) {
            new GameApp().start(this);
        }
    }
}
