/*
 * Holds a player character's position, box size, state flags, timers and sprite data, and answers
 * collision questions about it by probing the level through the GameCanvas it is given. Probes
 * that depend on the box size pick either the normal 24x28 box or the 34x16 crawling box by
 * testing the STATE_CRAWL bit of state, so setting or clearing that bit moves all of those probe
 * points at once. The boolean probes ask gc.isSolidAt at a point on an edge of the box. The
 * edge-finding probes ask the matching gc.solid...EdgeAt and, where needed, convert the edge they
 * hit into a top-left position for the box. findRightWallTop and findLeftWallTop read the camera's
 * tile grid directly, clampX and clampY keep the position inside the map, and upgradeTiles and
 * downgradeTiles rewrite values in two sprite arrays in place.
 */
import javax.microedition.lcdui.Image;

public class Character
{
    private GameCanvas gc;
    public final int CHARACTER_NORMAL_WIDTH = 24;
    /**
     * 24 + 4 gives 28, the same as HITBOX_HEIGHT, while the normal width of 24 is narrower than
     * HITBOX_WIDTH of 32.
     */
    public final int CHARACTER_NORMAL_HEIGHT = 24 + 4;
    public final int CHARACTER_CRAWLING_WIDTH = 34;
    public final int CHARACTER_CRAWLING_HEIGHT = 16;
    public final int SPRITE_SIZE = 16;
    public final int SPRITE_FRAMES = 13;
    public short[] heartSprite;
    public Image flashLifeImage;
    public int health;
    public int invincibleTimer;
    public final int JUMP_HEIGHT = 30;
    public boolean thrownInFlight = false;
    public short[] normalSprite;
    public short[] crawlSprite;
    public final int HITBOX_WIDTH = 32;
    public final int HITBOX_HEIGHT = 28;
    public final int ATTACK_WIDTH = 25;
    public final int ATTACK_HEIGHT = 26;
    public short[] hurtSprite;
    public short[] dieSprite;
    public boolean vaultPaused = false;
    public int bowCount;
    public final int MAX_HP = 50;
    public final int MAX_TIME = 60;
    public int tickHit = 0;
    public int boostTimer = 0;
    public int bowBonusTimer = 0;
    public int tickCount = 0;
    public final byte[] idleFrames = {15, 0, 16};
    public final byte[] walkFrames = {1, 0, 2, 0};
    public final byte[] runFrames = {3, 4};
    public byte idlePhase = 0;
    public final byte[] vaultFrames = {9, 10, 11};
    /**
     * Has one x,y pair for each entry of vaultFrames, three in each.
     */
    public final int[][] vaultOffsets = {{17, 8}, {14, 15}, {0, 28}};
    public int wallTopX = 0;
    public int wallTopY = 0;
    public final byte[] climbFrames = {6, 7, 8, 7};
    public final byte[] hangFrames = {12, 13, 14, 13};
    public final byte[] crawlFrames = {0, 1, 2, 1};
    public int x;
    public int y;
    public int spriteFrame;
    public int heldItemKind;
    public int[] checkpointXs;
    public int[] checkpointYs;
    public int speedX = 4;
    public int speedY = 4;
    public final int FIRE_RANGE = 76;
    public final int FIRE_DELAY = 30;
    /**
     * The STATE_ values are distinct powers of two from 1 to 32768, so any mix of them fits in
     * state as a bit set and is tested with (state & FLAG) != 0, as the probes do with
     * STATE_CRAWL; STATE_NONE is the empty set.
     */
    public final int STATE_NONE = 0;
    public int sequenceIndex = 0;
    public int previousState;
    /**
     * A bit set of STATE_ flags. In this class only the STATE_CRAWL bit is read, and it picks the
     * box size used by the probes.
     */
    public int state;
    public int bounceStep;
    public boolean splashActive;
    public final int STATE_LEFT = 1;
    public final int STATE_RISING = 2;
    public final int STATE_FALLING = 4;
    public final int STATE_HANG = 8;
    public final int STATE_CRAWL = 16;
    public final int STATE_WALL_CLIMB = 32;
    public final int STATE_VAULT = 64;
    public final int STATE_ATTACK = 128;
    public final int STATE_FIRE = 256;
    public final int STATE_HURT = 512;
    public final int STATE_BOUNCE = 1024;
    public final int STATE_ON_MOVING_PLATFORM = 2048;
    public final int STATE_ON_SINKING_PLATFORM = 4096;
    public final int STATE_ON_LEDGE = 8192;
    public final int STATE_ON_STRUCTURE = 16384;
    public final int STATE_LIFE_LOST = 32768;
    public int jumpStep;
    public int jumpLength;
    public final int CLIMB_SPEED = 16;
    public int previousX;
    public int previousY;
    public int sinkingPlatformIndex;
    public int movingPlatformIndex;
    public int ledgeIndex;
    public int structureIndex;
    public boolean boosted;
    public boolean holdingItem;
    public int thrownX;
    public int thrownY;
    public int thrownSpeedX;
    public int thrownSpeedY;
    public int thrownDirection;
    public int thrownTimer;
    public int thrownKind;
    public int thrownTransform;
    public int facingTransform;
    public boolean invincible;
    public int splashX;
    public int splashY;
    public int splashTimer;
    public int splashKind;
    /**
     * ANIM_MASK is ANIM_LENGTH - 1 and ANIM_LENGTH is a power of two, so n & ANIM_MASK equals n %
     * ANIM_LENGTH for non-negative n; for example, 37 & 31 = 5.
     */
    public final int ANIM_MASK = 31;
    public final int ANIM_LENGTH = 32;
    public short[] throwSprite;
    public int throwStep;
    /**
     * Matches the 5 px inset written as a literal in the corner probes and in the wall-top
     * lookups, but none of those lines read this field, so changing it alone does not move them.
     */
    public final int EDGE_MARGIN = 5;

