package unnamed;

import java.util.Vector;

/**
 * The engine behind every screen, one for the program: the queue of stage requests that GameApp
 * shows, the round's settings, the round's results and the pause menu's settings.
 */
public final class GameEngine {

    /**
     * One row a level: start mode, rule, players, threshold. Modes: 0 ten frames, 3 one ball a
     * frame, 4 nine drops, 5 and 6 single throws. Rules: 1 the higher total wins, 2 a total of at
     * least the threshold wins, 3 every throw must knock down the threshold's pin count.
     */
    private static final int[][] ROUNDS = {
        {0, 0, 1, 0},
        {3, 0, 1, 0},
        {0, 0, 1, 0},
        {0, 1, 2, 0},
        {3, 2, 1, 50},
        {4, 0, 1, 0},
        {5, 2, 1, 50},
        {4, 1, 2, 0},
        {6, 2, 1, 60},
        {6, 3, 1, 10},
        {5, 3, 1, 10},
        {0, 2, 1, 100},
        {3, 1, 2, 0},
        {6, 2, 1, 50},
    };

    private static GameEngine instance;

    /** The stage that holds the frame's Graphics; never null. */
    public Stage stage;
    public int currentKind;
    /** Kind of the stage the engine built last. */
    public int lastKind;
    /** The instructions screen. */
    public OptionList scene;

    public int startMode;
    public int rule;
    public int threshold;
    public int screenId;
    /** Frames on a board, and balls a frame. */
    public final int cols = 10;
    public final int rows = 3;

    public int soundOn = 1;
    public boolean hintShown;

    private final Vector requests = new Vector();
    private int level;
    private int playerCount;
    private final boolean[] flags = new boolean[2];
    private final int[] values = new int[2];
    private final int[] scores = new int[2];

    private GameEngine() {
        // The start request: a bare stage of the game screen's kind, which GameApp builds for the
        // level it sets.
        stage = new Stage();
        stage.kind = Defs.SCREEN_ID;
        // The queue starts non-empty, so the first hasStage is true.
        requests.addElement(stage);
    }

    public static GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    public void setSize(int width, int height) {
        Gfx.WIDTH = width;
        Gfx.HEIGHT = height;
        Gfx.CENTER_X = width >> 1;
    }

    /**
     * Takes the round's settings from its row of the table; the current stage carries the level.
     */
    public void setLevel(int level) {
        this.level = level;
        stage.level = level;
        // The level wraps, so level 14 uses row 0.
        int[] round = ROUNDS[level % ROUNDS.length];
        startMode = round[0];
        rule = round[1];
        playerCount = round[2];
        threshold = round[3];
        screenId = level;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    /** The board's starting cells, all empty. */
    public int[] getCellData(byte player) {
        int[] cells = new int[cols * rows];
        for (int i = 0; i < cells.length; i++) {
            // -1 marks a ball not yet thrown, which PlayerBoard reads. The card has 30 cells: 10
            // frames of 3 balls.
            cells[i] = -1;
        }
        return cells;
    }

    public boolean hasStage() {
        return !requests.isEmpty();
    }

    /** Takes the head of the request queue; null when it is empty. */
    public Stage nextStage() {
        if (requests.isEmpty()) {
            return null;
        }
        Stage next = (Stage) requests.elementAt(0);
        // Requests are shown first in, first out.
        requests.removeElementAt(0);
        return next;
    }

    /**
     * Asks for the game screen of the given level. GameApp shows a request of kind 0 or lastKind
     * as it is, so such a request is built here, ready; any other is a bare stage that GameApp
     * builds.
     */
    public void moveTo(int kind, int level) {
        Stage request;
        if (kind == 0 || kind == lastKind) {
            // Must run before createStage, which reads level.
            setLevel(level);
            request = createStage(kind);
        } else {
            request = new Stage();
            request.kind = kind;
            request.level = level;
        }
        requests.addElement(request);
    }

    public void nextRound() {
        // After the last row, play goes back to level 0.
        moveTo(0, (level + 1) % ROUNDS.length);
    }

    /**
     * Builds the game screen for the current level and makes it the stage; it draws on the frame's
     * Graphics until GameApp hands it the next.
     */
    public Stage createStage(int kind) {
        // Built once and kept across stages.
        if (scene == null) {
            scene = new OptionList();
        }
        Stage next = new PuzzleScreen();
        next.kind = kind;
        next.level = level;
        next.graphics = stage.graphics;
        lastKind = kind;
        stage = next;
        return next;
    }

    public void setFlag(byte player, boolean won) {
        // The player index is 0 or 1, the size of these arrays.
        flags[player] = won;
    }

    public boolean checkWin(byte player) {
        return flags[player];
    }

    public void setValue(byte player, int value) {
        values[player] = value;
    }

    public void setScore(int player, int score) {
        scores[player] = score;
    }

    /** Pause-menu entry 2: turns the sound setting over. */
    public void toggleSound() {
        // Flips between 1 and 0.
        soundOn = 1 - soundOn;
    }

    /** The pin count that every throw must knock down under rule 3; the same for the whole round. */
    public static int nextValue(boolean next) {
        return getInstance().threshold;
    }
}
