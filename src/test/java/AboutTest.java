/*
 * Opens the about screen from the main menu, checks that it holds six non-empty lines and paints
 * more than its blank backdrop, and checks that back returns to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsItsLinesAndBackReturns() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        Game.press(-1);
        Game.press(-1);
        Game.press(-5);
        assertEquals(9, c.gameState);
        String[] lines = (String[]) Game.get(c, "menuItems");
        assertEquals(6, lines.length);
        for (String line : lines) {
            assertTrue(line.length() > 0);
        }
        // the screen draws its lines: the paint leaves pixels that the blank backdrop lacks
        Image shot = Image.createImage(176, 208);
        c.paint(shot.getGraphics());
        int[] rgb = new int[176 * 208];
        shot.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        assertTrue(distinctColours(rgb) > 3);
        // -7 acts as back here, and state 2 is the main menu that Game.start waits for.
        Game.press(-7);
        assertEquals(2, c.gameState);
    }

    private static int distinctColours(int[] rgb) {
        java.util.HashSet<Integer> set = new java.util.HashSet<Integer>();
        for (int p : rgb) {
            set.add(p);
        }
        return set.size();
    }
}
