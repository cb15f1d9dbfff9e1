package unnamed;

/**
 * One throw: the ball rolls down the lane from where the aim released it and knocks down pins
 * that follow from the aim. bits are the pins standing, bit k for pin k+1 (pin 1 in front, pins
 * 7 to 10 in the back row); drop is the count this ball knocked down.
 */
public final class Dropper {

    /** All ten pins standing. */
    public static final short FULL = 0x3ff;

    /** Row (0 in front) and lane column of each pin. */
    private static final int[] PIN_ROW = {0, 1, 1, 2, 2, 2, 3, 3, 3, 3};
    /**
     * Neighbouring pins in adjacent rows are one column apart; knock relies on this to pass a fall
     * backward.
     */
    private static final int[] PIN_COL = {4, 3, 5, 2, 4, 6, 1, 3, 5, 7};

    /** Frames the ball rolls, the pins fall and the pins settle. */
    private static final int ROLL = 12;
    /**
     * Stage 1 begins at frame 3 (ROLL / 4), stage 2 at 12, stage 3 at 16, and the throw ends at
     * frame 22.
     */
    private static final int FALL = 4;
    private static final int SETTLE = 6;

    /** The pin deck and the foul line, in the play area's coordinates. */
    static final int DECK = 72;
    /**
     * DECK is above FOUL, so a rolling ball's y shrinks toward the pins.
     */
    static final int FOUL = 112;

    public short bits = FULL;
    public short drop;
    /** 0 the ball leaves the hand, 1 it rolls, 2 the pins fall, 3 they have settled. */
    public int stage;

    private byte column;
    private short before;
    private short after;
    private boolean falling;
    private int frame;
    private int fromX;
    private int fromY;
    private int aimX;
    private int endX;
    private int phase;

    /** The pins standing before the throw. */
    public void setInput(int standing) {
        // Only bits 0 to 9 are used; the cast keeps them.
        bits = (short) standing;
    }

    /**
     * Throws from the approach cell row, column toward lane column count; the hook (altitude)
     * pulls it left by a column for every 3, and force is the strength it reaches the pins with.
     * A ball whose line leaves the lane ends in the gutter and knocks nothing.
     */
    public void start(int row, int column, int count, int phase, byte altitude, int force) {
        // For example, count 4 with altitude 7 ends in column 2.
        int end = count - altitude / 3;
        this.column = (byte) (onLane(count) ? end : count);
        before = bits;
        after = onLane(this.column) ? knock(bits, end, force) : bits;
        drop = 0;
        for (int k = 0; k < 10; k++) {
            // Counts the pins that fell. For example, before 0x3ff and after 0x3f0 leave 0x00f,
            // which is 4.
            drop += (before & ~after) >> k & 1;
        }
        fromX = x(column);
        // Approach row 0 lies 2 pixels below the foul line, and each further row is 4 pixels
        // lower.
        fromY = FOUL + row * 4 + 2;
        aimX = x(count);
        endX = x(this.column);
        this.phase = phase;
        frame = 0;
        stage = 0;
        falling = true;
    }

    private static boolean onLane(int column) {
        return column >= 0 && column < GameData.COLS;
    }

    /**
     * A pin falls when the ball passes within a column of it, with the ball's force, or when a
     * pin in the row in front of it falls with a force of 3 or more, with 3 less.
     */
    private static short knock(short standing, int end, int force) {
        int[] strength = new int[10];
        short left = standing;
        // Pin index follows row order, so a pin's front neighbours are final before it reads them.
        for (int k = 0; k < 10; k++) {
            // -1 means the pin stays up. A pin skipped as already down keeps -1 and passes nothing
            // on.
            strength[k] = -1;
            if ((standing >> k & 1) == 0) {
                continue;
            }
            if (PIN_COL[k] - end >= -1 && PIN_COL[k] - end <= 1) {
                // Strength 0 still counts as a fall. For example, force 2 at column 4 fells pins
                // 1, 2, 3, 5, 8 and 9 but passes nothing back.
                strength[k] = Math.max(force, 0);
            }
            for (int j = 0; j < k; j++) {
                int side = PIN_COL[j] - PIN_COL[k];
                // Force 7 at column 4 is a strike: pin 4 gets 4 from pin 2, and pin 7 gets 1 from
                // pin 4.
                if (PIN_ROW[j] == PIN_ROW[k] - 1 && (side == 1 || side == -1) && strength[j] - 3 > strength[k]) {
                    strength[k] = strength[j] - 3;
                }
            }
            if (strength[k] >= 0) {
                left &= ~(1 << k);
            }
        }
        return left;
    }

