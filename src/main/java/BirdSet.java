import javax.microedition.lcdui.Image;

/**
 * The level's things to meet and collect: the exit, turtles, dumplings, bows, wings and the two
 * kinds of item bag, with the item sprites. loadLevel fills it from the level file.
 */
public class BirdSet {
    /** Boss bullet sprites: 10x10 (tomatoSprite, type 0) and 10x10 (eggSprite, type 1). */
    public final int TOMATO_WIDTH = 10;
    public final int TOMATO_HEIGHT = 10;
    public final int EGG_WIDTH = 10;
    public final int EGG_HEIGHT = 10;

    public boolean hasExit;
    public int exitX;
    public int exitY;
    public short[] exitSprite;

    public int turtleCount;
    public int[] turtleXs;
    public int[] turtleYs;
    public int[] turtleStates;
    public int[] turtleTimers;
    public short[] turtleSprite;

    public int dumplingCount;
    public int[] dumplingXs;
    public int[] dumplingYs;
    public boolean[] dumplingEaten;
    public boolean[] dumplingShown;
    public Image dumplingImage;
    public Image dumplingPanImage;

    public int bowCount;
    public int[] bowXs;
    public int[] bowYs;
    public boolean[] bowTaken;
    public short[] bowSprite;
    public Image[] dragonImages;
    public Image heartPopupImage;

    public int pickupCount;
    public int[] pickupXs;
    public int[] pickupYs;
    public boolean[] pickupTaken;
    public short[] pickupSprite;

    public int tomatoBagCount;
    public int[] tomatoBagXs;
    public int[] tomatoBagYs;
    public boolean[] tomatoBagEmpty;
    public int[] tomatoBagRefillTimers;

    public int eggBagCount;
    public int[] eggBagXs;
    public int[] eggBagYs;
    public boolean[] eggBagEmpty;
    public int[] eggBagRefillTimers;

    public Image tomatoBagImage;
    public Image tomatoImage;
    public Image tomatoFramesImage;
    public Image eggBagImage;
    public Image eggImage;
    public Image eggFramesImage;
    public Image heldItemBoxImage;
    public short[] tomatoSprite;
    public short[] eggSprite;
    public short[] tomatoSplashSprite;
    public short[] eggSplashSprite;
    public short[] thrownEggSprite;

    public int popupTimer;
    public int popupX;
    public int popupY;
    public int hudOffset;
}
