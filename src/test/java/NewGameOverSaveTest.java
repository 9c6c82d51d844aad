/*
 * Checks that New Game with a saved run first shows a warning, state 11. Answering No returns to
 * the menu, state 2, with the run kept. Answering Yes wipes lastClearedLevel, the stage slots and
 * the run total but keeps bestStageScores, then goes through state 101 into level 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameOverSaveTest {
    @Test
    public void warningNoReturnsToTheMenuYesClearsTheRunAndStarts() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        // a run saved after stage 3, with the high-score table beside it
        Game.set(c, "lastClearedLevel", 3);
        Game.set(c, "runStageScores", new int[] { 100, 200, 300, 0, 0, 0 });
        Game.set(c, "runTotalScore", 600);
        Game.set(c, "bestStageScores", new int[] { 7, 7, 7, 7, 7, 7 });

        // Two fire presses reach state 11 here instead of the 101 seen in NewGameTest, since
        // lastClearedLevel is 3.
        Game.press(-5);
        Game.press(-5);
        assertEquals(11, c.gameState);
        // Key -2 moves the warning's cursor to its second choice, No.
        Game.press(-2);
        Game.press(-5);
        assertEquals(2, c.gameState);
        assertEquals(3, Game.i("lastClearedLevel"));
        assertTrue(Game.waitFor(Game::musicStarted, 3000));

        Game.press(-5);
        Game.press(-5);
        assertEquals(11, c.gameState);
        // Fire on the first choice, Yes, clears the run before state 101.
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        assertEquals(-1, Game.i("lastClearedLevel"));
        assertArrayEquals(new int[6], (int[]) Game.get(c, "runStageScores"));
        assertEquals(0, Game.i("runTotalScore"));
        // The best scores set above must survive; only run data is reset.
        assertArrayEquals(new int[] { 7, 7, 7, 7, 7, 7 }, (int[]) Game.get(c, "bestStageScores"));
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 3, 5000));
        assertEquals(0, Game.level());
    }
}
