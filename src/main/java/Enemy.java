import javax.microedition.lcdui.Image;

/**
 * The boss: walks between waypoints, throws bones, and runs off when beaten. loadLevel fills it
 * from the level file; processDog moves it.
 */
public class Enemy {
    /** actionFlags bits drawn with their own sheet: hit and defeated. */
    public final int FLAG_HIT = 0x20;
    public final int FLAG_DEFEATED = 0x40;
    /** Sheet sizes: hit pose 41x41, body frame 35x31, defeated pose 36x37. */
    public final int HIT_WIDTH = 41;
    public final int HIT_HEIGHT = 41;
    public final int BODY_WIDTH = 35;
    public final int BODY_HEIGHT = 31;
    public final int DEATH_WIDTH = 36;
    public final int DEATH_HEIGHT = 37;
    /** The taller poses share the body's bottom edge. */
    public final int dogHeightExtra = 31;
    /** Body-sheet frames: 0 idle, 1-3 walk, 4 climb, 5-6 throw. */
    public final int[] walkFrames = { 1, 2, 3, 2 };
    public final int[] throwFrames = { 5, 6 };
    /** Start vy and life of an arc bone. */
    public final int[] startVy = { -3 };
    public final int[] startLife = { 50 };

    /** Waypoints: x, y, then the neighbour index to the left, right, up and down. */
    public int[][] pathData;
    public int pathIndex;
    public int targetPoint;
    public int posX;
    public int posY;
    public int health;

    public int bulletCount;
    public boolean[] bulletActive;
    public int[] bulletXs;
    public int[] bulletYs;
    public int[] bulletDxs;
    public int[] bulletDys;
    public int[] bulletTypes;
    public int[] bulletTimers;
    public int[] bulletTransforms;
    public int[] bulletDirs;

    public short[] bodySprite;
    public short[] hitSprite;
    public short[] dieSprite;
    public Image bossImage;

    public int actionFlags;
    public int savedFlags;
    public int dogAnimFrame;
    public int tick;
    public int frameIndex;
    public int hurtTimer;
    public int exitTimer;
    public int dogTransform;
}
