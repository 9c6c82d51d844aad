/*
 * Follows New Game from the menu through a two-entry screen in state 10, then state 101 with no
 * level loaded (-1), then play in state 3 on level 0. There the player must stand at the first
 * checkpoint with health 9, the dog at x 100, a camera and music.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameGoesThroughTheStoryAndLoadingIntoLevelZero() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        Game.press(-5);
        assertEquals(10, c.gameState);
        assertEquals(2, ((String[]) Game.get(c, "menuItems")).length);
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        assertEquals(-1, Game.level());
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 3, 5000));
        assertEquals(0, Game.level());
        assertEquals(100, c.runningDogX);
        assertNotNull(c.camera);
        assertEquals(c.player.checkpointXs[0], c.player.x);
        assertEquals(9, c.player.health);
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
    }
}
