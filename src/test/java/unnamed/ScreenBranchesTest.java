/*
 * Drives the pause menu and the instruction list through Play on the running game, and builds one
 * OptionList by hand to test a saved state. The wrap and skip rules of the menu and the scroll
 * limits of the list are read from the screens' private fields after each key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import kr.co.mforma.me.framework.MMIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the pause menu and the instructions rest on. */
public class ScreenBranchesTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /**
     * The cursor is 0-based, so menu entry 4 is index 3.
     */
    private static byte menuIndex(PuzzleScreen game) throws Exception {
        return (Byte) Play.get(game, "menuIndex");
    }

    @Test
    public void theMenuWrapsAndHidesTheScoreCardInSingleThrowModes() throws Exception {
        PuzzleScreen game = Play.moveTo(2);
        Play.press(Play.BACK);
        // From the first entry, up wraps to the last index, 4, and down wraps back to 0; BACK then
        // closes the menu.
        Play.press(Play.UP);
        assertEquals(4, menuIndex(game));
        Play.press(Play.DOWN);
        assertEquals(0, menuIndex(game));
        Play.press(Play.BACK);

        // Level 6 plays single throws (mode 5): entry 4, the score card, is skipped both ways.
        game = Play.moveTo(6);
        Play.press(Play.BACK);
        // Three downs go 0, 1, 2, then 4, past index 3; up from 4 goes back to 2.
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(4, menuIndex(game));
        Play.press(Play.UP);
        assertEquals(2, menuIndex(game));
        Play.press(Play.BACK);
    }

    @Test
    public void theInstructionsScrollTwoLinesAKeyWithinTheText() throws Exception {
        PuzzleScreen game = Play.moveTo(2);
        // BACK, two downs and FIRE pick the third entry; the list becomes the scene only once the
        // game loop switches to it.
        Play.press(Play.BACK);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        OptionList list = GameEngine.getInstance().scene;
        Play.until("the instructions", () -> GameApp.instance.scene == list);
        // Each DOWN or UP is expected to move scrollOffset by two item heights.
        int step = 2 * list.itemHeight;
        // At the top, up stays; the short text fits, so down stays too.
        Play.press(Play.UP);
        assertEquals(0, list.scrollOffset);
        Play.press(Play.DOWN);
        assertEquals(0, list.scrollOffset);
        // A text of 40 lines scrolls down until its end fits above the bottom three lines.
        while (list.items.size() < 40) {
            list.items.addElement("");
        }
        int last = 0;
        for (int i = 0; i < 30; i++) {
            last = list.scrollOffset;
            Play.press(Play.DOWN);
        }
        assertEquals(last, list.scrollOffset);
        assertTrue(list.scrollOffset < 0 && -list.scrollOffset % step == 0);
        int end = list.scrollOffset + 40 * list.itemHeight;
        assertTrue(end <= list.topY + Gfx.HEIGHT - 40 - 3 * list.itemHeight);
        assertTrue(end + step > list.topY + Gfx.HEIGHT - 40 - 3 * list.itemHeight);
        // Thirty ups bring the offset back to 0, and BACK returns to the game screen.
        for (int i = 0; i < 30; i++) {
            Play.press(Play.UP);
        }
        assertEquals(0, list.scrollOffset);
        Play.press(Play.BACK);
        assertTrue(GameApp.instance.scene == game);
    }

    @Test
    public void aSavedStateOpensTheInstructionsAtItsSection() throws Exception {
        // Stores one record, the int 3, in the MIDlet's store, so a new StartMIDlet reports
        // hasState.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(3);
        RecordStore store = RecordStore.openRecordStore(MMIDlet.STORE, true);
        store.addRecord(bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
        MMIDlet saved = new StartMIDlet();
        assertTrue(saved.hasState);
        GameScreen screen = GameApp.instance;
        // The OptionList is built while screen.midlet is the saved MIDlet, and the running one is
        // put back right after.
        MMIDlet running = screen.midlet;
        screen.midlet = saved;
        OptionList list = new OptionList();
        screen.midlet = running;
        // Real headers hold lower-case letters.
        Field strings = TextRes.class.getDeclaredField("strings");
        strings.setAccessible(true);
        ((String[]) strings.get(null))[70] = "#70 aim";
        // load selects index 3 and scrolls the list up by six item heights.
        list.load();
        assertEquals(3, list.selectedIndex);
        // Section 4's header is line 6.
        assertEquals(list.labels[3], list.items.elementAt(6));
        assertEquals(-6 * list.itemHeight, list.scrollOffset);
    }
}
