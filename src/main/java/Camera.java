import javax.microedition.lcdui.Image;

/**
 * The level map and the view onto it: the tile grid, the tile tables, the scroll position and the
 * map's moving parts (structures, falling blocks, sinking and moving platforms, ledges).
 * loadLevel fills it from the level file.
 */
public class Camera {
    public final int TILE_SIZE = 16;
    /** Largest step (px per tick) that still runs the wall, floor and ceiling probes. */
    public final int MAX_WALK_SPEED = 8;
    /** Distance the view keeps between the player and its trailing edge. */
    public final int scrollMargin = 60;

    /** Tile ids [tileY][tileX]; 0 is empty, id v is cell v-1 of tileImage. */
    public byte[][] grid;
    /** Number of tile rows (the outer index of grid). */
    public int rowCount;
    /** Number of tile columns. */
    public int columnCount;
    public int mapWidthPixels;
    public int mapHeightPixels;
    /**
     * Solid box {left, top, width, height} inside the 16-px tile, per tile id (row id - 1). A left
     * or top of 16 would make the tile passable. Tile 1 is the ground, solid from 6 px down (a
     * player stands on row 11 at y 155, where the tips wait); tile 3 is a slab 8 px thick, low
     * enough over the ground to crawl under; tile 4 is solid from 3 px down (a player stands on
     * row 7 at y 88, where a tip waits); every other tile is a full block.
     */
    public int[][] tileBounds = new int[64][];
    {
        for (int i = 0; i < tileBounds.length; i++) {
            tileBounds[i] = new int[] { 0, 0, 16, 16 };
        }
        tileBounds[0] = new int[] { 0, 6, 16, 10 };
        tileBounds[2] = new int[] { 0, 0, 16, 8 };
        tileBounds[3] = new int[] { 0, 3, 16, 13 };
    }
    /** Tile ids stamped as a 2-wide, 4-tall patch where a falling block lands. */
    public byte[][] blockTiles = { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 } };
    public boolean flip;
    public Image tileImage;
    public Image waterTileImage;

    public int scrollX;
    public int scrollY;

    public int structureCount;
    public int[] structureXs;
    public int[] structureYs;
    public Image structureImage;
    public Image structureImage2;

    public int fallCount;
    public int[] fallXs;
    public int[] fallYs;
    public int[] fallTargetYs;
    public boolean[] fallActive;
    public int[] fallSpeedSteps;
    public int[] fallFlags;
    public Image fallingBlockImage;

    public int sinkingPlatformCount;
    public int[] sinkingPlatformStartXs;
    public int[] sinkingPlatformRestYs;
    public int[] sinkingPlatformXs;
    public int[] sinkingPlatformYs;
    public int[] sinkingPlatformSpeeds;
    public int[] sinkingPlatformStandTicks;
    public int[] sinkingPlatformFlags;
    public short[] sinkingPlatformSprite;

    public int movingPlatformCount;
    public int[] movingPlatformXs;
    public int[] movingPlatformYs;
    public int[] movingPlatformMinXs;
    public int[] movingPlatformMaxXs;
    public int[] movingPlatformDirs;
    public int[] movingPlatformSteps;
    public short[] movingPlatformSprite;

    public int ledgeCount;
    public int[] ledgeXs;
    public int[] ledgeYs;
    public short[] ledgeSprite;
}
