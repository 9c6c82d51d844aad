/*
 * Hides level 0 behind a form and expects state 1111 with the music stopped. Showing the canvas
 * again keeps that state until a key press returns play to state 3 with the music back, and that
 * key does not move the player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InterruptionTest {
    @Test
    public void hidingTheCanvasSuspendsAndAnyKeyResumes() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
        Display display = Display.getDisplay(Game.midlet);
        display.setCurrent(new Form("call"));
        assertTrue(Game.waitFor(() -> c.gameState == 1111, 3000));
        assertFalse(Game.musicStarted());
        int x = c.player.x;
        display.setCurrent(c);
        // The pause lets the game loop run while the canvas is visible, which proves that showing
        // it alone does not resume play.
        Thread.sleep(300);
        assertEquals(1111, c.gameState);
        Game.press(-4);
        assertEquals(3, c.gameState);
        assertTrue(Game.musicStarted());
        // the key that resumes is eaten
        Thread.sleep(300);
        assertEquals(x, c.player.x);
    }
}