    /**
     * Only stores the canvas. Until they are assigned, x, y and state stay at their default of 0
     * and the sprite arrays stay null, and every probe reads gc, so gc must be non-null.
     */
    public Character(GameCanvas gc)
    {
        this.gc = gc;
    }

    // Collision probes; the bounding box is smaller while crawling

    public boolean isBlockedLeft() {
        // Probes sit on the box edges, and the corner probes are inset 5 px. The box is 24x28
        // normally and 34x16 while STATE_CRAWL is set, so the same probe moves when crawling
        // starts or stops.
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.isSolidAt(x, y + h / 2);
    }

    public boolean isBlockedLeftTop() {
        // Needs no box size: the left edge is x and the probe sits a fixed 5 px below y, so it
        // checks the same point whether crawling or not.
        return gc.isSolidAt(x, y + 5);
    }

    public boolean isBlockedLeftBottom() {
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.isSolidAt(x, y + h - 5);
    }

    public boolean isBlockedRight() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        // Example: a normal box at x = 50, y = 100 probes (74, 114), and a crawling box at the
        // same spot probes (84, 108).
        return gc.isSolidAt(x + w, y + h / 2);
    }

    public boolean isBlockedRightTop() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        return gc.isSolidAt(x + w, y + 5);
    }

    public boolean isBlockedRightBottom() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        // This is y + 23 for the normal box and y + 11 for the crawling box.
        return gc.isSolidAt(x + w, y + h - 5);
    }

    public boolean isBlockedTop() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        return gc.isSolidAt(x + w / 2, y);
    }

    public boolean isBlockedTopLeft() {
        return gc.isSolidAt(x + 5, y);
    }

    public boolean isBlockedTopRight() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        // Probes x + 19 for the normal box and x + 29 for the crawling box.
        return gc.isSolidAt(x + w - 5, y);
    }

    public boolean isBlockedBottom() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        // Probes the bottom edge at the horizontal centre of the box, which is x + 12 normally and
        // x + 17 while crawling.
        return gc.isSolidAt(x + w / 2, y + h);
    }

    public boolean isBlockedBottomLeft() {
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.isSolidAt(x + 5, y + h);
    }

    public boolean isBlockedBottomRight() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.isSolidAt(x + w - 5, y + h);
    }

    public int leftWallX() {
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        // Returns the edge unchanged because the left edge of the box is x itself, so the result
        // is already an x for the box; rightWallX, by contrast, needs the - w adjustment.
        return gc.solidRightEdgeAt(x, y + h / 2);
    }

    public int leftWallXTop() {
        return gc.solidRightEdgeAt(x, y + 5);
    }

    public int leftWallXBottom() {
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.solidRightEdgeAt(x, y + h - 5);
    }

    public int rightWallX() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        // solidLeftEdgeAt is probed at the right edge, and subtracting w turns the result into a
        // left-edge x. For example, a wall at 100 with normal width 24 gives x = 76.
        return gc.solidLeftEdgeAt(x + w, y + h / 2) - w;
    }

    public int rightWallXTop() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        return gc.solidLeftEdgeAt(x + w, y + 5) - w;
    }

    public int rightWallXBottom() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.solidLeftEdgeAt(x + w, y + h - 5) - w;
    }

    public int ceilingY() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        // Needs no offset, like leftWallX: the top of the box is y, so the solid's bottom edge is
        // already a y for the box.
        return gc.solidBottomEdgeAt(x + w / 2, y);
    }

    public int ceilingYLeft() {
        return gc.solidBottomEdgeAt(x + 5, y);
    }

    public int ceilingYRight() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        return gc.solidBottomEdgeAt(x + w - 5, y);
    }

    public int floorY() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        // Subtracting h turns the surface y under the feet into a top-left y. Example: a floor top
        // at 200 gives 172 for the normal box and 184 while crawling.
        return gc.solidTopEdgeAt(x + w / 2, y + h) - h;
    }

    public int floorYLeft() {
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.solidTopEdgeAt(x + 5, y + h) - h;
    }

    public int floorYRight() {
        int w = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_WIDTH : CHARACTER_NORMAL_WIDTH;
        int h = (state & STATE_CRAWL) != 0 ? CHARACTER_CRAWLING_HEIGHT : CHARACTER_NORMAL_HEIGHT;
        return gc.solidTopEdgeAt(x + w - 5, y + h) - h;
    }

    // Stores the surface point of the tile under the character's right edge in wallTopX/wallTopY
    public void findRightWallTop() {
        int right = x + CHARACTER_NORMAL_WIDTH;
        int tileX = right / 16;
        // Samples 13 px below y, which is the 5 px inset plus 8. Example: x = 100, y = 40 gives
        // tileX = 124 / 16 = 7 and tileY = 53 / 16 = 3, so wallTopY becomes 48 plus the second
        // value in that block's tileBounds row.
        int probeY = y + 5 + 8;
        int tileY = probeY / 16;
        try {
            wallTopX = x + CHARACTER_NORMAL_WIDTH;
            // Grid cells hold 1-based block ids, so a cell value of 0 indexes -1. That, or a tile
            // outside the grid, throws into the catch, which only logs. wallTopX has already been
            // written by then, but wallTopY keeps its previous value. The right edge always uses the
            // normal width, even while crawling.
            wallTopY = tileY * 16 + gc.camera.tileBounds[gc.camera.grid[tileY][tileX] - 1][1];
        } catch (Exception e) {
            mcMain.log("setTompRightTile : sxt : " + tileX);
            mcMain.log("setTompRightTile : syt : " + tileY);
        }
    }

    // Stores the surface point of the tile under the character's left edge in wallTopX/wallTopY
    public void findLeftWallTop() {
        int left = this.x;
        // Tiles are 16 px, so x = 31 falls in column 1 and x = 32 in column 2. Java division
        // truncates toward zero, so x from -15 to -1 also maps to column 0.
        int tileX = left / 16;
        int probeY = y + 5 + 8;
        int tileY = probeY / 16;
        try {
            wallTopX = this.x;
            // Same lookup as findRightWallTop at the left edge. On failure wallTopX is updated but wallTopY is
            // left unchanged.
            wallTopY = tileY * 16 + gc.camera.tileBounds[gc.camera.grid[tileY][tileX] - 1][1];
        } catch (Exception e) {
            mcMain.log("setTompLeftTile : sxt : " + tileX);
            mcMain.log("setTompLeftTile : syt : " + tileY);
        }
    }

    /**
     * Keeps the normal-width box inside the level horizontally. The normal width is used even
     * while crawling.
     */
    public void clampX() {
        // Example with a 640 px wide map: x = 630 becomes 616 and x = -3 becomes 0.
        if (x < 0) {
            x = 0;
        } else if (x > gc.camera.mapWidthPixels - CHARACTER_NORMAL_WIDTH) {
            x = gc.camera.mapWidthPixels - CHARACTER_NORMAL_WIDTH;
        }
    }

    /**
     * Keeps y between 0 and mapHeightPixels - 28, using the normal height even while crawling; on
     * a 320 px tall map, y is capped at 292.
     */
    public void clampY() {
        if (y < 0) {
            y = 0;
        } else if (y > gc.camera.mapHeightPixels - CHARACTER_NORMAL_HEIGHT) {
            y = gc.camera.mapHeightPixels - CHARACTER_NORMAL_HEIGHT;
        }
    }

    /**
     * Rewrites four specific short values in both normalSprite and crawlSprite in place, each to a
     * fixed replacement, and leaves every other value as it is. Both arrays must be non-null, and
     * the else-if chain changes each entry at most once per call.
     */
    public void upgradeTiles() {
        for (int i = 0; i < normalSprite.length; i++) {
            if (normalSprite[i] == -190) {
                normalSprite[i] = -14;
            } else if (normalSprite[i] == -768) {
                normalSprite[i] = -624;
            } else if (normalSprite[i] == -1519) {
                normalSprite[i] = -1423;
            } else if (normalSprite[i] == -2304) {
                normalSprite[i] = -1968;
            }
        }

        // Applies the same mapping as the loop above, in a separate loop because the two arrays
        // can differ in length.
        for (int i = 0; i < crawlSprite.length; i++) {
            if (crawlSprite[i] == -190) {
                crawlSprite[i] = -14;
            } else if (crawlSprite[i] == -768) {
                crawlSprite[i] = -624;
            } else if (crawlSprite[i] == -1519) {
                crawlSprite[i] = -1423;
            } else if (crawlSprite[i] == -2304) {
                crawlSprite[i] = -1968;
            }
        }
    }

    /**
     * Applies the reverse of upgradeTiles' four pairs to the same two arrays. It does not track
     * which entries upgradeTiles changed, so an entry that already held one of the replacement
     * values before the upgrade is also mapped back.
     */
    public void downgradeTiles() {
        for (int i = 0; i < normalSprite.length; i++) {
            if (normalSprite[i] == -14) {
                normalSprite[i] = -190;
            } else if (normalSprite[i] == -624) {
                normalSprite[i] = -768;
            } else if (normalSprite[i] == -1423) {
                normalSprite[i] = -1519;
            } else if (normalSprite[i] == -1968) {
                normalSprite[i] = -2304;
            }
        }

        for (int i = 0; i < crawlSprite.length; i++) {
            if (crawlSprite[i] == -14) {
                crawlSprite[i] = -190;
            } else if (crawlSprite[i] == -624) {
                crawlSprite[i] = -768;
            } else if (crawlSprite[i] == -1423) {
                crawlSprite[i] = -1519;
            } else if (crawlSprite[i] == -1968) {
                crawlSprite[i] = -2304;
            }
        }
    }
}
