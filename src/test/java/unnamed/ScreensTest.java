package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu, the instructions, the page of entry 5 and quitting, as a player reaches them. */
public class ScreensTest {

    /**
     * Opens the menu, moves down, and selects: entry n takes n - 1 downs.
     */
    private static void entry(int downs) throws Exception {
        Play.press(Play.BACK);
        for (int i = 0; i < downs; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
    }

    @Test
    public void eachMenuEntryDoesWhatItSaysAndQuittingEndsTheProgram() throws Exception {
        Play.start();
        GameEngine engine = GameEngine.getInstance();
        PuzzleScreen game = Play.moveTo(2);
        // Back opens the menu with its soft keys; entry 1 resumes.
        Play.press(Play.BACK);
        assertTrue((Boolean) Play.get(game, "menuOpen"));
        assertSame(BaseScreen.CENTER, Play.get(game, "rightLabel"));
        Play.press(Play.FIRE);
        assertFalse((Boolean) Play.get(game, "menuOpen"));
        assertSame(BaseScreen.RIGHT, Play.get(game, "rightLabel"));
        // Entry 2 turns the sound over.
        entry(1);
        // The menu stays open after entry 2, so a second select turns the sound back.
        assertEquals(0, engine.soundOn);
        Play.press(Play.FIRE);
        assertEquals(1, engine.soundOn);
        // Entry 3 opens the instructions; back returns to the menu with its soft keys.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until("the instructions", () -> GameApp.instance.scene == engine.scene);
        assertEquals(TextRes.get(29), engine.scene.title);
        // Each section's header is a line of its own.
        assertEquals(engine.scene.labels[1], engine.scene.items.elementAt(2));
        Play.press(Play.BACK);
        assertSame(game, GameApp.instance.scene);
        assertTrue((Boolean) Play.get(game, "menuOpen"));
        assertSame(BaseScreen.LEFT, Play.get(game, "leftLabel"));
        assertSame(BaseScreen.CENTER, Play.get(game, "rightLabel"));
        // Entry 4 shows the score card until back.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals((byte) 1, Play.get(game, "menuMode"));
        Play.press(Play.BACK);
        assertEquals((byte) 0, Play.get(game, "menuMode"));
        // Entry 5 shows its page: back cancels, select moves on to the next round.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertTrue((Boolean) Play.get(game, "helpShown"));
        Play.press(Play.BACK);
        assertFalse((Boolean) Play.get(game, "helpShown"));
        // The first select opens the page again; the second moves on.
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until("the next round", () -> GameApp.instance.scene != game && Play.state() == 1);
        assertEquals(3, engine.screenId);
        // Hiding the canvas pauses.
        GameApp.instance.hideNotify();
        assertTrue((Boolean) Play.get(Play.screen(), "menuOpen"));
        // The instructions opened with no screen to return to: back quits.
        engine.scene.load();
        GameApp.instance.scene = engine.scene;
        Play.press(Play.BACK);
        Play.until("the loop to stop", () -> Play.get(GameApp.instance, "gameThread") == null);
        assertNull(GameApp.instance.scene);
    }
}
