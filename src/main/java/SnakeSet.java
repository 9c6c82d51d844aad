/**
 * The level's snakes and their shots. loadLevel fills the arrays from the level file;
 * runningDogY moves them.
 */
public class SnakeSet {
    /** Body frame 23x17, death frame 27x14, shot 9x4. */
    public final int BODY_WIDTH = 23;
    public final int BODY_HEIGHT = 17;
    public final int DEATH_WIDTH = 27;
    public final int DEATH_HEIGHT = 14;
    public final int SHOT_WIDTH = 9;
    public final int SHOT_HEIGHT = 4;
    /** Lowers the death frame so its bottom meets the body's. */
    public final int snakeHeightExtra = 17;

    public int count;
    public int[] xs;
    public int[] ys;
    public int[] minXs;
    public int[] maxXs;
    public int[] stepDelays;
    public int[] stepSizes;
    public boolean[] dead;
    public int[] deathTimers;
    public int[] animFrames;
    public int[] transforms;
    public int[] dirs;
    public int[] stepTimers;
    public boolean[] shotFlying;
    public boolean[] active;
    public int[] shotDirs;
    public int[] shotTransforms;
    public int[] shotTicks;
    public int[] marks;
    public int[] shotXs;
    public int[] shotYs;
    public short[] bodySprite;
    public short[] shotSprite;
    public short[] dieSprite;
}
