import static org.junit.Assert.*;

import org.junit.Test;

public class SaveRecordTest {
    @Test
    public void saveRecordRoundTrip() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        c.musicEnabled = false;
        Game.set(c, "effectsOn", false);
        Game.set(c, "highlightIndex", 6);
        Game.set(c, "buttonStates", new int[] { 1, 2, 3, 4, 5, 6 });
        Game.set(c, "bestTimes", new int[] { 10, 20, 30, 40, 50, 60 });
        Game.set(c, "totalScore", 21);
        Game.set(c, "cooldown", 7);
        Game.set(c, "bulletCount", 210);
        Game.set(c, "animFrame", 900);
        Game.call("saveData");
        Game.call("saveData");

        GameCanvas next = new GameCanvas(Game.midlet);
        assertFalse(next.musicEnabled);
        assertFalse((Boolean) Game.get(next, "effectsOn"));
        assertEquals(6, Game.get(next, "highlightIndex"));
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, (int[]) Game.get(next, "buttonStates"));
        assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60 }, (int[]) Game.get(next, "bestTimes"));
        assertEquals(21, Game.get(next, "totalScore"));
        assertEquals(7, Game.get(next, "cooldown"));
        assertEquals(210, Game.get(next, "bulletCount"));
        assertEquals(900, Game.get(next, "animFrame"));
    }
}
