package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ten-pin scoring on the card, with each ball written as PuzzleScreen writes it. */
public class ScoreTest {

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
            int standing = board.lastDrop;
            for (int n = pins; n > 0; n--) {
                standing &= standing - 1;
            }
            board.setValue((byte) (pins == 0 ? -1 : 4));
            board.setValue(standing);
            board.setValue((short) pins);
            board.finishDrop();
        }
    }

    @Test
    public void twelveStrikesMakeAPerfectGame() {
        PlayerBoard board = newBoard();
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
        roll(board, 5);
        assertTrue(board.isFull());
        assertEquals(Dropper.FULL & ~31, board.lastDrop);
        roll(board, 5);
        assertFalse(board.isFull());
        assertEquals(-1, board.getBonus(0));
        roll(board, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
        assertEquals(15, board.getBonus(0));
        assertTrue(board.finished);
        assertEquals(150, board.getTotal());
    }

    @Test
    public void theTenthFrameResetsThePinsAfterAStrikeOrSpareAndTakesAThirdBall() {
        PlayerBoard board = newBoard();
        roll(board, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4);
        assertEquals(9, board.last);
        roll(board, 10);
        assertEquals(Dropper.FULL, board.lastDrop);
        roll(board, 3);
        assertEquals(Dropper.FULL & ~7, board.lastDrop);
        roll(board, 7);
        assertTrue(board.finished);
        assertEquals(63 + 20, board.getTotal());

        PlayerBoard open = newBoard();
        roll(open, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4);
        assertTrue(open.finished);
        assertEquals(70, open.getTotal());
    }

    @Test
    public void aGutterGameScoresNothingAndMarksEveryBall() {
        PlayerBoard board = newBoard();
        for (int ball = 0; ball < 20; ball++) {
            roll(board, 0);
        }
        assertTrue(board.finished);
        assertEquals(0, board.getTotal());
        assertTrue(board.isMarked(0, 0));
        assertTrue(board.isMarked(9, 1));
    }
}
