/*
 * Sends the player into the pit on level 3 to check what a fall costs, the respawn at the
 * checkpoint, game over with its Yes and No choices, and which checkpoint each fall position
 * returns to.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
    /**
     * Teleport stands the player on the ground at x 680, y 155, and holding right until y passes
     * 170 means the player has dropped into the pit.
     */
    private void fallIntoThePit(GameCanvas c) throws Exception {
        Game.teleport(680);
        c.keyPressed(-4);
        Game.waitFor(() -> c.player.y > 170, 3000);
        c.keyReleased(-4);
    }

    @Test
    public void aLifeIsLostAtThePitAndGameOverOffersAReplay() throws Exception {
        Game.start();
        Game.startLevel(3);
        GameCanvas c = Game.canvas;
        // Tips are turned off so that none of them pauses play.
        Game.set(c, "hintsOn", false);
        // a fall costs a band of health and respawns at the checkpoint passed last
        c.player.health = 8;
        fallIntoThePit(c);
        assertTrue(Game.waitFor(() -> c.player.x == 600 && c.player.state == 0, 5000));
        // A fall costs 2 health, so 8 becomes 6, and x 600 is the last checkpoint passed.
        assertEquals(6, c.player.health);
        // no health left: game over with the die tune
        c.player.health = 2;
        fallIntoThePit(c);
        assertTrue(Game.waitFor(() -> c.gameState == 104, 5000));
        assertTrue(Game.musicStarted());
        // Yes replays this level from its story screen
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        assertEquals(2, Game.level());
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 3 && Game.level() == 3 && c.player.health == 9, 5000));
        // No saves and returns to the menu
        c.player.health = 1;
        fallIntoThePit(c);
        assertTrue(Game.waitFor(() -> c.gameState == 104, 5000));
        Game.press(-2);
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 2, 3000));
        assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("rs", false).getNumRecords());
    }

    @Test
    public void theRespawnIsTheLastCheckpointPassed() throws Exception {
        Game.start();
        Game.startLevel(3);
        GameCanvas c = Game.canvas;
        Game.set(c, "hintsOn", false);
        // Each pair is a fall x and the respawn x expected for it: 500 returns to 32, 700 to 600,
        // and 1500 to 1250.
        int[][] cases = { { 500, 32 }, { 700, 600 }, { 1500, 1250 } };
        for (int[] k : cases) {
            // Health is reset to 9 each time, so the 2-point cost of a fall never ends the game
            // during the loop.
            c.player.health = 9;
            c.player.x = k[0];
            c.player.y = 200;
            c.player.state = 0x8000;
            assertTrue(Game.waitFor(() -> c.player.state == 0 && c.player.y == 155, 3000));
            assertEquals(k[1], c.player.x);
        }
    }
}
