import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas that owns the per-level objects (mmp, mmc, mme, mmk, mmh, mmf, mmb,
 * mmd). loadLevel builds them and releaseLevel drops them.
 */
public class GameCanvas extends FullCanvas implements Runnable {
  public boolean paused = false;

  public int titleY = -41;

  public int offsetX = 150;

  public int phase = 0;

  public boolean gameOver = false;

  public boolean fromSettings = false;

  public Image backImage;
  public Image backgroundImage;
  public Image overlayImage;
  public Image fontImage;
  public Image buttonImage;
  public Image heartImage;
  public Image tileImage;

  public int frameIndex = 0;

  public int extraFlag = 0;

  private final int stateLoad;
  private final int stateMenu;
  private final int stateHelp;
  private final int stateSelect;
  private final int stateBest;
  private final int stateGame;

  private static int levelIndex = -1;

  private int score;

  private final int menuX;
  private final int menuY;

  private int timeLeft;

  public Camera mmp;

  public Character mmc;

  public Menu mme;

  public SnakeSet mmk;

  public Hud mmh;

  public Effects mmf;

  public BirdSet mmb;

  public Enemy mmd;

  // 下落方块的速度表
  private static final byte[] fallSteps = {-8, -4, -2, -1, 0, 1, 2, 4, 8};

  //菜单项
  private String[] menuItems;
  //选中的菜单项
  private int menuIndex;

  public static boolean actionTriggered = false;

  private Image[] digitImages;
  private Image[] enemyImages;
  private Image[] offImages;
  private Image[] monsterImages;
  private Image[] stageImages;
  private Image[] iconImages;

  private boolean loaded;

  private short[] bombSprite;

  private Image tilesImage;
  private Image tilesImage2;
  public Image platformImage;
  public Image platformImage2;
  private Image cloudImage;

  private short[] itemSprite;
  private short[] spikeSprite;
  private short[] eggSprite;

  private Image eggBagImage;
  private Image lifeImage;
  private Image ladderImage;
  private Image eggImage;
  private Image tmtBagImage;
  private Image bulletSalverImage;

  private short[] coinSprite;

  private Image flashLifeImage;

  private short[] brickSprite;
  private short[] chestSprite;

  private short[] standSprite;
  private short[] walkSprite;
  private short[] jumpSprite;
  private short[] hurtSprite;
  private short[] attackSprite;
  private short[] dieSprite;

  private Image heroImage;

  private short[] pointSprite;
  private short[] windSprite;
  private short[] leverSprite;
  private short[] trapSprite;

  private Image trapOpenImage;
  private Image trapClosedImage;
  private Image trapBaseImage;

  private short[] bossBodySprite;
  private short[] bossFireSprite;
  private short[] bossDieSprite;

  private Image bossImage;

  private String[] dialogA;
  private String[] dialogB;
  private String[] dialogC;
  private String[] dialogD;
  private String[] dialogF;

  public int gameState;

  private int lastState;

  public int currentLevel;

  public String message;

  public char[] helpText;

  private int lineIndex;

  private long lastFrameTime;

  private long lastSecondTime;

  private int bossHealth;

  private int startTime;

  private int mkAteBowNum;

  private int pointsTotal;

  private String[] levelNames;

  public static Player music;

  public static String stage = "";

  private RecordStore recordStore;

  private boolean soundOn;

  private int[] bestTimes;

  private int selection;

