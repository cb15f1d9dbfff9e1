/*
 * Starts the game once and checks that GameApp shows the stage the engine built, at screenId 2,
 * and that a frame reached its buffer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletStartsOnTheGameScreenThatTheEngineBuilt() throws Exception {
        GameApp app = Play.start();
        GameEngine engine = GameEngine.getInstance();
        assertSame(engine.stage, app.scene);
        assertEquals(2, engine.screenId);
        // It has drawn a frame: the middle of the lane shows in the screen's buffer.
        Play.until("a frame", () -> Play.state() == 1);
        Thread.sleep(200);
        int[] rgb = new int[1];
        // The probed row is top + 84 - top / 2; if HEIGHT were 208, top is 80 and the row 124.
        int top = Gfx.HEIGHT - 128;
        ((Image) Play.get(app, "buffer")).getRGB(rgb, 0, 1, Gfx.CENTER_X, top + 84 - (top >> 1), 1, 1);
        assertEquals(0xc09060, rgb[0] & 0xffffff);
    }
}
