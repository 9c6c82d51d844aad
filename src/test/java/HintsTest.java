import static org.junit.Assert.*;

import org.junit.Test;

public class HintsTest {
    @Test
    public void aTipShowsOnceAtItsTriggerAndPlayWaitsForFive() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        assertTrue((Boolean) Game.get(c, "effectsOn"));
        c.keyPressed(-4);
        assertTrue(Game.waitFor(() -> (Boolean) Game.get(c, "needRedraw"), 5000));
        c.keyReleased(-4);
        assertEquals(0, Game.i("markIndex"));
        int x = c.player.x;
        int time = Game.i("levelTimer");
        Game.hold(-4, 1500);
        assertEquals(x, c.player.x);
        assertEquals(time, Game.i("levelTimer"));
        Game.press('5');
        assertFalse((Boolean) Game.get(c, "needRedraw"));
        assertTrue(((boolean[]) Game.get(c, "marks"))[0]);
        // back over the trigger: the tip is not shown again
        Game.hold(-3, 600);
        Game.hold(-4, 600);
        assertFalse((Boolean) Game.get(c, "needRedraw"));
    }
}
