package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kr.co.mforma.me.framework.MMIDlet;

/**
 * Canvas whose own thread drives everything: each tick forces a synchronous repaint, and paint()
 * then delivers queued keys, updates and draws the active Stage.
 */
public class GameScreen extends FullCanvas implements Runnable {

   public MMIDlet midlet;

    /**
     * Logical game size; a negative constructor argument resolves to the full canvas size, and
     * halfWidth is width shifted right once (e.g. 176 gives 88).
     */
    public int width;
    public int height;
    public int halfWidth;

    public Stage scene;

   private Thread gameThread;
    private int frameDelay;
    private boolean keyDown;
    /**
     * Set by keyReleased and cleared once paint() has passed the release to the scene, so one
     * release is reported at most once.
     */
    private boolean released;
    private int keyCode;
    /**
     * Checked in paint(): once true, the next paint tears down instead of drawing.
     */
    private boolean destroyed;
    private Image buffer = null;

    // ============================================================
    // CONSTRUCTORS
    // ============================================================

    /**
     * Default constructor
     */
    public GameScreen() {
    }

    /**
     * Main constructor with all parameters
     * @param delay Frame delay in milliseconds
     * @param width Game width (negative for full screen width)
     * @param height Game height (negative for full screen height)
     * @param flags Alignment flags
     */
    public GameScreen(int delay, int width, int height, int flags) {
        // Target frame time; waitFrame never sleeps less than 30 ms, so values below about 30 have
        // no further effect.
        this.frameDelay = delay;

        if (width < 0) {
            width = getWidth();
        }
        if (height < 0) {
            height = getHeight();
        }

        this.width = width;
        this.height = height;
        this.halfWidth = width >> 1;

        // Alignment checks; the queried sizes are not used
        if ((flags & Graphics.HCENTER) == Graphics.HCENTER) {
            getWidth();
        } else if ((flags & Graphics.RIGHT) == Graphics.RIGHT) {
            getWidth();
        }

        if ((flags & Graphics.VCENTER) == Graphics.VCENTER) {
            getHeight();
        } else if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM) {
            getHeight();
        }

        // Initialize fields
        this.keyDown = false;
        this.scene = null;
        this.gameThread = null;
        this.destroyed = false;

