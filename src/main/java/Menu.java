/**
 * The level's snails. loadLevel fills the arrays from the level file; processSnails moves them.
 */
public class Menu {
    /** Climb frame (11x20) and death frame (9x13) sizes; the crawl frame is 20x11. */
    public final int CLIMB_WIDTH = 11;
    public final int CLIMB_HEIGHT = 20;
    public final int DEATH_WIDTH = 9;
    public final int DEATH_HEIGHT = 13;

    public int count;
    public int[] xs;
    public int[] ys;
    public int[] minYs;
    public int[] maxYs;
    public int[] stepTimers;
    public int[] stepDelays;
    public int[] dirs;
    public int[] transforms;
    public int[] animFrames;
    public boolean[] dead;
    public int[] deathTimers;
    public short[] crawlSprite;
    public short[] climbSprite;
    public short[] dieSprite;
}
