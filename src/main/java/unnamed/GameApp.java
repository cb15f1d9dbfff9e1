/*
 * Wraps the game in a GameScreen and publishes itself through the static instance, which other
 * classes use to reach the MIDlet. It sizes the shared GameEngine and starts it at level 2. Each
 * update takes the next queued stage from the engine. If that stage is locked it is shown as it
 * is. Otherwise its kind and level are copied into the engine and a freshly built stage is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kr.co.mforma.me.framework.MMIDlet;

final public class GameApp extends GameScreen {

    public static GameApp instance;
    private GameEngine engine;

    public GameApp() {
        super(70, -1, -1, Graphics.HCENTER | Graphics.VCENTER);
        // The static accessors below read this field, so they depend on this constructor having
        // run first.
        instance = this;
        engine = GameEngine.getInstance();
        engine.setSize(super.width, super.height);
        engine.setLevel(2);
    }

    public final void drawScene(Graphics g) {
        // Draws nothing itself; it only stores g on the engine's current stage.
        engine.stage.graphics = g;
    }

    public final void update() {
        if (engine.hasStage()) {
            Stage stage = engine.nextStage();
            if (isLocked(stage)) {
                super.setScene(stage);
                return;
            }
            engine.currentKind = stage.kind;
            engine.setLevel(stage.level);
            // nextStage is called twice on this path, so the stage read above is consumed before
            // createStage builds the new one.
            engine.nextStage();
            super.setScene(engine.createStage(Defs.SCREEN_ID));
        }
    }

    /**
     * A stage counts as locked when its kind is 0 or equals engine.lastKind; with lastKind 3, kind
     * 3 gives true and kind 4 gives false.
     */
    private boolean isLocked(Stage stage) {
        if (stage.kind != 0 && stage.kind != engine.lastKind) {
            return false;
        }
        return true;
    }

    public static String getAppVersion() {
        return instance.midlet.getAppProperty("MIDlet-Version");
    }

    public static MMIDlet getMIDlet() {
        return instance.midlet;
    }
}
