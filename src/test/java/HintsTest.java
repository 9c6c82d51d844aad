/*
 * Walks into the first tip of level 0 and checks that the player and the level timer stay still
 * while it shows, that '5' dismisses it and marks it in tipsSeen, and that crossing its trigger
 * again does not show it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HintsTest {
    @Test
    public void aTipShowsOnceAtItsTriggerAndPlayWaitsForFive() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        assertTrue((Boolean) Game.get(c, "hintsOn"));
        c.keyPressed(-4);
        assertTrue(Game.waitFor(() -> (Boolean) Game.get(c, "tipShowing"), 5000));
        c.keyReleased(-4);
        assertEquals(0, Game.i("tipIndex"));
        int x = c.player.x;
        int time = Game.i("levelTimer");
        Game.hold(-4, 1500);
        assertEquals(x, c.player.x);
        assertEquals(time, Game.i("levelTimer"));
        Game.press('5');
        assertFalse((Boolean) Game.get(c, "tipShowing"));
        assertTrue(((boolean[]) Game.get(c, "tipsSeen"))[0]);
        // back over the trigger: the tip is not shown again
        Game.hold(-3, 600);
        Game.hold(-4, 600);
        assertFalse((Boolean) Game.get(c, "tipShowing"));
    }
}
