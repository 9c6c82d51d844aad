/*
 * Drives the six-entry main menu with keys. It then picks the last entry and checks that the app
 * ends with the music gone, the canvas's save store closed and one record left in the "rs" store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @Test
    public void cursorWrapsOverSixEntriesAndExitEndsTheApp() throws Exception {
        Game.start();
        // Key -1 on the first entry wraps the cursor back to index 5, and key -2 then wraps it
        // forward to 0.
        Game.press(-1);
        assertEquals(5, Game.i("menuIndex"));
        Game.press(-2);
        assertEquals(0, Game.i("menuIndex"));
        for (int k = 1; k <= 6; k++) {
            // Key '8' also steps forward one entry, so six presses visit 1 to 5 and then 0.
            Game.press('8');
            assertEquals(k % 6, Game.i("menuIndex"));
        }
        assertTrue(Game.waitFor(Game::musicStarted, 3000));

        Game.press(-1);
        Game.press(-5);
        assertTrue(Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, 3000));
        assertNull(GameCanvas.music);
        assertTrue(Game.canvas.appExiting);
        RecordStore store = (RecordStore) Game.get(Game.canvas, "saveStore");
        // The store the canvas kept must be closed, so any call on it throws
        // RecordStoreNotOpenException.
        try {
            store.getNumRecords();
            fail("the store is still open");
        } catch (RecordStoreNotOpenException expected) {
        }
        assertEquals(1, RecordStore.openRecordStore("rs", false).getNumRecords());
    }
}
