/*
 * Runs a two-player turn-based throwing game as a per-frame state machine: onUpdate advances the
 * state and paint draws what belongs to it. Key handlers seldom switch state directly; they set
 * nextState, which the next onUpdate applies before running its switch. The states run from turn
 * start through aiming (grid), the fall animation (dropper) and the score card, to turn end and,
 * last, a game-over menu. Two PlayerBoards hold the per-player slots, which finishRound turns into
 * game scores and flags. The pause menu, the help page and a timed message bar sit on top and take
 * keys first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen extends BaseScreen {

    private GameData grid;
    private Dropper dropper;
    /**
     * Indexed by currentPlayer, and only the first playerCount entries are set up by startMode.
     */
    private PlayerBoard[] boards = new PlayerBoard[2];

    private int mode;
    private byte state;
    /**
     * -1 means no change is pending; setState writes -1 after every transition.
     */
    private byte nextState;
    /**
     * Counts updates since the last setState; states 3 and 6 ignore select until it exceeds 5.
     */
    private int timer;
    /**
     * When set, paint skips redrawing the dropper background in states 3 and 6. setState, openMenu
     * and clearMessage clear it, so the background is repainted once after each of those.
     */
    private boolean locked;

    private int playerCount;
    private int currentPlayer;
    /**
     * Per-player drop counter used only by mode 4.
     */
    private int[] counts = new int[2];

    /**
     * Screen positions of the ten score cells, filled in again by each drawBoard call.
     */
    private int[] cellX = new int[10];
    private int[] cellY = new int[10];

    private boolean menuOpen;
    private byte menuMode;
    private byte menuIndex;
    /**
     * Selected entry of the game-over menu, 0 or 1; setState sets it back to 0.
     */
    private byte subIndex;
    private boolean resultPending;
    private boolean messageShown;
    private int messageDuration;
    private int messageTimer;
    private String message;
    private boolean helpShown;

    public PuzzleScreen() {
        grid = new GameData();
        dropper = new Dropper();
        boards[0] = new PlayerBoard();
        boards[1] = new PlayerBoard();
        clearMessage();
        resetTimer();
        unlock();
    }

    public final void onEnter() {
        menuOpen = false;
        helpShown = false;
        startMode(game.startMode);
        setState((byte) 0);
    }

    /**
     * Leaving the screen opens the pause menu, so coming back lands on the menu instead of live
     * play.
     */
    public final void onExit() {
        grid.isMoving();
        openMenu(true);
        super.onExit();
    }

    private void startMode(int mode) {
        this.mode = mode;
        currentPlayer = 0;
        resultPending = false;
        // The commands are reset per mode, so a restart from the game-over menu drops that menu's
        // command layout.
        setCommands(BaseScreen.LEFT, "", BaseScreen.RIGHT);
        game.setFlag((byte) 0, false);
        game.setFlag((byte) 1, false);
        playerCount = game.getPlayerCount();
        for (int i = 0; i < playerCount; i++) {
            boards[i].setCell(game.getCellData((byte) i), game.cols, game.rows);
            counts[0] = 0;
            counts[1] = 0;
        }
        resetTimer();
        unlock();
    }

    private void resetTimer() {
        timer = 0;
    }

    private void tick() {
        timer++;
    }

    private void applyPendingState() {
        // Called once per update, before the state switch, so a nextState set by a key or by the
        // previous update takes effect one frame later.
        if (nextState != -1) {
            setState(nextState);
        }
    }

    private void setState(byte state) {
        this.state = state;
        nextState = -1;
        subIndex = 0;
        resetTimer();
        unlock();
    }

    private boolean isUnlocked() {
        if (!locked) {
            return true;
        }
        return false;
    }

    private void lock() {
        locked = true;
    }

    private void unlock() {
        locked = false;
    }

    /**
     * Opening or closing always returns to the top menu page with the first entry selected.
     */
    private void openMenu(boolean open) {
        menuOpen = open;
        menuMode = 0;
        menuIndex = 0;
        if (open) {
            setCommands(BaseScreen.LEFT, "", BaseScreen.CENTER);
        } else {
            setCommands(BaseScreen.LEFT, "", BaseScreen.RIGHT);
        }
        unlock();
    }

    public final boolean onKeyPressed(int keyCode) {
        // The raw keyCode is also passed on, but handleKey decides only by the mapped action.
        return handleKey(mapKey(GameApp.instance.getGameAction(keyCode), keyCode), keyCode);
    }

    public final boolean onKeyReleased(int keyCode) {
        return handleStateKey(mapKey(GameApp.instance.getGameAction(keyCode), keyCode));
    }

    // action codes: KEY_NUM2 up, KEY_NUM8 down, KEY_NUM5 select, -1000 back
    private boolean handleKey(int action, int keyCode) {
        // Keys are handled in a fixed priority: help page, then pause menu, then message bar, then
        // the back key, and only then the current state. Each earlier layer returns true, so the
        // key never reaches a later one.
        if (helpShown) {
            if (action == Canvas.KEY_NUM5) {
                // Select on the help page picks where to go from game.screenId; screens 4 and 7
                // jump only outside mode 5.
                if (game.screenId == 13) {
                    game.moveTo(3, 10);
                } else if (game.screenId == 10) {
                    game.moveTo(10, 12);
                } else if (mode != 5 && (game.screenId == 4 || game.screenId == 7)) {
                    game.moveTo(10, 13);
                } else {
                    game.nextRound();
                }
            } else if (action == -1000) {
                helpShown = false;
                setCommands(BaseScreen.LEFT, "", BaseScreen.CENTER);
            }
            return true;
        }
        if (menuOpen) {
            if (menuMode == 0) {
                if (action == Canvas.KEY_NUM2) {
                    // Moves up with wrap-around: from 0, (0 + 4) % 5 gives 4. In modes 5 and 6
                    // entry 3 is skipped, so moving up from 4 lands on 2.
                    menuIndex = (byte) ((menuIndex + 5 - 1) % 5);
                    if ((mode == 5 || mode == 6) && menuIndex == 3) {
                        menuIndex = 2;
                    }
                } else if (action == Canvas.KEY_NUM8) {
                    // Moves down with wrap-around; in modes 5 and 6, moving down from 2 passes 3
                    // and lands on 4.
                    menuIndex = (byte) ((menuIndex + 1) % 5);
                    if ((mode == 5 || mode == 6) && menuIndex == 3) {
                        menuIndex = 4;
                    }
                } else if (action == -1000) {
                    openMenu(false);
                } else if (action == Canvas.KEY_NUM5) {
                    if (menuIndex == 0) {
                        openMenu(false);
                        setCommands(BaseScreen.LEFT, "", BaseScreen.RIGHT);
                    } else if (menuIndex == 1) {
                        game.toggleSound();
                        setCommands(BaseScreen.LEFT, "", BaseScreen.CENTER);
                    } else if (menuIndex == 2) {
                        // Hands control to game.scene and records this screen as the one to return
                        // to.
                        game.scene.returnTo = this;
                        game.scene.load();
                        GameApp.instance.scene = game.scene;
                        setCommands("", "", BaseScreen.CENTER);
                    } else if (menuIndex == 3) {
                        // Page 1 shows the score card inside the pause menu; only back leaves it.
                        menuMode = 1;
                        setCommands("", "", BaseScreen.CENTER);
                        unlock();
                    } else if (menuIndex == 4) {
                        helpShown = true;
                        setCommands(BaseScreen.HELP, "", BaseScreen.HELP_RIGHT);
                    }
                }
            } else if (menuMode == 1) {
                if (action == -1000) {
                    menuMode = 0;
                    setCommands(BaseScreen.LEFT, "", BaseScreen.CENTER);
                    unlock();
                }
            }
            return true;
        }
        if (messageShown) {
            // Any key dismisses a showing message and is used up by doing so.
            clearMessage();
            return true;
        }
        // In every state except the game-over menu, back opens the pause menu.
        if (state != 6 && action == -1000) {
            openMenu(true);
            return true;
        }
        switch (state) {
            case 1:
                grid.pressKey(action);
                break;

            case 2:
                dropper.setInput(action);
                break;

            case 3:
                // In state 3 decayTimer has already lifted timer far above 5 after one update, so
                // select is accepted almost at once.
                if (timer > 5) {
                    if (action == Canvas.KEY_NUM5) {
                        nextState = 4;
                    }
                }
                break;

            case 6:
                // Here timer only ticks, so select, up and down are ignored for about six updates
                // after entering the state.
                if (timer > 5) {
                    if (action == Canvas.KEY_NUM5) {
                        if (subIndex == 0) {
                            startMode(mode);
                        } else {
                            game.nextRound();
                        }
                        nextState = 0;
                    } else if (action == Canvas.KEY_NUM2) {
                        // With two entries, (subIndex + 3) % 2 flips just like (subIndex + 1) % 2:
                        // 0 becomes 1 and 1 becomes 0.
                        subIndex = (byte) ((subIndex + 3) % 2);
                    } else if (action == Canvas.KEY_NUM8) {
                        subIndex = (byte) ((subIndex + 1) % 2);
                    }
                }
                break;
        }
        return true;
    }

    private boolean handleStateKey(int action) {
        // On release, only the aiming state reports whether the grid is still moving.
        if (state == 1) {
            return grid.isMoving();
        }
        return false;
    }

    // states: 0 turn start, 1 aiming, 2 throw animation, 3 score card, 4 turn end, 5 waiting, 6 game over menu
    public final void onUpdate() {
        super.onUpdate();
        // An open pause menu freezes the game: timer, state and message all stop.
        if (menuOpen) {
            return;
        }
        tick();
        applyPendingState();
        // Every state below works on the board of the player whose turn it is.
        PlayerBoard board = boards[currentPlayer];
        switch (state) {
            case 0:
                // A finished board skips its turn and goes straight to the turn-end state.
                if (board.finished) {
                    nextState = 4;
                } else {
                    grid.advance();
                    dropper.setInput(board.lastDrop);
                    // The player banner appears only in multiplayer games, at cursor 0, when no
                    // hint has been shown. The word order of the text depends on the TextRes
                    // length checks.
                    if (playerCount > 1 && board.cursor == 0 && !game.hintShown) {
                        if (TextRes.isShort() || TextRes.isMedium() || TextRes.isLong()) {
                            showMessage(TextRes.get(91) + " " + (currentPlayer + 1), 30);
                        } else {
                            showMessage((currentPlayer + 1) + " " + TextRes.get(91), 30);
                        }
                    }
                    nextState = 1;
                }
                break;

            case 1:
                // Waits until the grid is no longer busy, then turns the aim into launch values
                // for the dropper.
                if (!grid.isBusy()) {
                    int selected = grid.selected;
                    // Integer division truncates toward zero: power 5 with forceScale 12 gives 60
                    // / 10 = 6.
                    int force = (grid.power * board.gauge.forceScale) / 10;
                    int altitude = (grid.getAltitude() * board.gauge.angleScale) / 10;
                    int angle = grid.angle;
                    int row = grid.getRow(selected);
                    int column = grid.getCol(selected);
                    int count = grid.getCount(selected, angle);
                    int phase = grid.getPhase();
                    // When the board is not free, altitude drops by one and force moves one step
                    // away from zero. Both are then clamped, altitude to 0..9 and force to -6..6.
                    // For example force 6 becomes 7 and is clamped back to 6, and altitude 0
                    // becomes -1 and is raised to 0.
                    if (!board.isFree()) {
                        altitude--;
                        if (force < 0) {
                            force--;
                        } else if (force > 0) {
                            force++;
                        }
                        if (altitude < 0) {
                            altitude = 0;
                        } else if (altitude >= 10) {
                            altitude = 9;
                        }
                        if (force >= 7) {
                            force = 6;
                        } else if (force <= -7) {
                            force = -6;
                        }
                    }
                    dropper.start(row, column, count, phase, (byte) altitude, force);
                    nextState = 2;
                }
                break;

            case 2:
                // Waits for the fall animation to end, then records the result on the board.
                if (!dropper.isFalling()) {
                    switch (mode) {
                        default:
                            // The column, the bits and the drop count are each passed to setValue,
                            // one after another.
                            board.setValue(dropper.getColumn());
                            board.setValue((int) dropper.getBits());
                            board.setValue(dropper.drop);
                            // In mode 3, an incomplete board has its remaining slots filled with
                            // zero, up to slot 3 when last is 9 and up to slot 2 otherwise.
                            if (mode == 3 && !board.isComplete()) {
                                int limit = (board.last == 9) ? 3 : 2;
                                for (int slot = board.cursor;slot < limit;slot++) {
                                    board.cursor = slot;
                                    board.setCell(board.last, slot, 0);
                                    board.clearCell(board.last, slot, 0);
                                }
                            }
                            board.finishDrop();
                            // Mode 4 finishes a board after nine drops and marks its current cell.
                            if (mode == 4) {
                                counts[currentPlayer]++;
                                if (counts[currentPlayer] >= 9) {
                                    board.finished = true;
                                    board.setMarked(board.count, 0);
                                }
                            }
                            nextState = 3;
                            break;

                        // Modes 5 and 6 record only the drop count, commit it and go straight to
                        // turn end, skipping the score card.
                        case 5:
                        case 6:
                            board.setValue(dropper.drop);
                            board.commit();
                            nextState = 4;
                            break;
                    }
                }
                break;

            case 3:
                decayTimer();
                break;

            case 4:
                // The turn passes unless the mode is 5 or 6 or the board is full; with two
                // players, player 1 wraps back to 0 because (1 + 1) % 2 = 0.
                if (mode != 5 && mode != 6 && !board.isFull()) {
                    currentPlayer = (currentPlayer + 1) % playerCount;
                }
                if (allFinished()) {
                    finishRound();
                    // Every mode except 5 and 6 always moves on to the next round. Mode 5 always
                    // shows the game-over menu and stores the checkWin result for its title. Mode
                    // 6 shows the menu only when checkWin fails.
                    boolean win = true;
                    if (mode == 5) {
                        win = false;
                        resultPending = game.checkWin((byte) 0);
                    } else if (mode == 6) {
                        win = game.checkWin((byte) 0);
                    }
                    if (win) {
                        game.nextRound();
                    } else {
                        nextState = 6;
                        setCommands(BaseScreen.LEFT, "", "");
                    }
                } else {
                    boolean ok = true;
                    // In mode 6 under rule 3, each slot of board 0 is compared with
                    // GameEngine.nextValue; any mismatch sends the game to the game-over menu.
                    if (mode == 6 && game.rule == 3) {
                        for (int slot = 0;slot < boards[0].last;slot++) {
                            if (GameEngine.nextValue(false) != boards[0].getSlot(slot, 0)) {
                                nextState = 6;
                                setCommands(BaseScreen.LEFT, "", "");
                                ok = false;
                            }
                        }
                    }
                    if (ok) {
                        nextState = 0;
                    }
                }
                break;

            case 5:
                // Waits until every board is finished, then shows the score card.
                if (allFinished()) {
                    nextState = 3;
                }
                break;
        }
        // The message bar counts down only while the game runs, since an open menu returns
        // earlier.
        if (messageShown) {
            updateMessage();
        }
    }

    private boolean allFinished() {
        // ANDs the finished flags of the active boards; with playerCount 0 it returns true.
        boolean all = true;
        for (int i = 0; i < playerCount; i++) {
            all &= boards[i].finished;
        }
        return all;
    }

    private void finishRound() {
        for (int i = 0; i < playerCount; i++) {
            // Copies each score to the game and records each board's total in its gauge before any
            // rule-specific flags are set.
            game.setScore(i, boards[i].score);
            boards[i].gauge.record(boards[i].getTotal());
        }
        switch (game.rule) {
            default:
                break;

            case 1:
                if (playerCount > 1) {
                    int first = boards[0].getTotal();
                    int second = boards[1].getTotal();
                    // Rule 1 needs two players: the higher total gets flag true and value 1 and
                    // the other gets value 0. A tie clears both flags and sets both values to 2.
                    // Each board's best total is also raised to this round's total if that is
                    // higher.
                    if (first == second) {
                        game.setFlag((byte) 0, false);
                        game.setFlag((byte) 1, false);
                        game.setValue((byte) 0, 2);
                        game.setValue((byte) 1, 2);
                    } else if (first > second) {
                        game.setFlag((byte) 0, true);
                        game.setFlag((byte) 1, false);
                        game.setValue((byte) 0, 1);
                        game.setValue((byte) 1, 0);
                    } else {
                        game.setFlag((byte) 0, false);
                        game.setFlag((byte) 1, true);
                        game.setValue((byte) 0, 0);
                        game.setValue((byte) 1, 1);
                    }
                    if (first > boards[0].gauge.best) {
                        boards[0].gauge.best = first;
                    }
                    if (second > boards[1].gauge.best) {
                        boards[1].gauge.best = second;
                    }
                }
                break;

            case 2:
                for (int i = 0; i < playerCount; i++) {
                    // Rule 2 flags each player whose total reaches game.threshold and stores the
                    // total as that player's value.
                    if (boards[i].getTotal() >= game.threshold) {
                        game.setFlag((byte) i, true);
                    } else {
                        game.setFlag((byte) i, false);
                    }
                    game.setValue((byte) i, boards[i].getTotal());
                }
                break;

            case 3:
                for (int i = 0; i < playerCount; i++) {
                    boolean ok = true;
                    for (int j = 0; j < boards[i].count; j++) {
                        // Rule 3 flags a player only if every slot matches the sequence from
                        // GameEngine.nextValue, and stores the last slot as the value.
                        ok &= GameEngine.nextValue(false) == boards[i].getSlot(j, 0);
                    }
                    if (ok) {
                        game.setFlag((byte) i, true);
                    } else {
                        game.setFlag((byte) i, false);
                    }
                    game.setValue((byte) i, boards[i].getSlot(boards[i].count - 1, 0));
                }
                break;
        }
    }

    public final void paint() {
        canvas.setClip(0, 0, canvas.width, canvas.height);
        if (helpShown) {
            // The help page replaces the whole screen and ends the paint early.
            canvas.fillRect(0, 0, canvas.width, canvas.height, 0);
            canvas.drawTitle(TextRes.get(52), (byte) 0);
            canvas.scrollTo(canvas.bottom - 20);
            flush();
            return;
        }
        if (menuOpen) {
            drawPauseMenu();
            canvas.setClip(0, 0, canvas.width, canvas.height);
            // Clears the band below a centered 128-pixel area, with a height of (height - 128) >>
            // 1.
            canvas.fillRect(0, (canvas.height - (canvas.height - 128 >> 1) + 1), canvas.width, (canvas.height - 128 >> 1), 0);
            flush();
            return;
        }
        int offset;
        // The game view is laid out for a 128-pixel-high area. On taller screens the bottom margin
        // is cleared and drawing is shifted; at height 160, offset is 16, -(32) >> 1 is -16 and
        // the shift is undone at the end of paint.
        if ((offset = (canvas.height - 128) >> 1) > 0) {
            canvas.fillRect(0, (canvas.height - offset - 2), canvas.width, (offset + 4), 0);
        }
        if ((canvas.height - 128) > 0) {
            canvas.shift(0, -(canvas.height - 128) >> 1);
        }
        switch (state) {
            case 0:
                grid.drawBase();
                break;

            case 1:
                grid.drawBase();
                drawLeftMarkers();
                drawRightMarkers();
                drawTopMarkers();
                grid.drawOverlay();
                break;

            case 2:
                dropper.drawFrame();
                // The markers are hidden in dropper stage 3, and the landing overlay is shown only
                // in stage 0.
                if (dropper.stage != 3) {
                    drawLeftMarkers();
                    drawRightMarkers();
                    drawTopMarkers();
                }
                if (dropper.stage == 0) {
                    grid.drawLanding();
                }
                dropper.finish();
                break;

            case 3:
                // The dropper background is drawn once and then locked, so later frames draw only
                // the score card over it.
                if (isUnlocked()) {
                    dropper.draw();
                    lock();
                }
                // The score card is laid out in full-screen coordinates, so the centering shift is
                // removed around it.
                if ((canvas.height - 128) > 0) {
                    canvas.shift(0, (canvas.height - 128) >> 1);
                }
                drawResults();
                if ((canvas.height - 128) > 0) {
                    canvas.shift(0, -(canvas.height - 128) >> 1);
                }
                break;

            case 6:
                drawGameOverMenu();
                break;
        }
        if (messageShown) {
            drawMessage();
        }
        if ((canvas.height - 128) > 0) {
            canvas.shift(0, (canvas.height - 128) >> 1);
        }
        // Only screens taller than 130 pixels reset the clip and flush at this point.
        if (canvas.height > 130) {
            canvas.setClip(0, 0, canvas.width, canvas.height);
            flush();
        }
    }

    /**
     * Draws one 3x3 marker per cursor step, 3 pixels apart.
     */
    private void drawLeftMarkers() {
        int x = (canvas.centerX + 6);
        int y = (canvas.height - 104);
        for (int k = 0; k < boards[currentPlayer].cursor; k++) {
            canvas.drawRegion(images.spriteSheet, x, y, Graphics.TOP | Graphics.LEFT, 0, 17, 3, 3);
            x += 3;
        }
    }

    /**
     * Draws a marker for each set bit of the ten dropper bits, in rows of 1, 2, 3 and 4. Each row
     * starts 2 pixels further left and 3 pixels higher, with 4 pixels between markers. Bit 0 sits
     * alone at the bottom and bits 6 to 9 form the top row.
     */
    private void drawRightMarkers() {
        int startX = (canvas.centerX - 2);
        int x = startX;
        int y = (canvas.height - 110);
        short bits = dropper.bits;
        for (int k = 0; k < 10; k++) {
            if (((bits >> k) & 1) == 1) {
                canvas.drawRegion(images.spriteSheet, x, y, Graphics.TOP | Graphics.LEFT, 0, 14, 3, 3);
            }
            x += 4;
            if (k == 0) {
                x = (startX - 2);
                y -= 3;
            } else if (k == 2) {
                x = (startX - 4);
                y -= 3;
            } else if (k == 5) {
                x = (startX - 6);
                y -= 3;
            }
        }
    }

    /**
     * Draws bits 9 down to 0 as 2x14 sprites, 6 pixels apart, in rows of 4, 3, 2 and 1. Each row
     * starts 3 pixels further left and 1 pixel lower, so bit 0 ends at startX - 9.
     */
    private void drawTopMarkers() {
        int startX = (canvas.centerX + 8);
        int x = startX;
        int y = (canvas.height - 93);
        short bits = dropper.bits;
        for (int k = 9; k >= 0; k--) {
            if (((bits >> k) & 1) == 1) {
                canvas.drawRegion(images.spriteSheet, x, y, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 14);
            }
            x -= 6;
            if (k == 6) {
                x = (startX - 3);
                y += 1;
            } else if (k == 3) {
                x = (startX - 6);
                y += 1;
            } else if (k == 1) {
                x = (startX - 9);
                y += 1;
            }
        }
    }

    private void decayTimer() {
        // Closes half the gap to 100 on each call: 0 becomes 50, and after the next tick 51
        // becomes 75.
        timer += (100 - timer) >> 1;
    }

    private void drawResults() {
        canvas.fillRect(0, 0, canvas.width, canvas.height, 0);
        int bandHeight;
        int bandOffset;
        int rowY;
        // Two players use a taller band, and their first row is placed from centerX rather than
        // from the bottom.
        if (playerCount > 1) {
            bandHeight = 120;
            bandOffset = 60;
            rowY = (canvas.centerX - 45);
        } else {
            bandHeight = 65;
            bandOffset = 39;
            rowY = (canvas.bottom - 24);
        }
        canvas.fillRect(0, (canvas.bottom - bandOffset), canvas.width, (bandHeight + 3), 0);
        for (int p = 0; p < playerCount; p++) {
            int color = 2;
            // The current player's label uses color 1 and the others use color 2.
            if (p == currentPlayer) {
                color = 1;
            }
            canvas.drawText((p + 1) + " " + TextRes.get(99), 13, (rowY - 9), (byte) color, Graphics.TOP | Graphics.LEFT);
            drawBoard(boards[p], 11, rowY);
            // Each player's row is two frame heights plus 12 pixels below the previous one.
            rowY += (images.frameRegions[0].height << 1) + 12;
        }
        if (!menuOpen) {
            rowY -= 11;
            canvas.drawText(TextRes.get(107), canvas.centerX, (rowY + 2), (byte) 1, (Graphics.VCENTER | Graphics.HCENTER));
        }
    }

    private void drawBoard(PlayerBoard board, int x, int y) {
        int cx = x;
        int cy = y;
        // Lays out cells 0-3 on the top row and 5-8 on the row below, with neighbouring frames
        // overlapping by 1 pixel. Regions 1 and 2 then close both rows as cells 4 and 9.
        for (int k = 0; k < 4; k++) {
            canvas.drawRegion(images.frameSheet, cx, cy, Graphics.TOP | Graphics.LEFT, images.frameRegions[0].x, images.frameRegions[0].y, images.frameRegions[0].width, images.frameRegions[0].height);
            canvas.drawRegion(images.frameSheet, cx, (cy + images.frameRegions[0].height - 1), Graphics.TOP | Graphics.LEFT, images.frameRegions[0].x, images.frameRegions[0].y, images.frameRegions[0].width, images.frameRegions[0].height);
            cellX[k] = (cx + images.frameRegions[0].width);
            cellY[k] = cy;
            cellX[k + 5] = (cx + images.frameRegions[0].width);
            cellY[k + 5] = (cy + images.frameRegions[0].height - 1);
            cx += images.frameRegions[0].width - 1;
        }
        canvas.drawRegion(images.frameSheet, cx, cy, Graphics.TOP | Graphics.LEFT, images.frameRegions[1].x, images.frameRegions[1].y, images.frameRegions[1].width, images.frameRegions[1].height);
        canvas.drawRegion(images.frameSheet, cx, (cy + images.frameRegions[1].height - 1), Graphics.TOP | Graphics.LEFT, images.frameRegions[2].x, images.frameRegions[2].y, images.frameRegions[2].width, images.frameRegions[2].height);
        cellX[4] = (cx + images.frameRegions[1].width);
        cellY[4] = cy;
        cellX[9] = (cx + images.frameRegions[2].width);
        cellY[9] = (cy + images.frameRegions[1].height - 1);
        // The -2/+3 adjustment changes the arrays in place, but every call rebuilds them first, so
        // it never builds up.
        for (int k = 0; k <= board.last; k++) {
            cellX[k] -= 2;
            cellY[k] += 3;
            // Cell 9 shows three slots. Region 7 (drawn as text) marks a slot, 4 shows a value of
            // 10 and 5 shows a pair adding up to 10. Region 6 shows a zero, and any other value is
            // drawn as a number.
            if (k == 9) {
                if (board.isMarked(k, 0)) {
                    drawTile(cellX[k] - 22, cellY[k] - 2, 7);
                } else if (board.getValue(k, 0) == 10) {
                    drawTile(cellX[k] - 22, cellY[k] - 2, 4);
                } else if (board.getValue(k, 0) != -1) {
                    drawNumber(cellX[k] - 14, cellY[k], board.getValue(k, 0));
                }
                if (board.isMarked(k, 1)) {
                    drawTile(cellX[k] - 14, cellY[k] - 2, 7);
                } else if (!board.isMarked(k, 0) && board.getValue(k, 1) == 10) {
                    drawTile(cellX[k] - 14, cellY[k] - 2, 4);
                } else if (board.getValue(k, 1) != -1) {
                    if (board.getValue(k, 0) != 10 && board.getValue(k, 0) + board.getValue(k, 1) == 10) {
                        drawTile(cellX[k] - 14, cellY[k] - 2, 5);
                    } else if (board.getValue(k, 1) == 0) {
                        drawTile(cellX[k] - 14, cellY[k] - 2, 6);
                    } else {
                        drawNumber(cellX[k] - 7, cellY[k], board.getValue(k, 1));
                    }
                }
                if (board.isMarked(k, 2)) {
                    drawTile(cellX[k] - 6, cellY[k] - 2, 7);
                } else if (board.getValue(k, 2) != -1) {
                    if (board.getValue(k, 2) == 10) {
                        drawTile(cellX[k] - 6, cellY[k] - 2, 4);
                    } else if (board.getValue(k, 0) != 10 && board.getValue(k, 0) + board.getValue(k, 1) == 10) {
                        drawNumber(cellX[k], cellY[k], board.getValue(k, 2));
                    } else if (board.getValue(k, 1) != 10 && board.getValue(k, 1) + board.getValue(k, 2) == 10) {
                        drawTile(cellX[k] - 6, cellY[k] - 2, 5);
                    } else if (board.getValue(k, 2) == 0) {
                        drawTile(cellX[k] - 8, cellY[k] - 2, 6);
                    } else {
                        drawNumber(cellX[k], cellY[k], board.getValue(k, 2));
                    }
                }
            } else if (board.getValue(k, 0) == 10) {
                drawTile(cellX[k] - 18, cellY[k] - 2, 0);
            } else if (board.getValue(k, 0) != -1) {
                if (board.isMarked(k, 0)) {
                    drawTile(cellX[k] - 18, cellY[k] - 2, 3);
                } else {
                    drawNumber(cellX[k] - 10, cellY[k], board.getValue(k, 0));
                }
                if (k != board.last || board.cursor != 0) {
                    if (board.getValue(k, 0) + board.getValue(k, 1) == 10) {
                        drawTile(cellX[k] - 8, cellY[k] - 2, 1);
                    } else if (board.getValue(k, 1) != -1) {
                        if (board.isMarked(k, 1)) {
                            drawTile(cellX[k] - 8, cellY[k] - 2, 3);
                        } else if (board.getValue(k, 1) == 0) {
                            drawTile(cellX[k] - 8, cellY[k] - 2, 2);
                        } else {
                            drawNumber(cellX[k], cellY[k], board.getValue(k, 1));
                        }
                    }
                }
            }
            // A bonus value, when present, is drawn 10 pixels below the cell.
            if (board.getBonus(k) != -1) {
                drawNumber(cellX[k] + 1, cellY[k] + 10, board.getBonus(k));
            }
        }
    }

    private void drawNumber(int x, int y, int value) {
        // Numbers are right-aligned, so x is the right edge of the text.
        canvas.drawText(String.valueOf(value), x, y, (byte) 1, (Graphics.TOP | Graphics.RIGHT));
    }

    private void drawTile(int x, int y, int tile) {
        // Tiles 3 and 7 are rendered as text string 110, not as an image region.
        if (tile == 3 || tile == 7) {
            canvas.drawText(TextRes.get(110), (x + 2), (y + 2), (byte) 1, (Graphics.TOP | Graphics.LEFT));
            return;
        }
        canvas.drawRegion(images.tileSheet, x, y, Graphics.TOP | Graphics.LEFT, images.tileRegions[tile].x, images.tileRegions[tile].y, images.tileRegions[tile].width, images.tileRegions[tile].height);
    }

    private void updateMessage() {
        // Post-increment means a duration of 30 clears the message on the 32nd call, when the old
        // value 31 exceeds 30.
        if (messageTimer++ > messageDuration) {
            clearMessage();
        }
    }

    private void clearMessage() {
        messageShown = false;
        message = null;
        // Unlocking makes the next paint redraw the background the bar covered.
        unlock();
    }

    private void showMessage(String text, int duration) {
        messageShown = true;
        messageDuration = duration;
        messageTimer = 0;
        message = text;
    }

    private void drawMessage() {
        int y = canvas.bottom - 8;
        canvas.fillRect(0, (y - 2), canvas.width, 1, 0xffffff);
        canvas.fillRect(0, y - 1, canvas.width, 1, 0x969696);
        canvas.fillRect(0, y, canvas.width, 16, 0);
        canvas.fillRect(0, (y + 16 - 1), canvas.width, 1, 0x969696);
        canvas.fillRect(0, y + 16, canvas.width, 1, 0xffffff);
        int textHeight = font.getFont(1).height;
        // Centers the text in the 16-pixel bar; a font 12 pixels high starts 2 pixels down.
        canvas.drawText(message, canvas.centerX, y + ((16 - textHeight) >> 1), (byte) 1, (Graphics.TOP | Graphics.HCENTER));
    }

    private void drawGameOverMenu() {
        int top = ((canvas.height - 60) >> 1);
        // The background and the band borders are drawn once per lock, and only the 60-pixel band
        // is repainted each frame.
        if (isUnlocked()) {
            dropper.draw();
            canvas.fillRect(0, top - 2, canvas.width, 1, 0);
            canvas.fillRect(0, top - 1, canvas.width, 1, 0xffffff);
            canvas.fillRect(0, top + 60, canvas.width, 1, 0xffffff);
            canvas.fillRect(0, (top + 60) + 1, canvas.width, 1, 0);
            lock();
        }
        canvas.fillRect(0, top, canvas.width, 60, 0);
        top += 12;
        // The alternate title 76 appears only in mode 5 when checkWin succeeded.
        if (resultPending && mode == 5) {
            canvas.drawText(TextRes.get(76), canvas.centerX, top, (byte) 1, (Graphics.TOP | Graphics.HCENTER));
        } else {
            canvas.drawText(TextRes.get(77), canvas.centerX, top, (byte) 1, (Graphics.TOP | Graphics.HCENTER));
        }
        top += 18;
        for (int idx = 0; idx < 2; idx++) {
            if (subIndex == idx) {
                canvas.fillRect(0, top - 2, canvas.width, 9, 0xffffff);
            }
            canvas.drawMenuItem(TextRes.get(78 + idx), (byte) 0, (byte) 1, (canvas.width >> 1), top, (Graphics.TOP | Graphics.HCENTER), idx == subIndex);
            top += 12;
        }
    }

    private void drawPauseMenu() {
        if ((canvas.height - 128) > 0) {
            canvas.shift(0, -(canvas.height - 128) >> 1);
        }
        dropper.draw();
        if ((canvas.height - 128) > 0) {
            canvas.shift(0, (canvas.height - 128) >> 1);
        }
        // Locking here keeps the state-based paths from redrawing the background after the menu
        // closes, until some later unlock.
        lock();
        if (menuMode == 0) {
            int top = ((canvas.height - 96) >> 1);
            canvas.fillRect(0, top - 2, canvas.width, 1, 0);
            canvas.fillRect(0, top - 1, canvas.width, 1, 0xffffff);
            canvas.fillRect(0, top, canvas.width, 96, 0);
            canvas.fillRect(0, top + 96, canvas.width, 1, 0xffffff);
            canvas.fillRect(0, (top + 96) + 1, canvas.width, 1, 0);
            top += 12;
            canvas.drawText(TextRes.get(80), 5, top, (byte) 1, (Graphics.TOP | Graphics.LEFT));
            top += 18;
            int entry = 0;
            for (int idx = 0; idx < 5; idx++) {
                // entry counts the hidden index 3 too, so each index keeps its own text id from 81
                // to 85 in every mode.
                if ((mode == 5 || mode == 6) && idx == 3) {
                    entry++;
                } else {
                    entry++;
                    if (menuIndex == idx) {
                        canvas.fillRect(0, top - 2, canvas.width, 9, 0xffffff);
                    }
                    String label;
                    if (entry == 2) {
                        // Index 1 appends the sound setting: text 44 when soundOn is 0 and text 45
                        // otherwise.
                        label = TextRes.get(80 + entry) + " : " + (game.soundOn == 0 ? TextRes.get(44) : TextRes.get(45));
                    } else {
                        label = TextRes.get(80 + entry);
                    }
                    canvas.drawMenuItem(label, (byte) 0, (byte) 1, (canvas.width >> 1), top, (Graphics.TOP | Graphics.HCENTER), idx == menuIndex);
                    top += 12;
                }
            }
        } else if (menuMode == 1) {
            // Menu page 1 shows the same score card as state 3.
            drawResults();
        }
        canvas.fillRect(0, canvas.height - 10, canvas.width, 10, 0);
        flush();
    }
}
