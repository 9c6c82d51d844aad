/*
 * Checks that down can move the start menu's cursor to Continue only after a cleared stage is
 * recorded, and that Continue opens that stage's story screen and then plays the next level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueIsOfferedOnlyWithASavedStageAndStartsAfterIt() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        Game.press(-5);
        assertEquals(10, c.gameState);
        // With no cleared stage, down leaves menuIndex at 0.
        Game.press(-2);
        assertEquals(0, Game.i("menuIndex"));
        Game.press(-7);
        assertEquals(2, c.gameState);

        Game.set(c, "lastClearedLevel", 2);
        Game.press(-5);
        Game.press(-2);
        assertEquals(1, Game.i("menuIndex"));
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        assertEquals(2, Game.level());
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 3, 5000));
        assertEquals(3, Game.level());
    }
}
