/**
 * The level's lion heads and their fire. loadLevel fills the arrays from the level file;
 * updateLions moves them.
 */
public class Hud {
    /** Lion frame 32x32; the fire strip is 26 wide. */
    public final int LION_WIDTH = 32;
    public final int LION_HEIGHT = 32;
    public final int FIRE_WIDTH = 26;
    /** Fire frames over the 26x84 fireSprite: {0, start row, 26, height}. */
    public final int[][] fireFrames = { { 0, 0, 26, 12 }, { 0, 12, 26, 20 }, { 0, 32, 26, 24 }, { 0, 56, 26, 28 } };
    /** Fire cooldown shared by all lions. */
    public int fireTimer;

    public int count;
    public int[] xs;
    public int[] ys;
    public int[] minYs;
    public int[] maxYs;
    public int[] bobDirs;
    public int[] stepDelays;
    public int[] stepSizes;
    public int[] transforms;
    public int[] fireXs;
    public int[] fireYs;
    public int[] fireDirs;
    public boolean[] firing;
    public int[] fireTicks;
    public int[] poseFrames;
    public int[] fireTransforms;
    public int[] fireFrameIndexes;
    public short[] lionSprite;
    public short[] fireSprite;
}
