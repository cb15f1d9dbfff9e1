package kr.co.mforma.me.framework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameScreen;

/**
 * Base of the game's MIDlet: reads the state that an earlier run saved in the record store, and
 * quits through the game screen it shows.
 */
public abstract class MMIDlet extends MIDlet {

    /** Name of the record store whose first record holds the saved state, a run of ints. */
    public static final String STORE = "state";

    /** True when the record store held a saved state at start. */
    public boolean hasState;
    /**
     * Stays null when nothing was saved; readState then returns 0 through its catch.
     */
    private DataInputStream state;

    protected MMIDlet() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            if (store.getNumRecords() > 0) {
                // Record ids start at 1, so this is the first record; if it is missing, the
                // exception leaves hasState false.
                state = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                hasState = true;
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // No record store: nothing was saved.
        }
    }

    /**
     * Reads the next int of the saved state; 0 once it is used up.
     */
    public int readState() {
        try {
            return state.readInt();
        } catch (Exception e) {
            // Covers both the end of the saved ints and a stream that was never opened, so callers
            // get 0 in either case.
            return 0;
        }
    }

    /**
     * Ends the program through the game screen, so its loop stops and notifyDestroyed runs after
     * the last frame.
     */
    public void quit() {
        ((GameScreen) Display.getDisplay(this).getCurrent()).quit();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
