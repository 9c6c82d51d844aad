/*
 * Opens Options (state 6) from the menu's second entry, toggles sound off and on, turns hints off,
 * and returns to the menu with key -7. The settings are then saved, and a new GameCanvas must read
 * both back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundAndHintsToggleAndAreReadAgainOnTheNextStart() throws Exception {
        Game.start();
        GameCanvas c = Game.canvas;
        Game.press(-2);
        Game.press(-5);
        assertEquals(6, c.gameState);
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
        Game.press(-5);
        assertFalse(c.musicEnabled);
        assertNull(GameCanvas.music);
        Game.press(-5);
        assertTrue(c.musicEnabled);
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
        Game.press(-5);
        // Key -2 moves to the second option, and fire flips hints.
        Game.press(-2);
        Game.press(-5);
        assertFalse((Boolean) Game.get(c, "hintsOn"));
        Game.press(-7);
        assertEquals(2, c.gameState);

        // saved as Exit saves it; the next start's canvas reads it
        Game.call("saveData");
        GameCanvas next = new GameCanvas(Game.midlet);
        assertFalse(next.musicEnabled);
        assertFalse((Boolean) Game.get(next, "hintsOn"));
    }
}