  //===========================================================================================
  private void loadLevel() {
    // stage names the routine that ran last; it is set on entry to loadLevel and processMap.
    stage = "loadLevelRes";
    mmp = new Camera();
    mmc = new Character(this);
    mme = new Menu();
    mmk = new SnakeSet();
    mmh = new Hud();
    mmf = new Effects();
    mmb = new BirdSet();
    DataInputStream levelDataInputStream = null;

    // The reads below must follow the resource layout exactly: sizes, grid bytes, bonus, time,
    // checkpoints, then each object group with its count first, then the boss data. Reordering or
    // skipping any read shifts every later field.
    try {

      // The resource name is the level number, so levelIndex 3 reads "/3". A missing resource or a
      // short file throws into the catch below, and whatever was read so far stays in place.
      levelDataInputStream = new DataInputStream(
        getClass().getResourceAsStream("/" + levelIndex));
      updateScroll();
      mmp.cols = levelDataInputStream.readInt();
      mmp.rows = levelDataInputStream.readInt();

      // The first int sizes the outer dimension and gives mapHeightPixels; the second gives
      // mapWidthPixels. So grid is indexed [tileY][tileX], as processMap uses it, whatever the
      // field names say. With 16-pixel tiles, 12 then 40 gives a 640×192 map.
      mmp.grid = new byte[mmp.cols]
        [mmp.rows];
      mmp.mapWidthPixels = mmp.rows * 16;

      mmp.mapHeightPixels = mmp.cols * 16;
      mcMain.log("mmp.mapWIDTH : " + mmp.mapWidthPixels + "    mmp.mapHEIGHT : " + mmp.mapHeightPixels);
      mcMain.log("" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L);
      for (int row = 0; row < mmp.grid.length; row++) {
        for (int col = 0; col < mmp.grid[row].length; col++) {
          mmp.grid[row][col] = levelDataInputStream.readByte();

        }
      }

      mmb.hasBonus = false;
      if (levelDataInputStream.readInt() != 0) {
        mmb.hasBonus = true;
        mmb.bonusX = levelDataInputStream.readInt();
        mmb.bonusY = levelDataInputStream.readInt();
      }

      // Levels 0, 1, 3, 4, 7 and 8 reset the clock, startTime and score. Every other level adds
      // its time to what is left, so time carries across those levels.
      if (levelIndex != 0 && levelIndex != 1 && levelIndex != 3 && levelIndex != 4 && levelIndex != 7 && levelIndex != 8) {
        timeLeft += levelDataInputStream.readInt();
      } else {
        timeLeft = levelDataInputStream.readInt();
        startTime = timeLeft;
        score = 0;
      }

      // At least one checkpoint is required, because entry 0 is the hero's start position. A count
      // of 0 throws at that use and abandons the rest of the load.
      int checkpointCount = levelDataInputStream.readInt();
      mmc.animTimes = new int[checkpointCount];
      mmc.animSteps = new int[checkpointCount];

      for (int i = 0; i < checkpointCount; i++) {
        mmc.animTimes[i] = levelDataInputStream.readInt();
        mmc.animSteps[i] = levelDataInputStream.readInt();
      }

      mmc.posX = mmc.animTimes[0];
      mmc.posY = mmc.animSteps[0];

      mmc.fireCooldown = 150;

      // Only level 5 copies the stored mkAteBowNum into the new character.
      if (levelIndex == 5) {
        mmc.mkAteBowNum = mkAteBowNum;
      }
      mcMain.log("mmc.mkAteBowNum : " + mmc.mkAteBowNum);
      mme.count = levelDataInputStream.readInt();
      if (mme.count > 0) {
        mme.xs = new int[mme.count];
        mme.ys = new int[mme.count];
        mme.widths = new int[mme.count];
        mme.heights = new int[mme.count];
        mme.states = new int[mme.count];
        mme.types = new int[mme.count];
        mme.speeds = new int[mme.count];
        mme.rangeA = new int[mme.count];
        mme.flags = new int[mme.count];
        mme.alive = new boolean[mme.count];
        mme.hits = new int[mme.count];

        for (int i = 0; i < mme.count; i++) {
          mme.xs[i] = levelDataInputStream.readInt();
          mme.ys[i] = levelDataInputStream.readInt();
          mme.widths[i] = levelDataInputStream.readInt();
          mme.heights[i] = levelDataInputStream.readInt();
          mme.states[i] = 0;
          mme.types[i] = levelDataInputStream.readInt();
          mme.speeds[i] = levelDataInputStream.readInt();
          mme.rangeA[i] = levelDataInputStream.readInt();
        }
      } else {
        // An empty group is dropped to null, so code using mme, mmk or mmh must check for null, as
        // the sprite loading below does.
        mme = null;
      }

      mmk.count = levelDataInputStream.readInt();
      if (mmk.count > 0) {
        mmk.xs = new int[mmk.count];
        mmk.ys = new int[mmk.count];
        mmk.widths = new int[mmk.count];
        mmk.heights = new int[mmk.count];
        mmk.frames = new int[mmk.count];
        mmk.kinds = new int[mmk.count];
        mmk.alive = new boolean[mmk.count];
        mmk.speeds = new int[mmk.count];
        mmk.minX = new int[mmk.count];
        mmk.maxX = new int[mmk.count];
        mmk.dirs = new int[mmk.count];
        mmk.timers = new int[mmk.count];
        mmk.visible = new boolean[mmk.count];
        mmk.active = new boolean[mmk.count];
        mmk.phases = new int[mmk.count];
        mmk.offsets = new int[mmk.count];
        mmk.counts = new int[mmk.count];
        mmk.marks = new int[mmk.count];
        mmk.fxs = new int[mmk.count];
        mmk.fys = new int[mmk.count];
        for (int i = 0; i < mmk.count; i++) {
          mmk.xs[i] = levelDataInputStream.readInt();
          mmk.ys[i] = levelDataInputStream.readInt();
          mmk.widths[i] = levelDataInputStream.readInt();
          mmk.heights[i] = levelDataInputStream.readInt();
          mmk.frames[i] = levelDataInputStream.readInt();
          mmk.kinds[i] = levelDataInputStream.readInt();
          mmk.visible[i] = false;
        }
      } else {
        mmk = null;
      }

      mmh.count = levelDataInputStream.readInt();
      if (mmh.count > 0) {
        mmh.xs = new int[mmh.count];
        mmh.ys = new int[mmh.count];
        mmh.widths = new int[mmh.count];
        mmh.heights = new int[mmh.count];
        mmh.states = new int[mmh.count];
        mmh.values = new int[mmh.count];
        mmh.types = new int[mmh.count];
        mmh.speeds = new int[mmh.count];
        mmh.minX = new int[mmh.count];
        mmh.maxX = new int[mmh.count];
        mmh.dirs = new int[mmh.count];
        mmh.alive = new boolean[mmh.count];
        mmh.timers = new int[mmh.count];
        mmh.phases = new int[mmh.count];
        mmh.offsets = new int[mmh.count];
        mmh.counts = new int[mmh.count];

        for (int i = 0; i < mmh.count; i++) {
          mmh.xs[i] = levelDataInputStream.readInt();
          mmh.ys[i] = levelDataInputStream.readInt();
          mmh.widths[i] = levelDataInputStream.readInt();
          mmh.heights[i] = levelDataInputStream.readInt();
          mmh.states[i] = 1;
          mmh.values[i] = levelDataInputStream.readInt();
          mmh.types[i] = levelDataInputStream.readInt();
        }
      } else {
        mmh = null;
      }

      mmf.count = levelDataInputStream.readInt();
      if (mmf.count > 0) {
        mmf.bx = new int[mmf.count];
        mmf.by = new int[mmf.count];
        mmf.px = new int[mmf.count];
        mmf.py = new int[mmf.count];
        mmf.fx = new int[mmf.count];
        mmf.fy = new int[mmf.count];
        mmf.tx = new int[mmf.count];
        mmf.ty = new boolean[mmf.count];
        mmf.dx = new int[mmf.count];
        mmf.dy = new int[mmf.count];
        mmf.done = new boolean[mmf.count];
        mmf.shown = new boolean[mmf.count];
        mmf.flagS = new boolean[mmf.count];
        mmf.lifeA = new int[mmf.count];

        for (int i = 0; i < mmf.count; i++) {
          mmf.px[i] = mmf.bx[i] = levelDataInputStream.readInt();
          // Each effect keeps its base point and a second point offset by (5, 18).
          mmf.dx[i] = mmf.bx[i] + 5;
          mmf.py[i] = mmf.by[i] = levelDataInputStream.readInt();
          mmf.dy[i] = mmf.by[i] + 18;
        }
      }

      mmf.spawnCount = levelDataInputStream.readInt();
      if (mmf.spawnCount > 0) {
        mmf.sx = new int[mmf.spawnCount];
        mmf.sy = new int[mmf.spawnCount];
        mmf.lx = new int[mmf.spawnCount];
        mmf.ly = new int[mmf.spawnCount];
        mmf.hx = new int[mmf.spawnCount];
        mmf.hy = new int[mmf.spawnCount];
        mmf.cx = new int[mmf.spawnCount];
        mmf.cy = new int[mmf.spawnCount];
        mmf.wx = new int[mmf.spawnCount];
        mmf.wy = new int[mmf.spawnCount];
        mmf.kx = new boolean[mmf.spawnCount];
        mmf.ky = new boolean[mmf.spawnCount];
        mmf.ex = new int[mmf.spawnCount];
        for (int i = 0; i < mmf.spawnCount; i++) {
          mmf.lx[i] = levelDataInputStream.readInt();
          mmf.sy[i] = mmf.ly[i] = levelDataInputStream.readInt();
          mmf.hx[i] = levelDataInputStream.readInt();
          mmf.hy[i] = levelDataInputStream.readInt();

          // 根据主角的起点决定方向
          if (mmf.hx[i] > mmc.posX) {
            mmf.sx[i] = mmf.hx[i];
            mmf.wx[i] = -1;
            mmf.wy[i] = 1;
            mmf.cy[i] = 8192;
          } else {
            mmf.sx[i] = mmf.lx[i];
            mmf.wx[i] = 1;
            mmf.wy[i] = 1;
            mmf.cy[i] = 0;
          }
        }
      } else if (mmf.count == 0) {
        mmf = null;
      }

      // mmb is never set to null here, so later code reads its counts directly.
      mmb.count = levelDataInputStream.readInt();
      if (mmb.count > 0) {
        mmb.mx = new int[mmb.count];
        mmb.my = new int[mmb.count];
        mmb.ms = new int[mmb.count];
        mmb.mt = new int[mmb.count];
        for (int i = 0; i < mmb.count; i++) {
          mmb.mx[i] = levelDataInputStream.readInt();
          mmb.my[i] = levelDataInputStream.readInt();
        }
      }

      mmp.entryCount = levelDataInputStream.readInt();
      if (mmp.entryCount > 0) {

        mmp.entryIds = new int[mmp.entryCount];
        mmp.entryVals = new int[mmp.entryCount];

        for (int i = 0; i < mmp.entryCount; i++) {
          mmp.entryIds[i] = levelDataInputStream.readInt();
          mmp.entryVals[i] = levelDataInputStream.readInt();
        }
      }

      mmp.fallCount = levelDataInputStream.readInt();
      if (mmp.fallCount > 0) {

        mmp.fallXs = new int[mmp.fallCount];
        mmp.fallYs = new int[mmp.fallCount];
        mmp.fallActive = new boolean[mmp.fallCount];
        mmp.fallTargetYs = new int[mmp.fallCount];
        mmp.fallFlags = new int[mmp.fallCount];
        mmp.fallSpeedSteps = new int[mmp.fallCount];

        for (int i = 0; i < mmp.fallCount; i++) {
          mmp.fallXs[i] = levelDataInputStream.readInt();
          mmp.fallYs[i] = levelDataInputStream.readInt();
          mmp.fallTargetYs[i] = levelDataInputStream.readInt();
        }
      }

      mmp.pointCount = levelDataInputStream.readInt();
      if (mmp.pointCount > 0) {
        mmp.pointXs = new int[mmp.pointCount];
        mmp.pointYs = new int[mmp.pointCount];
        mmp.pointCurXs = new int[mmp.pointCount];
        mmp.pointCurYs = new int[mmp.pointCount];

        mmp.pointStates = new int[mmp.pointCount];

        mmp.pointTimers = new int[mmp.pointCount];

        mmp.pointFlags = new int[mmp.pointCount];

        for (int i = 0; i < mmp.pointCount; i++) {
          mmp.pointCurXs[i] = mmp.pointXs[i] = levelDataInputStream.readInt();

          mmp.pointCurYs[i] = mmp.pointYs[i] = levelDataInputStream.readInt();
        }
      }

      mmp.windCount = levelDataInputStream.readInt();
      if (mmp.windCount > 0) {
        mmp.windXs = new int[mmp.windCount];
        mmp.windYs = new int[mmp.windCount];
        mmp.windWidths = new int[mmp.windCount];
        mmp.windHeights = new int[mmp.windCount];
        mmp.windStates = new int[mmp.windCount];
        mmp.windTimers = new int[mmp.windCount];
        for (int i = 0; i < mmp.windCount; i++) {
          mmp.windXs[i] = levelDataInputStream.readInt();
          mmp.windYs[i] = levelDataInputStream.readInt();
          mmp.windWidths[i] = levelDataInputStream.readInt();
          mmp.windHeights[i] = levelDataInputStream.readInt();
        }
      }

      mmp.itemCount = levelDataInputStream.readInt();
      if (mmp.itemCount > 0) {
        mmp.itemXs = new int[mmp.itemCount];
        mmp.itemYs = new int[mmp.itemCount];
        for (int i = 0; i < mmp.itemCount; i++) {
          mmp.itemXs[i] = levelDataInputStream.readInt();
          mmp.itemYs[i] = levelDataInputStream.readInt();
        }
      }

      mmb.dumplingCount = levelDataInputStream.readInt();
      if (mmb.dumplingCount > 0) {
        mmb.dumplingXs = new int[mmb.dumplingCount];
        mmb.dumplingYs = new int[mmb.dumplingCount];
        mmb.dumplingEaten = new boolean[mmb.dumplingCount];
        mmb.dumplingShown = new boolean[mmb.dumplingCount];
        for (int i = 0; i < mmb.dumplingCount; i++) {

          mmb.dumplingXs[i] = levelDataInputStream.readInt();
          mmb.dumplingYs[i] = levelDataInputStream.readInt();
        }
      }

      mmb.trapCount = levelDataInputStream.readInt();
      if (mmb.trapCount > 0) {
        mmb.trapXs = new int[mmb.trapCount];
        mmb.trapYs = new int[mmb.trapCount];
        mmb.trapUsed = new boolean[mmb.trapCount];
        for (int i = 0; i < mmb.trapCount; i++) {
          mmb.trapXs[i] = levelDataInputStream.readInt();
          mmb.trapYs[i] = levelDataInputStream.readInt();
        }
      }

      mmb.pickupCount = levelDataInputStream.readInt();
      if (mmb.pickupCount > 0) {
        mmb.pickupXs = new int[mmb.pickupCount];
        mmb.pickupYs = new int[mmb.pickupCount];
        mmb.pickupTaken = new boolean[mmb.pickupCount];
        for (int i = 0; i < mmb.pickupCount; i++) {
          mmb.pickupXs[i] = levelDataInputStream.readInt();
          mmb.pickupYs[i] = levelDataInputStream.readInt();
        }
      }

      mmb.propCount = levelDataInputStream.readInt();
      if (mmb.propCount > 0) {
        mmb.propXs = new int[mmb.propCount];
        mmb.propYs = new int[mmb.propCount];
        mmb.propUsed = new boolean[mmb.propCount];
        mmb.propStates = new int[mmb.propCount];
        for (int i = 0; i < mmb.propCount; i++) {
          mmb.propXs[i] = levelDataInputStream.readInt();
          mmb.propYs[i] = levelDataInputStream.readInt();
        }
      }

      mmb.crateCount = levelDataInputStream.readInt();
      if (mmb.crateCount > 0) {
        mmb.crateXs = new int[mmb.crateCount];
        mmb.crateYs = new int[mmb.crateCount];
        mmb.crateUsed = new boolean[mmb.crateCount];
        mmb.crateStates = new int[mmb.crateCount];
        for (int i = 0; i < mmb.crateCount; i++) {
          mmb.crateXs[i] = levelDataInputStream.readInt();
          mmb.crateYs[i] = levelDataInputStream.readInt();
        }
      }

      int bossCount = levelDataInputStream.readInt();

      if (bossCount > 0) {

        mmd = new Enemy();
        // Each boss path entry is six ints, and the boss starts at the first two values of entry
        // 0.
        mmd.pathData = new int[bossCount][6];
        for (int i = 0; i < bossCount; i++) {
          for (int field = 0; field < 6; field++) {
            mmd.pathData[i][field] = levelDataInputStream.readInt();
          }
        }
        mmd.pathIndex = 0;
        mmd.posX = mmd.pathData[mmd.pathIndex][0];
        mmd.posY = mmd.pathData[mmd.pathIndex][1];
        mmd.bulletCount = levelDataInputStream.readInt();
        mmd.bulletXs = new int[mmd.bulletCount];
        mmd.bulletYs = new int[mmd.bulletCount];
        mmd.bulletDxs = new int[mmd.bulletCount];
        mmd.bulletDys = new int[mmd.bulletCount];
        mmd.bulletTypes = new int[mmd.bulletCount];
        mmd.bulletTimers = new int[mmd.bulletCount];
        mmd.bulletFrames = new int[mmd.bulletCount];
        mmd.bulletStates = new int[mmd.bulletCount];
        mmd.bulletActive = new boolean[mmd.bulletCount];
        mmd.health = levelDataInputStream.readInt();

        // bossHealth keeps the boss's starting health.
        bossHealth = mmd.health;
      } else {
        mmd = null;
      }

      //此处释放资源。
      levelDataInputStream.close();

      updateScroll();

      int headA = 44;
      int headB = 18;
      int headC = 7;
      mmp.tileImage = tilesImage;
      mmp.tileImage2 = tilesImage2;
      mmp.platformImage = platformImage;
      mmp.platformImage2 = platformImage2;
      mmp.cloudImage = cloudImage;
      updateScroll();
      mmc.standSprite = standSprite;
      mmc.walkSprite = walkSprite;
      mmc.jumpSprite = jumpSprite;
      mmc.hurtSprite = hurtSprite;
      mmc.attackSprite = attackSprite;
      mmc.dieSprite = dieSprite;
      mmc.heroImage = heroImage;
      if (mme != null) {
        if (mme.moveSprite == null)
          mme.moveSprite = loadTileData(40, 11, 32, "/snail");
        if (mme.turnSprite == null)
          mme.turnSprite = loadTileData(20, 22, 16, "/snail1");
        if (mme.dieSprite == null)
          mme.dieSprite = loadTileData(9, 13, 26, "/sndie");
      }

      if (mmk != null) {
        if (mmk.bodySprite == null)
          mmk.bodySprite = loadTileData(23, 34, 10, "/snake");
        if (mmk.bloodSprite == null)
          mmk.bloodSprite = loadTileData(9, 4, 7, "/snake_bl");
        if (mmk.dieSprite == null)
          mmk.dieSprite = loadTileData(27, 14, 14, "/skdie");
      }


      updateScroll();


      if (mmh != null) {
        if (mmh.lionSprite == null)
          mmh.lionSprite = loadTileData(32, 64, 32, "/lion");

        if (mmh.fireSprite == null)
          mmh.fireSprite = loadTileData(26, 84, 18, "/lion_fire");
      }

      updateScroll();
      if (mmf != null) {
        // Unlike the groups above, these sprites are reloaded on every level load.
        mmf.birdSprite = loadTileData(24, 40, 19, "/bird");
        mmf.birdFireSprite = loadTileData(8, 13, 9, "/bird_fire");
        mmf.dieSprite = loadTileData(23, 19, 16, "/hndie");
      }
      if (mmb.count > 0) {
        mmb.turtleSprite = loadTileData(56, 53, 29, "/turtle");
      }
      mmp.pointSprite = pointSprite;
      mmp.windSprite = windSprite;

      updateScroll();
      mmp.itemSprite = itemSprite;

      if (mmb.dumplingCount > 0) {
        int w1 = 22;
        int w2 = 12;
        int w3 = 9;
        mmb.dumplingImage = Image.createImage("/jiaozi.png");
        mmb.dumplingPanImage = Image.createImage("/jiaozipan.png");
      }

      if (mmb.trapCount > 0) {
        mmb.trapSprite = trapSprite;

        mmb.trapImages = new Image[2];
        mmb.trapImages[0] = trapOpenImage;
        mmb.trapImages[1] = trapClosedImage;
        mmb.trapBaseImage = trapBaseImage;

      }
      if (mmb.pickupCount > 0) {
        mmb.pickupSprite = loadTileData(24, 14, 9, "/sho");
      }
      mmb.spikeSprite = spikeSprite;
      mmb.eggSprite = eggSprite;
      mmb.eggBagImage = eggBagImage;
      mmb.lifeImage = lifeImage;
      mmb.ladderImage = ladderImage;
      mmb.eggImage = eggImage;
      mmb.tmtBagImage = tmtBagImage;
      mmb.bulletSalverImage = bulletSalverImage;
      updateScroll();
      mmb.coinSprite = coinSprite;
      mmb.flashLifeImage = flashLifeImage;
      mmb.brickSprite = brickSprite;
      mmb.chestSprite = chestSprite;
      mmb.leverSprite = leverSprite;


      if (mmd != null) {
        mmd.bodySprite = bossBodySprite;
        mmd.fireSprite = bossFireSprite;
        mmd.dieSprite = bossDieSprite;
        mmd.bossImage = bossImage;
      }

      updateScroll();

    } catch (Exception e) {
      mcMain.log("load Exception" + e.getMessage());
    }
  }

