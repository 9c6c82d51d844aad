/*
 * Covers the end of a run and the high-score rule. The first test beats the level-9 boss and then
 * follows stage clear, the ending and the return to the menu, checking the run totals, the saved
 * bests and their reload. The second test calls updateScores directly with chosen run and best
 * arrays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameCompleteTest {
    @Test
    public void afterLevelNineTheEndingSummaryAndHighScores() throws Exception {
        Game.start();
        Game.startLevel(9);
        GameCanvas c = Game.canvas;
        Game.set(c, "runTotalScore", 20000);
        Game.set(c, "runTotalTime", 1800);
        Game.set(c, "runStageScores", new int[] { 1000, 2000, 3000, 4000, 5000, 0 });
        // The fight is skipped: the boss gets health 0 and its FLAG_DEFEATED bit (0x40), so it
        // runs off as when beaten.
        c.dog.health = 0;
        c.dog.actionFlags = 0x40;
        assertTrue(Game.waitFor(() -> c.gameState == 103, 10000));
        // By state 103, the stage clear, this stage's score has been written into the sixth slot
        // of runStageScores.
        int last = ((int[]) Game.get(c, "runStageScores"))[5];
        assertTrue(last > 0);
        // the run's time grows by the time the stage took
        assertEquals(1800 + Game.i("stageTimeAllowance") - Game.i("levelTimer"), Game.i("runTotalTime"));
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 105, 5000));
        assertEquals(-1, Game.level());
        assertTrue(Game.musicStarted());
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 2, 3000));
        // Leaving the ending keeps the run as the best: a total of 20000 plus the last stage's
        // score.
        assertEquals(20000 + last, Game.i("bestTotalScore"));
        assertArrayEquals(new int[] { 1000, 2000, 3000, 4000, 5000, last }, (int[]) Game.get(c, "bestStageScores"));
        // a new game after the ending starts a fresh run
        Game.press(-5);
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        assertEquals(0, Game.i("runTotalScore"));
        assertEquals(0, Game.i("runTotalTime"));
        // the next start shows the new high scores
        GameCanvas next = new GameCanvas(Game.midlet);
        assertEquals(20000 + last, Game.get(next, "bestTotalScore"));
        assertArrayEquals(new int[] { 1000, 2000, 3000, 4000, 5000, last }, (int[]) Game.get(next, "bestStageScores"));
    }

    @Test
    public void aRunReplacesTheHighScoresOnlyWhenItBeatsTheirSum() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        Game.set(c, "bestStageScores", new int[] { 100, 100, 100, 100, 100, 100 });
        Game.set(c, "runStageScores", new int[] { 50, 50, 50, 50, 50, 50 });
        Game.set(c, "runTotalScore", 300);
        Game.call("updateScores");
        // The run's sum of 300 is below the best sum of 600, so the bests and the run are left as
        // they were.
        assertEquals(600, Game.i("bestTotalScore"));
        assertArrayEquals(new int[] { 100, 100, 100, 100, 100, 100 }, (int[]) Game.get(c, "bestStageScores"));
        assertEquals(300, Game.i("runTotalScore"));

        Game.set(c, "runStageScores", new int[] { 200, 100, 100, 100, 100, 101 });
        Game.set(c, "runTotalScore", 701);
        Game.call("updateScores");
        assertEquals(701, Game.i("bestTotalScore"));
        assertArrayEquals(new int[] { 200, 100, 100, 100, 100, 101 }, (int[]) Game.get(c, "bestStageScores"));
        assertArrayEquals(new int[6], (int[]) Game.get(c, "runStageScores"));
        assertEquals(0, Game.i("runTotalScore"));
    }
}
