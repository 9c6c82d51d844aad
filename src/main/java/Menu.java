/**
 * The level's snails. loadLevel fills the arrays from the level file; processSnails moves them.
 */
public class Menu {
    /** Climb frame (11x20) and death frame (9x13) sizes; the crawl frame is 20x11. */
    public final int W2 = 11;
    public final int H2 = 20;
    public final int W3 = 9;
    public final int H3 = 13;

    public int count;
    public int[] xs;
    public int[] ys;
    public int[] widths;
    public int[] heights;
    public int[] states;
    public int[] types;
    public int[] speeds;
    public int[] rangeA;
    public int[] flags;
    public boolean[] alive;
    public int[] hits;
    public short[] moveSprite;
    public short[] turnSprite;
    public short[] dieSprite;
}
