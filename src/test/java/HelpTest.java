/*
 * Opens help as state 7 and checks that its first line stays between 0 and 120, with down and '8'
 * scrolling forward and '2' scrolling back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpScrollsWithinItsBoundsAndBackReturns() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        for (int k = 0; k < 3; k++) {
            Game.press(-2);
        }
        Game.press(-5);
        assertEquals(7, c.gameState);
        Game.press(-1);
        assertEquals(0, Game.i("helpFirstLine"));
        Game.press(-2);
        Game.press('8');
        assertEquals(2, Game.i("helpFirstLine"));
        Game.press('2');
        assertEquals(1, Game.i("helpFirstLine"));
        // Set one below the limit, so the second of two downs stops at 120.
        c.helpFirstLine = 119;
        Game.press(-2);
        Game.press(-2);
        assertEquals(120, Game.i("helpFirstLine"));
        Game.press(-7);
        assertEquals(2, c.gameState);
    }
}
