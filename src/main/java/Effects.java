/**
 * The level's hornets, each carrying a droppable shot (hornetCount group), and the birds that swoop
 * between two corners (swooperCount group). loadLevel fills the arrays; processHornets moves them.
 */
public class Effects {
    /** Bird frame 24x20, death frame 23x19, shot 8x13. */
    public final int BIRD_WIDTH = 24;
    public final int BIRD_HEIGHT = 20;
    public final int DEATH_WIDTH = 23;
    public final int DEATH_HEIGHT = 19;
    public final int SHOT_WIDTH = 8;
    public final int SHOT_HEIGHT = 13;

    public int hornetCount;
    public int[] hornetXs;
    public int[] hornetYs;
    public int[] hornetStartXs;
    public int[] hornetStartYs;
    public int[] shotXs;
    public int[] shotYs;
    public int[] hornetAnimFrames;
    public int[] hornetTransforms;
    public int[] hornetDirs;
    public boolean[] shotDropped;
    public boolean[] shotSpent;
    public boolean[] hornetRemoved;
    public boolean[] hornetDead;
    public int[] hornetDeathTimers;

    public int swooperCount;
    public int[] swooperXs;
    public int[] swooperYs;
    public int[] swooperMinXs;
    public int[] swooperMinYs;
    public int[] swooperMaxXs;
    public int[] swooperMaxYs;
    public int[] swooperAnimFrames;
    public int[] swooperTransforms;
    public int[] swooperDirXs;
    public int[] swooperDirYs;
    public boolean[] swooperActive;
    public boolean[] swooperDead;
    public int[] swooperDeathTimers;

    public short[] birdSprite;
    public short[] birdFireSprite;
    public short[] dieSprite;
}
