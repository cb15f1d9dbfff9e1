/*
 * Checks PlayerBoard's scoring without the game loop: roll writes each ball's values and calls
 * finishDrop, and totals, bonuses and marks are read back. The last test draws a board with
 * PuzzleScreen's private drawBoard and compares one pixel with the tile sheet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Ten-pin scoring on the card, with each ball written as PuzzleScreen writes it. */
public class ScoreTest {

    /**
     * A fresh board: a card of 30 cells, each -1, handed to setCell.
     */
    private static PlayerBoard newBoard() {
        PlayerBoard board = new PlayerBoard();
        int[] cells = new int[30];
        java.util.Arrays.fill(cells, -1);
        board.setCell(cells, 10, 3);
        return board;
    }

    /** Throws balls that knock down the given pin counts; a ball of 0 goes in the gutter. */
    private static void roll(PlayerBoard board, int... balls) {
        for (int pins : balls) {
            // Starts from the board's standing-pin mask, lastDrop; each pass of standing &=
            // standing - 1 clears the lowest set bit, so 3 pins taken from Dropper.FULL leave FULL
            // & ~7, as checked in the tenth-frame test.
            int standing = board.lastDrop;
            for (int n = pins; n > 0; n--) {
                standing &= standing - 1;
            }
            // Three values per ball: -1 for a ball of 0 or 4 otherwise, then the mask of pins
            // left, then the pin count.
            board.setValue((byte) (pins == 0 ? -1 : 4));
            board.setValue(standing);
            board.setValue((short) pins);
            board.finishDrop();
        }
    }

    @Test
    public void twelveStrikesMakeAPerfectGame() {
        PlayerBoard board = newBoard();
        // Eleven strikes still leave the tenth frame's third ball to throw; the twelfth ends the
        // game at 30 a frame.
        roll(board, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertFalse(board.finished);
        roll(board, 10);
        assertTrue(board.finished);
        assertEquals(30, board.getBonus(0));
        assertEquals(300, board.getTotal());
    }

    @Test
    public void aSpareScoresTheNextBallAndIsKnownOnlyThen() {
        PlayerBoard board = newBoard();
        // After a first ball of 5, isFull is true and lastDrop lacks the five low bits; the spare
        // then makes isFull false.
        roll(board, 5);
        assertTrue(board.isFull());
        assertEquals(Dropper.FULL & ~31, board.lastDrop);
        roll(board, 5);
        assertFalse(board.isFull());
        assertEquals(-1, board.getBonus(0));
        // Nineteen more fives make ten spares and the bonus ball: each frame scores 10 + 5 = 15,
        // 150 in all.
        roll(board, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
        assertEquals(15, board.getBonus(0));
        assertTrue(board.finished);
        assertEquals(150, board.getTotal());
    }

    @Test
    public void theTenthFrameResetsThePinsAfterAStrikeOrSpareAndTakesAThirdBall() {
        PlayerBoard board = newBoard();
        // Nine open frames of 3 + 4 make 63, and last becomes 9, the tenth frame's index.
        roll(board, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4);
        assertEquals(9, board.last);
        // A strike in the tenth frame restores the full rack, and the 3 and 7 after it end the
        // game: the frame scores 20, total 83.
        roll(board, 10);
        assertEquals(Dropper.FULL, board.lastDrop);
        roll(board, 3);
        assertEquals(Dropper.FULL & ~7, board.lastDrop);
        roll(board, 7);
        assertTrue(board.finished);
        assertEquals(63 + 20, board.getTotal());

        PlayerBoard open = newBoard();
        // With no strike or spare in the tenth frame, two balls end the game at 70.
        roll(open, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4);
        assertTrue(open.finished);
        assertEquals(70, open.getTotal());
    }

    @Test
    public void aGutterGameScoresNothingAndMarksEveryBall() {
        PlayerBoard board = newBoard();
        // Twenty balls of 0, two a frame for ten frames; every slot is marked, from frame 0's
        // first to frame 9's second.
        for (int ball = 0; ball < 20; ball++) {
            roll(board, 0);
        }
        assertTrue(board.finished);
        assertEquals(0, board.getTotal());
        assertTrue(board.isMarked(0, 0));
        assertTrue(board.isMarked(9, 1));
    }

    /**
     * Draws the board's card on an image, as the stopped game's screen does; true if the tenth
     * frame's second slot shows the miss tile.
     */
    private static boolean secondSlotMissed(PuzzleScreen game, PlayerBoard board) throws Exception {
        // Points the engine stage's graphics at a fresh image so drawBoard paints there, then
        // compares the pixel 10 left of and 2 below the tenth cell's origin with the tile sheet's
        // pixel at (52, 4), 6 * 8 + 4.
        Image image = Image.createImage(Gfx.WIDTH, Gfx.HEIGHT);
        GameEngine.getInstance().stage.graphics = image.getGraphics();
        Method drawBoard = PuzzleScreen.class.getDeclaredMethod("drawBoard", PlayerBoard.class, int.class, int.class);
        drawBoard.setAccessible(true);
        drawBoard.invoke(game, board, 10, 10);
        int[] shown = new int[1];
        int[] miss = new int[1];
        image.getRGB(shown, 0, 1, ((int[]) Play.get(game, "cellX"))[9] - 10, ((int[]) Play.get(game, "cellY"))[9] + 2, 1, 1);
        ((Images) Play.get(game, "images")).tileSheet.getRGB(miss, 0, 1, 6 * 8 + 4, 4, 1, 1);
        return shown[0] == miss[0];
    }

    @Test
    public void theTenthFramesSecondSlotShowsAMissForItsOwnZeroBall() throws Exception {
        // Stops the game loop and waits for gameThread to be null before drawing by hand on the
        // current PuzzleScreen.
        Play.start();
        PuzzleScreen game = Play.screen();
        GameApp.instance.quit();
        Play.until("the loop to stop", () -> Play.get(GameApp.instance, "gameThread") == null);
        PlayerBoard board = newBoard();
        roll(board, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 0);
        // A ball that ends on the lane and misses the pins is no gutter ball.
        board.clearCell(9, 1, 0);
        assertTrue(secondSlotMissed(game, board));

        PlayerBoard third = newBoard();
        // Here the tenth frame holds a strike, then 3 and 0, and its second slot must not show the
        // miss tile.
        roll(third, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 10, 3, 0);
        assertFalse(secondSlotMissed(game, third));
    }
}
