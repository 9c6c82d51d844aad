import javax.microedition.lcdui.Image;

/**
 * The level's things to meet and collect: the exit, turtles, dumplings, bows, wings and the two
 * kinds of item bag, with the item sprites. loadLevel fills it from the level file.
 */
public class BirdSet {
    /** Boss bullet sprites: 10x10 (spikeSprite, type 0) and 10x10 (coinSprite, type 1). */
    public final int W1 = 10;
    public final int H1 = 10;
    public final int W2 = 10;
    public final int H2 = 10;

    public boolean hasBonus;
    public int bonusX;
    public int bonusY;
    public short[] leverSprite;

    public int count;
    public int[] mx;
    public int[] my;
    public int[] ms;
    public int[] mt;
    public short[] turtleSprite;

    public int dumplingCount;
    public int[] dumplingXs;
    public int[] dumplingYs;
    public boolean[] dumplingEaten;
    public boolean[] dumplingShown;
    public Image dumplingImage;
    public Image dumplingPanImage;

    public int trapCount;
    public int[] trapXs;
    public int[] trapYs;
    public boolean[] trapUsed;
    public short[] trapSprite;
    public Image[] trapImages;
    public Image trapBaseImage;

    public int pickupCount;
    public int[] pickupXs;
    public int[] pickupYs;
    public boolean[] pickupTaken;
    public short[] pickupSprite;

    public int propCount;
    public int[] propXs;
    public int[] propYs;
    public boolean[] propUsed;
    public int[] propStates;

    public int crateCount;
    public int[] crateXs;
    public int[] crateYs;
    public boolean[] crateUsed;
    public int[] crateStates;

    public Image eggBagImage;
    public Image lifeImage;
    public Image ladderImage;
    public Image eggImage;
    public Image tmtBagImage;
    public Image bulletSalverImage;
    public Image flashLifeImage;
    public short[] spikeSprite;
    public short[] coinSprite;
    public short[] eggSprite;
    public short[] brickSprite;
    public short[] chestSprite;

    public int popupTimer;
    public int popupX;
    public int popupY;
    public int hudOffset;
}