  /**
   * Reads colorCount palette ints, then one palette index byte for each of tileCol*tileRow pixels,
   * and returns ARGB4444 pixels. The array is created before the read, so a failed read still
   * returns an array, left 0 (transparent) wherever nothing was read.
   */
  private short[] loadTileData(int tileCol, int tileRow, int colorCount, String filename) {
    DataInputStream tileDataInputStream;

    short tileData[] = new short[tileCol * tileRow];

    try {
      tileDataInputStream = new DataInputStream(getClass().getResourceAsStream(filename));
      int palette[] = new int[colorCount];
      for (int i = 0; i < colorCount; i++) {
        palette[i] = tileDataInputStream.readInt();
      }

      for (int i = 0; i < tileCol * tileRow; i++) {
        // The index byte is signed, so values of 128 and up become negative. Any index outside the
        // palette throws and ends the read.
        byte index = tileDataInputStream.readByte();
        // This colour is the transparency key and maps to 0, fully transparent.
        if (palette[index] == 0xC33FD3)
          tileData[i] = 0;//透明
        else
          // RGB888 转 ARGB4444
          tileData[i] = (short) (((palette[index] & 0xF00000) >> 12) | ((palette[index] & 0xF000) >> 8) | ((palette[index] & 0xF0) >> 4) | 0xF000);
      }

      tileDataInputStream.close();
    } catch (Exception ex) {
      mcMain.log("loadItemRes Exception : " + filename);
      mcMain.log(ex.toString());
    }

    return tileData;
  }