    public boolean isFalling() {
        return falling;
    }

    public short getBits() {
        return bits;
    }

    /** Lane column where the ball ended; off the lane for a gutter ball. */
    public byte getColumn() {
        return column;
    }

    /** Ends a frame of the throw. */
    public void finish() {
        if (!falling) {
            return;
        }
        frame++;
        if (frame == ROLL / 4) {
            stage = 1;
        } else if (frame == ROLL) {
            stage = 2;
            // The result shows only once the pins start falling; before that, drawFrame draws the
            // rack as it was.
            bits = after;
        } else if (frame == ROLL + FALL) {
            stage = 3;
        } else if (frame == ROLL + FALL + SETTLE) {
            falling = false;
        }
    }

    /** Draws the throw's current frame. */
    public void drawFrame() {
        drawLane();
        // At stage 2, the pins that just fell are drawn lying down. At stage 3 only the standing
        // pins remain.
        drawPins(stage < 2 ? before : bits, stage == 2 ? before & ~bits : 0);
        if (stage < 2) {
            int top = Gfx.HEIGHT - 128;
            // For frames 0 to 7 the ball runs straight from its start to the aim, and after that
            // it hooks toward its end. Frame 4 is halfway to the aim; frame 10 is halfway from the
            // aim to the end.
            int x = frame * 3 < ROLL * 2 ? fromX + (aimX - fromX) * frame * 3 / (ROLL * 2)
                    : aimX + (endX - aimX) * (frame * 3 - ROLL * 2) / ROLL;
            int y = top + fromY + (DECK - fromY) * frame / ROLL;
            int spin = phase + frame;
            Gfx.fillRect(x - 2, y - 2, 4, 4, 0x2040ff);
            // The two low bits of spin move the dark mark to one of the ball's four quarters.
            Gfx.fillRect(x - 2 + (spin & 1) * 2, y - 2 + (spin >> 1 & 1) * 2, 2, 2, 0x000060);
        }
    }

    /** Draws the lane with the pins standing. */
    public void draw() {
        drawLane();
        drawPins(bits, 0);
    }

    private static void drawPins(int standing, int falling) {
        // The play area is the bottom 128 pixels of the screen.
        int top = Gfx.HEIGHT - 128;
        for (int k = 0; k < 10; k++) {
            int x = x(PIN_COL[k]) - 1;
            int y = top + DECK - 2 - PIN_ROW[k] * 4;
            if ((standing >> k & 1) == 1) {
                Gfx.fillRect(x, y, 2, 3, 0xffffff);
            } else if ((falling >> k & 1) == 1) {
                Gfx.fillRect(x - 1, y + 2, 3, 1, 0x969696);
            }
        }
    }

    /** Draws the lane, its gutters, the foul line and the approach behind it. */
    static void drawLane() {
        int top = Gfx.HEIGHT - 128;
        int left = x(0) - 2;
        Gfx.fillRect(0, 0, Gfx.WIDTH, Gfx.HEIGHT, 0);
        // A 3-pixel gutter lies on each side of the COLS * 4 = 36-pixel lane.
        Gfx.fillRect(left - 3, top + DECK - 16, GameData.COLS * 4 + 6, FOUL - DECK + 16, 0x404040);
        Gfx.fillRect(left, top + DECK - 16, GameData.COLS * 4, FOUL - DECK + 16, 0xc09060);
        Gfx.fillRect(left - 3, top + FOUL, GameData.COLS * 4 + 6, 1, 0xff0000);
        Gfx.fillRect(left - 3, top + FOUL + 1, GameData.COLS * 4 + 6, 12, 0x806040);
    }

    /** Centre x of a lane column; a column off the lane is drawn in the gutter. */
    static int x(int column) {
        // Columns are clamped to -1..COLS, so a gutter ball is drawn one step outside the lane.
        // With CENTER_X 64, x(0) is 48, x(8) is 80 and x(-5) is 44.
        return Gfx.CENTER_X - GameData.COLS * 2 + Math.max(-1, Math.min(GameData.COLS, column)) * 4 + 2;
    }
}
