/*
 * Pauses level 0 with key -7 and works through the four-entry pause menu. Resume restarts play and
 * music. Options (state 6) and Help (state 7) each return to the paused game with key -7, and Main
 * menu goes to state 2 with the camera and player dropped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    /**
     * The pause menu counts as open only while the canvas stays in play state 3 with pauseMenuOpen
     * set.
     */
    private boolean pauseMenu() throws Exception {
        return Game.waitFor(() -> Game.canvas.gameState == 3 && (Boolean) Game.get(Game.canvas, "pauseMenuOpen"), 3000);
    }

    @Test
    public void resumeOptionsHelpAndMainMenu() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        Game.press(-7);
        assertTrue(pauseMenu());
        // Pausing must stop the music at once, leaving it null.
        assertNull(GameCanvas.music);
        assertEquals(4, ((String[]) Game.get(c, "menuItems")).length);
        // Resume: play again with the stage music
        Game.press(-5);
        // The menu is allowed up to four seconds to close after Resume.
        assertTrue(Game.waitFor(() -> !(Boolean) Game.get(c, "pauseMenuOpen"), 4000));
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
        Game.frames(3);
        // Options, then back to the paused game
        Game.press(-7);
        assertTrue(pauseMenu());
        Game.press(-2);
        Game.press(-5);
        assertEquals(6, c.gameState);
        Game.press(-7);
        assertTrue(pauseMenu());
        assertEquals(0, Game.level());
        // Help, then back to the paused game
        Game.press(-1);
        Game.press(-5);
        assertEquals(7, c.gameState);
        Game.press(-7);
        assertTrue(pauseMenu());
        // Main menu drops the level
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 2, 3000));
        // Leaving for the main menu must clear the camera and the player.
        assertNull(c.camera);
        assertNull(c.player);
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
    }
}
