import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameOverSaveTest {
    @Test
    public void warningNoReturnsToTheMenuYesClearsTheRunAndStarts() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        // a run saved after stage 3, with the high-score table beside it
        Game.set(c, "highlightIndex", 3);
        Game.set(c, "bestTimes", new int[] { 100, 200, 300, 0, 0, 0 });
        Game.set(c, "bulletCount", 600);
        Game.set(c, "buttonStates", new int[] { 7, 7, 7, 7, 7, 7 });

        Game.press(-5);
        Game.press(-5);
        assertEquals(11, c.gameState);
        Game.press(-2);
        Game.press(-5);
        assertEquals(2, c.gameState);
        assertEquals(3, Game.i("highlightIndex"));
        assertTrue(Game.waitFor(Game::musicStarted, 3000));

        Game.press(-5);
        Game.press(-5);
        assertEquals(11, c.gameState);
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        assertEquals(-1, Game.i("highlightIndex"));
        assertArrayEquals(new int[6], (int[]) Game.get(c, "bestTimes"));
        assertEquals(0, Game.i("bulletCount"));
        assertArrayEquals(new int[] { 7, 7, 7, 7, 7, 7 }, (int[]) Game.get(c, "buttonStates"));
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 3, 5000));
        assertEquals(0, Game.level());
    }
}
