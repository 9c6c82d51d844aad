/*
 * Plays level 0 with hints off. A one-second walk must take the player past x 60 and scroll the
 * camera. A plain jump rises above y 120 and lands at 155, and a jump with '3' also carries the
 * player more than 20 px forward. Finally the timer must drop by two and a paint must leave state
 * 3.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
    @Test
    public void walkJumpTheTimerAndTheHud() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        Game.set(c, "hintsOn", false);
        int time = Game.i("levelTimer");

        Game.hold(-4, 1000);
        assertTrue(c.player.x > 60);
        assertTrue(c.camera.scrollX > 0);
        assertTrue(Game.waitFor(() -> c.player.speedX == 4, 4000));

        Game.press(-1);
        assertTrue(Game.waitFor(() -> c.player.y < 120, 4000));
        // 155 is the standing y on this ground, and state 0 means the jump has ended.
        assertTrue(Game.waitFor(() -> c.player.y == 155 && c.player.state == 0, 4000));

        int x = c.player.x;
        Game.press('3');
        assertTrue(Game.waitFor(() -> c.player.y < 130 && c.player.x > x + 20, 4000));
        assertTrue(Game.waitFor(() -> c.player.y == 155, 4000));

        assertTrue(Game.waitFor(() -> Game.i("levelTimer") <= time - 2, 3500));
        Image shot = Image.createImage(176, 208);
        c.paint(shot.getGraphics());
        assertEquals(3, c.gameState);
    }
}
