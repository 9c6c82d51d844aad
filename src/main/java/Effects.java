/**
 * The level's hornets, each carrying a droppable shot (count group), and the birds that swoop
 * between two corners (spawnCount group). loadLevel fills the arrays; processHornets moves them.
 */
public class Effects {
    /** Bird frame 24x20, death frame 23x19, shot 8x13. */
    public final int W1 = 24;
    public final int H1 = 20;
    public final int W2 = 23;
    public final int H2 = 19;
    public final int W3 = 8;
    public final int H3 = 13;

    public int count;
    public int[] bx;
    public int[] by;
    public int[] px;
    public int[] py;
    public int[] dx;
    public int[] dy;
    public int[] fx;
    public int[] fy;
    public int[] tx;
    public boolean[] ty;
    public boolean[] done;
    public boolean[] shown;
    public boolean[] flagS;
    public int[] lifeA;

    public int spawnCount;
    public int[] sx;
    public int[] sy;
    public int[] lx;
    public int[] ly;
    public int[] hx;
    public int[] hy;
    public int[] cx;
    public int[] cy;
    public int[] wx;
    public int[] wy;
    public boolean[] kx;
    public boolean[] ky;
    public int[] ex;

    public short[] birdSprite;
    public short[] birdFireSprite;
    public short[] dieSprite;
}
