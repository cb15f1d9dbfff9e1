/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no registry serves: a
 * MIDP Canvas that covers the whole screen, with the soft-key codes of the phones it ran on. Only
 * what this game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /** Key code of the left soft key. */
    public static final int KEY_SOFTKEY1 = -6;
    /** Key code of the right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
