/**
 * The level's snakes and their shots. loadLevel fills the arrays from the level file;
 * runningDogY moves them.
 */
public class SnakeSet {
    /** Body frame 23x17, death frame 27x14, shot 9x4. */
    public final int W1 = 23;
    public final int H1 = 17;
    public final int W2 = 27;
    public final int H2 = 14;
    public final int W3 = 9;
    public final int H3 = 4;
    /** Lowers the death frame so its bottom meets the body's. */
    public final int tailExtra = 17;

    public int count;
    public int[] xs;
    public int[] ys;
    public int[] widths;
    public int[] heights;
    public int[] frames;
    public int[] kinds;
    public boolean[] alive;
    public int[] speeds;
    public int[] minX;
    public int[] maxX;
    public int[] dirs;
    public int[] timers;
    public boolean[] visible;
    public boolean[] active;
    public int[] phases;
    public int[] offsets;
    public int[] counts;
    public int[] marks;
    public int[] fxs;
    public int[] fys;
    public short[] bodySprite;
    public short[] bloodSprite;
    public short[] dieSprite;
}
