import static org.junit.Assert.*;

import org.junit.Test;

public class BossTest {
    @Test
    public void bossTalksWalksThrowsIsHurtAndRunsOffBeaten() throws Exception {
        Game.start();
        Game.startLevel(2);
        GameCanvas c = Game.canvas;
        Enemy dog = c.dog;
        assertNotNull(dog);
        long start = System.currentTimeMillis();
        assertTrue(Game.waitFor(Game::musicStarted, 3000));
        javax.microedition.media.Player bossMusic = GameCanvas.music;
        // speech bubbles first: the player is held until the talk ends
        assertTrue(Game.waitFor(() -> c.player.state == 0, 4000));
        int x = c.player.x;
        Game.hold(-4, 500);
        assertEquals(x, c.player.x);
        assertTrue(Game.i("bossIntroTimer") < 100);
        assertTrue(Game.waitFor(() -> Game.i("bossIntroTimer") == 100, 8000));
        // it walks its waypoints and throws bones
        assertTrue(Game.waitFor(() -> (dog.actionFlags & 3) != 0, 8000));
        assertTrue(Game.waitFor(() -> dog.bulletActive[0], 15000));
        // an egg from the bag hurts it
        Game.walkTo(100);
        assertTrue(Game.waitFor(() -> c.player.holdingItem, 4000));
        assertTrue(Game.waitFor(() -> c.player.speedX == 4, 4000));
        int health = dog.health;
        for (int k = 0; k < 8 && dog.health == health; k++) {
            c.player.holdingItem = true;
            c.player.heldItemKind = 1;
            c.player.facingTransform = dog.posX > c.player.x ? 0 : 8192;
            Game.press('0');
            Game.waitFor(() -> dog.health < health, 4000);
        }
        assertEquals(health - 1, dog.health);
        // beaten, it runs off and the level ends
        dog.health = 1;
        for (int k = 0; k < 8 && dog.health > 0; k++) {
            Game.waitFor(() -> (dog.actionFlags & 0x20) == 0, 4000);
            c.player.holdingItem = true;
            c.player.facingTransform = dog.posX > c.player.x ? 0 : 8192;
            Game.press('0');
            Game.waitFor(() -> dog.health == 0, 4000);
        }
        assertEquals(0, dog.health);
        assertTrue(Game.waitFor(() -> (dog.actionFlags & 0x40) != 0, 5000));
        assertTrue(Game.waitFor(() -> c.gameState == 103, 10000));
        assertTrue(dog.posX > c.camera.scrollX + 176);
        // the stage-clear time is the time the stage took, and the stage-clear tune replaces the boss's
        int shown = Game.i("stageTimeAllowance") - Game.i("levelTimer");
        assertTrue(shown >= 0 && shown <= (System.currentTimeMillis() - start) / 1000 + 1);
        assertTrue(Game.waitFor(() -> GameCanvas.music != bossMusic && Game.musicStarted(), 3000));
    }
}
