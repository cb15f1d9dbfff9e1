/*
 * Plays whole rounds against the running game through Play: each test moves the engine to a level,
 * throws scripted balls, then checks the boards, the screen state and where the engine goes next.
 * All tests share one started game, so each begins with Play.moveTo to get a fresh round.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rounds of each mode and rule, played through the game screen as GameApp runs it. */
public class RoundsTest {

    /**
     * Play.start launches the MIDlet only when GameApp.instance is null, so a game that another
     * test class already started is reused.
     */
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /**
     * Throws count strikes; with card set it leaves the score card after every ball but the last,
     * so the caller still sees the final ball's card, and with card unset it never waits for a
     * card.
     */
    private static void strikes(int count, boolean card) throws Exception {
        for (int i = 0; i < count; i++) {
            Play.throwBall(Play.STRIKE);
            if (card && i < count - 1) {
                Play.next();
            }
        }
    }

    @Test
    public void aSinglePlayerGameEndsWithItsTotalAndPlaysOn() throws Exception {
        // Twelve strikes on level 2 finish the board at 300; leaving the last card opens a new
        // scene and sets the engine's screenId to 3.
        PuzzleScreen game = Play.moveTo(2);
        strikes(12, true);
        PlayerBoard board = Play.board(0);
        assertTrue(board.finished);
        assertEquals(300, board.getTotal());
        Play.next();
        Play.until("the next round", () -> GameApp.instance.scene != game);
        assertEquals(3, GameEngine.getInstance().screenId);
    }

    @Test
    public void twoPlayersAlternateAndTheHigherTotalWins() throws Exception {
        // Level 12: one ball a frame (mode 3), two players, the higher total wins.
        PuzzleScreen game = Play.moveTo(12);
        // Each frame checks that player 1 throws first, then waits for currentPlayer to turn to 1
        // and back; after the tenth frame's gutter ball the card stays up for the checks below.
        for (int frame = 0; frame < 10; frame++) {
            assertEquals(0, Play.get(game, "currentPlayer"));
            Play.throwBall(Play.STRIKE);
            Play.next();
            Play.until("player 2", () -> (Integer) Play.get(game, "currentPlayer") == 1);
            Play.throwBall(Play.GUTTER);
            if (frame < 9) {
                Play.next();
                Play.until("player 1", () -> (Integer) Play.get(game, "currentPlayer") == 0);
            }
        }
        PlayerBoard first = Play.board(0);
        PlayerBoard second = Play.board(1);
        // The rest of each frame is 0, so the strikes only score the next frame's ball.
        assertEquals(0, first.getValue(9, 1));
        assertEquals(270, first.getTotal());
        assertEquals(0, second.getTotal());
        Play.next();
        Play.until("the next round", () -> GameApp.instance.scene != game);
        // After the round, the engine's values array holds 1 for the first player and 0 for the
        // second, and the first board's gauge keeps 270 as its best.
        int[] values = (int[]) Play.get(GameEngine.getInstance(), "values");
        assertEquals(1, values[0]);
        assertEquals(0, values[1]);
        assertEquals(270, first.gauge.best);
    }

    @Test
    public void modeFourEndsAPlayerAfterNineDrops() throws Exception {
        // Level 5 finishes a board after nine strikes, with the tenth frame's first slot already
        // marked and a total of 210.
        PuzzleScreen game = Play.moveTo(5);
        strikes(9, true);
        PlayerBoard board = Play.board(0);
        assertTrue(board.finished);
        assertTrue(board.isMarked(9, 0));
        assertEquals(210, board.getTotal());
        Play.next();
        Play.until("the next round", () -> GameApp.instance.scene != game);
    }

    @Test
    public void modeFiveEndsInTheGameOverMenuTitledByTheResult() throws Exception {
        // Level 6: ten single throws, won at a total of 50.
        PuzzleScreen game = Play.moveTo(6);
        // Single throws are played with no card to leave between them, so card is false.
        strikes(10, false);
        assertEquals(100, Play.board(0).getTotal());
        Play.until("the game-over menu", () -> Play.state() == 6);
        assertTrue((Boolean) Play.get(game, "resultPending"));
        // Up and down choose; select on the first entry plays the mode again.
        Play.until("the menu's keys", () -> (Integer) Play.get(game, "timer") > 5);
        // Down moves subIndex from 0 to 1 and up returns it to 0, so FIRE picks the first entry,
        // which restarts the same screen with an empty board.
        Play.press(Play.DOWN);
        assertEquals((byte) 1, Play.get(game, "subIndex"));
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.until("the mode again", () -> Play.state() == 1);
        assertSame(game, GameApp.instance.scene);
        assertEquals(0, Play.board(0).count);
    }

    @Test
    public void modeSixGoesOnAfterAWinAndStopsAtAMissedTarget() throws Exception {
        // Level 13: ten single throws, won at a total of 50.
        PuzzleScreen won = Play.moveTo(13);
        // Ten strikes on level 13 win, and the engine moves on to screenId 0.
        strikes(10, false);
        Play.until("the next round", () -> GameApp.instance.scene != won);
        assertEquals(0, GameEngine.getInstance().screenId);

        // Level 9: every throw must knock down all ten.
        PuzzleScreen game = Play.moveTo(9);
        Play.throwBall(Play.STRIKE);
        Play.until("the next throw", () -> Play.state() == 1);
        // Three FIREs aim as in ThrowTest, a ball that leaves pins 7 and 10, so this second throw
        // misses the all-ten target and the menu opens with resultPending false.
        Play.throwBall(Play.FIRE, Play.FIRE, Play.FIRE);
        Play.until("the game-over menu", () -> Play.state() == 6);
        assertFalse((Boolean) Play.get(game, "resultPending"));
        Play.until("the menu's keys", () -> (Integer) Play.get(game, "timer") > 5);
        // The second menu entry leaves for a new scene with screenId 10 instead of replaying.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until("the next round", () -> GameApp.instance.scene != game);
        assertNotSame(game, GameApp.instance.scene);
        assertEquals(10, GameEngine.getInstance().screenId);
    }
}
