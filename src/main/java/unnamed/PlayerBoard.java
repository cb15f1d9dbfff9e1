package unnamed;

/**
 * A player's score card under ten-pin rules: a strike ends frames 1 to 9, a strike scores the next
 * two balls on top and a spare the next one, and the tenth frame takes a third ball after a strike
 * or a spare. Each ball is written in three parts, with setValue: the lane column it ended in
 * (a gutter ball is marked), the pins left standing, and the pins knocked down.
 */
public final class PlayerBoard {

    /**
     * Indexed by frame * rows + ball; -1 means the ball is not thrown yet.
     */
    private int[] cells;
    private int[] marks;
    private int cols;
    private int rows;
    private short standing;
    /** Single throws, one a frame, scored by their pins alone (modes 5 and 6). */
    private boolean single;

    /** Pins knocked down in all. */
    public int score;
    /** The frame being played. */
    public int last;
    /** Balls thrown in that frame. */
    public int cursor;
    /** Frames closed. */
    public int count;
    /** Pins standing for the next ball. */
    public int lastDrop;
    public boolean finished;
    public final Gauge gauge = new Gauge();

    /** Starts the card with the given cells, cols frames of rows balls. */
    public void setCell(int[] data, int cols, int rows) {
        cells = data;
        marks = new int[data.length];
        this.cols = cols;
        this.rows = rows;
        score = 0;
        last = 0;
        cursor = 0;
        count = 0;
        lastDrop = Dropper.FULL;
        finished = false;
        single = false;
    }

    /** Marks the ball as a gutter ball when it ended off the lane. */
    public void setValue(byte column) {
        // Call this and setValue(int) before setValue(short), which moves cursor on. The overload
        // is chosen by the argument's static type, so callers must cast to byte or short.
        marks[last * rows + cursor] = column < 0 || column >= GameData.COLS ? 1 : 0;
    }

    /** The pins the ball left standing. */
    public void setValue(int bits) {
        standing = (short) bits;
    }

    /** The pins the ball knocked down; the next ball of the frame follows. */
    public void setValue(short drop) {
        cells[last * rows + cursor] = drop;
        score += drop;
        cursor++;
    }

    public void setCell(int frame, int ball, int value) {
        cells[frame * rows + ball] = value;
    }

    /** Sets the ball's mark to the given value, 0 for none. */
    public void clearCell(int frame, int ball, int mark) {
        marks[frame * rows + ball] = mark;
    }

    /** After a ball: closes the frame when it is complete, else sets up the next ball's pins. */
    public void finishDrop() {
        if (isComplete()) {
            closeFrame();
        } else {
            // Only the tenth frame goes on after the pins are all down: the rack is set again.
            lastDrop = standing == 0 ? Dropper.FULL : standing;
        }
    }

    /** Closes the frame of a single throw. */
    public void commit() {
        single = true;
        closeFrame();
    }

    private void closeFrame() {
        count++;
        cursor = 0;
        lastDrop = Dropper.FULL;
        // The last frame index stays at cols - 1, so the cells stay in range after the card
        // finishes.
        if (last == cols - 1) {
            finished = true;
        } else {
            last++;
        }
    }

    /** True when the frame being played takes no more balls. */
    public boolean isComplete() {
        int first = getValue(last, 0);
        int second = getValue(last, 1);
        if (last < cols - 1) {
            // Frames 1 to 9 close on a strike or after their second ball.
            return first == 10 || second != -1;
        }
        // The tenth frame closes after a third ball or after an open second one. 10 then 3, or 7
        // then 3, gets a third ball; 6 then 3 closes.
        return getValue(last, 2) != -1 || second != -1 && first + second < 10;
    }

    /** True while the player's frame is open, so the same player throws again. */
    public boolean isFull() {
        // cursor returns to 0 when a frame closes.
        return !finished && cursor != 0;
    }

    /** True when a full rack stands for the next ball. */
    public boolean isFree() {
        return lastDrop == Dropper.FULL;
    }

    /** Pins the ball knocked down; -1 before it is thrown. */
    public int getValue(int frame, int ball) {
        return cells[frame * rows + ball];
    }

    /** A single throw's pins. */
    public int getSlot(int slot, int ball) {
        return getValue(slot, ball);
    }

    public boolean isMarked(int frame, int ball) {
        return marks[frame * rows + ball] != 0;
    }

    public void setMarked(int frame, int ball) {
        marks[frame * rows + ball] = 1;
    }

    /** The running total through the frame, once its bonus balls are thrown; else -1. */
    public int getBonus(int frame) {
        int total = 0;
        for (int k = 0; k <= frame; k++) {
            int first = getValue(k, 0);
            int second = getValue(k, 1);
            int frameScore;
            if (k == cols - 1) {
                int third = getValue(k, 2);
                frameScore = third != -1 ? first + second + third : second != -1 && first + second < 10 ? first + second : -1;
            } else if (first == 10) {
                // Empty -1 cells are skipped, so a strike, a strike and then 7 gives 27.
                frameScore = nextBalls(k, 2);
            } else if (second != -1 && first + second == 10) {
                frameScore = nextBalls(k, 1);
            } else {
                frameScore = second != -1 ? first + second : -1;
            }
            // Scoring stops at the first frame whose balls are not all thrown; later frames cannot
            // be totalled yet.
            if (frameScore < 0) {
                return -1;
            }
            total += frameScore;
        }
        return total;
    }

    /** 10 and the next n balls after frame k; -1 while they are not all thrown. */
    private int nextBalls(int k, int n) {
        int sum = 10;
        for (int i = (k + 1) * rows; i < cells.length && n > 0; i++) {
            if (cells[i] != -1) {
                sum += cells[i];
                n--;
            }
        }
        return n == 0 ? sum : -1;
    }

    /** The total: the last running total known, or the pins of single throws. */
    public int getTotal() {
        if (single) {
            return score;
        }
        int total = 0;
        for (int k = 0; k < cols; k++) {
            int bonus = getBonus(k);
            // getBonus is -1 from the first frame it cannot score onward, so this keeps the total
            // through the last scorable frame.
            if (bonus != -1) {
                total = bonus;
            }
        }
        return total;
    }

    /**
     * The player's scales for the aim, in tenths, and best total.
     */
    public static final class Gauge {

        public int forceScale = 10;
        public int angleScale = 10;
        public int best;

        /** Takes a finished game's total: after a game under 100 the next one gets a tenth more force and hook. */
        public void record(int total) {
            // 11 tenths is 10% more. A total of exactly 100 returns both scales to 10.
            forceScale = total < 100 ? 11 : 10;
            angleScale = forceScale;
        }
    }
}