        // Create double buffer
        buffer = Image.createImage(getWidth(), getHeight());
    }


    // ============================================================
    // PUBLIC API - Scene Management
    // ============================================================

    /**
     * Sets the current active scene and calls onEnter()
     */
    public final void setScene(Stage sc) {
        // Null is not accepted here because onEnter() is called immediately; use pauseScene or
        // quit to leave a scene.
        scene = sc;
        scene.onEnter();
    }

    /**
     * Pauses current scene by calling onExit()
     */
    public final void pauseScene() {
        if (scene != null) {
            scene.onExit();
        }
    }

    // ============================================================
    // PUBLIC API - Lifecycle Management
    // ============================================================

    /**
     * Shows this canvas and starts the game loop
     */
    public final void start(MMIDlet app) {
        midlet = app;

        // Must be shown before the thread starts, otherwise repaint/serviceRepaints in the loop
        // have nothing visible to paint.
        Display.getDisplay(midlet).setCurrent(this);

        // Start the game loop thread
        startThread();
    }

    /**
     * Pauses the scene and flags the canvas for shutdown on the next paint
     */
    public final void quit() {
        pauseScene();
        // Shutdown is deferred to paint(), which runs on the repaint path, so notifyDestroyed
        // happens after the last frame instead of mid-frame.
        destroyed = true;
    }

    /**
     * Creates and starts the game loop thread
     */
    public final void startThread() {
        synchronized (this) {
            // Guard makes repeated start calls harmless: only one loop thread exists until paint()
            // clears gameThread.
            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }
    }

    // ============================================================
    // INPUT HANDLING - Key Events
    // ============================================================

    /**
     * Handles key press events
     */
    public final void keyPressed(int key) {
        // Keys are only recorded here; paint() delivers them on the loop, so a press and release
        // between two frames still arrive in that order.
        keyDown = true;
        released = false;
        keyCode = key;
    }

    /**
     * Handles key release events
     */
    public final void keyReleased(int key) {
        released = true;
    }

    /**
     * Checks if key code is a digit (0-9)
     */
    private static boolean isDigitKey(int key) {
        if (key >= KEY_NUM0 && key <= KEY_NUM9) {
            return true;
        }
        return false;
    }

    /**
     * Gets the game action for a key code
     * Filters out numeric, star and pound keys
     */
    public final int getGameAction(int key) {
        try {
            // Digits, star and pound return -1 so number keys are never read as directional game
            // actions.
            if (isDigitKey(key) || key == KEY_POUND || key == KEY_STAR) {
                return -1;
            }
            return super.getGameAction(key);
        } catch (Exception e) {
            return -1;
        }
    }

    // ============================================================
    // LIFECYCLE - MIDlet Events
    // ============================================================

    /**
     * Called when canvas is hidden (app goes to background)
     */
    public final void hideNotify() {
        pauseScene();
    }

    /**
     * Called when canvas is shown (app returns to foreground)
     */
    public final void showNotify() {
    }

    // ============================================================
    // GAME LOOP - Thread Implementation
    // ============================================================

    /**
     * Main game loop thread
     * Calls waitFrame() repeatedly to maintain frame rate
     */
    public final void run() {
        // Ends after paint() sets gameThread to null on quit; the current waitFrame finishes
        // first.
        while (gameThread != null) {
            waitFrame(frameDelay);
        }
    }

    // ============================================================
    // RENDERING - Paint Pipeline
    // ============================================================

    /**
     * Main paint method called by system
     * Implements double buffering and drives the scene
     */
    public final void paint(Graphics g) {
        // Check if stopped
        if (!destroyed) {
            Graphics originalGraphics = g;

            // Draw into the off-screen buffer when available
            if (buffer != null) {
                // Drawing goes to the off-screen image; the reference comparison at the end
                // decides whether to copy it out.
                g = buffer.getGraphics();
            }

            // Subclass drawing hook
            drawScene(g);

            // Paint game elements if scene is running
            if (scene != null) {
                // Key events are delivered before onUpdate so the frame reacts to input from the
                // same tick.
                if (keyDown) {
                    scene.onKeyPressed(keyCode);
                    keyDown = false;
                }

                if (released) {
                    scene.onKeyReleased(keyCode);
                    released = false;
                }

                scene.onUpdate();
                scene.onPaint();
            }

            // Per-frame hook
            update();

            // Flush graphics if using double buffer
            if (g != originalGraphics) {
                originalGraphics.drawImage(
                        buffer,
                        0, 0,
                        Graphics.TOP | Graphics.LEFT
                );
            }
        } else {
            // Clean up and exit
            scene = null;
            gameThread = null;
            // Reached only after quit(); midlet is set by start(), so quitting an unstarted screen
            // would fail here.
            midlet.notifyDestroyed();
        }
    }

    /**
     * Drawing hook called before the scene is processed
     * Empty by default, can be overridden
     */
    public void drawScene(Graphics g) {
    }

    /**
     * Hook called every frame after the scene is processed
     * Empty by default, can be overridden
     */
    public void update() {
    }

    // ============================================================
    // FRAME TIMING - waitFrame Implementation
    // ============================================================

    /**
     * Forces immediate repaint and services repaints
     */
    private void repaintNow() {
        repaint();
        // serviceRepaints blocks until paint() returns, so waitFrame measures the real draw time.
        serviceRepaints();
    }

    /**
     * Repaints and then waits out the rest of the frame time
     * (at least 30 ms)
     *
     * @param limitTime Target frame time in milliseconds
     */
    private void waitFrame(long limitTime) {
        long startTime, timeDiff;
        startTime = System.currentTimeMillis();
        repaintNow();
        timeDiff = System.currentTimeMillis() - startTime;

        try {
            // Sleeps the remainder of the frame, but at least 30 ms: delay 100 with 20 ms of
            // drawing waits 80; with 90 ms drawing waits 30.
            if (limitTime - timeDiff > 30) {
                // wait() needs the monitor; startThread synchronizes on the same object.
                synchronized (this) {
                    wait(limitTime - timeDiff);
                }
            } else {
                synchronized (this) {
                    wait(30);
                }
            }
        } catch (Exception e) {
        }
    }
}
