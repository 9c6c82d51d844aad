/**
 * The level's lion heads and their fire. loadLevel fills the arrays from the level file;
 * updateLions moves them.
 */
public class Hud {
    /** Lion frame 32x32; the fire strip is 26 wide. */
    public final int W1 = 32;
    public final int H1 = 32;
    public final int W2 = 26;
    /** Fire frames over the 26x84 fireSprite: {0, start row, 26, height}. */
    public final int[][] fireFrames = { { 0, 0, 26, 12 }, { 0, 12, 26, 20 }, { 0, 32, 26, 24 }, { 0, 56, 26, 28 } };
    /** Fire cooldown shared by all lions. */
    public int fireTimer;

    public int count;
    public int[] xs;
    public int[] ys;
    public int[] widths;
    public int[] heights;
    public int[] states;
    public int[] values;
    public int[] types;
    public int[] speeds;
    public int[] minX;
    public int[] maxX;
    public int[] dirs;
    public boolean[] alive;
    public int[] timers;
    public int[] phases;
    public int[] offsets;
    public int[] counts;
    public short[] lionSprite;
    public short[] fireSprite;
}
