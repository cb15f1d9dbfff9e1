package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The aim before a throw. Step 0 places the bowler on the approach grid behind the foul line
 * (left, right, and up toward the line or down away from it); step 1 sets the direction (left,
 * right) and the hook (up, down); step 2 the power (up, down). Select ends each step; a held key
 * repeats until it is released.
 */
public final class GameData {

    /** Lane columns; the head pin stands in column 4. */
    public static final int COLS = 9;
    /** Approach rows; row 0 is at the foul line. */
    private static final int ROWS = 3;
    /** Frames a held key waits between repeats. */
    private static final int REPEAT = 4;

    /** The approach cell the bowler stands on: row * COLS + column. */
    public int selected;
    /** Columns the ball crosses toward the pins for every two rows it rolls from the line: -3 to 3. */
    public int angle;
    /** 0 to 9. */
    public int power;
    /** 0 to 9: the ball curves left by a column for every 3. */
    private int hook;
    private int step;
    private int held;
    private int heldFrames;
    private int frames;

    /** Starts a new aim from the middle of the foul line. */
    public void advance() {
        // Starts on row 0, column 4, in front of the head pin.
        selected = COLS / 2;
        angle = 0;
        hook = 0;
        power = 5;
        step = 0;
        held = 0;
        frames = 0;
    }

    public void pressKey(int action) {
        // Dropping the held key stops it repeating into the next step.
        if (action == Canvas.KEY_NUM5) {
            step++;
            held = 0;
        } else if (step < 3) {
            held = action;
            heldFrames = 0;
            // The first press moves at once; isBusy repeats it every REPEAT frames while the key
            // is held.
            move(action);
        }
    }

    private void move(int action) {
        int across = action == Canvas.KEY_NUM6 ? 1 : action == Canvas.KEY_NUM4 ? -1 : 0;
        int up = action == Canvas.KEY_NUM2 ? 1 : action == Canvas.KEY_NUM8 ? -1 : 0;
        if (step == 0) {
            int column = Math.max(0, Math.min(COLS - 1, getCol(selected) + across));
            // Up moves toward the foul line, which is row 0, so it lowers the row.
            int row = Math.max(0, Math.min(ROWS - 1, getRow(selected) - up));
            selected = row * COLS + column;
        } else if (step == 1) {
            angle = Math.max(-3, Math.min(3, angle + across));
            hook = Math.max(0, Math.min(9, hook + up));
        } else {
            power = Math.max(0, Math.min(9, power + up));
        }
    }

    /** Runs once a frame while aiming: repeats a held key; true until the aim is done. */
    public boolean isBusy() {
        frames++;
        // heldFrames restarts on each press, so repeats come at frames 4, 8, and so on.
        if (held != 0 && ++heldFrames % REPEAT == 0) {
            move(held);
        }
        return step < 3;
    }

    /** Stops a held key; true when one was held. */
    public boolean isMoving() {
        boolean moving = held != 0;
        held = 0;
        return moving;
    }

    public int getRow(int cell) {
        return cell / COLS;
    }

    public int getCol(int cell) {
        return cell % COLS;
    }

    /** Lane column the ball reaches at the pins before it hooks. */
    public int getCount(int cell, int angle) {
        // Integer division truncates toward zero. Row 1, column 4, angle -1 gives 4 + (-3) / 2 =
        // 3. Row 2, angle 3 gives 10, off the lane.
        return getCol(cell) + angle * (getRow(cell) + 2) / 2;
    }

    public int getAltitude() {
        return hook;
    }

    /** Where the ball's spin mark starts: the aim's frame count. */
    public int getPhase() {
        // Only the two low bits are used, so the phase is 0 to 3.
        return frames & 3;
    }

    public void drawBase() {
        Dropper.drawLane();
    }

    /** Draws the bowler, the ball's line, where it ends, and the power gauge. */
    public void drawOverlay() {
        int top = Gfx.HEIGHT - 128;
        int x = Dropper.x(getCol(selected));
        int y = top + Dropper.FOUL + getRow(selected) * 4 + 2;
        Gfx.fillRect(x - 2, y - 2, 4, 4, 0xffff00);
        if (step > 0) {
            int aimX = Dropper.x(getCount(selected, angle));
            for (int i = 1; i < 8; i++) {
                Gfx.fillRect(x + (aimX - x) * i / 8, y + (top + Dropper.DECK - y) * i / 8, 1, 1, 0xffffff);
            }
            drawLanding();
            // The red mark is where the hook ends the ball, the same end that Dropper.start
            // computes.
            Gfx.fillRect(Dropper.x(getCount(selected, angle) - hook / 3) - 1, top + Dropper.DECK + 2, 3, 2, 0xff4040);
        }
        if (step > 1) {
            Gfx.fillRect(Gfx.WIDTH - 12, top + Dropper.FOUL - 50, 6, 50, 0x404040);
            // The gauge is 5 pixels per power step plus 5, so power 0 still shows and power 9
            // fills all 50.
            Gfx.fillRect(Gfx.WIDTH - 12, top + Dropper.FOUL - power * 5 - 5, 6, power * 5 + 5, 0xff8000);
        }
    }

    /** Marks where the ball's line meets the pins. */
    public void drawLanding() {
        Gfx.fillRect(Dropper.x(getCount(selected, angle)) - 1, Gfx.HEIGHT - 128 + Dropper.DECK, 3, 2, 0xffffff);
    }
}