  /**
   * Drops the per-level objects so they can be collected. Images and sprites held by the canvas
   * stay loaded for the next loadLevel.
   */
  private void releaseLevel() {

    mmp = null;

    mmc = null;

    mme = null;

    mmk = null;

    mmh = null;

    mmf = null;

    mmb = null;

    mmd = null;
  }

  /**
   * Advances the falling blocks once per call, then runs processItems.
   */
  private void processMap() {
    stage = "processMap";
    for (int n = 0; n < mmp.fallCount; n++) {
      if (mmp.fallActive[n]) {
        if (mmp.fallYs[n] < mmp.fallTargetYs[n]) {
          // The cap keeps the index at most 8, the last entry of this nine-entry table.
          if (mmp.fallSpeedSteps[n] < 8) {
            mmp.fallSpeedSteps[n]++;
          }
          // fallSpeedSteps starts at 4, which is a step of 0, and is raised before each move. A
          // block therefore falls 1, 2, 4, 8, 8... pixels per tick, so from y = 0 it is at 15
          // after four ticks and at 23 after five. The last step is not clamped, so it can pass
          // its target by up to 7 pixels.
          mmp.fallYs[n] += fallSteps[mmp.fallSpeedSteps[n]];
          // 方块落到位置后写入地图
          if (mmp.fallYs[n] >= mmp.fallTargetYs[n]) {
            // The landed block is stamped as a 2×4 tile patch from blockTiles. It fills rows
            // target/16+1 to target/16+4 and columns x/16 and x/16+1, using the target rather than
            // the overshot fallYs. Level data must keep those rows and columns inside grid.
            mmp.grid[mmp.fallTargetYs[n] / 16 + 1][mmp.fallXs[n] / 16] = mmp.blockTiles[0][0];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 1][mmp.fallXs[n] / 16 + 1] = mmp.blockTiles[0][1];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 2][mmp.fallXs[n] / 16] = mmp.blockTiles[1][0];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 2][mmp.fallXs[n] / 16 + 1] = mmp.blockTiles[1][1];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 3][mmp.fallXs[n] / 16] = mmp.blockTiles[2][0];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 3][mmp.fallXs[n] / 16 + 1] = mmp.blockTiles[2][1];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 4][mmp.fallXs[n] / 16] = mmp.blockTiles[3][0];
            mmp.grid[mmp.fallTargetYs[n] / 16 + 4][mmp.fallXs[n] / 16 + 1] = mmp.blockTiles[3][1];
          }
          // The hit box is 32×64 at the block's current position. It is only tested while the
          // block is still above its target, including the tick it lands, so a settled block does
          // no harm.
          if (collidesWithHero(mmp.fallXs[n], mmp.fallYs[n], mmp.fallXs[n] + 32, mmp.fallYs[n] + 64, 2)) {
            // A power of 4 or more takes the onCrushed path; anything lower takes onKilled.
            if (mmc.power >= 4) {
              onCrushed();
            } else {
              onKilled();
            }
          }
        }
      } else {
        // 进入屏幕后开始下落
        if (mmp.fallXs[n] + 32 + 80 < mmp.viewX + 176) {
          mmp.fallActive[n] = true;
          // Index 4 is the zero entry of fallSteps, so the first move uses the next entry, 1
          // pixel.
          mmp.fallSpeedSteps[n] = 4;
        }
      }
    }
    processItems();
  }
}
