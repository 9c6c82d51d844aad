/*
 * Sets every saved field of the canvas to a known value, saves, and checks that a new GameCanvas
 * on the same MIDlet loads each value back from the record store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveRecordTest {
    @Test
    public void saveRecordRoundTrip() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        c.musicEnabled = false;
        Game.set(c, "hintsOn", false);
        Game.set(c, "lastClearedLevel", 6);
        Game.set(c, "bestStageScores", new int[] { 1, 2, 3, 4, 5, 6 });
        Game.set(c, "runStageScores", new int[] { 10, 20, 30, 40, 50, 60 });
        Game.set(c, "bestTotalScore", 21);
        Game.set(c, "cooldown", 7);
        Game.set(c, "runTotalScore", 210);
        Game.set(c, "runTotalTime", 900);
        Game.call("saveData");
        // Saving twice checks that a repeated save still reads back as these values.
        Game.call("saveData");

        // No call other than the constructor comes before the checks, so the constructor is what
        // loads the record.
        GameCanvas next = new GameCanvas(Game.midlet);
        assertFalse(next.musicEnabled);
        assertFalse((Boolean) Game.get(next, "hintsOn"));
        assertEquals(6, Game.get(next, "lastClearedLevel"));
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, (int[]) Game.get(next, "bestStageScores"));
        assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60 }, (int[]) Game.get(next, "runStageScores"));
        assertEquals(21, Game.get(next, "bestTotalScore"));
        assertEquals(7, Game.get(next, "cooldown"));
        assertEquals(210, Game.get(next, "runTotalScore"));
        assertEquals(900, Game.get(next, "runTotalTime"));
    }
}
