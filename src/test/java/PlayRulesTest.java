/*
 * Loads level 1 with hints off before each test and checks its rules at fixed map coordinates:
 * tile queries, the speed table, climbing, hanging and crawling, the falling block, hornet drops,
 * lion fire, bows and eggs. The canvas's own methods are reached through reflection. Most checks
 * set state directly or teleport the player, then wait, with a time limit, for the game loop to
 * reach a condition.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** Level 1: the map's rules, the moves over its walls, bars and tunnel, items and hazards. */
public class PlayRulesTest {
    /**
     * The canvas of the current test, taken afresh in level1 before each one.
     */
    private GameCanvas c;

    @Before
    public void level1() throws Exception {
        Game.start();
        Game.set(Game.canvas, "hintsOn", false);
        Game.startLevel(1);
        c = Game.canvas;
    }

    /**
     * Calls a GameCanvas method that takes (x, y) and returns an int, such as the edge queries; an
     * unknown name throws NoSuchMethodException.
     */
    private int query(String name, int x, int y) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, int.class, int.class);
        return (Integer) m.invoke(c, x, y);
    }

    private boolean solid(int x, int y) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod("isSolidAt", int.class, int.class);
        return (Boolean) m.invoke(c, x, y);
    }

    @Test
    public void tileQueriesFollowTileBounds() throws Exception {
        // ground tile 1 on row 11 is solid from 6 px down: 182..192
        assertFalse(solid(100, 181));
        assertTrue(solid(100, 182));
        assertTrue(solid(100, 207));
        assertEquals(182, query("solidTopEdgeAt", 100, 185));
        assertEquals(192, query("solidBottomEdgeAt", 100, 185));
        // x 100 lies in column 6, whose edges are 6*16 = 96 and 112.
        assertEquals(96, query("solidLeftEdgeAt", 100, 185));
        assertEquals(112, query("solidRightEdgeAt", 100, 185));
        // an empty cell answers the probe's own y, and solidTopEdgeAt its fixed 7
        assertEquals(50, query("solidLeftEdgeAt", 100, 50));
        assertEquals(7, query("solidTopEdgeAt", 100, 50));
        // the tunnel's slab (tile 3) is 8 px thick: 160..168
        assertTrue(solid(1100, 168));
        assertFalse(solid(1100, 169));
        // points off the map are read from its edge cells
        assertEquals(c.camera.mapWidthPixels - 16, query("solidLeftEdgeAt", 99999, 190));
    }

    @Test
    public void stepTableAndSpeedIndices() throws Exception {
        byte[] speedSteps = (byte[]) Game.get(GameCanvas.class, "speedSteps");
        // speedX indexes this table: index 4 is standing, 7 is 4 px a step, 8 is 8 px and 1 is 4
        // px the other way.
        assertArrayEquals(new byte[] { -8, -4, -2, -1, 0, 1, 2, 4, 8 }, speedSteps);
        Game.teleport(200);
        c.keyPressed(-4);
        assertTrue(Game.waitFor(() -> c.player.speedX == 7, 4000));
        // Holding on for 300 ms more must not take the index past 7 without wings.
        Thread.sleep(300);
        assertEquals(7, c.player.speedX);
        c.keyReleased(-4);
        assertTrue(Game.waitFor(() -> c.player.speedX == 4, 4000));
        c.keyPressed(-3);
        assertTrue(Game.waitFor(() -> c.player.speedX == 1, 4000));
        c.keyReleased(-3);
        // with the wings the fastest step is 8 px
        c.player.boosted = true;
        c.player.boostTimer = 100;
        c.keyPressed(-4);
        assertTrue(Game.waitFor(() -> c.player.speedX == 8, 4000));
        c.keyReleased(-4);
        // A boost timer of 1 runs out almost at once, which must clear boosted and leave the index
        // at 4.
        c.player.boostTimer = 1;
        assertTrue(Game.waitFor(() -> !c.player.boosted && c.player.speedX == 4, 4000));
    }

    @Test
    public void wallClimbHangAndCrawl() throws Exception {
        // jump at the climbable wall (x 800), climb up, vault onto its top (y 80)
        Game.teleport(740);
        Game.press('3');
        assertTrue(Game.waitFor(() -> (c.player.state & 32) != 0, 4000));
        c.keyPressed(-1);
        // The expected y is the wall top 80 less 28 plus 1, which is 53.
        assertTrue(Game.waitFor(() -> c.player.y == 80 - 28 + 1, 3000));
        c.keyReleased(-1);
        // jump up under the bar (row 6) and hang, move along it, drop
        Game.teleport(930);
        Game.press(-1);
        assertTrue(Game.waitFor(() -> (c.player.state & 8) != 0, 4000));
        int x = c.player.x;
        Game.hold(-4, 400);
        assertTrue(c.player.x > x);
        assertTrue((c.player.state & 8) != 0);
        Game.press(-2);
        // 155 is 182 - 28 + 1: the ground top from the tile test, with the same 28 taken off.
        assertTrue(Game.waitFor(() -> c.player.state == 0 && c.player.y == 155, 4000));
        // walk into the low tunnel: crawl through and stand up after it
        Game.teleport(1040);
        c.keyPressed(-4);
        // Crawling (bit 16) uses 16 in place of 28, so y is 182 - 16 + 1 = 167.
        assertTrue(Game.waitFor(() -> (c.player.state & 16) != 0 && c.player.y == 182 - 16 + 1, 3000));
        assertTrue(Game.waitFor(() -> c.player.x > 1184 && c.player.state == 0 && c.player.y == 155, 5000));
        c.keyReleased(-4);
    }

    @Test
    public void fallingBlockLandsAsItsTilesAndHitsThePlayerUnder() throws Exception {
        c.player.health = 9;
        Game.teleport(646);
        assertTrue(Game.waitFor(() -> c.camera.fallActive[0], 4000));
        assertTrue(Game.waitFor(() -> c.camera.fallYs[0] >= c.camera.fallTargetYs[0], 3000));
        assertTrue(c.player.health < 9);
        // The block settles as four rows of two blockTiles, starting one row below its target row;
        // a target y of 96 gives row 6, so rows 7 to 10 are filled.
        int row = c.camera.fallTargetYs[0] / 16;
        int col = c.camera.fallXs[0] / 16;
        for (int r = 0; r < 4; r++) {
            assertEquals(c.camera.blockTiles[r][0], c.camera.grid[row + 1 + r][col]);
            assertEquals(c.camera.blockTiles[r][1], c.camera.grid[row + 1 + r][col + 1]);
        }
    }

    @Test
    public void aHornetsDropHitsThePlayerItLandsOn() throws Exception {
        Game.teleport(1400);
        c.player.boosted = false;
        assertTrue(Game.waitFor(() -> c.hornets.shotDropped[0], 5000));
        // the drop overlaps only the player's left edge
        c.player.x = c.hornets.shotXs[0] + 1;
        assertTrue(Game.waitFor(() -> c.hornets.shotSpent[0], 4000));
        // Bit 0x200 is set by the hit from the drop.
        assertTrue((c.player.state & 0x200) != 0);
        // hurt in the air, the player keeps falling
        c.player.tickHit = 0;
        c.player.y = 100;
        assertTrue(Game.waitFor(() -> c.player.y > 100 || (c.player.state & 0x200) == 0, 3000));
        assertTrue((c.player.state & 0x200) != 0);
    }

    @Test
    public void aLionsFireHurtsAndItsFramesStayInItsTable() throws Exception {
        c.player.health = 9;
        Game.teleport(1330);
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(176, 208);
        boolean fired = false;
        // Each pass paints one frame off-screen. The loop ends once lion 0 has fired and stopped,
        // or after 160 passes of about 25 ms.
        for (int k = 0; k < 160 && !(fired && !c.lions.firing[0]); k++) {
            fired |= c.lions.firing[0];
            c.paint(shot.getGraphics());
            Thread.sleep(25);
        }
        assertTrue(fired);
        assertFalse(c.lions.firing[0]);
        assertTrue(c.player.health < 9);
    }

    @Test
    public void bowsScoreAndTheLevelsSetBringsTheBonus() throws Exception {
        c.player.health = 5;
        int score = Game.i("stageScore");
        // These are the x positions of the four bows; each adds 300, so after k + 1 bows the score
        // is 300(k + 1) above the start.
        int[] bows = { 200, 420, 560, 1330 };
        for (int k = 0; k < bows.length; k++) {
            Game.teleport(bows[k] - 40);
            Game.walkTo(bows[k] + 10);
            final int k1 = k;
            assertTrue(Game.waitFor(() -> c.items.bowTaken[k1], 4000));
            assertEquals(score + 300 * (k + 1), Game.i("stageScore"));
        }
        assertEquals(9, c.player.health);
        // The 500 set bonus may come after the last bow, so it is waited for on top of the 1200.
        assertTrue(Game.waitFor(() -> Game.i("stageScore") == score + 1200 + 500, 5000));
    }

    @Test
    public void anEggIsPickedUpThrownAndTheBagRefills() throws Exception {
        // An empty hand and a full bag 0 make the walk over the bag give an egg, kind 1.
        c.player.holdingItem = false;
        c.items.eggBagEmpty[0] = false;
        Game.teleport(60);
        Game.walkTo(110);
        assertTrue(Game.waitFor(() -> c.player.holdingItem, 4000));
        assertEquals(1, c.player.heldItemKind);
        assertTrue(c.items.eggBagEmpty[0]);
        assertTrue(Game.waitFor(() -> c.player.speedX == 4, 4000));
        int x = c.player.x;
        // Key '0' throws at once; the egg must fly over 50 px, and bag 0 must refill within seven
        // seconds.
        Game.press('0');
        assertFalse(c.player.holdingItem);
        assertTrue(Game.waitFor(() -> c.player.thrownInFlight, 4000));
        assertTrue(Game.waitFor(() -> c.player.thrownX > x + 50, 4000));
        assertTrue(Game.waitFor(() -> !c.items.eggBagEmpty[0], 7000));
    }
}
