package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrowTest {

    @Test
    public void aimedKeysThrowTheBallAndKnockDownPins() throws Exception {
        Play.start();
        Dropper dropper = (Dropper) Play.get(Play.screen(), "dropper");
        // Power 5 straight at the head pin leaves the corner pins 7 and 10.
        Play.throwBall(Play.FIRE, Play.FIRE, Play.FIRE);
        assertEquals(8, dropper.drop);
        // Bit n is pin n + 1, so bits 6 and 9 are pins 7 and 10.
        assertEquals((1 << 6) | (1 << 9), dropper.getBits());
        assertEquals(8, Play.board(0).getValue(0, 0));
        Play.next();
        // The second ball faces the two pins left: the head-on line passes between them.
        Play.throwBall(Play.FIRE, Play.FIRE, Play.FIRE);
        // The ball passes between the two pins, so both still stand.
        assertEquals(0, dropper.drop);
        assertEquals((1 << 6) | (1 << 9), dropper.getBits());
        Play.next();
        // A stronger throw at the head pin strikes.
        Play.throwBall(Play.STRIKE);
        assertEquals(10, dropper.drop);
        assertEquals(0, dropper.getBits());
        assertEquals(10, Play.board(0).getValue(1, 0));
    }

    @Test
    public void aGutterBallKnocksNothing() {
        Dropper dropper = new Dropper();
        // Off the lane at the line, and hooked off it before the pins.
        dropper.start(0, 0, -1, 0, (byte) 0, 9);
        assertEquals(0, dropper.drop);
        // A gutter ball leaves the bits at FULL and ends off the lane, with a column below 0.
        assertEquals(Dropper.FULL, dropper.getBits());
        assertTrue(dropper.getColumn() < 0);
        dropper.start(0, 1, 1, 0, (byte) 6, 9);
        assertEquals(0, dropper.drop);
        assertTrue(dropper.getColumn() < 0);
    }

    @Test
    public void aBallOnlyMeetsThePinsLeftStanding() {
        Dropper dropper = new Dropper();
        dropper.start(0, 4, 4, 0, (byte) 0, 9);
        assertEquals(10, dropper.drop);
        // Pins 4 and 7 fell through pin 2 before; alone, nothing in the ball's line reaches them.
        dropper.setInput((1 << 3) | (1 << 6));
        dropper.start(0, 4, 4, 0, (byte) 0, 9);
        assertEquals(0, dropper.drop);
        // Aimed at them, the ball takes both.
        dropper.start(0, 2, 2, 0, (byte) 0, 3);
        assertEquals(2, dropper.drop);
    }
}
