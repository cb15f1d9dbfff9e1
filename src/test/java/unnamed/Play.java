package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator without a window, and plays it through its keys as a
 * player does; reads the screens' private state to see what happened.
 */
final class Play {

    /**
     * holds may throw, so the lambdas can read fields by reflection.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static int UP;
    static int DOWN;
    static int LEFT;
    static int FIRE;
    /**
     * This is the right soft key code, KEY_SOFTKEY2 in FullCanvas.
     */
    static final int BACK = -7;

    /** Aim keys of a strike (power 6, straight at the head pin) and of a gutter ball. */
    static int[] STRIKE;
    static int[] GUTTER;

    static GameApp start() throws Exception {
        // The emulator starts once per JVM. Later calls reuse the running game and only wait for
        // its screen.
        if (GameApp.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "unnamed.StartMIDlet"});
        }
        until("the game screen", () -> GameApp.instance != null && GameApp.instance.scene instanceof PuzzleScreen);
        GameApp app = GameApp.instance;
        // Key codes come from the running canvas, so these fields and the aim arrays are set only
        // after start.
        UP = app.getKeyCode(Canvas.UP);
        DOWN = app.getKeyCode(Canvas.DOWN);
        LEFT = app.getKeyCode(Canvas.LEFT);
        FIRE = app.getKeyCode(Canvas.FIRE);
        STRIKE = new int[] {FIRE, FIRE, UP, FIRE};
        GUTTER = new int[] {LEFT, LEFT, LEFT, LEFT, FIRE, LEFT, FIRE, FIRE};
        return app;
    }

    static void until(String what, Condition condition) throws Exception {
        // Gives up after 20 seconds, polling every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Presses and releases a key, and waits until the game loop has taken both. */
    static void press(int keyCode) throws Exception {
        GameScreen screen = GameApp.instance;
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        // Both flags clear means the loop has taken the press and the release. Without the wait,
        // quick presses could merge or be lost.
        until("key " + keyCode, () -> !(Boolean) get(screen, "keyDown") && !(Boolean) get(screen, "released"));
    }

    static PuzzleScreen screen() {
        return (PuzzleScreen) GameApp.instance.scene;
    }

    static int state() throws Exception {
        // The tests wait on 1 while aiming, on 3 for the score card and on 6 for the game-over
        // menu.
        return (Byte) get(screen(), "state");
    }

    /** Asks the engine for the round of the level, and waits for its screen. */
    static PuzzleScreen moveTo(int level) throws Exception {
        // The old scene is kept so the wait below cannot mistake the current round for the new
        // one.
        Stage old = GameApp.instance.scene;
        GameEngine.getInstance().moveTo(3, level);
        until("round " + level, () -> GameApp.instance.scene != old && state() == 1);
        return screen();
    }

    /** Aims with the keys and throws; returns once the ball has stopped and the result is written. */
    static void throwBall(int... keys) throws Exception {
        until("aiming", () -> state() == 1);
        // An open message would swallow the first aim key.
        if ((Boolean) get(screen(), "messageShown")) {
            press(FIRE);
        }
        for (int key : keys) {
            press(key);
        }
        Dropper dropper = (Dropper) get(screen(), "dropper");
        // Waiting for the roll first keeps a throw that has not yet started from passing as
        // finished.
        until("the ball to roll", () -> dropper.isFalling());
        until("the ball to stop", () -> !dropper.isFalling() && state() != 2);
    }

    /** Goes on from the score card. */
    static void next() throws Exception {
        // Presses before the timer passes 5 are not taken, the same as for the game-over menu.
        until("the score card", () -> state() == 3 && (Integer) get(screen(), "timer") > 5);
        press(FIRE);
    }

    static PlayerBoard board(int player) throws Exception {
        return ((PlayerBoard[]) get(screen(), "boards"))[player];
    }

    static Object get(Object object, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so this walks up the superclasses and
        // rethrows at the top.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
