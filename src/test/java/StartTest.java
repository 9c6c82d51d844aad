/*
 * Starting the app must run the loader to step 3 and show the canvas with the six-entry menu in
 * state 2, with the menu music starting within five seconds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void loaderStepsThenTheMenuWithTheTheme() throws Exception {
        Game.start();
        assertEquals(3, Game.midlet.loader.step);
        assertEquals(2, Game.canvas.gameState);
        assertEquals(6, ((String[]) Game.get(Game.canvas, "menuItems")).length);
        assertTrue(Game.waitFor(() -> Display.getDisplay(Game.midlet).getCurrent() == Game.canvas, 3000));
        assertTrue(Game.waitFor(Game::musicStarted, 5000));
    }
}
