import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: engine loop, input, rendering and game logic.
 * Handles states, stage music and saved progress.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Static, so it always refers to the most recently constructed canvas.
	 */
	public static GameCanvas instance;
	public boolean paused = false;	// 为真时显示暂停菜单
	// runningMickeyImage 精灵的绘制坐标
	/**
	 * runningMickeyX starts at -24, the sprite's frame width, so the sprite begins just off the left
	 * edge.
	 */
	public int runningMickeyX = -24;
	public int runningMickeyY = 150;
	// runningDogImage 精灵的绘制坐标
	/**
	 * startNextLevel sets this to 0 before loading, and each advanceLoading adds 10.
	 */
	public int runningDogX = -41;
	public int runningDogY = 150;
	public int runningDogFrame = 0;	// runningDogImage 动画帧索引
	public int runningMickeyFrame = 0;	// runningMickeyImage 动画帧索引
	public int frameCount = 0;
	public int blinkCounter = 0;	// 光标闪烁计数器
	public int blinkPhase = 0;	// 光标闪烁状态
	public int gameOverShown = 0;
	public boolean appExiting = false;
	public int idleTimer;
	public boolean animating = false;
	public boolean openedFromPause = false;
	// --- Images ---
	public Image runningDogImage;
	public Image runningMickeyImage;
	public Image cursorImage;
	public Image borderImage;
	public Image downArrowImage;
	public Image upArrowImage;
	public Image gameOverTitleImage;
	public Image gameOverPictureImage;
	public Image groundTileImage;
	public int loadingFrame = 0;
	private mcMain midlet;
	// ======= Game state / mode =======
	// ========================================================
	//  基础游戏状态
	// ========================================================
	/**
	 * Selects the handler that run() dispatches to: 2 processMenu, 3 processGame, 6 settings, 7
	 * help, 8 rank, 9 about, 10 game option, 11 warning, 12 startGame, 13 exitToMenu, 88 final,
	 * 101 story, 103 stageClear, 104 game over, 105 gameClear, 1111 suspended.
	 * The value 1111 marks an interruption. keyPressed returns from it to resumeState.
	 */
	public int gameState = 0;	// 游戏状态
	private final int stateMenu = 2;
	private final int statePlay = 3;
	private final int stateLoading = 4;
	private final int stateSettings = 6;
	private final int stateHelp = 7;
	private final int stateHighScores = 8;
	private final int stateAbout = 9;
	private final int stateGameOption = 10;
	private final int stateNewGameWarning = 11;
	private final int stateStartGame = 12;
	private final int stateEnding = 13;
	private final int stateFinal = 88;
	private final int stateStory = 101;
	private final int stateStageClear = 103;
	private final int stateGameOver = 104;
	private final int stateGameClear = 105;
	/**
	 * Static, so the value outlives any single canvas and a new canvas does not reset it.
	 * -1 selects the intro background and the introStory text, and matches none of the level cases
	 * (4, 7, 9) that drawWorld tests.
	 * Static and starting at -1, so the first startNextLevel call loads level 0.
	 */
	private static int currentLevel = -1;
	private int stageScore;
	private final int baseY = 68;
	private final int keyJump = 15;
	private int levelTimer;
	// ========================================================
	//  核心游戏对象
	// ========================================================
	public Camera camera;
	public Character player;	// 玩家角色对象
	public Menu snails;
	public SnakeSet snakeSet;
	public Hud lions;
	public Effects hornets;
	public BirdSet items;
	public Enemy dog;
	// 下落方块的速度表
	/**
	 * Per-step pixel offsets indexed by speedX/speedY. Index 4 is rest (0), indices above 4
	 * move right or down, and indices below 4 move left or up, doubling each step. For example,
	 * speedX 7 gives +4 px per call and speedX 1 gives -4 px. Valid indices are 0..8; anything
	 * else throws ArrayIndexOutOfBoundsException.
	 * Symmetric around index 4: speedSteps[4] is 0, and speedSteps[4 - k] equals -speedSteps[4 + k], for
	 * example speedSteps[0] = -8 and speedSteps[8] = 8.
	 */
	private static final byte[] speedSteps = { -8, -4, -2, -1, 0, 1, 2, 4, 8 };
	// ========================================================
	//  菜单系统
	// ========================================================
	private String[] menuItems;	// 当前菜单选项数组 (菜单项)
	private int menuIndex;	// 当前选中的菜单项索引 (选中的菜单项)
	// ========================================================
	//  字体资源
	// ========================================================
	private Font font;	// 普通字体
	private Font titleFont;	// 标题字体
	public static boolean keyPending = false;
	public static int lastKey = 0;
	// ========================================================
	//  图片数据

	// --- 主菜单/通用UI ---
	private Image logoImage;	// 顶部logo
	private Image[] menuImages;	// 菜单选项图片（未选中）
	private Image[] menuImagesSelected;	// 菜单选项图片（选中）

	// --- 选项菜单 ---
	private Image[] gameImages;	// 选项文字图片（未选中）
	private Image[] gameImagesSelected;	// 选项文字图片（选中）

	// --- 设置菜单 ---
	private Image[] settingImages;	// 设置文字图片（未选中）
	private Image[] settingImagesSelected;	// 设置文字图片（选中）
	private Image[] offImages;	// 开关按钮（off状态）
	private Image[] onImages;	// 开关按钮（on状态）

	// --- 暂停菜单 ---
	private Image[] pauseImages;	// 暂停菜单选项（未选中）
	private Image[] pauseImagesSelected;	// 暂停菜单选项（选中）
	private Image[] buttonImages;	// 底部按钮图片
	private boolean isLoaded;
	private int backIndex;
	private Image[] backImages;

	// --- 游戏内数据 ---
	private short[] timerBoxSprite;
	private short[] digitSprite;
	private Image tilesImage;
	private Image waterTileImage;
	public Image structureImage;
	public Image structureImage2;
	private Image fallingBlockImage;
	private short[] ledgeSprite;
	private short[] tomatoSprite;
	private short[] tomatoSplashSprite;
	private Image tomatoBagImage;
	private Image tomatoImage;
	private Image tomatoFramesImage;
	private Image eggBagImage;
	private Image eggImage;
	private Image eggFramesImage;
	private short[] eggSprite;
	private Image heldItemBoxImage;
	private short[] eggSplashSprite;
	private short[] thrownEggSprite;
	private short[] mickeySprite;
	private short[] mickeyCrawlSprite;
	private short[] mickeyThrowSprite;
	private short[] mickeyHurtSprite;
	private short[] mickeyDieSprite;
	private short[] heartSprite;
	private Image flashLifeImage;
	private short[] sinkingPlatformSprite;
	private short[] movingPlatformSprite;
	private short[] exitSprite;
	private short[] bowSprite;
	private Image dragonImage1;
	private Image dragonImage2;
	private Image heartPopupImage;
	private short[] dogSprite;
	private short[] dogHitSprite;
	private short[] dogDieSprite;
	private Image dogPortraitImage;
	private String[] introStory;
	private String[] storyAfterLevel0;
	private String[] storyAfterLevel2;
	private String[] storyAfterLevel3;
	private String[] storyAfterLevel6;
	private String[] storyAfterLevel7;
	public int dialogFirstLine;
	public int helpFirstLine;	// 帮助文本当前首行
	public int textRow;	// 当前绘制的行号（垂直定位）
	private boolean[] tipsSeen;
	private int tipIndex;
	private int frameCounter;	// 游戏画面已绘制帧数
	// ========================================================
	//  帮助文本缓冲区
	// ========================================================
	public int[] helpLineLengths;	// 各行字符数
	public int helpTextOffset;	// 当前缓冲区偏移索引
	public String helpText;
	public char[] textBuffer;
	private final int stateSuspended;
	// State to return to after a pause
	private int resumeState;
	private int eggBagAnimationTimer;
	private int tomatoBagAnimationTimer;
	private boolean firstFrame;
	private boolean pauseMenuOpen;
	private long lastSecondTime;
	private long lastUpKeyTime;
	private boolean tipShowing;
	private int stateBeforeThrow;
	private int bossStartHealth;
	private int flashLifeHeart;
	private int stageTimeAllowance;
	private int flashLifeTimer;
	private int savedBowCount;
	private int bossIntroTimer;
	private String[] messageLines;
	private int stageTotalScore;
	public static Player music;
	public boolean musicEnabled;
	/**
	 * Static, like currentLevel, and shared by every canvas instance.
	 * Holds the draw step in progress, set on entry to each draw method. drawSprites stores
	 * "drawItems".
	 */
	// name of the step currently running, kept for error reports
	public static String currentRoutine = "";

	// ======= Persistence (RecordStore) =======
	private RecordStore saveStore;

	// ======= Saved settings and scores =======
	private boolean hintsOn;
	private int lastClearedLevel;
	private int[] bestStageScores;	// 各关分数
	private int bestTotalScore;	// 总分
	private int cooldown;
	private int[] runStageScores;
	private int runTotalScore;
	private int runTotalTime;

	/**
	 * Returns null instead of throwing when the image cannot be created, so one missing file only
	 * logs its path and callers must cope with null entries.
	 */
	private Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			mcMain.log("load Image error : " + path);
		}
		return image;
	}

	private void loadMenuImages() {
		// Guards against loading the menu images a second time; the flag is never cleared here, so
		// a reload needs isLoaded reset first.
		if (isLoaded) {
			return;
		}
		mcMain.log("loadImgMenu()");
		logoImage = loadImage("/menu/title.png");
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = loadImage("/menu/menu0" + i + ".png");
		}
		for (int i = 0; i < menuImagesSelected.length; i++) {
			menuImagesSelected[i] = loadImage("/menu/menu1" + i + ".png");
		}
		for (int i = 0; i < gameImages.length; i++) {
			gameImages[i] = loadImage("/menu/game0" + i + ".png");
		}
		for (int i = 0; i < gameImagesSelected.length; i++) {
			gameImagesSelected[i] = loadImage("/menu/game1" + i + ".png");
		}
		for (int i = 0; i < settingImages.length; i++) {
			settingImages[i] = loadImage("/menu/option0" + i + ".png");
		}
		for (int i = 0; i < settingImagesSelected.length; i++) {
			settingImagesSelected[i] = loadImage("/menu/option1" + i + ".png");
		}
		for (int i = 0; i < onImages.length; i++) {
			onImages[i] = loadImage("/menu/on" + i + ".png");
		}
		for (int i = 0; i < offImages.length; i++) {
			offImages[i] = loadImage("/menu/off" + i + ".png");
		}
		// Pause entries 1 and 3 share their images with the main menu
		for (int i = 0; i < pauseImages.length; i++) {
			if (i != 1 && i != 3) {
				pauseImages[i] = loadImage("/menu/pause0" + i + ".png");
			} else {
				// Relies on menuImages being filled by the loop above; moving this loop earlier
				// would copy nulls into entries 1 and 3.
				pauseImages[i] = menuImages[i];
			}
		}
		for (int i = 0; i < pauseImagesSelected.length; i++) {
			if (i != 1 && i != 3) {
				pauseImagesSelected[i] = loadImage("/menu/pause1" + i + ".png");
			} else {
				// Same reuse as above, taken from menuImagesSelected, which must already be loaded.
				pauseImagesSelected[i] = menuImagesSelected[i];
			}
		}
		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = loadImage("/menu/button" + i + ".png");
		}
		// Set only after every loop has run, so later calls return at once. Images that failed to
		// load are still counted as loaded, because loadImage yields null rather than throwing.
		isLoaded = true;
	}

	/**
	 * Valid indices are 0 to 2, matching the three entries of backImages.
	 */
	public Image backImage(int i) {
		// Out-of-range indices fall back to the last used background
		if (i < 0 || i > 2) {
			if (backIndex != -1) {
				i = backIndex;
			} else {
				i = 2;
			}
		}
		// Every call remembers its index, valid or not, so a later out-of-range call reuses it.
		// Example: backImage(1) then backImage(7) both return backImages[1].
		backIndex = i;
		return backImages[i];
	}

	public void drawBackground(int index, Graphics g) {
		drawBackgroundAt(index, 0, g);
	}

	/**
	 * Draws the same background twice, side by side, with the second copy starting 88 pixels to
	 * the right; an 88-pixel-wide image would then fill x 0 to 175. Anchor 0 is treated as
	 * top-left.
	 */
	public void drawBackgroundAt(int index, int y, Graphics g) {
		g.drawImage(backImage(index), 0, y, 0);
		g.drawImage(backImage(index), 88, y, 0);
	}

	/**
	 * There is no loaded flag here, so every call creates the images again and replaces the
	 * previous ones.
	 */
	private void loadBackImages() {
		downArrowImage = loadImage("/lt/b1.png");
		upArrowImage = loadImage("/lt/b2.png");
		groundTileImage = loadImage("/lt/greatwall.png");
		for (int i = 0; i < backImages.length; i++) {
			backImages[i] = loadImage("/back" + i + ".png");
		}
	}

	/**
	 * All loads share one try block: the first failing call aborts the rest and every field after
	 * it stays null. This differs from loadImage, which skips only the image that failed.
	 */
	private void loadGameImages() {
		try {
			timerBoxSprite = loadSprite(68, 15, 14, "/time");
			digitSprite = loadSprite(4, 50, 2, "/numbers");
			tilesImage = Image.createImage("/tiles60.png");
			waterTileImage = Image.createImage("/water.png");
			structureImage = Image.createImage("/fhtb.png");
			structureImage2 = Image.createImage("/fhtc.png");
			fallingBlockImage = Image.createImage("/stone.png");
			ledgeSprite = loadSprite(16, 48, 16, "/bmb");
			tomatoSprite = loadSprite(10, 10, 11, "/tmt");
			tomatoSplashSprite = loadSprite(22, 20, 10, "/tmtb");
			tomatoBagImage = Image.createImage("/tmtBag.png");
			tomatoImage = Image.createImage("/tmt.png");
			tomatoFramesImage = Image.createImage("/tmt1.png");
			eggBagImage = Image.createImage("/eggBag.png");
			eggImage = Image.createImage("/egg.png");
			eggFramesImage = Image.createImage("/egg1.png");
			eggSprite = loadSprite(10, 10, 6, "/egg");
			heldItemBoxImage = Image.createImage("/bulletsalver.png");
			eggSplashSprite = loadSprite(20, 20, 7, "/eggb");
			thrownEggSprite = loadSprite(15, 8, 16, "/eggbl");
			mickeySprite = loadSprite(24, 476, 32, "/mickey");
			mickeyCrawlSprite = loadSprite(34, 48, 26, "/mickey_dp");
			mickeyThrowSprite = loadSprite(31, 64, 26, "/mkTr");
			mickeyHurtSprite = loadSprite(32, 56, 32, "/mkHit");
			mickeyDieSprite = loadSprite(25, 26, 32, "/mkDie");
			heartSprite = loadSprite(16, 26, 8, "/tee");
			flashLifeImage = Image.createImage("/flashlife.png");
			sinkingPlatformSprite = loadSprite(48, 16, 16, "/mf");
			movingPlatformSprite = loadSprite(48, 16, 14, "/fpf");
			exitSprite = loadSprite(16, 25, 10, "/end");
			bowSprite = loadSprite(19, 22, 16, "/bow");
			dragonImage1 = Image.createImage("/dragon0.png");
			dragonImage2 = Image.createImage("/dragon1.png");
			heartPopupImage = Image.createImage("/heart1.png");
			dogSprite = loadSprite(35, 217, 32, "/dog");
			dogHitSprite = loadSprite(41, 41, 32, "/dogHited");
			dogDieSprite = loadSprite(36, 37, 29, "/dogDie");
			dogPortraitImage = Image.createImage("/peter.png");
		} catch (Exception e) {
			mcMain.log("loadPicRes():" + e.getMessage());
		}
	}

	/**
	 * Every image array must be allocated before loadMenuImages runs, since its loops take their
	 * bounds from the array lengths; an unallocated array would throw there.
	 */
	public GameCanvas(mcMain parentMidlet) {
		menuIndex = 0;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		menuImages = new Image[6];
		menuImagesSelected = new Image[6];
		gameImages = new Image[2];
		gameImagesSelected = new Image[2];
		settingImages = new Image[2];
		settingImagesSelected = new Image[2];
		offImages = new Image[2];
		onImages = new Image[2];
		pauseImages = new Image[4];
		pauseImagesSelected = new Image[4];
		buttonImages = new Image[4];

		isLoaded = false;
		// Starting at 2 means an out-of-range index before any valid call resolves to
		// backImages[2].
		backIndex = 2;
		backImages = new Image[3];

		introStory = new String[] { "啊！又是坏彼得！", "米奇必须把米妮救", "回来。" };
		storyAfterLevel0 = new String[] { "米奇能看到远处的", "坏彼得了。加油，", "米奇！追上他！" };
		storyAfterLevel2 = new String[] { "真糟糕，又让坏彼", "得跑掉了！米奇绝", "不放弃！" };
		storyAfterLevel3 = new String[] { "坏彼得跑不远的。", "米奇，振作起来！" };
		storyAfterLevel6 = new String[] { "真可惜，又让坏彼", "得溜走了。隐约看", "见长城的尽头……" };
		storyAfterLevel7 = new String[] { "来到长城的尽头。", "米奇加油，救回心", "爱的米妮！" };

		dialogFirstLine = 0;
		helpFirstLine = 0;
		textRow = 0;
		helpLineLengths = new int[150];
		helpTextOffset = 0;

		helpText = "                 \u5e2e\u52a9    \u7c73\u59ae\u5728\u957f\u57ce\u4e0a\u88ab\u574f\u5f7c\u5f97\u6293\u8d70\u4e86\u3002\u7c73\u5947\u5fc5\u987b\u514b\u670d\u91cd\u91cd\u969c\u788d\uff0c\u6253\u8d25\u5404\u79cd\u654c\u4eba\uff0c\u4ece\u574f\u5f7c\u5f97\u624b\u91cc\u628a\u7c73\u59ae\u6551\u56de\u6765\u3002\u6e38\u620f\u7684\u76ee\u6807\u662f\u6253\u8d25\u654c\u4eba\uff0c\u4e89\u53d6\u6700\u9ad8\u5206\uff0c\u5230\u8fbe\u5173\u5e95\u3002&\u52a8\u4f5c\u63a7\u5236&\u7c73\u5947\u5728\u4e0d\u540c\u60c5\u51b5\u53ef\u4ee5\u6709\u4e0d\u540c\u52a8\u4f5c\u3002&\u8d70\uff1a\u65b9\u5411\u952e\u5de6\u6216\u53f3\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09&\u8df3\uff1a\u65b9\u5411\u952e\u4e0a\u6216\u6570\u5b57\u952e\u201c2\u201d\u3002\u5411\u4e0a\u8df3\u3002\u5728\u7a7a\u4e2d\u53ef\u4ee5\u7528\u5de6\u53f3\u952e\u63a7\u5236\u65b9\u5411\u3002&\u659c\u4e0a\u8df3\uff1a\u6570\u5b57\u952e\u201c1\u201d\u6216\u201c3\u201d\u3002\u5411\u5de6\u4e0a\u6216\u53f3\u4e0a\u8df3\u3002&\u722c\u884c\uff1a\u65b9\u5411\u952e\u5de6\u6216\u53f3\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09\u3002\u5f53\u7c73\u5947\u9047\u5230\u96a7\u9053\u65f6\uff0c\u4ed6\u4f1a\u81ea\u52a8\u722c\u884c\u8fc7\u53bb\u3002&\u6500\u5899\uff1a\u65b9\u5411\u952e\u4e0a\u6216\u4e0b\uff08\u6570\u5b57\u952e\u201c2\u201d\u6216\u201c8\u201d\uff09\u3002\u7c73\u5947\u53ef\u4ee5\u8df3\u5230\u7ad6\u76f4\u7684\u5899\u58c1\u4e0a\u5e76\u4e0a\u4e0b\u6500\u722c\u3002\u5728\u5899\u4e0a\u4f7f\u7528\u5de6\u53f3\u65b9\u5411\u952e\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09\u6216\u6570\u5b57\u952e\u201c1\u201d\u6216\u201c3\u201d\u53ef\u4ee5\u8df3\u79bb\u5899\u9762\u3002&\u60ac\u6302\uff1a\u65b9\u5411\u952e\u5de6\u6216\u53f3\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09\u3002\u7c73\u5947\u53ef\u4ee5\u60ac\u6302\u5728\u67d0\u4e9b\u77f3\u677f\u4e0b\u9762\u5e76\u80fd\u5de6\u53f3\u79fb\u52a8\u3002\u6309\u65b9\u5411\u952e\u4e0b\uff08\u6570\u5b57\u952e\u201c8\u201d\uff09\u53ef\u4ee5\u8df3\u4e0b\u6765\u3002&\u653b\u51fb\uff1a\u6570\u5b57\u952e\u201c0\u201d\u3002\u7c73\u5947\u53ef\u4ee5\u6361\u8d77\u86cb\u6216\u897f\u7ea2\u67ff\u6765\u6295\u5411\u654c\u4eba\u3002\u4f46\u662f\u6bcf\u6b21\u53ea\u80fd\u643a\u5e26\u5e76\u4f7f\u7528\u4e00\u4e2a\u86cb\u6216\u897f\u7ea2\u67ff\u3002\u7c73\u5947\u4e5f\u53ef\u4ee5\u8df3\u5230\u5c0f\u86c7\u7684\u5934\u4e0a\u628a\u5b83\u8e29\u6655\u3002&\u654c\u4eba&\u6e38\u620f\u4e2d\u6709\u591a\u79cd\u654c\u4eba\u3002\u4e0e\u654c\u4eba\u63a5\u89e6\u6216\u88ab\u654c\u4eba\u53d1\u5c04\u7684\u5b50\u5f39\u5c04\u4e2d\uff0c\u7c73\u5947\u90fd\u4f1a\u53d7\u4f24\u3002\u6709\u4e9b\u654c\u4eba\u662f\u4e0d\u80fd\u6253\u8d25\u7684\u3002\u7c73\u5947\u5fc5\u987b\u5de7\u5999\u5730\u8eb2\u907f\u4ed6\u4eec\u3002&\u7269\u54c1&\u997a\u5b50\uff1a\u6062\u590d\u5f88\u5c11\u7684\u751f\u547d\u3002&\u7c73\u59ae\u7684\u8774\u8776\u7ed3\uff1a\u5956\u52b1\u7279\u522b\u5206\u6570\u5e76\u6062\u590d\u8f83\u591a\u7684\u751f\u547d\u3002\u6536\u96c6\u5b8c\u6bcf\u5173\u6240\u6709\u7684\u8774\u8776\u7ed3\u8fd8\u4f1a\u5f97\u5230\u66f4\u591a\u5956\u52b1\u3002&\u52a0\u901f\u7fc5\u8180\uff1a\u53ef\u4ee5\u8ba9\u7c73\u5947\u5728\u4e00\u5b9a\u7684\u65f6\u95f4\u5185\u884c\u52a8\u901f\u5ea6\u52a0\u5feb\u5e76\u5904\u4e8e\u65e0\u654c\u72b6\u6001\u3002&\u751f\u547d\u503c&\u5c4f\u5e55\u4e0a\u7684\u4e09\u9897\u7ea2\u8272\u7684\u7c73\u5947\u5934\u50cf\u4ee3\u8868\u7c73\u5947\u7684\u4e09\u6761\u547d\u3002\u7c73\u5947\u6700\u591a\u53ea\u80fd\u6709\u4e09\u6761\u547d\u3002\u5f53\u4e00\u4e2a\u5934\u50cf\u7684\u989c\u8272\u5168\u90e8\u53d8\u6210\u9ed1\u8272\u65f6\uff0c\u7c73\u5947\u5c06\u5931\u53bb\u4e00\u6761\u547d\u3002\u5f53\u7c73\u5947\u4e22\u6389\u4e00\u6761\u547d\u65f6\uff0c\u4ed6\u5c06\u4ece\u5f53\u524d\u5173\u6700\u8fd1\u7684\u5b58\u76d8\u70b9\u518d\u751f\u51fa\u6765\u3002 \u5982\u679c\u4e09\u6761\u547d\u90fd\u6d88\u8017\u5b8c\u4e86\uff0c\u6e38\u620f\u5c31\u7ed3\u675f\u4e86\uff0c\u4f60\u53ea\u80fd\u4ece\u8fd9\u5173\u7684\u8d77\u70b9\u91cd\u65b0\u5f00\u59cb\u3002&\u4fdd\u5b58\u548c\u7ee7\u7eed&\u6e38\u620f\u5728\u6bcf\u5173\u5b8c\u6210\u540e\u81ea\u52a8\u4fdd\u5b58\u3002\u4ece\u4e3b\u83dc\u5355\u4e2d\u9009\u62e9\u201c\u5f00\u59cb\u6e38\u620f\u201d\uff0c\u7136\u540e\u9009\u62e9\u201c\u7ee7\u7eed\u201d\uff0c\u6e38\u620f\u5c06\u4ece\u4f60\u4e0a\u6b21\u901a\u8fc7\u7684\u5173\u5361\u540e\u5f00\u59cb\u3002&\u9ad8\u5206\u699c&\u6e38\u620f\u7684\u5206\u6570\u662f\u6839\u636e\u4f60\u6d88\u8017\u7684\u65f6\u95f4\u3001\u6253\u8d25\u7684\u654c\u4eba\u548c\u7279\u6b8a\u7269\u54c1\u7684\u6536\u96c6\u6765\u8ba1\u7b97\u7684\u3002\u5f53\u4f60\u5b8c\u6210\u6e38\u620f\u6240\u6709\u5173\u5361\u540e\uff0c\u4f60\u7684\u603b\u5206\u6570\u548c\u6bcf\u5173\u7684\u5206\u6570\u5c06\u663e\u793a\u5728\u4e3b\u83dc\u5355\u4e2d\u7684\u201c\u9ad8\u5206\u699c\u201d\u4e2d\u3002 \u5f53\u4f60\u518d\u6b21\u5b8c\u6210\u5168\u90e8\u6e38\u620f\u65f6\uff0c\u5982\u679c\u4f60\u7684\u65b0\u7684\u6e38\u620f\u603b\u5206\u8d85\u8fc7\u4e86\u539f\u6765\u7684\u8bb0\u5f55\uff0c\u5b83\u5c06\u88ab\u8bb0\u5f55\u5230\u9ad8\u5206\u699c\u4e2d\u5e76\u5237\u65b0\u4f60\u4ee5\u524d\u7684\u8bb0\u5f55\uff1b\u5982\u679c\u6ca1\u6709\u8d85\u8fc7\uff0c\u9ad8\u5206\u699c\u4e2d\u7684\u8bb0\u5f55\u4ecd\u5c06\u662f\u4f60\u4e0a\u6b21\u7684\u5206\u6570\u3002&\u9009\u9879&\u5728\u4e3b\u83dc\u5355\u201c\u9009\u9879\u201d\u4e2d\uff0c\u4f60\u53ef\u4ee5\u5f00\u542f\u6216\u5173\u95ed\u6e38\u620f\u7684\u97f3\u4e50\u3002&\u6e38\u620f\u4e2d\u53f3\u8f6f\u952e\u6682\u505c\u3002\u795d\u4f60\u65c5\u9014\u6109\u5feb\uff01";
		// The characters are copied from helpText once; later changes to helpText do not
		// update this buffer.
		textBuffer = helpText.toCharArray();

		// stateSuspended is a blank final, so every constructor must assign it exactly once.
		stateSuspended = 1111;

		pauseMenuOpen = false;
		messageLines = null;

		musicEnabled = true;

		saveStore = null;

		hintsOn = true;

		// Starts at -1, which is outside the valid index range of the six-entry bestStageScores
		// array.
		lastClearedLevel = -1;
		bestStageScores = new int[6];
		runStageScores = new int[6];

		// instance is published before any loading starts, so code reached from the load calls
		// below can already see this canvas through the static field.
		midlet = parentMidlet;
		instance = this;
		loadImages();
		loadMenuImages();
		// Called once after each of the three loading stages: menu images, then background and
		// game images, then the record store and saved data.
		parentMidlet.loader.load();
		loadBackImages();
		loadGameImages();
		parentMidlet.loader.load();
		openRecordStore();
		loadData();
		parentMidlet.loader.load();
	}

    private void loadImages() {
        this.runningMickeyImage = this.loadImage("/lt/mickey.png");
        this.runningDogImage = this.loadImage("/lt/dog&m.png");
        this.cursorImage = this.loadImage("/lt/icon1.png");
        this.borderImage = this.loadImage("/lt/bk.png");
        this.gameOverTitleImage = this.loadImage("/lt/fail.png");
        this.gameOverPictureImage = this.loadImage("/lt/mk2.png");
    }

    private void paintStoryScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Background drawing is limited to the play area, x 15 to 160 and y 1 to 108.
        g.setClip(15, 1, 146, 108);
        // Levels -1, 3, 4 and 5 use background 2 raised 70 px. Levels 2 and 6 use background 1
        // raised 30 px. All others use background 0.
        switch (currentLevel) {
            case -1: {
                this.drawBackgroundAt(2, -70, g);
                break;
            }
            case 0: {
                this.drawBackground(0, g);
                break;
            }
            case 1: {
                this.drawBackground(0, g);
                break;
            }
            case 2: {
                this.drawBackgroundAt(1, -30, g);
                break;
            }
            case 3: {
                this.drawBackgroundAt(2, -70, g);
                break;
            }
            case 4: {
                this.drawBackgroundAt(2, -70, g);
                break;
            }
            case 5: {
                this.drawBackgroundAt(2, -70, g);
                break;
            }
            case 6: {
                this.drawBackgroundAt(1, -30, g);
                break;
            }
            case 7: {
                this.drawBackground(0, g);
                break;
            }
            case 8: {
                this.drawBackground(0, g);
                break;
            }
            default: {
                this.drawBackground(0, g);
            }
        }
        // Ten 16 px tiles cover 160 px, and the clip trims them to the 146 px play width.
        g.setClip(15, 80, 146, 18);
        for (int i = 0; i < 10; ++i) {
            g.drawImage(this.groundTileImage, 15 + i * 16, 80, 0);
        }
        // The tile is drawn at y = 53 but clipped to y 98 to 110. Only the part 45 to 57 px below
        // the tile's top shows in this strip.
        g.setClip(15, 98, 146, 12);
        for (int j = 0; j < 10; ++j) {
            g.drawImage(this.groundTileImage, 15 + j * 16, 53, 0);
        }
        g.setColor(255);
        // show one 41px-wide frame of the sprite sheet
        g.translate(-this.runningDogFrame * 41, 0);
        // After the translate, this clip is in shifted space. It maps to a 41x40 window at screen
        // (runningDogX, runningDogY), and the shifted sheet puts frame runningDogFrame exactly there. Here
        // runningDogX is the x coordinate and runningDogY the y.
        g.setClip(this.runningDogX + this.runningDogFrame * 41, this.runningDogY, 41, 40);
        g.drawImage(this.runningDogImage, this.runningDogX, this.runningDogY, 0);
        // Undo the shift before the next clip, or every later coordinate would be off by
        // runningDogFrame * 41.
        g.translate(this.runningDogFrame * 41, 0);
        // Restore the full 176x208 screen clip for the next sprite.
        g.setClip(0, 0, 176, 208);
        // Same trick vertically: shift the sheet up by runningMickeyFrame * 28 so one 24x28 frame of
        // runningMickeyImage lands at (runningMickeyX, runningMickeyY).
        g.translate(0, -this.runningMickeyFrame * 28);
        g.setClip(this.runningMickeyX, this.runningMickeyY + this.runningMickeyFrame * 28, 24, 28);
        g.drawImage(this.runningMickeyImage, this.runningMickeyX, this.runningMickeyY, 0);
        g.translate(0, this.runningMickeyFrame * 28);
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        // The sprite clips above allow the full screen width, so sprites past the play area (x 15
        // to 160) spill out. These black side bars hide that spill and must be drawn after the
        // sprites.
        g.fillRect(0, 0, 15, 208);
        g.fillRect(161, 0, 15, 208);
        this.drawFrame(g, 4, 108);
        g.drawImage(this.buttonImages[0], 2, 192, 0);
        switch (currentLevel) {
            case -1: {
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = 0; n < this.introStory.length; ++n) {
                    // Levels -1 and 6 draw every line at once, spaced font height + 3 px from y =
                    // 126.
                    g.drawString(this.introStory[n], 25, 126 + n * (this.font.getHeight() + 3), 0x10 | 4);
                }
                break;
            }
            case 0: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                // Shows a 3-line window starting at line dialogFirstLine. textRow serves as the row slot
                // and must be 0 on entry.
                for (int n = this.dialogFirstLine; n < this.dialogFirstLine + 3; ++n) {
                    if ((n >= 0 & n < this.storyAfterLevel0.length) != false) {
                        g.drawString(this.storyAfterLevel0[n], 25, 130 + this.textRow * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    // The slot advances even when an index is skipped. So dialogFirstLine = -1 leaves the
                    // first row blank and puts line 0 on the second row.
                    ++this.textRow;
                }
                // Reset so the next paint starts at row 0 again.
                this.textRow = 0;
                break;
            }
            case 2: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = this.dialogFirstLine; n < this.dialogFirstLine + 3; ++n) {
                    if ((n >= 0 & n < this.storyAfterLevel2.length) != false) {
                        g.drawString(this.storyAfterLevel2[n], 25, 130 + this.textRow * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    ++this.textRow;
                }
                this.textRow = 0;
                break;
            }
            case 3: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = this.dialogFirstLine; n < this.dialogFirstLine + 3; ++n) {
                    if ((n >= 0 & n < this.storyAfterLevel3.length) != false) {
                        g.drawString(this.storyAfterLevel3[n], 25, 130 + this.textRow * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    ++this.textRow;
                }
                this.textRow = 0;
                break;
            }
            case 6: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = 0; n < this.storyAfterLevel6.length; ++n) {
                    g.drawString(this.storyAfterLevel6[n], 25, 126 + n * (this.font.getHeight() + 3), 0x10 | 4);
                }
                break;
            }
            case 7: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = this.dialogFirstLine; n < this.dialogFirstLine + 3; ++n) {
                    if ((n >= 0 & n < this.storyAfterLevel7.length) != false) {
                        g.drawString(this.storyAfterLevel7[n], 25, 130 + this.textRow * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    ++this.textRow;
                }
                this.textRow = 0;
                break;
            }
            case 1: 
            case 4: 
            case 5: 
            case 8: 
            case 9: {
                // Levels with no dialog list call startNextLevel from paint instead of drawing text.
                this.startNextLevel();
                break;
            }
        }
    }

    private void paintStageClear(Graphics g) {
        // Only these six levels draw a summary. For the rest this method draws nothing.
        switch (currentLevel) {
            case 9: 
            case 0: 
            case 2: 
            case 3: 
            case 6: 
            case 7: {
                g.setFont(this.titleFont);
                this.drawOutlinedText(g, "\u987a\u5229\u8fc7\u5173", 88, 20, 0x10 | 1);
                g.setFont(this.font);
                g.setColor(0, 0, 0);
                g.drawString("\u5f97\u5206 : ", 20, 50, 4 | 0x10);
                g.drawString(" " + this.stageScore, 100, 51, 4 | 0x10);
                g.drawString("\u65f6\u95f4 : ", 20, 70, 4 | 0x10);
                // The time shown is stageTimeAllowance - levelTimer. The time bonus is levelTimer * 10, so 25 left
                // shows 250. The life bonus is player.health * 100.
                g.drawString(" " + (this.stageTimeAllowance - this.levelTimer), 100, 71, 4 | 0x10);
                g.drawString("\u65f6\u95f4\u5956\u52b1 : ", 20, 90, 4 | 0x10);
                g.drawString(" " + this.levelTimer * 10, 100, 91, 4 | 0x10);
                g.drawString("\u751f\u547d\u5956\u52b1 : ", 20, 110, 4 | 0x10);
                g.drawString(" " + this.player.health * 100, 100, 111, 4 | 0x10);
                g.drawString("\u5408\u8ba1 : ", 20, 130, 0);
                // The total shows stageTotalScore as it stands; it is not computed from the lines
                // above.
                g.drawString(" " + this.stageTotalScore, 100, 131, 0);
                break;
            }
        }
    }

    private void paintGameClear(Graphics g) {
        g.setColor(-1);
        g.setFont(this.titleFont);
        this.drawOutlinedText(g, "\u6e38\u620f\u901a\u5173", 89, 10, 0x10 | 1);
        g.setColor(0, 0, 0);
        g.setFont(this.font);
        g.drawString(new StringBuffer().append("\u6e38\u620f\u603b\u5206 : ").append(this.runTotalScore).toString(), 20, 50, 4 | 0x10);
        g.drawString(new StringBuffer().append("\u6e38\u620f\u65f6\u95f4 : ").append(this.runTotalTime).toString(), 20, 70, 4 | 0x10);
    }

    private void paintDialog(Graphics g) {
        // Nothing is drawn while there is no dog.
        if (this.dog != null) {
            // Both ranges are exclusive. A bossIntroTimer of exactly 50, 5 or below, or 100 or above
            // draws no bubble, but the portrait and bar are still drawn.
            if (this.bossIntroTimer < 50 && this.bossIntroTimer > 5) {
                if (currentLevel == 2) {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(1, 122, 132, 32);
                    g.fillTriangle(23, 165, 36, 154, 51, 154);
                    g.setColor(0, 0, 0);
                    g.fillRect(2, 123, 130, 30);
                    g.fillTriangle(25, 163, 40, 153, 50, 153);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u7ad9\u4f4f! \u653e\u5f00\u7c73\u59ae!", 6, 128, 4 | 0x10);
                } else if (currentLevel == 6) {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(44, 74, 130, 32);
                    g.fillTriangle(138, 64, 109, 74, 123, 74);
                    g.setColor(0, 0, 0);
                    g.fillRect(45, 75, 128, 30);
                    g.fillTriangle(137, 65, 110, 75, 120, 75);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u600e\u4e48\u53c8\u662f\u4f60?!", 50, 80, 4 | 0x10);
                } else {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(1, 129, 132, 32);
                    g.fillTriangle(23, 172, 37, 161, 51, 161);
                    g.setColor(0, 0, 0);
                    g.fillRect(2, 130, 130, 30);
                    g.fillTriangle(25, 170, 40, 160, 50, 160);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u4f60\u65e0\u5904\u53ef\u9003\u5566!", 6, 135, 4 | 0x10);
                }
            } else if (this.bossIntroTimer < 100 && this.bossIntroTimer > 50) {
                if (currentLevel == 2) {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(71, 94, 102, 52);
                    g.fillTriangle(142, 82, 109, 94, 123, 94);
                    g.setColor(0, 0, 0);
                    g.fillRect(72, 95, 100, 50);
                    g.fillTriangle(144, 81, 110, 95, 120, 95);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u6709\u672c\u4e8b\u5c31\u6765\u62a2", 74, 100, 4 | 0x10);
                    g.drawString("\u554a\uff01\u54c8\u54c8\u54c8\uff01", 74, 120, 4 | 0x10);
                } else if (currentLevel == 6) {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(1, 109, 152, 52);
                    g.fillTriangle(23, 182, 37, 161, 51, 161);
                    g.setColor(0, 0, 0);
                    g.fillRect(2, 110, 150, 50);
                    g.fillTriangle(25, 180, 40, 160, 50, 160);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u4f60\u8dd1\u4e0d\u6389\u7684\uff01\u5929\u6daf\u6d77", 6, 115, 4 | 0x10);
                    g.drawString("\u89d2\u6211\u4e5f\u8981\u6551\u56de\u7c73\u59ae\u3002", 6, 135, 4 | 0x10);
                } else {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(34, 84, 125, 45);
                    g.fillTriangle(142, 68, 109, 84, 133, 84);
                    g.setColor(0, 0, 0);
                    g.fillRect(35, 85, 123, 43);
                    g.fillTriangle(140, 70, 110, 85, 130, 85);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u65e2\u7136\u8fd9\u6837\uff0c\u6211\u5c31", 40, 90, 4 | 0x10);
                    g.drawString("\u4e0d\u5ba2\u6c14\u4e86\uff01\u563f\u563f\uff01", 40, 110, 4 | 0x10);
                }
            }
            // portrait and health bar
            g.drawImage(this.dog.bossImage, 102, 22, 0);
            g.setColor(0);
            // The frame width follows bossStartHealth (8 px per point) and the red fill follows
            // dog.health. With bossStartHealth 5 the frame is 44 px, the grey 42 px and a full fill 40
            // px. A health above bossStartHealth overruns the frame.
            g.fillRect(127, 26, this.bossStartHealth * 8 + 4, 10);
            g.setColor(170, 170, 170);
            g.fillRect(128, 27, this.bossStartHealth * 8 + 2, 8);
            g.setColor(255, 0, 0);
            g.fillRect(129, 28, this.dog.health * 8, 6);
        }
    }

    private void checkTipTriggers(Graphics g) {
        // Levels 2, 7, 8 and -1 have no tips.
        switch (currentLevel) {
            case 0: {
                // Each trigger needs x strictly inside a 9-value window and y exactly equal. A
                // player passing above or below at another height never sees the tip.
                if (this.player.x > 70 && this.player.x < 80 && this.player.y == 155) {
                    // tipIndex is reused here as the tip index into tipsSeen. It is set whenever the
                    // position matches, even if that tip was already seen.
                    this.tipIndex=0;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u7c73\u59ae\u7684\u8774\u8776\u7ed3\u53ef\u4ee5\u5956\u52b1\u4f60\u5206\u6570\u5e76\u6062\u590d\u4f60\u7684\u751f\u547d\u3002\u6536\u96c6\u5230\u672c\u5173\u6240\u6709\u7684\u8774\u8776\u7ed3\u540e\uff0c\u4f1a\u6709\u60ca\u559c\u7b49\u5f85\u4f60\u3002", g);
                    }
                    // Return after the first match, so at most one tip is drawn per paint. The tip
                    // is redrawn on every paint while the player stays in the window.
                    return;
                }
                if (this.player.x > 400 && this.player.x < 410 && this.player.y == 139) {
                    this.tipIndex=1;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u4f60\u53ef\u4ee5\u7a7f\u8fc7\u70fd\u706b\u53f0\u4e5f\u53ef\u4ee5\u7ad9\u5728\u9876\u4e0a\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 750 && this.player.x < 760 && this.player.y == 155) {
                    this.tipIndex=2;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u4f20\u7edf\u7684\u4e2d\u56fd\u77f3\u72ee\u3002\u4f60\u53ef\u4ee5\u8df3\u5230\u77f3\u72ee\u524d\u9762\u7684\u5e73\u53f0\u4e0a\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 840 && this.player.x < 850 && this.player.y == 78) {
                    this.tipIndex=3;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u6c34\u5e73\u79fb\u52a8\u7684\u5e73\u53f0\u3002\u5c0f\u5fc3\u522b\u6389\u4e0b\u53bb\u54e6\uff01", g);
                    }
                    return;
                }
                if (this.player.x > 1076 && this.player.x < 1086 && this.player.y == 120) {
                    this.tipIndex=4;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u5c0f\u86c7\u4f1a\u5410\u51fa\u6bd2\u4e38\u653b\u51fb\u4f60\u3002\u53ef\u4ee5\u8df3\u5230\u5b83\u5934\u4e0a\u8e29\u6655\u5b83\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 1150 && this.player.x < 1160 && this.player.y == 155) {
                    // Level 0 uses indices up to 5, so tipsSeen needs at least 6 entries here.
                    this.tipIndex=5;
                    if (this.tipsSeen[this.tipIndex]) break;
                    this.tipShowing = true;
                    this.drawTip("\u5403\u9971\u997a\u5b50\u53ef\u4ee5\u6062\u590d\u4f53\u529b\u3002", g);
                }
                break;
            }
            case 1: {
                if (this.player.x > 38 && this.player.x < 48 && this.player.y == 155) {
                    this.tipIndex=0;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u7a9d\u91cc\u7684\u86cb\u53ef\u4ee5\u7528\u6765\u6253\u51fb\u654c\u4eba\u3002\u7528'0'\u952e\u6295\u63b7\u3002\u4f46\u4e00\u6b21\u53ea\u80fd\u7528\u4e00\u4e2a\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 1005 && this.player.x < 1015 && this.player.y == 46) {
                    this.tipIndex=1;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u5c0f\u5fc3\u98de\u6765\u7684\u871c\u8702\u54e6\u3002\u5b83\u4eec\u4f1a\u91c7\u53d6\u4e0d\u540c\u7684\u653b\u51fb\u65b9\u5f0f\u3002", g);
                    }
                    return;
                }
                break;
            }
            case 3: {
                if (this.player.x > 264 && this.player.x < 274 && this.player.y == 79) {
                    this.tipIndex=0;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u524d\u9762\u7684\u7af9\u6392\u770b\u8d77\u6765\u4e0d\u662f\u5f88\u7262\u9760\u554a\uff01", g);
                    }
                    return;
                }
                if (this.player.x > 460 && this.player.x < 470 && this.player.y == 155) {
                    this.tipIndex=1;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u6709\u4e9b\u5899\u58c1\u662f\u53ef\u4ee5\u6500\u722c\u7684\uff0c\u4f60\u53ea\u8981\u8df3\u4e0a\u53bb\u5c31\u53ef\u4ee5\u3002", g);
                    }
                    return;
                }
                // This trigger accepts x 536 to 538 inclusive and any y from 101 to 109, unlike
                // the single-height checks above.
                if (this.player.x > 538 || this.player.x < 536 || this.player.y >= 110 || this.player.y <= 100) break;
                this.tipIndex=2;
                if (!this.tipsSeen[this.tipIndex]) {
                    this.tipShowing = true;
                    this.drawTip("\u5728\u5899\u4e0a\u7684\u65f6\u5019\u53ef\u4ee5\u6309'1'\u6216'3'\u53cd\u5411\u8df3\u8dc3\u3002", g);
                }
                break;
            }
            case 4: {
                if (this.player.x > 362 && this.player.x < 372 && this.player.y == 88) {
                    this.tipIndex=0;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u5c0f\u5fc3\u55b7\u706b\u7684\u72ee\u5b50\u5934\uff0c\u4ed6\u4eec\u662f\u65e0\u654c\u7684\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 806 && this.player.x < 816 && this.player.y == 44) {
                    this.tipIndex=1;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u52a0\u901f\u7fc5\u8180\u4f1a\u8ba9\u4f60\u5728\u4e00\u5b9a\u65f6\u95f4\u5185\u52a0\u901f\u5e76\u5904\u4e8e\u65e0\u654c\u72b6\u6001\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 1063 && this.player.x < 1073 && this.player.y == 44) {
                    this.tipIndex=2;
                    if (this.tipsSeen[this.tipIndex]) break;
                    this.tipShowing = true;
                    this.drawTip("\u4e4c\u9f9f\u662f\u61a8\u539a\u7684\u670b\u53cb\uff0c\u4f46\u62e5\u6709\u8d85\u5f39\u529b\u80cc\u58f3\u3002\u8bd5\u8bd5\u770b\uff1f", g);
                }
                break;
            }
            case 5: {
                if (this.player.x > 165 && this.player.x < 175 && this.player.y == 165) {
                    this.tipIndex=0;
                    if (!this.tipsSeen[this.tipIndex]) {
                        this.tipShowing = true;
                        this.drawTip("\u5c0f\u5fc3\u60ac\u5728\u7a7a\u4e2d\u7684\u5de8\u77f3\uff0c\u4f60\u53ef\u4ee5\u5229\u7528\u52a0\u901f\u7fc5\u8180\u5728\u5b83\u4e0b\u843d\u524d\u901a\u8fc7\u3002", g);
                    }
                    return;
                }
                if (this.player.x > 671 && this.player.x < 681 && this.player.y == 61) {
                    this.tipIndex=1;
                    if (this.tipsSeen[this.tipIndex]) break;
                    this.tipShowing = true;
                    this.drawTip("\u4f60\u53ef\u4ee5\u60ac\u6302\u5728\u67d0\u4e9b\u77f3\u677f\u4e0b\u9762\uff0c\u4f46\u8981\u6ce8\u610f\u5728\u4e0a\u9762\u884c\u8d70\u7684\u8717\u725b\u3002", g);
                }
                break;
            }
            case 6: {
                if (this.player.x > 16 && this.player.x < 26 && this.player.y == 165) {
                    this.tipIndex=0;
                    if (this.tipsSeen[this.tipIndex]) break;
                    this.tipShowing = true;
                    this.drawTip("\u897f\u7ea2\u67ff\u53ef\u4ee5\u7528\u6765\u653b\u51fb\u654c\u4eba\u3002", g);
                }
                break;
            }
        }
    }

    private void drawTip(String text, Graphics g) {
        char[] chars = text.toCharArray();
        int totalWidth = this.font.charsWidth(chars, 0, chars.length);
        int lineWidth = 140;
        // The double modulo equals a single totalWidth % lineWidth. A leftover above 130 px adds a
        // spare row. For example, 275 px gives 1 + 1 = 3 rows (leftover 135), while 200 px gives 1
        // + 1 = 2 rows (leftover 60).
        int lines = totalWidth % lineWidth % lineWidth > 130 ? 2 + totalWidth / lineWidth : 1 + totalWidth / lineWidth;
        g.setColor(-1);
        // The box is centred on y = 104 and starts at x = (176 - 160) / 2 = 8, 154 px wide. With 2
        // rows it spans y 84 to 130.
        g.fillRect((176 - (lineWidth + 20)) / 2, 104 - lines * 17 / 2 - 3, lineWidth + 14, lines * 17 + 12);
        g.setColor(0);
        g.fillRect((176 - (lineWidth + 20)) / 2 + 1, 104 - lines * 17 / 2 + 1 - 3, lineWidth + 12, lines * 17 - 2 + 12);
        g.setFont(this.font);
        g.setColor(-1);
        int xPos = 0;
        int yPos = 0;
        // draw character by character, wrapping once the line is wider than lineWidth
        for (int i = 0; i < chars.length; ++i) {
            // Text starts at x = (176 - 140) / 2 - 4 = 14, one pixel inside the inner box edge at
            // 9 + 4. Rows are 17 px apart.
            g.drawChar(chars[i], (176 - lineWidth) / 2 + xPos - 4, 104 - lines * 17 / 2 + 3 + yPos * 17, 0);
            xPos += this.font.charWidth(chars[i]);
            // The wrap check runs after the character is drawn, so a row can run past 140 px by up
            // to one character's width.
            if (xPos <= lineWidth) continue;
            ++yPos;
            xPos = 0;
        }
        g.setColor(-1);
        g.fillRect(23, 178, 130, 24);
        g.setColor(0);
        g.fillRect(24, 179, 128, 22);
        g.setColor(-1);
        g.drawString("[\u63095\u952e\u7ee7\u7eed]", 88, 183, 1 | 0x10);
    }

    private void exitToMenu() {
        Status.setPhase(1);
        this.midlet.release();
        // gameState is set before showMenu and repaint, so any paint after this sees state 105.
        this.gameState = 105;
        Status.setPhase(0);
        this.midlet.showMenu();
        this.repaint();
    }

    // ========================================================
    //  游戏状态绘制调度方法
    // ========================================================
    /**
     * 根据当前游戏状态绘制不同界面的主调度方法
     */
    public void paintState(Graphics graphics) {
        // Nothing is drawn here once appExiting is set, so the screen stays as paint cleared it,
        // plain black.
        if (appExiting) return;

        // 根据游戏状态值分支绘制不同界面
        switch (gameState) {
            // 状态2: 菜单选择界面
            case 2: {
                graphics.setFont(font);

                // 绘制全屏黑色背景
                graphics.setColor(0, 0, 0);
                // The layout assumes a fixed 176x208 screen, and every full-screen fill and clip
                // reset uses those sizes.
                graphics.fillRect(0, 0, 176, 208);

                // 根据动画状态确定选择光标闪烁相位
                if (animating)
                    blinkPhase = 1;
                else
                    blinkPhase = 0;

                // 绘制主背景图
                drawBackground(graphics);


                // 绘制游戏标题Logo（居中顶部）
                graphics.drawImage(logoImage, 88, 10, Graphics.TOP | Graphics.HCENTER);

                // 水平偏移并绘制当前选中项的光标图标（闪烁效果）
                graphics.translate(-blinkPhase * 18, 0);
                // cursorImage holds 18-pixel cursor frames side by side, and blinkPhase 0 or 1
                // picks one through a shifted origin and an 18x18 clip on the menuIndex row. In
                // this state the phase is held at 1 while animating rather than alternating.
                graphics.setClip(40 + blinkPhase * 18, logoImage.getHeight() + 18 + 20 * menuIndex, 18, 18);
                graphics.drawImage(cursorImage, 40, logoImage.getHeight() + 18 + 20 * menuIndex, Graphics.TOP | Graphics.LEFT);
                graphics.translate(blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 循环绘制所有菜单项（高亮当前选中项）
                for (int k = 0; k < menuItems.length; k++) {
                    graphics.drawImage(
                            k == menuIndex ? menuImagesSelected[k] : menuImages[k],
                            70, logoImage.getHeight() + 20 + 20 * k,
                            Graphics.TOP | Graphics.LEFT
                    );
                }

                graphics.drawImage(buttonImages[0], 2, 192, 0);
                break;
            }

            // 状态4: 游戏加载界面（显示进度条）
            case 4:
                // 推进加载动画帧（4帧循环）
                loadingFrame = (loadingFrame + 1) % 4;
                // The copy lets the shared sprite code use the same frame. loadingFrame advances
                // once per paint of this state, cycling 0 to 3.
                runningDogFrame = loadingFrame;

                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                drawBackground(-1, graphics);

                // 地面瓦片装饰
                for (int idx = 0; idx * 16 < 176; idx++)
                    graphics.drawImage(groundTileImage, idx * 16, 144, 0);

                // 进度条边框
                graphics.setColor(0);
                // The border of width 101 covers x 37 to 138, leaving a 100-pixel interior from x
                // 38. A fill width of runningDogX therefore maps 0 to 100 straight onto the percentage,
                // and a negative runningDogX fills nothing.
                graphics.drawRect(37, 68, 101, 15);

                // 填充进度条，宽度取 runningDogX
                graphics.setColor(0xFF0000); // 红色
                // runningDogX drives both the bar width and the runner's x, so the sprite moves with the
                // bar's end. It starts at -41, one frame width, just off the left edge.
                graphics.fillRect(38, 69, runningDogX, 14);

                // 显示百分比文字
                graphics.setColor(49);
                // The percentage text is runningDogX itself, so it shows negative numbers while runningDogX is
                // below 0.
                graphics.drawString(runningDogX + "%", 88, 67, Graphics.HCENTER | Graphics.TOP);

                // 显示加载文字
                graphics.setFont(titleFont);
                drawOutlinedText(graphics, "加载中 . . .", 88, 50, Graphics.TOP | Graphics.HCENTER);

                // 绘制奔跑的精灵
                graphics.translate(-runningDogFrame * 41, 0);
                graphics.setClip(runningDogX + runningDogFrame * 41, runningDogY, 41, 40);
                graphics.drawImage(runningDogImage, runningDogX, runningDogY, 0);
                graphics.translate(runningDogFrame * 41, 0);
                graphics.setClip(0, 0, 176, 208);

                break;

            // 状态6: 设置界面（两个开关）
            case 6:
                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // 绘制主背景图
                drawBackground(graphics);

                // 处理选择光标闪烁动画
                if (this.animating) {
                    // The phase alternates 0,1,0,1 on each painted frame while animating, so the
                    // blink rate follows the repaint rate.
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }

                // 绘制游戏标题Logo
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // 绘制当前选中项的闪烁图标（水平位移效果）
                graphics.translate(-this.blinkPhase * 18, 0);
                graphics.setClip(40 + this.blinkPhase * 18, logoImage.getHeight() + 38 + 20 * menuIndex, 18, 18);
                graphics.drawImage(cursorImage, 40, logoImage.getHeight() + 38 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 绘制设置选项列表（高亮当前选中项）
                graphics.setFont(this.font);
                for (int k = 0; k < gameImages.length; ++k) {
                    if (k == menuIndex) {
                        graphics.drawImage(settingImagesSelected[k], 60, logoImage.getHeight() + 40 + 20 * k, 4 | 0x10);
                    } else {
                        graphics.drawImage(settingImages[k], 60, logoImage.getHeight() + 40 + 20 * k, 4 | 0x10);
                    }
                }

                // 两个开关的状态图标，所用下标随选中项变化
                if (menuIndex == 0) {
                    // Index 1 of the on/off strips is the variant for the selected row. The music
                    // toggle uses it when menuIndex is 0 and the hints toggle otherwise; the
                    // other toggle uses index 0.
                    graphics.drawImage(this.musicEnabled ? onImages[1] : offImages[1],
                            120, logoImage.getHeight() + 40, 0);
                    graphics.drawImage(this.hintsOn ? onImages[0] : offImages[0],
                            120, logoImage.getHeight() + 60, 0);
                } else {
                    graphics.drawImage(this.musicEnabled ? onImages[0] : offImages[0],
                            120, logoImage.getHeight() + 40, 0);
                    graphics.drawImage(this.hintsOn ? onImages[1] : offImages[1],
                            120, logoImage.getHeight() + 60, 0);
                }

                // 绘制底部导航按钮
                graphics.setColor(0, 0, 0);
                // Anchor 0 counts as TOP|LEFT. The left button sits at x 2, and the right one is
                // anchored by its right edge at x 174, both 2 pixels in from the 176-wide screen.
                graphics.drawImage(this.buttonImages[2], 2, 192, 0); // 左下按钮
                graphics.drawImage(this.buttonImages[1], 174, 192, 0x08 | 0x10); // 右下按钮

                break;

            // 状态7: 帮助/说明界面
            case 7: {
                // --- 黑色背景 ---
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // --- 绘制背景图 ---
                drawBackground(-1, graphics);

                // --- 底部地面瓦片装饰 ---
                for (int idx = 0; idx * 16 < 176; ++idx) {
                    graphics.drawImage(groundTileImage, idx * 16, 144, 0);
                }

                // --- 绘制游戏标题Logo ---
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // --- 绘制右下按钮 ---
                graphics.drawImage(buttonImages[1], 174, 192, 0x08 | 0x10);

                // --- 绘制装饰边框 ---
                drawFrame(graphics, 6, logoImage.getHeight() + 10);

                // --- 帮助文本显示区域 ---
                graphics.setFont(font);
                // 填充深色背景框
                graphics.setColor(0);
                graphics.fillRect(20, logoImage.getHeight() + 10 + 10, 136, 108);

                // 设置文字颜色为白色
                graphics.setColor(0xFFFFFF);
                int startX = 21;                    // 文本起始X坐标
                helpTextOffset = 0;                           // 当前缓冲区偏移索引

                // --- 计算当前首行在缓冲区中的偏移 ---
                for (int k = 0; k < helpFirstLine; k++) {
                    // The top line's offset is rebuilt from the stored per-line counts on every
                    // paint. It is only right when each line above was once shown as the top line,
                    // since only the top line's count is ever written.
                    helpTextOffset += helpLineLengths[k];
                }

                // --- 绘制当前页的5行文本 ---
                for (int line = helpFirstLine; line < helpFirstLine + 5; line++) {
                    int x = startX;
                    int cnt;

                    // A line ends when the pen reaches x 148, when the buffer runs out, when a '&'
                    // appears after the first character, or when the next word would not fit.
                    for (cnt = 0; x < 148 && (helpTextOffset + cnt < textBuffer.length); cnt++) {
                        // 行首的空格和分页符跳过
                        if ((textBuffer[helpTextOffset + cnt] == ' ' && cnt == 0) ||
                                (textBuffer[helpTextOffset + cnt] == '&' && cnt == 0)) {
                            // continue still advances cnt, so a leading space or '&' is consumed
                            // and counted in this line's length.
                            continue;
                        } else if (textBuffer[helpTextOffset + cnt] == '&' && cnt != 0) {
                            // break leaves cnt on the '&', so the next line starts with it and the
                            // leading-'&' rule skips it.
                            break; // 遇到分页符，结束本行
                        }

                        // 行首紧接上一行的字母时（单词被断开），先插入连字符
                        if (cnt == 0 && textBuffer[helpTextOffset + cnt - 1] != ' ' &&
                                textBuffer[helpTextOffset + cnt - 1] >= 'A' && textBuffer[helpTextOffset + cnt - 1] <= 'z') {
                            // When the character before the line start lies in the 'A'..'z' range
                            // and is not a space, the line continues a split word. A '-' is drawn
                            // first, and its width counts against the 148 limit.
                            graphics.drawChar('-', x, 80 + textRow * (font.getHeight() - 1), Graphics.TOP | Graphics.LEFT);
                            x += font.charWidth('-');
                        }

                        // 绘制当前字符
                        graphics.drawChar(textBuffer[helpTextOffset + cnt], x, 80 + textRow * (font.getHeight() - 1), Graphics.TOP | Graphics.LEFT);
                        x += font.charWidth(textBuffer[helpTextOffset + cnt]);

                        // 检查下一个词是否会超出行宽（智能换行）
                        if (textBuffer[helpTextOffset + cnt] == ' ') {
                            // After a space, measure the following word up to the next space; a
                            // '&' does not end it. If the word would pass x 150, the line ends
                            // here, and cnt stays on the space so the next line starts with it and
                            // skips it as leading.
                            int w = 0;
                            for (int j = helpTextOffset + cnt + 1; j < textBuffer.length; j++) {
                                if (textBuffer[j] == ' ') break;
                                w += font.charWidth(textBuffer[j]);
                            }
                            if (x + w > 150) {
                                // 下一个词会超出，换行
                                break;
                            }
                        }
                    }

                    // 记录首行的字符数（用于计算下一行偏移）
                    if (line == helpFirstLine) {
                        // Only the top line's count is stored, and scrolling forward one line
                        // reads it to find the next top line.
                        helpLineLengths[helpFirstLine] = cnt;
                    }
                    helpTextOffset += cnt;
                    textRow++; // 行号，用于垂直定位
                }
                // Rows are placed at y 80 plus textRow times (font height - 1), so neighbouring
                // lines overlap by one pixel. textRow must return to 0 so the next paint starts
                // again at y 80.
                textRow = 0;

                // --- 绘制上下方向箭头提示 ---
                // 如果不在第一行，绘制上方箭头
                if (helpFirstLine != 0)
                    graphics.drawImage(upArrowImage, 86, 72, 0x10 | 1);
                // 如果不在最后一行，绘制下方箭头
                if (helpFirstLine != 120)
                    graphics.drawImage(downArrowImage, 86, 168, 0x10 | 1);

                break;
            }

            // 状态8: 分数展示界面
            case 8:
                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // 背景图
                drawBackground(graphics);

                // 各关分数与总分
                drawScores(graphics);

                // 右下按钮
                graphics.drawImage(buttonImages[1], 174, 192, 0x08 | 0x10);
                break;

            // 状态9/88: 文字列表界面
            case 88:
            case 9: {
                // --- 黑色背景 ---
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // --- 背景图 ---
                drawBackground(-1, graphics);

                // --- 地面瓦片装饰 ---
                for (int idx = 0; idx * 16 < 176; ++idx) {
                    graphics.drawImage(groundTileImage, idx * 16, 144, 0);
                }

                // --- 标题Logo ---
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // --- 右下按钮 ---
                graphics.drawImage(buttonImages[1], 174, 192, 0x08 | 0x10);

                // --- 文字列表 ---
                graphics.setFont(font);
                graphics.setColor(0);
                graphics.fillRect(16, logoImage.getHeight() + 10 + 10, 140, 110);

                graphics.setColor(0xFFFFFF);
                int menuY = logoImage.getHeight() + 24;
                for (int k = 0; k < menuItems.length; k++) {
                    graphics.drawString(menuItems[k], 88, menuY + 16 * k, 0x10 | 0x01);
                }

                // --- 装饰边框 ---
                drawFrame(graphics, 6, logoImage.getHeight() + 10);
                break;
            }

            // 状态10: 选项菜单
            case 10:
                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // 处理选择光标闪烁动画
                if (this.animating) {
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }

                // 绘制主背景图
                drawBackground(graphics);

                // 绘制游戏标题Logo
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // 绘制当前选中项的闪烁图标（水平位移效果）
                graphics.translate(-this.blinkPhase * 18, 0);
                graphics.setClip(40 + this.blinkPhase * 18, logoImage.getHeight() + 18 + 20 * menuIndex, 18, 18);
                graphics.drawImage(cursorImage, 40, logoImage.getHeight() + 18 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 绘制选项列表（高亮当前选中项）
                graphics.setFont(this.font);
                for (int k = 0; k < gameImages.length; ++k) {
                    // When lastClearedLevel is -1, every pass draws the first selected image on the
                    // first row, so only that one entry is shown.
                    if (this.lastClearedLevel == -1) {
                        graphics.drawImage(gameImagesSelected[0], 60, logoImage.getHeight() + 20, 4 | 0x10);
                    } else {
                        graphics.drawImage(k == menuIndex ? gameImagesSelected[k] : gameImages[k],
                                60, logoImage.getHeight() + 20 + 20 * k, 4 | 0x10);
                    }
                }

                // 绘制底部导航按钮
                graphics.drawImage(this.buttonImages[1], 174, 192, 0x08 | 0x10);
                graphics.drawImage(this.buttonImages[0], 2, 192, 0);

                break;

            // 状态11: 文字说明加选项的菜单
            case 11: {
                // --- 黑色背景 ---
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // --- 背景图 ---
                drawBackground(graphics);

                // --- 标题Logo ---
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // --- 计算闪烁相位 ---
                if (this.animating) {
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }

                graphics.setFont(this.font);

                // 绘制黑色背景框与边框
                graphics.setColor(0, 0, 0);
                graphics.fillRect(21, logoImage.getHeight() + 18, 133, 110);
                drawFrame(graphics, 6, logoImage.getHeight() + 18 - 10);

                // 白色说明文字
                graphics.setColor(0xFF, 0xFF, 0xFF);
                int lineCount;
                for (lineCount = 0; lineCount < this.messageLines.length; lineCount++) {
                    graphics.drawString(this.messageLines[lineCount], 23, logoImage.getHeight() + 20 + 20 * lineCount, 4 | 0x10);
                }

                // 选项接在说明文字之后
                graphics.setFont(this.font);
                // k continues from lineCount, so the options sit directly under the message lines
                // at the same 20-pixel pitch, and menuIndex is compared with k - lineCount.
                for (int k = lineCount; k < this.menuItems.length + lineCount; k++) {
                    graphics.setColor((k - lineCount) == menuIndex ? 0xFF0000 : 0xFFFFFF);
                    graphics.drawString(this.menuItems[k - lineCount], 88, logoImage.getHeight() + 20 + 20 * k, 0x10 | 0x01);
                }

                // 绘制闪烁的光标
                graphics.translate(-this.blinkPhase * 18, 0);
                // The cursor offset of 78 is 18 plus three 20-pixel rows. It lines up with the
                // options only when messageLines has three entries.
                graphics.setClip(40 + this.blinkPhase * 18, logoImage.getHeight() + 78 + 20 * menuIndex, 18, 18);
                graphics.drawImage(cursorImage, 40, logoImage.getHeight() + 78 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 右下按钮
                graphics.drawImage(this.buttonImages[1], 174, 192, 0x08 | 0x10);

                // 左下按钮
                graphics.drawImage(this.buttonImages[0], 2, 192, 0);
                break;
            }

            // 状态12/13: 结束动画
            case 12:
            case 13:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.drawString("ENDANIMATION", 2, 154, 0);
                break;

            // 状态101
            case 101:
                paintStoryScreen(graphics);
                break;

            // 状态103
            case 103:
                // 绘制背景
                drawBackground(graphics);
                paintStageClear(graphics);
                // 左下按钮
                graphics.drawImage(buttonImages[0], 2, 192, 0);
                break;

            // 状态104: 游戏结束界面（是否继续）
            case 104:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                if (this.animating) {
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }
                // gameOverShown is set to 1 on every paint of this screen.
                this.gameOverShown = 1;

                graphics.drawImage(gameOverTitleImage, 88, 0, 0x10 | 0x1);
                graphics.drawImage(gameOverPictureImage, 55, 0, 0x10 | 0x04);
                graphics.setClip(0, 0, 176, 208);

                graphics.setFont(this.font);
                graphics.setColor(0);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(20, gameOverTitleImage.getHeight(), 135, 95);
                drawFrame(graphics, 5, gameOverTitleImage.getHeight() - 10);

                graphics.setColor(0xFF, 0xFF, 0xFF);
                graphics.drawString("游戏结束，继续？", 88, gameOverTitleImage.getHeight() + 20 - 5, 0x10 | 0x01);

                // 绘制闪烁的光标
                graphics.translate(-this.blinkPhase * 18, 0);
                graphics.setClip(40 + this.blinkPhase * 18, gameOverTitleImage.getHeight() + 38 + 20 * menuIndex, 18, 18);
                graphics.drawImage(cursorImage, 40, gameOverTitleImage.getHeight() + 40 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                for (int k = 0; k < this.menuItems.length; k++) {
                    graphics.setColor(k == menuIndex ? 0xFF0000 : 0xFFFFFF);
                    // The options start 45 pixels below the header image and are spaced 20 pixels
                    // apart.
                    graphics.drawString(this.menuItems[k], 88, gameOverTitleImage.getHeight() + 45 + 20 * k, 0x10 | 0x01);
                }

                graphics.drawImage(this.buttonImages[0], 2, 192, 0);
                graphics.drawImage(this.buttonImages[3], 174, 192, 0x08 | 0x10);
                break;

            // 状态105
            case 105:
                drawBackground(graphics);
                paintGameClear(graphics);
                graphics.drawImage(buttonImages[0], 2, 192, 0);
                break;
        }
    }

     /**
     * 绘制分数展示界面
     *
     * 顶部显示Logo，中间列出每关分数和总分。
     */
    private void drawScores(Graphics graphics) {
        // 1. 黑色画笔
        graphics.setColor(0);
        graphics.setColor(0, 0, 0);

        // 2. Logo图片（顶部居中）
        graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

        // 3. 逐关显示分数
        for (int i = 0; i < bestStageScores.length; i++) {
            // Rows start 15 pixels below the logo and are 18 pixels apart, while the total sits at
            // a fixed 125. A seventh stage row would land at 123 and overlap it.
            graphics.drawString(
                    "第  " + (i + 1) + " 关  :  " + bestStageScores[i], 30,
                    logoImage.getHeight() + 15 + i * 18, 0);
        }

        // 4. 总分
        graphics.drawString("总分  :  " + bestTotalScore, 30, logoImage.getHeight() + 125, 0);
    }

    // ========================================================
    //  核心绘制调度方法
    // ========================================================
    /**
     * 渲染总调度：根据游戏状态分发绘制任务
     *
     * @param g 系统提供的 Graphics 对象
     */
    public void paint(Graphics g) {
        currentRoutine = "paint";
        // --- 清屏为黑色 ---
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(font);

        // --- 按任意键继续界面 ---
        if (gameState == 1111) {
            // State 1111 is checked before the switch and replaces every other screen with this
            // single prompt.
            g.setColor(0xFFFFFF);
            g.drawString("按任意键继续", 88, 94,
                    Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // --- 游戏画面 ---
        switch (gameState) {
            case 3:
                // Gameplay is drawn only when neither loading nor paused. Otherwise the same state
                // shows the pause menu over the animated backdrop.
                if (!pauseMenuOpen && !paused) {
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

                    g.setColor(0);
                    // Drawing runs back to front: map, sprites, world, enemies, then the HUD
                    // layers, so each call paints over the ones before it.
                    drawMap(g);
                    drawSprites(dg, g);
                    drawWorld(g);
                    drawEnemies(dg);
                    drawMickey(dg, g);
                    drawTime(dg, g);
                    drawOverlays(dg, g);

                    // 玩家状态满足时绘制进度条
                    if (player.boosted) {
                        g.setColor(0xFEE120);
                        // The frame is 52 wide at x 26, leaving a 51-pixel interior from x 27. The
                        // fill width is boostTimer / 2, so a boostTimer of 100 fills 50 pixels.
                        g.drawRect(26, 23, 50 + 2, 6);
                        g.setColor(0xC90B88);
                        g.fillRect(27, 24, player.boostTimer / 2, 4);
                    }

                    paintDialog(g);

                    if (hintsOn) {
                        checkTipTriggers(g);
                    }

                    // This counts only painted gameplay frames, not pause or loading frames.
                    frameCounter++;
                } else {
                    // 暂停菜单
                    this.drawBackground(g);
                    if (this.animating) {
                        this.blinkCounter++;
                        this.blinkPhase = blinkCounter % 2;
                    } else {
                        this.blinkPhase = 0;
                    }
                    g.drawImage(this.logoImage, 88, 10, 0x10 | 0x01);

                    g.setFont(this.font);
                    for (int k = 0; k < this.pauseImages.length; k++) {
                        g.drawImage(k == menuIndex ? this.pauseImagesSelected[k] : this.pauseImages[k],
                                60, this.logoImage.getHeight() + 20 + 20 * k, 4 | 0x10);
                    }

                    g.translate(-this.blinkPhase * 18, 0);
                    g.setClip(40 + this.blinkPhase * 18, this.logoImage.getHeight() + 18 + 20 * menuIndex, 18, 18);
                    g.drawImage(cursorImage, 40, this.logoImage.getHeight() + 18 + 20 * menuIndex, 4 | 0x10);
                    g.translate(this.blinkPhase * 18, 0);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(this.buttonImages[0], 2, 192, 0);
                }
                break;
            default:
                paintState(g);
                break;
        }
    }

    // ========================================================
    //  背景绘制
    // ========================================================
    /**
     * 绘制完整背景帧
     *
     * @param g 图形对象
     */
    public void drawBackground(Graphics g) {
        // 先将画笔设为黑色并裁剪区域
        g.setColor(0);
        // The clip is reset first because the sprite steps leave narrow clip windows behind, and
        // the backdrop would otherwise be cut to the last one.
        g.setClip(0, 0, 176, 208);

        // 第一层使用图片背景
        drawBackground(-1, g);

        // 底部地面瓦片装饰
        for (int i = 0; i * 16 < 176; i++) {
            g.drawImage(this.groundTileImage, i * 16, 144, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(255);

        // 当前动画帧，每帧41像素宽
        g.translate(-runningDogFrame * 41, 0);
        g.setClip(runningDogX + runningDogFrame * 41, runningDogY, 41, 40);
        g.drawImage(runningDogImage, runningDogX, runningDogY, Graphics.TOP | Graphics.LEFT);
        // Undo the shift before resetting the clip, or the full-screen clip would be offset by the
        // frame width.
        g.translate(runningDogFrame * 41, 0);
        g.setClip(0, 0, 176, 208);

        // 竖排动画帧，每帧28像素高
        g.translate(0, -runningMickeyFrame * 28);
        g.setClip(runningMickeyX, runningMickeyY + runningMickeyFrame * 28, 24, 28);
        g.drawImage(runningMickeyImage, runningMickeyX, runningMickeyY, Graphics.TOP | Graphics.LEFT);
        g.translate(0, runningMickeyFrame * 28);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws a border (sideRows + 2) rows of 16 px tall, with its top at topY. Only the side rows
     * count in sideRows. The frame's left edge is 13, held in leftX.
     */
    public void drawFrame(Graphics g, int sideRows, int topY) {
        int x = 0;
        int leftX = 13;
        int currentY = topY; 

        // Top Row
        x = leftX;
        // Each piece is cut from borderImage. Translating by minus the source column,
        // clipping at the destination and drawing at x puts source column 23 at screen x 13, 17 px
        // wide. The translate and clip are undone after every piece.
        g.translate(-23, 0); g.setClip(x + 23, currentY, 17, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(23, 0); g.setClip(0, 0, 176, 208); x += 17;

        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-40, 0); g.setClip(x + 40, currentY, 62, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(40, 0); g.setClip(0, 0, 176, 208); x += 62;
        
        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-116, 0); g.setClip(x + 116, currentY, 18, 16); g.drawImage(borderImage, x, currentY, 0);
        g.translate(116, 0); g.setClip(0, 0, 176, 208);
        
        // Sides
        for (int i = 0; i < sideRows; i++) {
            currentY += 16;
            g.setClip(leftX + 2, currentY, 6, 16); g.drawImage(borderImage, leftX + 2, currentY, 0);
            // Both side pieces show source columns 0 to 5. The right one sits at 13 + 141 = 154.
            g.setClip(leftX + 17 + 13 + 62 + 13 + 10 + 26, currentY, 6, 16); g.drawImage(borderImage, leftX + 17 + 13 + 62 + 13 + 10 + 26, currentY, 0);
            g.setClip(0, 0, 176, 208);
        }
        
        // Bottom Row
        currentY += 16;
        g.translate(-7, 0); g.setClip(leftX + 7, currentY, 15, 16); g.drawImage(borderImage, leftX, currentY, 0);
        g.translate(7, 0); g.setClip(0, 0, 176, 208); leftX += 15;
        
        // Eight 15 px middle pieces move y from 28 to 148, where the 16 px corner goes.
        for (int val = 0; val <= 7; val++) {
            g.translate(-103, 0); g.setClip(leftX + 103, currentY, 15, 16); g.drawImage(borderImage, leftX, currentY, 0);
            g.translate(103, 0); g.setClip(0, 0, 176, 208); leftX += 15;
        }
        
        g.translate(-134, 0); g.setClip(leftX + 134, currentY, 16, 16); g.drawImage(borderImage, leftX, currentY, 0);
        g.translate(134, 0); g.setClip(0, 0, 176, 208);
    }
    
    private void drawMap(Graphics g) {
        currentRoutine = "drawMap";
        // The backdrop scrolls at half the camera speed and repeats every 176 camera pixels.
        // Camera x 300 gives 124, halved to 62, so copies land at -62, 26 and 114.
        int currentX = (camera.scrollX % 176 >> 1);
        if (currentX == 0) {
            g.drawImage(backImage(-1), 0, 0, 0); g.drawImage(backImage(-1), 88, 0, 0);
        } else {
            g.drawImage(backImage(-1), -currentX, 0, 20);
            g.drawImage(backImage(-1), -currentX + 88, 0, 20);
            g.drawImage(backImage(-1), -currentX + 176, 0, 20);
        }
        
        try {
            // First visible tile column and row
            int startX = camera.scrollX / 16;
            int startY = camera.scrollY / 16;
            if (startX < 0) startX = 0;
            if (startY < 0) startY = 0;
            
            // Flips on every map draw, so it alternates frame to frame.
            camera.flip = !camera.flip;
            
            for (int i = startY; i < camera.rowCount; ++i) {
                for (int j = startX; j < camera.columnCount; ++j) {
                    if (camera.grid[i][j] != 0) {
                        // Edge tests run only on non-empty tiles, and a break leaves only the
                        // column loop, so later rows are still visited.
                        if (j * 16 > camera.scrollX + 176) break;
                        if (i * 16 > camera.scrollY + 208) break;
                        
                        g.setClip(j * 16 - camera.scrollX, i * 16 - camera.scrollY, 16, 16);
                        // Tile value v shows the v-th 16 px cell down the tileImage strip. Value 3
                        // draws the strip 32 px higher, so its third cell falls in the clip.
                        g.drawImage(camera.tileImage, j * 16 - camera.scrollX, i * 16 - camera.scrollY - ((camera.grid[i][j] - 1) * 16), 0);
                    }
                }
            }
            g.setClip(0, 0, 176, 208);
        } catch (Exception e) {
            // Any exception from the tile loops is only logged with the row count, and the
            // full-screen clip reset above is skipped.
            System.out.println("mmp.mapLength : " + camera.grid.length);
        }
    }

    private void drawTime(DirectGraphics directGraphics, Graphics graphics) {
        currentRoutine = "drawTime";
        
        // Timer Background Box
        directGraphics.drawPixels(timerBoxSprite, true, 0, 68, 58, 2, 68, 15, 0, 4444);
        
        // Digits
        if (levelTimer >= 0) {
            // Glyphs are 4x5 blocks of 20 shorts stacked in digitSprite. 125 seconds shows 2, 0,
            // 5, and minutes wrap at 10. 4444 is DirectGraphics' 4444 ARGB type.
            directGraphics.drawPixels(digitSprite, true, 4 * 5 * (levelTimer / 60 % 10), 4, 87, 8, 4, 5, 0, 4444);
            directGraphics.drawPixels(digitSprite, true, 4 * 5 * (levelTimer % 60 / 10), 4, 96, 8, 4, 5, 0, 4444);
            directGraphics.drawPixels(digitSprite, true, 4 * 5 * (levelTimer % 60 % 10), 4, 101, 8, 4, 5, 0, 4444);
        } else {
            // Overtime sign
            graphics.setColor(-1); graphics.setFont(font); graphics.drawString("+", 77, 1, 0);
            
            // Negated first because Java's % keeps a negative dividend's sign, which would give a
            // negative glyph offset.
            directGraphics.drawPixels(digitSprite, true, 4 * 5 * (-levelTimer / 60 % 10), 4, 87, 8, 4, 5, 0, 4444);
            directGraphics.drawPixels(digitSprite, true, 4 * 5 * (-levelTimer % 60 / 10), 4, 96, 8, 4, 5, 0, 4444);
            directGraphics.drawPixels(digitSprite, true, 4 * 5 * (-levelTimer % 60 % 10), 4, 101, 8, 4, 5, 0, 4444);
        }
        
        // Score display
        graphics.setColor(0); graphics.setFont(font); graphics.drawString("" + stageScore, 140, 8, 0);
    }

    private void drawSprites(DirectGraphics directGraphics, Graphics graphics) {
        currentRoutine = "drawItems";
        
        for (int l = 0; l < camera.structureCount; ++l) {
            // Pickups are culled only horizontally, as a 102 px span starting 9 px right of their
            // x.
            if (camera.structureXs[l] + 9 + 102 <= camera.scrollX) continue;
            if (camera.structureXs[l] + 9 >= camera.scrollX + 176) continue;
            graphics.drawImage(camera.structureImage, camera.structureXs[l] + 9 - camera.scrollX, camera.structureYs[l] - camera.scrollY, 0);
        }

        for (int l = 0; l < items.turtleCount; ++l) {
            // A sprite is skipped only when wholly outside the 176x208 view, here once its x is 56
            // px or more left of the camera.
            if (items.turtleXs[l] <= camera.scrollX - 56) continue;
            if (items.turtleXs[l] >= camera.scrollX + 176) continue;
            if (items.turtleYs[l] <= camera.scrollY - 24) continue;
            if (items.turtleYs[l] >= camera.scrollY + 208) continue;
            // Turtle frames are 56x24 blocks stacked in items.turtleSprite, so frame 2 starts at 2688.
            directGraphics.drawPixels(items.turtleSprite, true, items.turtleStates[l] * 56 * 24, 56, items.turtleXs[l] - camera.scrollX, items.turtleYs[l] - camera.scrollY, 56, 24, 0, 4444);
        }

        for (int l = 0; l < camera.sinkingPlatformCount; ++l) {
            if (camera.sinkingPlatformXs[l] <= camera.scrollX - 48) continue;
            if (camera.sinkingPlatformXs[l] >= camera.scrollX + 176) continue;
            if (camera.sinkingPlatformYs[l] <= camera.scrollY - 16) continue;
            if (camera.sinkingPlatformYs[l] >= camera.scrollY + 208) continue;
            directGraphics.drawPixels(camera.sinkingPlatformSprite, true, 0, 48, camera.sinkingPlatformXs[l] - camera.scrollX, camera.sinkingPlatformYs[l] - camera.scrollY, 48, 16, 0, 4444);
        }

        // Drawn over a wider horizontal range than the screen
        for (int l = 0; l < camera.movingPlatformCount; ++l) {
            if (camera.movingPlatformXs[l] <= camera.scrollX - 48 - 176) continue;
            if (camera.movingPlatformXs[l] >= camera.scrollX + 352) continue;
            if (camera.movingPlatformYs[l] <= camera.scrollY - 16) continue;
            if (camera.movingPlatformYs[l] >= camera.scrollY + 208) continue;
            directGraphics.drawPixels(camera.movingPlatformSprite, true, 0, 48, camera.movingPlatformXs[l] - camera.scrollX, camera.movingPlatformYs[l] - camera.scrollY, 48, 16, 0, 4444);
        }

        // Only checked horizontally
        for (int l = 0; l < camera.ledgeCount; ++l) {
            if (camera.ledgeXs[l] <= camera.scrollX - 48) continue;
            if (camera.ledgeXs[l] >= camera.scrollX + 176) continue;
            directGraphics.drawPixels(camera.ledgeSprite, true, 0, 48, camera.ledgeXs[l] - camera.scrollX, camera.ledgeYs[l] - camera.scrollY, 48, 16, 0, 4444);
        }

        for (int l = 0; l < items.dumplingCount; ++l) {
            if (items.dumplingXs[l] <= camera.scrollX - 22) continue;
            if (items.dumplingXs[l] >= camera.scrollX + 176) continue;
            if (items.dumplingYs[l] <= camera.scrollY - 12) continue;
            if (items.dumplingYs[l] >= camera.scrollY + 208) continue;
            
            // Drawn 4 px left of the body position, while culling and the overlay use the position
            // itself.
            directGraphics.drawImage(items.dumplingPanImage, items.dumplingXs[l] - camera.scrollX - 4, items.dumplingYs[l] - camera.scrollY, 0, 0);
            // Overlay, clipped to 30x18
            if (items.dumplingEaten[l]) continue;
            // The clip is set on g2 but must bound the overlay drawn through g, so both have to
            // draw to the same target.
            graphics.setClip(items.dumplingXs[l] - camera.scrollX, items.dumplingYs[l] - camera.scrollY, 30, 18);
            directGraphics.drawImage(items.dumplingImage, items.dumplingXs[l] - camera.scrollX, items.dumplingYs[l] - camera.scrollY, 0, 0);
            graphics.setClip(0, 0, 176, 208);
        }

        for (int l = 0; l < items.bowCount; ++l) {
            if (items.bowTaken[l]) continue;
            if (items.bowXs[l] <= camera.scrollX - 19) continue;
            if (items.bowXs[l] >= camera.scrollX + 176) continue;
            if (items.bowYs[l] <= camera.scrollY - 22) continue;
            if (items.bowYs[l] >= camera.scrollY + 208) continue;
            directGraphics.drawPixels(items.bowSprite, true, 0, 19, items.bowXs[l] - camera.scrollX, items.bowYs[l] - camera.scrollY, 19, 22, 0, 4444);
        }

        for (int l = 0; l < items.pickupCount; ++l) {
            if (items.pickupTaken[l]) continue;
            if (items.pickupXs[l] <= camera.scrollX - 24) continue;
            if (items.pickupXs[l] >= camera.scrollX + 176) continue;
            if (items.pickupYs[l] <= camera.scrollY - 14) continue;
            if (items.pickupYs[l] >= camera.scrollY + 208) continue;
            directGraphics.drawPixels(items.pickupSprite, true, 0, 24, items.pickupXs[l] - camera.scrollX, items.pickupYs[l] - camera.scrollY, 24, 14, 0, 4444);
        }

        // The player is drawn last, on top. These returns end the method, so code added below runs
        // only for a visible, on-screen player.
        if (!items.hasExit) return;
        if (items.exitX <= camera.scrollX - 16) return;
        if (items.exitX >= camera.scrollX + 176) return;
        if (items.exitY <= camera.scrollY - 25) return;
        if (items.exitY >= camera.scrollY + 208) return;
        
        directGraphics.drawPixels(items.exitSprite, true, 0, 16, items.exitX - camera.scrollX, items.exitY - camera.scrollY, 16, 25, 0, 4444);
    }

    /**
     * Draws every sprite group in a fixed order, so later groups paint over earlier ones. Pixels
     * are 16-bit ARGB 4444 shorts and are drawn with transparency on.
     */
    private void drawEnemies(DirectGraphics directGraphics) {
        currentRoutine = "drawEnemys";

        if (snails != null) {
            for (int i = 0; i < snails.count; i++) {

                if (!snails.dead[i]) {

                    // A sprite is drawn while any part of it may be on screen: from one sprite
                    // width left of the camera up to the 176-pixel right edge.
                    if (snails.xs[i] > camera.scrollX - snails.CLIMB_WIDTH && snails.xs[i] < camera.scrollX + 176) {

                        if (snails.maxYs[i] == snails.minYs[i]) {

                            // Frames are stacked in the sheet, each 20 by 11 shorts, so frame n
                            // starts at n * 220. Frame 2 starts at offset 440, with a scan length
                            // of 20.
                            directGraphics.drawPixels(snails.crawlSprite, true, snails.animFrames[i] * 20 * 11, 20, snails.xs[i] - camera.scrollX, snails.ys[i] - camera.scrollY, 20, 11, snails.transforms[i], 4444);
                        } else {
                            directGraphics.drawPixels(snails.climbSprite, true, snails.animFrames[i] * snails.CLIMB_WIDTH * snails.CLIMB_HEIGHT, snails.CLIMB_WIDTH, snails.xs[i] - camera.scrollX, snails.ys[i] - camera.scrollY, snails.CLIMB_WIDTH, snails.CLIMB_HEIGHT, snails.transforms[i], 4444);
                        }
                    }
                } else if (snails.deathTimers[i] % 2 == 1) {
                    // drawn on odd frames only, so the sprite blinks

                    if (snails.xs[i] > camera.scrollX - snails.CLIMB_WIDTH && snails.xs[i] < camera.scrollX + 176) {

                        directGraphics.drawPixels(snails.dieSprite, true, 0, snails.DEATH_WIDTH, snails.xs[i] - camera.scrollX, snails.ys[i] - camera.scrollY, snails.DEATH_WIDTH, snails.DEATH_HEIGHT, snails.transforms[i], 4444);
                    }
                }
            }
        }

        if (snakeSet != null) {
            for (int i = 0; i < snakeSet.count; i++) {

                if (!snakeSet.dead[i]) {

                    if (snakeSet.xs[i] > camera.scrollX - snakeSet.BODY_WIDTH && snakeSet.xs[i] < camera.scrollX + 176) {

                        directGraphics.drawPixels(snakeSet.bodySprite, true, snakeSet.animFrames[i] * snakeSet.BODY_WIDTH * snakeSet.BODY_HEIGHT, snakeSet.BODY_WIDTH, snakeSet.xs[i] - camera.scrollX, snakeSet.ys[i] - camera.scrollY, snakeSet.BODY_WIDTH, snakeSet.BODY_HEIGHT, snakeSet.transforms[i], 4444);
                    }
                } else if (snakeSet.deathTimers[i] % 2 == 1) {

                    if (snakeSet.xs[i] > camera.scrollX - snakeSet.BODY_WIDTH && snakeSet.xs[i] < camera.scrollX + 176) {

                        // Raised by the tall sprite's height, then lowered by snakeHeightExtra, so its
                        // bottom lines up near the normal sprite's feet.
                        directGraphics.drawPixels(snakeSet.dieSprite, true, 0, snakeSet.DEATH_WIDTH, snakeSet.xs[i] - camera.scrollX, snakeSet.ys[i] - camera.scrollY - snakeSet.DEATH_HEIGHT + snakeSet.snakeHeightExtra, snakeSet.DEATH_WIDTH, snakeSet.DEATH_HEIGHT, snakeSet.transforms[i], 4444);
                    }
                }

                // The tail has no on-screen check; the clip keeps off-screen parts from showing.
                if (snakeSet.shotFlying[i]) {
                    directGraphics.drawPixels(snakeSet.shotSprite, true, 0, snakeSet.SHOT_WIDTH, snakeSet.shotXs[i] - camera.scrollX, snakeSet.shotYs[i] - camera.scrollY, snakeSet.SHOT_WIDTH, snakeSet.SHOT_HEIGHT, snakeSet.shotTransforms[i], 4444);
                }
            }
        }

        if (lions != null) {
            for (int i = 0; i < lions.count; i++) {

                if (lions.xs[i] > camera.scrollX - lions.LION_WIDTH && lions.xs[i] < camera.scrollX + 176) {

                    directGraphics.drawPixels(lions.lionSprite, true, lions.poseFrames[i] * lions.LION_WIDTH * lions.LION_HEIGHT, lions.LION_WIDTH, lions.xs[i] - camera.scrollX, lions.ys[i] - camera.scrollY, lions.LION_WIDTH, lions.LION_HEIGHT, lions.transforms[i], 4444);
                }

                if (lions.firing[i]) {
                    // table row gives the frame column and the height, centred vertically
                    directGraphics.drawPixels(lions.fireSprite, true, lions.FIRE_WIDTH * lions.fireFrames[lions.fireFrameIndexes[i]][1], lions.FIRE_WIDTH, lions.fireXs[i] - camera.scrollX, lions.fireYs[i] - camera.scrollY - lions.fireFrames[lions.fireFrameIndexes[i]][3] / 2, lions.FIRE_WIDTH, lions.fireFrames[lions.fireFrameIndexes[i]][3], lions.fireTransforms[i], 4444);
                }
            }
        }

        if (hornets != null) {
            for (int i = 0; i < hornets.hornetCount; i++) {

                if (!hornets.hornetDead[i]) {

                    if (!hornets.hornetRemoved[i]) {

                        if (hornets.hornetXs[i] > camera.scrollX - hornets.BIRD_WIDTH && hornets.hornetXs[i] < camera.scrollX + 176) {

                            directGraphics.drawPixels(hornets.birdSprite, true, hornets.hornetAnimFrames[i] * hornets.BIRD_WIDTH * hornets.BIRD_HEIGHT, hornets.BIRD_WIDTH, hornets.hornetXs[i] - camera.scrollX, hornets.hornetYs[i] - camera.scrollY, hornets.BIRD_WIDTH, hornets.BIRD_HEIGHT, hornets.hornetTransforms[i], 4444);
                        }
                    }
                } else if (hornets.hornetDeathTimers[i] % 2 == 1) {

                    if (hornets.hornetXs[i] > camera.scrollX - hornets.BIRD_WIDTH && hornets.hornetXs[i] < camera.scrollX + 176) {

                        directGraphics.drawPixels(hornets.dieSprite, true, 0, hornets.DEATH_WIDTH, hornets.hornetXs[i] - camera.scrollX, hornets.hornetYs[i] - camera.scrollY, hornets.DEATH_WIDTH, hornets.DEATH_HEIGHT, hornets.hornetTransforms[i], 4444);
                    }
                }

                // Shots are culled with their own width, SHOT_WIDTH, and are drawn even when the hornet
                // itself is flagged.
                if (hornets.shotXs[i] > camera.scrollX - hornets.SHOT_WIDTH && hornets.shotXs[i] < camera.scrollX + 176) {

                    if (hornets.shotDropped[i] && !hornets.shotSpent[i]) {

                        directGraphics.drawPixels(hornets.birdFireSprite, true, 0, hornets.SHOT_WIDTH, hornets.shotXs[i] - camera.scrollX, hornets.shotYs[i] - camera.scrollY, hornets.SHOT_WIDTH, hornets.SHOT_HEIGHT, 0, 4444);
                    }
                }
            }
        }

        // Swooper entries use the same sheets and sizes as the hornets above, and have no shot.
        if (hornets != null) {
            for (int i = 0; i < hornets.swooperCount; i++) {

                if (!hornets.swooperDead[i]) {

                    if (hornets.swooperXs[i] > camera.scrollX - hornets.BIRD_WIDTH && hornets.swooperXs[i] < camera.scrollX + 176) {

                        directGraphics.drawPixels(hornets.birdSprite, true, hornets.swooperAnimFrames[i] * hornets.BIRD_WIDTH * hornets.BIRD_HEIGHT, hornets.BIRD_WIDTH, hornets.swooperXs[i] - camera.scrollX, hornets.swooperYs[i] - camera.scrollY, hornets.BIRD_WIDTH, hornets.BIRD_HEIGHT, hornets.swooperTransforms[i], 4444);
                    }
                } else if (hornets.swooperDeathTimers[i] % 2 == 1) {

                    if (hornets.swooperXs[i] > camera.scrollX - hornets.BIRD_WIDTH && hornets.swooperXs[i] < camera.scrollX + 176) {
                        directGraphics.drawPixels(hornets.dieSprite, true, 0, hornets.DEATH_WIDTH, hornets.swooperXs[i] - camera.scrollX, hornets.swooperYs[i] - camera.scrollY, hornets.DEATH_WIDTH, hornets.DEATH_HEIGHT, hornets.swooperTransforms[i], 4444);
                    }
                }
            }
        }

        if (dog != null) {

            // The flags are checked in order, so hit wins over defeated. The defeated sprite appears
            // only on level 9. On other levels a defeated dog falls through to the normal sprite.
            if ((dog.actionFlags & dog.FLAG_HIT) != 0) {
                directGraphics.drawPixels(dog.hitSprite, true, 0, dog.HIT_WIDTH, dog.posX - camera.scrollX, dog.posY - camera.scrollY - dog.HIT_HEIGHT + dog.dogHeightExtra, dog.HIT_WIDTH, dog.HIT_HEIGHT, dog.dogTransform, 4444);

            } else if ((dog.actionFlags & dog.FLAG_DEFEATED) != 0 && currentLevel == 9) {

                if (dog.tick % 2 == 1) {
                    directGraphics.drawPixels(dog.dieSprite, true, 0, dog.DEATH_WIDTH, dog.posX - camera.scrollX, dog.posY - camera.scrollY - dog.DEATH_HEIGHT + dog.dogHeightExtra, dog.DEATH_WIDTH, dog.DEATH_HEIGHT, dog.dogTransform, 4444);
                }

            } else {

                // While bossIntroTimer is below 100 the normal sprite is forced to 8192, the
                // horizontal-flip value, instead of the dog's own transform.
                if (bossIntroTimer < 100) {
                    directGraphics.drawPixels(dog.bodySprite, true, dog.dogAnimFrame * dog.BODY_WIDTH * dog.BODY_HEIGHT, dog.BODY_WIDTH, dog.posX - camera.scrollX, dog.posY - camera.scrollY, dog.BODY_WIDTH, dog.BODY_HEIGHT, 8192, 4444);
                } else {
                    directGraphics.drawPixels(dog.bodySprite, true, dog.dogAnimFrame * dog.BODY_WIDTH * dog.BODY_HEIGHT, dog.BODY_WIDTH, dog.posX - camera.scrollX, dog.posY - camera.scrollY, dog.BODY_WIDTH, dog.BODY_HEIGHT, dog.dogTransform, 4444);
                }

                // Bones are drawn only in this branch, so they vanish while the dog is hit or
                // shown defeated.
                for (int i = 0; i < dog.bulletCount; i++) {

                    if (dog.bulletActive[i]) {

                        if (dog.bulletTypes[i] == 0) {
                            // Bone images come from items, so items must be set whenever the
                            // dog has active bones.
                            directGraphics.drawPixels(items.tomatoSprite, true, 0, items.TOMATO_WIDTH, dog.bulletXs[i] - camera.scrollX, dog.bulletYs[i] - camera.scrollY, items.TOMATO_WIDTH, items.TOMATO_HEIGHT, dog.bulletTransforms[i], 4444);

                        } else {
                            directGraphics.drawPixels(items.eggSprite, true, 0, items.EGG_WIDTH, dog.bulletXs[i] - camera.scrollX, dog.bulletYs[i] - camera.scrollY, items.EGG_WIDTH, items.EGG_HEIGHT, dog.bulletTransforms[i], 4444);
                        }
                    }
                }
            }
        }
    }

    private void drawWorld(Graphics graphics) {

        if (currentLevel == 4) {

            // on alternate frames, redraw one tile column with its animated cell
            if (camera.flip) {

                for (int i = 4; i <= 12; i++) {
                    graphics.setClip(camera.TILE_SIZE * 17 - camera.scrollX, i * camera.TILE_SIZE - camera.scrollY, camera.TILE_SIZE, camera.TILE_SIZE);

                    // waterTileImage is a vertical strip of tile cells, and the cell index is the grid
                    // value minus 10. For a value of 12 the image moves up 2 * TILE_SIZE, so the third
                    // cell falls inside the clip.
                    graphics.drawImage(camera.waterTileImage, camera.TILE_SIZE * 17 - camera.scrollX, i * camera.TILE_SIZE - camera.scrollY - ((camera.grid[i][17] - 10) * camera.TILE_SIZE), 0);

                    graphics.setClip(0, 0, 176, 208);
                }
            }
            // Toggled on every call, so the column is redrawn only every second frame.
            camera.flip = !camera.flip;

        } else if (currentLevel == 7) {

            if (camera.flip) {

                for (int i = 0; i <= 12; i++) {
                    // Same animated column as level 4, but at column 77 and covering rows 0 to 12.
                    graphics.setClip(camera.TILE_SIZE * 77 - camera.scrollX, i * camera.TILE_SIZE - camera.scrollY, camera.TILE_SIZE, camera.TILE_SIZE);
                    graphics.drawImage(camera.waterTileImage, camera.TILE_SIZE * 77 - camera.scrollX, i * camera.TILE_SIZE - camera.scrollY - (camera.TILE_SIZE * (camera.grid[i][77] - 10)), 0);
                    graphics.setClip(0, 0, 176, 208);
                }
            }
            camera.flip = !camera.flip;
        }

        for (int i = 0; i < camera.fallCount; i++) {

            // Block y is not offset by scrollY; only the right screen edge and the block's limit are
            // checked.
            if (camera.fallXs[i] < camera.scrollX + 176 && camera.fallYs[i] < camera.fallTargetYs[i]) {
                graphics.drawImage(camera.fallingBlockImage, camera.fallXs[i] - camera.scrollX, camera.fallYs[i], 0);
            }

            if (camera.fallActive[i]) {
                graphics.drawImage(camera.fallingBlockImage, camera.fallXs[i] - camera.scrollX, camera.fallYs[i], 0);
            }
        }

        for (int i = 0; i < items.tomatoBagCount; i++) {

            if (items.tomatoBagXs[i] > camera.scrollX - 25 && items.tomatoBagXs[i] < camera.scrollX + 176) {
                graphics.drawImage(items.tomatoBagImage, items.tomatoBagXs[i] - camera.scrollX, items.tomatoBagYs[i] - camera.scrollY, 0);

                if (!items.tomatoBagEmpty[i]) {
                    graphics.drawImage(items.tomatoImage, items.tomatoBagXs[i] - camera.scrollX + 3, items.tomatoBagYs[i] - camera.scrollY + 1, 0);

                    // three-cell strip, each cell shown for three ticks
                    switch (tomatoBagAnimationTimer % 9) {
                        case 0:
                        case 1:
                        case 2:
                            graphics.setClip(items.tomatoBagXs[i] - camera.scrollX + 7, items.tomatoBagYs[i] - camera.scrollY - 6, 10, 13);
                            graphics.drawImage(items.tomatoFramesImage, items.tomatoBagXs[i] - camera.scrollX + 7, items.tomatoBagYs[i] - camera.scrollY - 6, 0);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // The cells sit side by side at widths 10, 8 and 12 (starting at 0, 10
                            // and 18). Shifting the image left by a cell's start puts that cell in
                            // the clip, and the clip's x offset (7, 8 or 6) centres cells of
                            // different widths.
                            graphics.setClip(items.tomatoBagXs[i] - camera.scrollX + 8, items.tomatoBagYs[i] - camera.scrollY - 6, 8, 13);
                            graphics.drawImage(items.tomatoFramesImage, items.tomatoBagXs[i] - camera.scrollX + 8 - 10, items.tomatoBagYs[i] - camera.scrollY - 6, 0);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            graphics.setClip(items.tomatoBagXs[i] - camera.scrollX + 6, items.tomatoBagYs[i] - camera.scrollY - 6, 12, 13);
                            graphics.drawImage(items.tomatoFramesImage, items.tomatoBagXs[i] - camera.scrollX + 6 - 18, items.tomatoBagYs[i] - camera.scrollY - 6, 0);
                            break;
                        default:
                            break;
                    }
                    // Resets the clip so the next drawImage is not cut to the heart cell.
                    graphics.setClip(0, 0, 176, 208);

                    tomatoBagAnimationTimer++;

                    // The wrap happens at 101, which is not a multiple of 9. Values 99 and 100
                    // already show cell 0, so after the reset cell 0 stays up for five ticks.
                    if (tomatoBagAnimationTimer > 100) {
                        tomatoBagAnimationTimer = 0;
                    }
                }
            }
        }

        for (int i = 0; i < items.eggBagCount; i++) {

            // The 34-pixel left margin lets a bag partly off the left edge still be drawn.
            if (items.eggBagXs[i] > camera.scrollX - 34 && items.eggBagXs[i] < camera.scrollX + 176) {
                graphics.drawImage(items.eggBagImage, items.eggBagXs[i] - camera.scrollX, items.eggBagYs[i] - camera.scrollY, 0);

                if (!items.eggBagEmpty[i]) {
                    graphics.drawImage(items.eggImage, items.eggBagXs[i] - camera.scrollX + 8, items.eggBagYs[i] - camera.scrollY + 2, 0);

                    switch (eggBagAnimationTimer % 9) {
                        case 0:
                        case 1:
                        case 2:
                            graphics.setClip(items.eggBagXs[i] - camera.scrollX + 8, items.eggBagYs[i] - camera.scrollY - 8, 22, 21);
                            graphics.drawImage(items.eggFramesImage, items.eggBagXs[i] - camera.scrollX + 8, items.eggBagYs[i] - camera.scrollY - 8, 0);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // Star cells are 22, 13 and 19 wide, starting at 0, 22 and 35 in the
                            // strip. Each offset pulls the chosen cell under the clip at x + 8, +
                            // 13 or + 10.
                            graphics.setClip(items.eggBagXs[i] - camera.scrollX + 13, items.eggBagYs[i] - camera.scrollY - 8, 13, 21);
                            graphics.drawImage(items.eggFramesImage, items.eggBagXs[i] - camera.scrollX + 13 - 22, items.eggBagYs[i] - camera.scrollY - 8, 0);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            graphics.setClip(items.eggBagXs[i] - camera.scrollX + 10, items.eggBagYs[i] - camera.scrollY - 8, 19, 21);
                            graphics.drawImage(items.eggFramesImage, items.eggBagXs[i] - camera.scrollX + 10 - 35, items.eggBagYs[i] - camera.scrollY - 8, 0);
                            break;
                        default:
                            break;
                    }
                    graphics.setClip(0, 0, 176, 208);
                    // Like tomatoBagAnimationTimer, this advances per visible, full bag and wraps at 101,
                    // so cell 0 also runs five ticks across the wrap.
                    eggBagAnimationTimer++;

                    if (eggBagAnimationTimer > 100) {
                        eggBagAnimationTimer = 0;
                    }
                }
            }
        }
    }

   /**
    * Draws the player sprite, the three-heart panel with its combo animation, hit overlays above
    * on-screen birds, and the status markers. World coordinates become screen coordinates by
    * subtracting camera.scrollX and camera.scrollY. The view is 176 by 208.
    */
   private void drawMickey(DirectGraphics directGraphics, Graphics graphics) {
      // Records which drawing stage is running in the shared stage string.
      currentRoutine = "drawMickey";

      try {
         // Branch order is priority. Flag 128 overrides invincible, boosted and every other flag,
         // so reordering changes which sprite wins.
         if((this.player.state & 128) != 0) {
            // Offsets select one frame from strips stored frame after frame. Here a frame is 31*32
            // = 992 shorts, so spriteFrame 2 starts at 1984. The scanlength equals the frame
            // width. Format 4444 is 16-bit ARGB.
            directGraphics.drawPixels(this.player.throwSprite, true, this.player.spriteFrame * 31 * 32, 31, this.player.x - this.camera.scrollX - 4, this.player.y - this.camera.scrollY + 2, 31, 32, this.player.facingTransform, 4444);
            if(this.player.spriteFrame == 0 && this.player.thrownKind == 0) {
               // The marker overlays this sprite only while both spriteFrame and thrownKind are
               // zero.
               directGraphics.drawPixels(this.items.tomatoSprite, true, 0, 10, this.player.thrownX - this.camera.scrollX, this.player.thrownY - this.camera.scrollY, 10, 10, this.player.thrownTransform, 4444);
            }
         } else if((this.player.state & 32768) != 0) {
            directGraphics.drawPixels(this.player.dieSprite, true, 0, 25, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 25, 26, this.player.facingTransform, 4444);
         } else if(this.player.invincible) {
            // While invincible, invincibleTimer below 3 shows the first hurtSprite frame. After that the
            // sprite is drawn only on even counts, so it blinks.
            if(this.player.invincibleTimer < 3) {
               directGraphics.drawPixels(this.player.hurtSprite, true, 0, 32, this.player.x - this.camera.scrollX - 4, this.player.y - this.camera.scrollY + 2, 32, 28, this.player.facingTransform, 4444);
            } else if(this.player.invincibleTimer % 2 == 0) {
               if((this.player.state & 16) != 0) {
                  // Flag 16 selects the 34x16 secondary strip. Flag 8 uses the primary strip
                  // raised 2 px. Otherwise the primary strip draws at y.
                  directGraphics.drawPixels(this.player.crawlSprite, true, 34 * 16 * this.player.spriteFrame, 34, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 34, 16, this.player.facingTransform, 4444);
               } else if((this.player.state & 8) != 0) {
                  directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY - 2, 24, 28, this.player.facingTransform, 4444);
               } else {
                  directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 24, 28, this.player.facingTransform, 4444);
               }
            }
         } else if(this.player.boosted) {
            // On ground, the sprite is drawn only when boostTimer is odd, giving the same blink.
            if(this.player.boostTimer % 2 != 0) {
               if((this.player.state & 16) != 0) {
                  directGraphics.drawPixels(this.player.crawlSprite, true, 34 * 16 * this.player.spriteFrame, 34, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 34, 16, this.player.facingTransform, 4444);
               } else if((this.player.state & 8) != 0) {
                  directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY - 2, 24, 28, this.player.facingTransform, 4444);
               } else {
                  directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 24, 28, this.player.facingTransform, 4444);
               }
            }
         } else if((this.player.state & 16) != 0) {
            directGraphics.drawPixels(this.player.crawlSprite, true, 34 * 16 * this.player.spriteFrame, 34, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 34, 16, this.player.facingTransform, 4444);
         } else if((this.player.state & 8) != 0) {
            directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY - 2, 24, 28, this.player.facingTransform, 4444);
         } else if((this.player.state & 512) != 0) {
            // Offset 32*28 = 896 is the second hurtSprite frame. The invincible branch above uses the first.
            directGraphics.drawPixels(this.player.hurtSprite, true, 32 * 28, 32, this.player.x - this.camera.scrollX - 4, this.player.y - this.camera.scrollY, 32, 28, this.player.facingTransform, 4444);
         } else if((this.player.state & 8192) != 0) {
            directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY, 24, 28, this.player.facingTransform, 4444);
         } else {
            // The fallback pose draws 5 px lower than the other primary-strip poses.
            directGraphics.drawPixels(this.player.normalSprite, true, 24 * 28 * this.player.spriteFrame, 24, this.player.x - this.camera.scrollX, this.player.y - this.camera.scrollY + 5, 24, 28, this.player.facingTransform, 4444);
         }

         // three hearts in the top-left corner; the flash animation is stepped once per heart
         for(int heart = 1; heart <= 3; ++heart) {
            directGraphics.drawPixels(this.player.heartSprite, true, 0, 16, 2 + (16 + 4) * (heart - 1), 6, 16, 13, 0, 4444);
            // health counts lost thirds across the hearts. Heart n gets a fill of n*3 -
            // health, capped at 3, drawn over the empty frame. For health 4: heart 1 gets
            // none, heart 2 gets fill 2 (13*2/3 = 8 px tall), heart 3 is full.
            if(heart * 3 > this.player.health) {
               int fill = heart * 3 - this.player.health;
               if(fill > 3) {
                  fill = 3;
               }

               // Offset 16*13 = 208 selects the second 16x13 frame of heartSprite, the filled heart,
               // cropped to the fill height.
               directGraphics.drawPixels(this.player.heartSprite, true, 16 * 13, 16, 2 + (16 + 4) * (heart - 1), 6, 16, 13 * fill / 3, 0, 4444);
            }

            // This sits inside the heart loop, so flashLifeTimer can drop by up to 3 per paint and a
            // 10-step band lasts about four paints. Bands alternate between two heart poses. A
            // timer above 90 matches no band and is not decremented here.
            if(this.flashLifeTimer <= 90 && this.flashLifeTimer > 80) {
               // flashLifeHeart 4 animates all three hearts. Any other level animates only slot
               // flashLifeHeart - 1: levels 1, 2 and 3 clip at x 1, 21 and 41, over the hearts drawn
               // at 2, 22 and 42.
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.flashLifeHeart - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1 + 20 * (this.flashLifeHeart - 1), 3, 0, 0);
               }

               --this.flashLifeTimer;

               // Dumplings inside the view plus a margin (22 px left, 12 px above), eaten and not yet
               // shown, get an eating frame. The clip is an 18 px strip above the dumpling. Shifting
               // dumplingImage left by 30 shows its columns 30 to 60.
               for(int dumpling = 0; dumpling < this.items.dumplingCount; ++dumpling) {
                  if(this.items.dumplingXs[dumpling] > this.camera.scrollX - 22 && this.items.dumplingXs[dumpling] < this.camera.scrollX + 176 && this.items.dumplingYs[dumpling] > this.camera.scrollY - 12 && this.items.dumplingYs[dumpling] < this.camera.scrollY + 208 && this.items.dumplingEaten[dumpling] && !this.items.dumplingShown[dumpling]) {
                     graphics.setClip(this.items.dumplingXs[dumpling] - this.camera.scrollX, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 31, 18);
                     directGraphics.drawImage(this.items.dumplingImage, this.items.dumplingXs[dumpling] - this.camera.scrollX - 30, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.flashLifeTimer <= 80 && this.flashLifeTimer > 70) {
               // Second pose: a 20x17 clip at 20 * (level - 1), with the sheet drawn 18 px left of
               // the clip. For level 2 the clip starts at 20, the sheet at 2, and sheet columns 18
               // to 37 show.
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.flashLifeHeart - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 20 * (this.flashLifeHeart - 1) - 18, 4, 0, 0);
               }

               --this.flashLifeTimer;

               for(int dumpling = 0; dumpling < this.items.dumplingCount; ++dumpling) {
                  if(this.items.dumplingXs[dumpling] > this.camera.scrollX - 22 && this.items.dumplingXs[dumpling] < this.camera.scrollX + 176 && this.items.dumplingYs[dumpling] > this.camera.scrollY - 12 && this.items.dumplingYs[dumpling] < this.camera.scrollY + 208 && this.items.dumplingEaten[dumpling] && !this.items.dumplingShown[dumpling]) {
                     graphics.setClip(this.items.dumplingXs[dumpling] - this.camera.scrollX, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 31, 18);
                     directGraphics.drawImage(this.items.dumplingImage, this.items.dumplingXs[dumpling] - this.camera.scrollX - 30, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.flashLifeTimer <= 70 && this.flashLifeTimer > 60) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.flashLifeHeart - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1 + 20 * (this.flashLifeHeart - 1), 3, 0, 0);
               }

               --this.flashLifeTimer;

               for(int dumpling = 0; dumpling < this.items.dumplingCount; ++dumpling) {
                  if(this.items.dumplingXs[dumpling] > this.camera.scrollX - 22 && this.items.dumplingXs[dumpling] < this.camera.scrollX + 176 && this.items.dumplingYs[dumpling] > this.camera.scrollY - 12 && this.items.dumplingYs[dumpling] < this.camera.scrollY + 208 && this.items.dumplingEaten[dumpling] && !this.items.dumplingShown[dumpling]) {
                     graphics.setClip(this.items.dumplingXs[dumpling] - this.camera.scrollX, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 31, 18);
                     // A shift of 61 with the same 31 px clip shows the next frame, columns 61 to
                     // 91.
                     directGraphics.drawImage(this.items.dumplingImage, this.items.dumplingXs[dumpling] - this.camera.scrollX - 61, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.flashLifeTimer <= 60 && this.flashLifeTimer > 50) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.flashLifeHeart - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 20 * (this.flashLifeHeart - 1) - 18, 4, 0, 0);
               }

               --this.flashLifeTimer;

               for(int dumpling = 0; dumpling < this.items.dumplingCount; ++dumpling) {
                  if(this.items.dumplingXs[dumpling] > this.camera.scrollX - 22 && this.items.dumplingXs[dumpling] < this.camera.scrollX + 176 && this.items.dumplingYs[dumpling] > this.camera.scrollY - 12 && this.items.dumplingYs[dumpling] < this.camera.scrollY + 208 && this.items.dumplingEaten[dumpling] && !this.items.dumplingShown[dumpling]) {
                     graphics.setClip(this.items.dumplingXs[dumpling] - this.camera.scrollX, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 31, 18);
                     directGraphics.drawImage(this.items.dumplingImage, this.items.dumplingXs[dumpling] - this.camera.scrollX - 61, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.flashLifeTimer <= 50 && this.flashLifeTimer > 40) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.flashLifeHeart - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1 + 20 * (this.flashLifeHeart - 1), 3, 0, 0);
               }

               --this.flashLifeTimer;

               for(int dumpling = 0; dumpling < this.items.dumplingCount; ++dumpling) {
                  if(this.items.dumplingXs[dumpling] > this.camera.scrollX - 22 && this.items.dumplingXs[dumpling] < this.camera.scrollX + 176 && this.items.dumplingYs[dumpling] > this.camera.scrollY - 12 && this.items.dumplingYs[dumpling] < this.camera.scrollY + 208 && this.items.dumplingEaten[dumpling] && !this.items.dumplingShown[dumpling]) {
                     // The clip widens to 36 and the shift to 92, showing columns 92 to 127.
                     graphics.setClip(this.items.dumplingXs[dumpling] - this.camera.scrollX, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 36, 18);
                     directGraphics.drawImage(this.items.dumplingImage, this.items.dumplingXs[dumpling] - this.camera.scrollX - 92, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.flashLifeTimer <= 40 && this.flashLifeTimer > 30) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.flashLifeHeart - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 20 * (this.flashLifeHeart - 1) - 18, 4, 0, 0);
               }

               --this.flashLifeTimer;

               for(int dumpling = 0; dumpling < this.items.dumplingCount; ++dumpling) {
                  if(this.items.dumplingXs[dumpling] > this.camera.scrollX - 22 && this.items.dumplingXs[dumpling] < this.camera.scrollX + 176 && this.items.dumplingYs[dumpling] > this.camera.scrollY - 12 && this.items.dumplingYs[dumpling] < this.camera.scrollY + 208 && this.items.dumplingEaten[dumpling] && !this.items.dumplingShown[dumpling]) {
                     graphics.setClip(this.items.dumplingXs[dumpling] - this.camera.scrollX, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 36, 18);
                     directGraphics.drawImage(this.items.dumplingImage, this.items.dumplingXs[dumpling] - this.camera.scrollX - 92, this.items.dumplingYs[dumpling] - this.camera.scrollY - 18, 0, 0);
                     // flashLifeTimer has already been decremented, so it reads 31 only in the step
                     // that came down from 32. Each visible, unshown dumpling is marked shown exactly
                     // once, and the bands below 31 never draw the dumpling overlay.
                     if(this.flashLifeTimer == 31) {
                        this.items.dumplingShown[dumpling] = true;
                     }
                  }
               }
            } else if(this.flashLifeTimer <= 30 && this.flashLifeTimer > 20) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.flashLifeHeart - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1 + 20 * (this.flashLifeHeart - 1), 3, 0, 0);
               }

               --this.flashLifeTimer;
            } else if(this.flashLifeTimer <= 20 && this.flashLifeTimer > 10) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.flashLifeHeart - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.flashLifeImage, 20 * (this.flashLifeHeart - 1) - 18, 4, 0, 0);
               }

               --this.flashLifeTimer;
            } else if(this.flashLifeTimer <= 10 && this.flashLifeTimer > 0) {
               if(this.flashLifeHeart == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.flashLifeHeart - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.flashLifeImage, 1 + 20 * (this.flashLifeHeart - 1), 3, 0, 0);
               }

               --this.flashLifeTimer;
            }

            // The flash and dumpling branches leave a narrow clip behind. This restores the full
            // screen before the next heart and the markers below.
            graphics.setClip(0, 0, 176, 208);
         }

         // The warning icon blinks on even boostTimer values below 6 and stays on from 6 up.
         if(this.player.boosted) {
            if(this.player.boostTimer < 6) {
               if(this.player.boostTimer % 2 == 0) {
                  directGraphics.drawPixels(this.items.pickupSprite, true, 0, 24, 1, 20, 24, 14, 0, 4444);
               }
            } else {
               directGraphics.drawPixels(this.items.pickupSprite, true, 0, 24, 1, 20, 24, 14, 0, 4444);
            }
         }

         // At the same point as the marker, a thrownKind of zero shows the 10x10 marker. Otherwise
         // the 15x8 hit sprite shows.
         if(this.player.thrownInFlight) {
            if(this.player.thrownKind == 0) {
               directGraphics.drawPixels(this.items.tomatoSprite, true, 0, 10, this.player.thrownX - this.camera.scrollX, this.player.thrownY - this.camera.scrollY, 10, 10, this.player.thrownTransform, 4444);
            } else {
               directGraphics.drawPixels(this.items.thrownEggSprite, true, 0, 15, this.player.thrownX - this.camera.scrollX, this.player.thrownY - this.camera.scrollY, 15, 8, this.player.thrownTransform, 4444);
            }
         }

         // The extra sprite at splashX and splashY needs both splashActive and a positive
         // splashTimer. splashKind 0 picks the arrow, any other value the tail.
         if(this.player.splashActive && this.player.splashTimer > 0) {
            if(this.player.splashKind == 0) {
               directGraphics.drawPixels(this.items.tomatoSplashSprite, true, 0, 22, this.player.splashX - this.camera.scrollX, this.player.splashY - this.camera.scrollY, 22, 20, this.player.thrownTransform, 4444);
            } else {
               directGraphics.drawPixels(this.items.eggSplashSprite, true, 0, 20, this.player.splashX - this.camera.scrollX, this.player.splashY - this.camera.scrollY, 20, 20, this.player.thrownTransform, 4444);
            }
         }
      } catch (Exception e) {
         // Any exception ends drawing for this paint, skipping the steps after it. spriteFrame is
         // reported because it sets the pixel offset in most of the sprite calls above.
         mcMain.reportError(e.toString() + " : " + this.player.spriteFrame);
      }

   }

    /**
     * Draws items, the HUD box, the countdown frame and the fire effect. Every clip set here is
     * put back to the full screen before the next block draws.
     */
    private void drawOverlays(DirectGraphics dg, Graphics g) {
        for (int k = 0; k < camera.structureCount; k++) {
            // Items are treated as 102 pixels wide with a 9 pixel offset and culled against the
            // 176 pixel view. Example: scrollX 200 and structureXs 100 give 211 > 200 and 109 <
            // 376, so the item is drawn at x -91.
            if (camera.structureXs[k] + 9 + 102 > camera.scrollX
                    && camera.structureXs[k] + 9 < camera.scrollX + 176) {
                g.drawImage(camera.structureImage,
                        camera.structureXs[k] + 9 - camera.scrollX,
                        camera.structureYs[k] - camera.scrollY, 0);
            }
        }

        if (player.holdingItem) {
            g.drawImage(items.heldItemBoxImage, 1, 180, 0);
            if (player.heldItemKind == 0) {
                // raw 10x10 pixel block in 4444 ARGB format
                dg.drawPixels(items.tomatoSprite, true, 0,
                        10, 5, 185,
                        10, 10, 0, 4444);
            } else {
                // Only a 19x21 window of eggFramesImage shows; the -34 offset decides which part of the
                // image falls inside it.
                g.setClip(1, 178, 19, 21);
                g.drawImage(items.eggFramesImage, -34, 178, 0);
                // Restores the full clip; later drawing assumes nothing is clipped.
                g.setClip(0, 0, 176, 208);
            }
        }
        if (items.popupTimer > 0) {
            // Clip coordinates in this block are relative to the translated origin, which follows
            // popupX across the screen as the level scrolls.
            g.translate(items.popupX - camera.scrollX - 40, 0);
            // popupTimer % 10 picks one of five frames, each held for two consecutive values, so
            // the sequence repeats every ten counts. Each frame is cut out of heartPopupImage by a clip
            // and a negative image offset.
            switch (items.popupTimer % 10) {
                case 0: /* FALLTHROUGH */
                case 1:
                    g.setClip(18, items.popupY - camera.scrollY, 44, 42);
                    g.drawImage(items.heartPopupImage, -(57 * 1) - 19,
                            items.popupY - camera.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 2: /* FALLTHROUGH */
                case 3:
                    g.setClip(31, items.popupY - camera.scrollY, 18, 42);
                    g.drawImage(items.heartPopupImage, -(57 * 1) + 12,
                            items.popupY - camera.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 4: /* FALLTHROUGH */
                case 5:
                    g.setClip(33, items.popupY - camera.scrollY, 14, 42);
                    g.drawImage(items.heartPopupImage, -(57 * 1) + 28,
                            items.popupY - camera.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 6: /* FALLTHROUGH */
                case 7:
                    g.setClip(31, items.popupY - camera.scrollY, 18, 42);
                    g.drawImage(items.heartPopupImage, -(57 * 1) + 44,
                            items.popupY - camera.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 8: /* FALLTHROUGH */
                case 9:
                    g.setClip(18, items.popupY - camera.scrollY, 44, 42);
                    g.drawImage(items.heartPopupImage, 57 - 39,
                            items.popupY - camera.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
            }
            // Must undo the translate exactly, or everything drawn later in the frame shifts.
            g.translate(-(items.popupX - camera.scrollX - 40), 0);
            g.setClip(0, 0, 176, 208);
        }

        if (player.bowBonusTimer < 65) {
            int baseX = 95, baseY = 140;
            // bowBonusTimer below 65 gives an index of 0 to 12, each held for five values, and the
            // cases pair indices so each picture lasts ten values. Example: 27 gives 5, drawn by
            // case 4/5. Case 13 is never reached from below 65. Values -1 to -4 truncate to 0;
            // lower values match no case and draw nothing.
            switch (player.bowBonusTimer / 5) {
                case 0:
                    g.setClip(baseX - 40, baseY - 50, 126, 80);
                    // The -314 and +314 cancel, so the image's left edge sits on the clip's left
                    // edge at x 55.
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 314
                            + 314, (baseY - 50) - 40, 0);
                    break;
                case 1:
                    g.setClip(baseX - 60, baseY - 100, 77, 120);
                    g.drawImage(items.dragonImages[0], (baseX - 60) - 440
                            + 314, (baseY - 100), 0);
                    break;
                case 2: /* FALLTHROUGH */
                case 3:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 40);
                    g.drawImage(items.dragonImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 50, 0);
                    g.setClip(baseX - 30, baseY - 60, 24, 25);
                    g.drawImage(items.dragonImages[1], (baseX - 30) - 29,
                            (baseY - 60) - 8, 0);
                    break;
                case 4: /* FALLTHROUGH */
                case 5:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 40);
                    g.drawImage(items.dragonImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 50, 0);
                    g.setClip(baseX - 30, baseY - 65, 29, 33);
                    g.drawImage(items.dragonImages[1], baseX - 30, baseY - 65,
                            0);
                    break;
                case 6: /* FALLTHROUGH */
                case 7:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(items.dragonImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 65, baseY - 95, 24, 25);
                    g.drawImage(items.dragonImages[1], (baseX - 65) - 29,
                            (baseY - 95) - 8, 0);
                    break;
                case 8: /* FALLTHROUGH */
                case 9:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(items.dragonImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 65, baseY - 95, 29, 33);
                    g.drawImage(items.dragonImages[1], baseX - 65, baseY - 95,
                            0);
                    break;
                case 10: /* FALLTHROUGH */
                case 11:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(items.dragonImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 80, baseY - 135, 24, 25);
                    g.drawImage(items.dragonImages[1], (baseX - 80) - 29,
                            (baseY - 135) - 8, 0);
                    break;
                case 12: /* FALLTHROUGH */
                case 13:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(items.dragonImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(items.dragonImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 80, baseY - 135, 29, 33);
                    g.drawImage(items.dragonImages[1], baseX - 80, baseY - 135,
                            0);
                    break;
            }
            g.setClip(0, 0, 176, 208);
        }

    }

    /**
     * An interruption is ignored; the call just returns early.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }

    }

    public void run() {
        setMenu();
        gameState = 2;
        firstFrame = true;

        while (true) {
            // state 1111: loop suspended
            if (gameState == 1111) {
                // While suspended, neither idleTimer nor frameCount advances, so animation resumes
                // where it stopped.
                sleep(500);
                continue;
            }
            idleTimer++;

            // animating is true for two ticks in every 50 once idleTimer reaches 50, e.g. 100 and
            // 101. Handlers that set idleTimer to 49 after a key press make it start on the next
            // tick.
            if ((idleTimer >= 50 && idleTimer % 50 == 0) || (idleTimer >= 50 && idleTimer % 50 == 1))
                animating = true;
            else
                animating = false;

            // State 2 does not return per tick: processMenu runs its own loop with its own
            // repaints until gameState changes.
            switch (gameState) {
                case 2:
                    processMenu();
                    break;
                case 3:
                    processGame();
                    break;
                case 6:
                    advanceMenuRunners();
                    processSetting();
                    break;
                case 7:
                    advanceMenuRunners();
                    processHelp();
                    break;
                case 8:
                    advanceMenuRunners();
                    processRank();
                    break;
                case 9:
                    advanceMenuRunners();
                    processAbout();
                    break;
                case 10:
                    advanceMenuRunners();
                    processGameOption();
                    break;
                case 11:
                    advanceMenuRunners();
                    processWarning();
                    break;
                case 12:
                    startGame();
                    break;
                case 13:
                    exitToMenu();
                    break;
                case 88:
                    processFinal();
                    break;
                case 101:
                    advanceStoryRunners();
                    processStoryScreen();
                    break;
                case 103:
                    advanceMenuRunners();
                    processStageClear();
                    break;
                case 104:
                    processGameOver();
                    break;
                case 105:
                    advanceMenuRunners();
                    processGameClear();
                    break;
            }
            // serviceRepaints finishes the frame before the 20 ms sleep, so this thread never
            // changes state while that frame is painted.
            frameCount += 1;
            repaint();
            serviceRepaints();
            sleep(20);
        }

    }

    private void advanceMenuRunners() {
        // The menu waits 120 frames and then steps every third frame; other screens step every
        // frame once frameCount reaches 20.
        if (gameState == 2 ? frameCount >= 120 && frameCount % 3 == 0 : frameCount >= 20) {
            runningDogFrame++;
            if (runningDogFrame > 3) {
                runningDogFrame = 0;
            }
            runningMickeyFrame++;
            if (runningMickeyFrame > 3) {
                runningMickeyFrame = 0;
            }
            // runningDogX moves 15 per step; from -41 it passes 176 after 15 steps (184), and only then
            // does runningMickeyX start moving.
            runningDogX += 15;
            runningDogY = 150;
            if (runningDogX >= 176) {
                runningMickeyX += 15;
                runningMickeyY = 160;
            }
            // Once both are past the right edge they restart at -41 and frameCount returns to 0,
            // so the starting delay applies again before the next pass.
            if (runningDogX >= 176 && runningMickeyX >= 176) {
                runningDogX = -41;
                runningMickeyX = -41;
                frameCount = 0;
            }
        }
    }

    /**
     * Same sweep as advanceMenuRunners for the result screen, at y 75 and without the 120 frame wait.
     */
    private void advanceStoryRunners() {
        // Frames follow frameCount directly instead of being counted up, so they stay in step with
        // it.
        runningDogFrame = frameCount % 4;
        runningMickeyFrame = frameCount % 4;

        if (frameCount >= 20) {
            runningDogX += 15;
            runningDogY = 65;
            if (runningDogX >= 176) {
                runningMickeyX += 15;
                runningMickeyY = 75;
            }
            if (runningDogX >= 176 && runningMickeyX >= 176) {
                runningDogX = -41;
                runningMickeyX = -41;
                frameCount = 0;
            }
        }
    }

    /**
     * Blocks until gameState leaves 2, handling keys, animation and painting itself. menuIndex
     * wraps in both directions.
     */
    private void processMenu() {
        currentRoutine = "processMenu";
        helpFirstLine = 0;
        int n = 0;

        while (gameState == 2) {
            if (keyPending) {
                switch (lastKey) {
                    case -1:
                    case '2':
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuItems.length - 1;
                        }
                        break;
                    case -6:
                    case -5:
                    case '5':
                        resetRunners();
                        switch (menuIndex) {
                            case 0:
                                setGameOption();
                                gameState = 10;
                                break;
                            case 1:
                                setSetting();
                                gameState = 6;
                                break;
                            case 2:
                                gameState = 8;
                                break;
                            case 3:
                                gameState = 7;
                                break;
                            case 4:
                                setAbout();
                                gameState = 9;
                                break;
                            case 5:
                                stopMusic();
                                saveData();
                                closeRecordStore();
                                appExiting = true;
                                midlet.destroyApp(true);
                                // Marks that the app is being destroyed; the loop keeps running
                                // but no longer repaints.
                                n = 5;
                                break;
                        }
                        break;
                    case -2:
                    case '8':
                        menuIndex++;
                        if (menuIndex > menuItems.length - 1) {
                            menuIndex = 0;
                        }
                        break;
                }
                keyReleased(lastKey);
                // Set to 199 so the increment below lands on 200 and animating turns on in this
                // same pass.
                idleTimer = 199;
            }
            idleTimer++;

            // In the menu the window is six ticks (remainder 0 to 5) in every 200.
            if (idleTimer >= 200 && idleTimer % 200 >= 0 && idleTimer % 200 <= 5)
                animating = true;
            else
                animating = false;

            advanceMenuRunners();
            frameCount += 1;
            // once the app is being destroyed, stop drawing
            if (n != 5) {
                repaint();
                serviceRepaints();

                // firstFrame is set in run, so the theme starts on the first menu pass only.
                if (firstFrame) {
                    playMusic("/000_theme", -1);
                    firstFrame = false;
                }
            }
            // Ticks at the pace of the other screens' 20 ms; painting alone does not pace it.
            sleep(20);
        }
    }

    public void resetRunners() {
        runningMickeyX = -24;
        runningMickeyY = 150;
        runningDogX = -41;
        runningDogY = 150;
        frameCount = 0;
        // In state 101 the sweep starts part-way and frameCount starts at 20, so advanceStoryRunners moves
        // from the first tick instead of waiting 20 frames.
        if (gameState == 101) {
            runningMickeyX = -16;
            runningMickeyY = 75;
            runningDogX = 20;
            runningDogY = 65;
            frameCount = 20;
        }
    }

    private void processGameOption() {
        currentRoutine = "processMenu";

        if (keyPending) {
            switch (lastKey) {
                case -2:
                case '8':
                    // With lastClearedLevel -1, up and down do not move the selection; the wrap
                    // checks only pull an out-of-range menuIndex back.
                    if (lastClearedLevel != -1) {
                        menuIndex++;
                    }
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case -1:
                case '2':
                    if (lastClearedLevel != -1) {
                        menuIndex--;
                    }
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    break;
                case -6:
                case -5:
                case '5':
                    stopMusic();
                    switch (menuIndex) {
                        case 0:
                            // With a lastClearedLevel set, this entry goes through the warning
                            // screen (state 11) first; otherwise it starts at once in state 12.
                            if (lastClearedLevel != -1) {
                                setWarning();
                                gameState = 11;
                                break;
                            }

                            resetScores();
                            setAnimation();
                            gameState = 12;
                            break;
                        case 1:
                            stopMusic();
                            // currentLevel is static; it starts at -1 and is set back to -1 after
                            // the last ending.
                            currentLevel = lastClearedLevel;
                            resetStoryDialog();
                            gameState = 101;
                            // gameState becomes 101 first so resetRunners picks the in-level
                            // start positions.
                            resetRunners();
                            break;
                    }
                    break;
                case -11:
                case -7:
                    setMenu();
                    gameState = 2;
                    break;
            }
            keyReleased(lastKey);
            idleTimer = 49;
        }
    }

    private void processWarning() {
        currentRoutine = "processWarning";

        if (keyPending) {
            switch (lastKey) {
                case -2:
                case '8':
                    menuIndex++;
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case -1:
                case '2':
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    break;
                case -6:
                case -5:
                case '5':
                    // Called before the state changes, so the menu starting positions are used.
                    resetRunners();
                    switch (menuIndex) {
                        case 0:
                            resetScores();
                            setAnimation();
                            gameState = 12;
                            break;
                        case 1:
                            setMenu();
                            gameState = 2;
                            playMusic("/000_theme", -1);
                            break;
                    }
                    break;
                case -11:
                case -7:
                    setMenu();
                    gameState = 2;
                    playMusic("/000_theme", -1);
                    break;
            }
            keyReleased(lastKey);
            idleTimer = 49;
        }
    }

    private void startGame() {
        // Paints once before the loading screen appears, and again after the state change so the
        // first result frame is ready before it is hidden.
        repaint();
        serviceRepaints();
        midlet.showLoading();
        gameState = 101;
        // resetRunners reads gameState, so it must run after gameState is set to 101. Called
        // earlier, it would load the menu positions instead of runningMickeyX -16, runningDogX 20, frameCount
        // 20.
        resetRunners();
        textRow = 0;
        repaint();
        serviceRepaints();
        midlet.hideLoading();
    }

    /**
     * Readies the story screen (state 101) for currentLevel, as startGame does for a new game:
     * the dialog shows from its first line.
     */
    private void resetStoryDialog() {
        dialogFirstLine = 0;
        textRow = 0;
    }

    /**
     * The last level is over: its objects are dropped before the ending, as leaving play from the
     * pause menu does.
     */
    private void releaseFinalLevel() {
        releaseLevel();
    }

    private void processStoryScreen() {
        if (keyPending) {
            switch (lastKey) {
                case -1:
                case '2':
                    // Only clamps: up raises a negative dialogFirstLine to 0, down caps it at 7 (11 - 4).
                    // Example: dialogFirstLine 9 gives 4 + 9 = 13, so it becomes 7.
                    if (dialogFirstLine <= -1) {
                        dialogFirstLine = 0;
                    }
                    textRow = 0;
                    break;
                case -2:
                case '8':
                    if (4 + dialogFirstLine >= 11) {
                        dialogFirstLine = 11 - 4;
                    }
                    textRow = 0;
                    break;
                case -6:
                case -5:
                case '5':
                    resetRunners();
                    startNextLevel();
                    break;
            }
            keyReleased(lastKey);
        }
    }

    private void processStageClear() {
        // For levels 1, 4, 5 and 8, startNextLevel runs on every tick without waiting for a key.
        if (currentLevel == 1 || currentLevel == 4 || currentLevel == 5 || currentLevel == 8) {

            startNextLevel();
        } else {
            if (keyPending) {
                switch (lastKey) {
                    case -6:
                    case -5:
                    case '5':
                        resetRunners();
                        // Level 9 plays the ending tune, goes to state 13 and clears currentLevel to
                        // -1. Any other level saves and goes on through resetStoryDialog.
                        if (currentLevel == 9) {
                            stopMusic();
                            playMusic("/030_ending", 1);
                            releaseFinalLevel();
                            gameState = 13;
                            currentLevel = -1;
                        } else {
                            saveData();
                            resetStoryDialog();
                            // Same order as startGame: state first, then resetRunners.
                            gameState = 101;
                            resetRunners();
                        }
                        break;
                }
                keyReleased(lastKey);
            }
        }
    }

    private void processGameClear() {
        if (keyPending) {
            switch (lastKey) {
                case -6:
                case -5:
                case '5':
                    resetRunners();
                    updateScores();
                    setMenu();
                    gameState = 2;
                    stopMusic();
                    playMusic("/000_theme", -1);
                    break;
            }
            keyReleased(lastKey);
        }
    }

    private void processGameOver() {
        // Alternates 0 and 1 on successive ticks.
        blinkPhase = frameCount % 2;

        currentRoutine = "processGameOver";

        if (keyPending) {
            switch (lastKey) {
                case -2:
                case '8':
                    menuIndex++;
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case -1:
                case '2':
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    break;
                case -6:
                case -5:
                case '5':
                    switch (menuIndex) {
                        case 0:
                            currentLevel--;
                            resetStoryDialog();
                            // State is set before resetRunners so the in-level positions are
                            // used.
                            gameState = 101;
                            resetRunners();
                            break;
                        case 1:
                            saveData();
                            setMenu();
                            gameState = 2;
                            stopMusic();
                            playMusic("/000_theme", -1);
                            break;
                    }
                    break;
                case -11:
                case -7:
                    setMenu();
                    gameState = 2;
                    stopMusic();
                    playMusic("/000_theme", -1);
                    break;
            }
            keyReleased(lastKey);
            idleTimer = 49;
        }
    }

    private void processSetting() {
        currentRoutine = "processSetting";

        if (keyPending) {
            switch (lastKey) {
                case -2:
                case '8':
                    menuIndex++;
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case -1:
                case '2':
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    break;
                case -6:
                case -5:
                case '5':
                    switch (menuIndex) {
                        case 0:
                            // Turning music on starts the theme immediately rather than waiting
                            // for the next screen change.
                            musicEnabled = !musicEnabled;
                            if (musicEnabled)
                                playMusic("/000_theme", -1);
                            else
                                stopMusic();
                            repaint();
                            break;
                        case 1:
                            hintsOn = !hintsOn;
                            break;
                    }
                    break;
                case -11:
                case -7:
                    resetRunners();

                    // When settings were opened from a game, back returns to state 3 paused with
                    // music stopped. openedFromPause is cleared so a later visit from the menu
                    // returns to the menu.
                    if (openedFromPause) {
                        stopMusic();
                        paused = true;
                        openedFromPause = false;
                        gameState = 3;
                    } else {
                        setMenu();
                        gameState = 2;
                    }
                    break;
            }
            keyReleased(lastKey);
            idleTimer = 49;
        }
    }

    private void processHelp() {
        currentRoutine = "processHelp";

        if (keyPending) {
            switch (lastKey) {
                case -2:
                case '8':
                    helpFirstLine += 1;
                    // helpFirstLine stays within 0 to 120.
                    if (helpFirstLine >= 120) {
                        helpFirstLine = 120;
                    }
                    textRow = 0;
                    break;
                case -1:
                case '2':
                    helpFirstLine -= 1;
                    if (helpFirstLine <= -1) {
                        helpFirstLine = 0;
                    }
                    textRow = 0;
                    break;
                case -11:
                case -7:
                    resetRunners();
                    // As in settings, a visit opened from a game returns to it paused and clears
                    // openedFromPause.
                    if (openedFromPause) {
                        paused = true;
                        openedFromPause = false;
                        gameState = 3;
                        repaint();
                    } else {
                        setMenu();
                        gameState = 2;
                    }

            }
            keyReleased(lastKey);
        }
    }

    private void processAbout() {
        currentRoutine = "processAbout";

        if (keyPending) {
            switch (lastKey) {
                case -11:
                case -7:
                    resetRunners();
                    setMenu();
                    gameState = 2;
                    break;
            }

            keyReleased(lastKey);
        }
    }

    private void processRank() {
        currentRoutine = "processRank";

        if (keyPending) {
            switch (lastKey) {
                case -11:
                case -7:
                    resetRunners();
                    setMenu();
                    gameState = 2;
                    break;
            }

            keyReleased(lastKey);
        }
    }

    private void processFinal() {
        currentRoutine = "processFinal";

        // menuItems is rebuilt on every tick while this screen shows; any key returns to the main
        // menu with the theme restarted.
        menuItems = new String[1];
        menuItems[0] = "congratulation!";

        if (keyPending) {
            setMenu();
            gameState = 2;
            stopMusic();
            playMusic("/000_theme", -1);
            keyReleased(lastKey);

        }
    }

    /**
     * Runs play until gameState leaves 3. Some checks return straight out of this method instead
     * of breaking out of the switch, and those returns leave keyPending as it was.
     */
    private void processGame() {
        currentRoutine = "processGame";
        if (paused) {
            // coming back from a pause opens the pause menu again
            keyPending = true;
            lastKey = -7;
        } else {
            pauseMenuOpen = false;
        }
        while (gameState == 3) {
            if (tipShowing) {
                // an open dialog waits for the centre key
                if (keyPending && lastKey == 53) {
                    tipShowing = false;
                    tipsSeen[tipIndex] = true;
                }
            } else {
                // Only one second is taken off per pass, and the reference time is reset to now
                // rather than moved forward by 1000.
                if (System.currentTimeMillis() - lastSecondTime >= 1000L) {
                    lastSecondTime = System.currentTimeMillis();
                    levelTimer--;
                }
                if (keyPending) {
                    switch (lastKey) {
                        case -11:
                        case -7:
                            pauseMenuOpen = true;
                            stopMusic();
                            resetRunners();
                            setGamePause();
                            // The pause menu runs its own loop at about 20 ticks a second because
                            // of the 50 ms sleep. keyPending is cleared on every tick, so each
                            // press is handled once.
                            while (pauseMenuOpen) {
                                idleTimer++;
                                // Two ticks out of every 50 are animated, once 50 ticks have
                                // passed. That is ticks 50, 51, 100, 101 and so on, roughly every
                                // 2.5 s.
                                if (idleTimer >= 50 && idleTimer % 50 == 0 || idleTimer >= 50 && idleTimer % 50 == 1) {
                                    animating = true;
                                } else {
                                    animating = false;
                                }
                                frameCount++;
                                advanceMenuRunners();
                                if (keyPending) {
                                    switch (lastKey) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            resetRunners();
                                            // menuIndex 0 resumes play. The break only leaves the
                                            // switch, but the loop then ends because
                                            // pauseMenuOpen is false.
                                            if (menuIndex == 0) {
                                                pauseMenuOpen = false;
                                                paused = false;
                                                keyPending = false;
                                                playStageMusic();
                                                break;
                                            }
                                            // Leaves play for state 2 and puts currentLevel back to
                                            // 0.
                                            if (menuIndex == 2) {
                                                releaseLevel();
                                                currentLevel = 0;
                                                stopMusic();
                                                playMusic("/000_theme", -1);
                                                keyPending = false;
                                                setMenu();
                                                gameState = 2;
                                                paused = false;
                                                openedFromPause = false;
                                                repaint();
                                                pauseMenuOpen = false;
                                                return;
                                            }
                                            // Leaves for state 6. openedFromPause marks that the
                                            // screen was opened from the pause menu.
                                            if (menuIndex == 1) {
                                                stopMusic();
                                                playMusic("/000_theme", -1);
                                                keyPending = false;
                                                setSetting();
                                                gameState = 6;
                                                repaint();
                                                pauseMenuOpen = false;
                                                openedFromPause = true;
                                                return;
                                            }
                                            // Leaves for state 7 with the help text scrolled back to
                                            // the top.
                                            if (menuIndex == 3) {
                                                keyPending = false;
                                                helpFirstLine = 0;
                                                gameState = 7;
                                                pauseMenuOpen = false;
                                                repaint();
                                                openedFromPause = true;
                                                return;
                                            }
                                            break;
                                        case -2:
                                        case 56:
                                            menuIndex++;
                                            if (menuIndex > menuItems.length - 1) {
                                                menuIndex = 0;
                                            }
                                            // Setting this to 49 makes the next tick 50, so the
                                            // newly selected item is animated at once.
                                            idleTimer = 49;
                                            break;
                                        case -1:
                                        case 50:
                                            menuIndex--;
                                            if (menuIndex < 0) {
                                                menuIndex = menuItems.length - 1;
                                            }
                                            idleTimer = 49;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                keyPending = false;
                                repaint();
                                sleep(50L);
                            }
                            break;
                        case -5:
                        case 53:
                            keyPending = false;
                            lastKey = 0;
                            break;
                        case -4:
                        case 54:
                            // This is checked before speedX moves, so only the step that leaves
                            // the centre column 4 resets tickCount and sequenceIndex.
                            if (player.speedX == 4) {
                                player.tickCount = 0;
                                player.sequenceIndex = 0;
                            }
                            // Columns range over 0..8 when boosted is set and 1..7 otherwise.
                            // Only the step is limited, so a value already outside the range stays
                            // where it is.
                            if (player.boosted) {
                                if (player.speedX < 8) {
                                    player.speedX++;
                                }
                            } else if (player.speedX < 7) {
                                player.speedX++;
                            }
                            // While nothing below is blocked, bit 4 is set and rows fall toward 8.
                            // Otherwise rows snap back to 4.
                            if ((player.state & 8) == 0 && (player.state & 0x20) == 0) {
                                if (!player.isBlockedBottom() && !player.isBlockedBottomRight()
                                        && !player.isBlockedBottomLeft()) {
                                    player.state |= 4;
                                    if (player.speedY < 8) {
                                        player.speedY++;
                                    }
                                } else {
                                    player.speedY = 4;
                                    player.state &= ~4;
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            if (player.speedX == 4) {
                                player.tickCount = 0;
                                player.sequenceIndex = 0;
                            }
                            if (player.boosted) {
                                if (player.speedX > 0) {
                                    player.speedX--;
                                }
                            } else if (player.speedX > 1) {
                                player.speedX--;
                            }
                            if ((player.state & 8) == 0 && (player.state & 0x20) == 0) {
                                if (!player.isBlockedBottom() && !player.isBlockedBottomRight()
                                        && !player.isBlockedBottomLeft()) {
                                    player.state |= 4;
                                    if (player.speedY < 8) {
                                        player.speedY++;
                                    }
                                } else {
                                    player.speedY = 4;
                                    player.state &= ~4;
                                }
                            }
                            break;
                        case -2:
                        case 56:
                            // A blocked bottom-centre cell swallows the key without moving.
                            if (player.isBlockedBottom()) {
                                keyPending = false;
                                break;
                            }
                            if (player.boosted) {
                                if (player.speedY < 8) {
                                    player.speedY++;
                                }
                                break;
                            }
                            if (player.speedY < 7) {
                                player.speedY++;
                            }
                            break;
                        case -1:
                        case 50:
                            if ((player.state & 0x20) == 0) {
                                // ignore repeated presses within 100 ms
                                if (System.currentTimeMillis() - lastUpKeyTime < 100L) {
                                    lastUpKeyTime = System.currentTimeMillis();
                                    return;
                                }
                                lastUpKeyTime = System.currentTimeMillis();
                                if ((player.state & 0x10) != 0) {
                                    return;
                                }
                                // The timed action starts only when one isn't running (bit 2) and
                                // the player isn't falling (bit 4). It also needs ground contact
                                // below or one of flags 0x800 to 0x4000.
                                if ((player.state & 2) == 0 && (player.state & 4) == 0
                                        && (player.isBlockedBottom() || player.isBlockedBottomRight()
                                                || player.isBlockedBottomLeft()
                                                || (player.state & 0x1000) != 0
                                                || (player.state & 0x800) != 0
                                                || (player.state & 0x2000) != 0
                                                || (player.state & 0x4000) != 0)) {
                                    // Assigning 0 wipes every other flag, including 4, 8, 0x20 and
                                    // 0x80, before bit 2 is set.
                                    player.state = 0;
                                    player.state |= 2;
                                    if (player.boosted) {
                                        player.speedY = player.STATE_NONE;
                                        player.jumpStep = 0;
                                        // Sets the length of the action in idle passes: 5 when
                                        // boosted is set, 4 otherwise. See the countdown below.
                                        player.jumpLength = 5;
                                    } else {
                                        player.speedY = player.STATE_NONE;
                                        player.jumpStep = 0;
                                        player.jumpLength = 4;
                                    }
                                }
                                keyPending = false;
                                lastKey = 0;
                                break;
                            } else {
                                // With flag 0x20 set, up moves a row up instead. The floor is row
                                // 0 when boosted is set and row 1 otherwise.
                                if (player.boosted) {
                                    if (player.speedY > 0) {
                                        player.speedY--;
                                    }
                                    break;
                                }
                                if (player.speedY > 1) {
                                    player.speedY--;
                                }
                            }
                            break;
                        case 35:
                            keyPending = false;
                            lastKey = 0;
                            break;
                        case 42:
                            // Toggles boosted and swaps the tile set to match. This changes the
                            // column and row limits used above.
                            if (!player.boosted) {
                                player.boosted = true;
                                player.upgradeTiles();
                            } else {
                                player.boosted = false;
                                player.downgradeTiles();
                            }
                            keyPending = false;
                            lastKey = 0;
                            break;
                        case 48:
                            // Runs only when holdingItem is set and thrownInFlight is not. holdingItem is
                            // cleared here, so the key cannot fire again until something sets it.
                            if (player.holdingItem && !player.thrownInFlight) {
                                if ((player.state & 0x10) == 0 && (player.state & 0x20) == 0) {
                                    player.throwStep = 0;
                                    // Keeps the flags as they were before bit 0x80 is added.
                                    stateBeforeThrow = player.state;
                                    player.state |= 0x80;
                                    player.holdingItem = false;
                                    player.thrownKind = player.heldItemKind;
                                    // A heldItemKind of 0 gives the slower variant: speed 4, thrownTimer
                                    // 32 and thrownSpeedY -5. Any other value gives speed 5,
                                    // thrownTimer 60 and thrownSpeedY 0.
                                    if (player.thrownKind == 0) {
                                        player.thrownSpeedX = 4;
                                        player.thrownSpeedY = -5;
                                        player.thrownTimer = 32;
                                    } else {
                                        player.thrownSpeedX = 5;
                                        player.thrownSpeedY = 0;
                                        player.thrownTimer = 60;
                                    }
                                    if (player.facingTransform == 0) {
                                        player.thrownDirection = 1;
                                    } else {
                                        player.thrownDirection = -1;
                                    }
                                }
                            }
                            keyPending = false;
                            break;
                        case 49:
                            if ((player.state & 0x10) != 0) {
                                return;
                            }
                            if ((player.state & 2) == 0) {
                                // If the player is in the air with none of the blocking flags set,
                                // the key is just consumed. With flag 0x20 set, an facingTransform of 0
                                // skips this and lets the action start.
                                if (!player.isBlockedBottom() && !player.isBlockedBottomLeft()
                                        && !player.isBlockedBottomRight()
                                        && ((player.state & 0x20) == 0 || player.facingTransform != 0)
                                        && (player.state & 0x1000) == 0
                                        && (player.state & 0x800) == 0
                                        && (player.state & 0x2000) == 0
                                        && (player.state & 0x4000) == 0) {
                                    keyPending = false;
                                    lastKey = 0;
                                } else if (!player.isBlockedLeft()) {
                                    player.state = 0;
                                    player.state |= 2;
                                    if (player.boosted) {
                                        player.speedY = player.STATE_NONE;
                                        player.jumpStep = 0;
                                        player.jumpLength = 5;
                                    } else {
                                        player.speedY = player.STATE_NONE;
                                        player.jumpStep = 0;
                                        player.jumpLength = 4;
                                    }
                                    player.speedX = 1;
                                }
                            }
                            keyPending = false;
                            break;
                        case 51:
                            if ((player.state & 0x10) != 0) {
                                return;
                            }
                            if ((player.state & 2) == 0) {
                                if (!player.isBlockedBottom() && !player.isBlockedBottomLeft()
                                        && !player.isBlockedBottomRight()
                                        && ((player.state & 0x20) == 0 || player.facingTransform != 8192)
                                        && (player.state & 0x1000) == 0
                                        && (player.state & 0x800) == 0
                                        && (player.state & 0x2000) == 0
                                        && (player.state & 0x4000) == 0) {
                                    keyPending = false;
                                    lastKey = 0;
                                } else if (!player.isBlockedRight()) {
                                    player.state = 0;
                                    player.state |= 2;
                                    if (player.boosted) {
                                        player.speedY = player.STATE_NONE;
                                        player.jumpStep = 0;
                                        player.jumpLength = 5;
                                    } else {
                                        player.speedY = player.STATE_NONE;
                                        player.jumpStep = 0;
                                        player.jumpLength = 4;
                                    }
                                    // Pins the column to 7, on the right.
                                    player.speedX = 7;
                                }
                            }
                            keyPending = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    // The action countdown advances only on passes with no key pressed. With
                    // jumpLength 5, jumpStep goes 0 to 4 over four passes and bit 2 clears on the
                    // fifth.
                    if ((player.state & 2) != 0) {
                        if (player.jumpStep < player.jumpLength - 1) {
                            player.jumpStep++;
                        } else {
                            player.state &= ~2;
                        }
                    } else {
                        if (!player.isBlockedBottom() && !player.isBlockedBottomLeft()
                                && !player.isBlockedBottomRight()
                                && (player.state & 8) == 0
                                && (player.state & 0x20) == 0
                                && (player.state & 0x1000) == 0
                                && (player.state & 0x800) == 0
                                && (player.state & 0x2000) == 0
                                && (player.state & 0x4000) == 0) {
                            player.state |= 4;
                        } else {
                            player.state &= ~4;
                        }
                        if ((player.state & 4) != 0) {
                            if (player.speedY < 8) {
                                player.speedY++;
                            }
                        } else {
                            // drift back to the centre cell
                            player.speedY = 4;
                            // Columns drift one step per pass toward 4, so column 7 is back in the
                            // centre after three passes.
                            if (player.speedX > 4) {
                                player.speedX--;
                            } else if (player.speedX < 4) {
                                player.speedX++;
                            }
                            player.state &= ~4;
                        }
                    }
                }
                // A pass that left state 3 skips the updates but still repaints once before the
                // loop ends.
                if (gameState == 3) {
                    processPlayer();
                    processEnemies();
                    updateActors();
                    processMap();
                }
            }
            repaint();
            serviceRepaints();
            // Play runs at about 20 ticks a second, like the pause menu; painting alone
            // does not pace the loop.
            sleep(50L);
        }
    }

    private void initPlayer() {
        player.health = 9;
    }

    /**
     * Moves to the next level. Levels 0..9 are loaded, and after the tenth the game goes to state
     * 13.
     */
    private void startNextLevel() {
        stopMusic();
        dialogFirstLine = 0;
        bossIntroTimer = 0;
        releaseLevel();
        mcMain.log("endLevel() method excuted! level : " + currentLevel);
        currentLevel++;
        if (currentLevel <= 9) {
            gameState = 4;
            resetRunners();
            // Progress goes 0, then 10 after the first step, then 20 after level setup.
            runningDogX = 0;
            runningDogFrame = 0;
            advanceLoading();
            loadLevel();
            // A fresh set of six flags per level. tipIndex must stay below 6.
            tipsSeen = new boolean[6];
            initPlayer();
            advanceLoading();
            gameState = 3;
            // Levels share music tracks; for example, 0, 4 and 5 use the same one.
            switch (currentLevel) {
                case 0:
                case 4:
                case 5:
                    playMusic("/010_bamboo", -1);
                    break;
                case 1:
                case 8:
                    playMusic("/011_greatwall", -1);
                    break;
                case 2:
                case 6:
                case 9:
                    playMusic("/013_boss", -1);
                    break;
                case 3:
                case 7:
                    playMusic("/012_broken", -1);
                    break;
                default:
                    break;
            }
        } else {
            gameState = 13;
            // Back to -1, so the next startNextLevel call starts again at level 0.
            currentLevel = -1;
        }
    }

    /**
     * serviceRepaints forces the paint to happen now, so the bar updates even though loading runs
     * on this thread.
     */
    private void advanceLoading() {
        runningDogX += 10;
        repaint();
        serviceRepaints();
    }

  private void loadLevel() {
    // currentRoutine names the routine that ran last; it is set on entry to loadLevel and processMap.
    currentRoutine = "loadLevelRes";
    camera = new Camera();
    player = new Character(this);
    snails = new Menu();
    snakeSet = new SnakeSet();
    lions = new Hud();
    hornets = new Effects();
    items = new BirdSet();
    DataInputStream levelDataInputStream = null;

    // The reads below must follow the resource layout exactly: sizes, grid bytes, bonus, time,
    // checkpoints, then each object group with its count first, then the boss data. Reordering or
    // skipping any read shifts every later field.
    try {

      // The resource name is the level number, so currentLevel 3 reads "/3". A missing resource or a
      // short file throws into the catch below, and whatever was read so far stays in place.
      levelDataInputStream = new DataInputStream(
        getClass().getResourceAsStream("/" + currentLevel));
      advanceLoading();
      camera.rowCount = levelDataInputStream.readInt();
      camera.columnCount = levelDataInputStream.readInt();

      // The first int sizes the outer dimension and gives mapHeightPixels; the second gives
      // mapWidthPixels. So grid is indexed [tileY][tileX], as processMap uses it, whatever the
      // field names say. With 16-pixel tiles, 12 then 40 gives a 640×192 map.
      camera.grid = new byte[camera.rowCount]
        [camera.columnCount];
      camera.mapWidthPixels = camera.columnCount * 16;

      camera.mapHeightPixels = camera.rowCount * 16;
      mcMain.log("mmp.mapWIDTH : " + camera.mapWidthPixels + "    mmp.mapHEIGHT : " + camera.mapHeightPixels);
      mcMain.log("" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L);
      for (int row = 0; row < camera.grid.length; row++) {
        for (int col = 0; col < camera.grid[row].length; col++) {
          camera.grid[row][col] = levelDataInputStream.readByte();

        }
      }

      items.hasExit = false;
      if (levelDataInputStream.readInt() != 0) {
        items.hasExit = true;
        items.exitX = levelDataInputStream.readInt();
        items.exitY = levelDataInputStream.readInt();
      }

      // Levels 0, 1, 3, 4, 7 and 8 reset the clock, stageTimeAllowance and stageScore. Every other level adds
      // its time to what is left and to stageTimeAllowance, so time carries across those levels.
      if (currentLevel != 0 && currentLevel != 1 && currentLevel != 3 && currentLevel != 4 && currentLevel != 7 && currentLevel != 8) {
        int time = levelDataInputStream.readInt();
        levelTimer += time;
        stageTimeAllowance += time;
      } else {
        levelTimer = levelDataInputStream.readInt();
        stageTimeAllowance = levelTimer;
        stageScore = 0;
      }

      // At least one checkpoint is required, because entry 0 is the hero's start position. A count
      // of 0 throws at that use and abandons the rest of the load.
      int checkpointCount = levelDataInputStream.readInt();
      player.checkpointXs = new int[checkpointCount];
      player.checkpointYs = new int[checkpointCount];

      for (int i = 0; i < checkpointCount; i++) {
        player.checkpointXs[i] = levelDataInputStream.readInt();
        player.checkpointYs[i] = levelDataInputStream.readInt();
      }

      player.x = player.checkpointXs[0];
      player.y = player.checkpointYs[0];

      player.bowBonusTimer = 150;

      // Only level 5 copies the stored savedBowCount into the new character.
      if (currentLevel == 5) {
        player.bowCount = savedBowCount;
      }
      mcMain.log("mmc.mkAteBowNum : " + player.bowCount);
      snails.count = levelDataInputStream.readInt();
      if (snails.count > 0) {
        snails.xs = new int[snails.count];
        snails.ys = new int[snails.count];
        snails.minYs = new int[snails.count];
        snails.maxYs = new int[snails.count];
        snails.stepTimers = new int[snails.count];
        snails.stepDelays = new int[snails.count];
        snails.dirs = new int[snails.count];
        snails.transforms = new int[snails.count];
        snails.animFrames = new int[snails.count];
        snails.dead = new boolean[snails.count];
        snails.deathTimers = new int[snails.count];

        for (int i = 0; i < snails.count; i++) {
          snails.xs[i] = levelDataInputStream.readInt();
          snails.ys[i] = levelDataInputStream.readInt();
          snails.minYs[i] = levelDataInputStream.readInt();
          snails.maxYs[i] = levelDataInputStream.readInt();
          snails.stepTimers[i] = 0;
          snails.stepDelays[i] = levelDataInputStream.readInt();
          snails.dirs[i] = levelDataInputStream.readInt();
          snails.transforms[i] = levelDataInputStream.readInt();
        }
      } else {
        // An empty group is dropped to null, so code using snails, snakeSet or lions must check for null, as
        // the sprite loading below does.
        snails = null;
      }

      snakeSet.count = levelDataInputStream.readInt();
      if (snakeSet.count > 0) {
        snakeSet.xs = new int[snakeSet.count];
        snakeSet.ys = new int[snakeSet.count];
        snakeSet.minXs = new int[snakeSet.count];
        snakeSet.maxXs = new int[snakeSet.count];
        snakeSet.stepDelays = new int[snakeSet.count];
        snakeSet.stepSizes = new int[snakeSet.count];
        snakeSet.dead = new boolean[snakeSet.count];
        snakeSet.deathTimers = new int[snakeSet.count];
        snakeSet.animFrames = new int[snakeSet.count];
        snakeSet.transforms = new int[snakeSet.count];
        snakeSet.dirs = new int[snakeSet.count];
        snakeSet.stepTimers = new int[snakeSet.count];
        snakeSet.shotFlying = new boolean[snakeSet.count];
        snakeSet.active = new boolean[snakeSet.count];
        snakeSet.shotDirs = new int[snakeSet.count];
        snakeSet.shotTransforms = new int[snakeSet.count];
        snakeSet.shotTicks = new int[snakeSet.count];
        snakeSet.marks = new int[snakeSet.count];
        snakeSet.shotXs = new int[snakeSet.count];
        snakeSet.shotYs = new int[snakeSet.count];
        for (int i = 0; i < snakeSet.count; i++) {
          snakeSet.xs[i] = levelDataInputStream.readInt();
          snakeSet.ys[i] = levelDataInputStream.readInt();
          snakeSet.minXs[i] = levelDataInputStream.readInt();
          snakeSet.maxXs[i] = levelDataInputStream.readInt();
          snakeSet.stepDelays[i] = levelDataInputStream.readInt();
          snakeSet.stepSizes[i] = levelDataInputStream.readInt();
          snakeSet.shotFlying[i] = false;
        }
      } else {
        snakeSet = null;
      }

      lions.count = levelDataInputStream.readInt();
      if (lions.count > 0) {
        lions.xs = new int[lions.count];
        lions.ys = new int[lions.count];
        lions.minYs = new int[lions.count];
        lions.maxYs = new int[lions.count];
        lions.bobDirs = new int[lions.count];
        lions.stepDelays = new int[lions.count];
        lions.stepSizes = new int[lions.count];
        lions.transforms = new int[lions.count];
        lions.fireXs = new int[lions.count];
        lions.fireYs = new int[lions.count];
        lions.fireDirs = new int[lions.count];
        lions.firing = new boolean[lions.count];
        lions.fireTicks = new int[lions.count];
        lions.poseFrames = new int[lions.count];
        lions.fireTransforms = new int[lions.count];
        lions.fireFrameIndexes = new int[lions.count];

        for (int i = 0; i < lions.count; i++) {
          lions.xs[i] = levelDataInputStream.readInt();
          lions.ys[i] = levelDataInputStream.readInt();
          lions.minYs[i] = levelDataInputStream.readInt();
          lions.maxYs[i] = levelDataInputStream.readInt();
          lions.bobDirs[i] = 1;
          lions.stepDelays[i] = levelDataInputStream.readInt();
          lions.stepSizes[i] = levelDataInputStream.readInt();
        }
      } else {
        lions = null;
      }

      hornets.hornetCount = levelDataInputStream.readInt();
      if (hornets.hornetCount > 0) {
        hornets.hornetXs = new int[hornets.hornetCount];
        hornets.hornetYs = new int[hornets.hornetCount];
        hornets.hornetStartXs = new int[hornets.hornetCount];
        hornets.hornetStartYs = new int[hornets.hornetCount];
        hornets.hornetAnimFrames = new int[hornets.hornetCount];
        hornets.hornetTransforms = new int[hornets.hornetCount];
        hornets.hornetDirs = new int[hornets.hornetCount];
        hornets.shotDropped = new boolean[hornets.hornetCount];
        hornets.shotXs = new int[hornets.hornetCount];
        hornets.shotYs = new int[hornets.hornetCount];
        hornets.shotSpent = new boolean[hornets.hornetCount];
        hornets.hornetRemoved = new boolean[hornets.hornetCount];
        hornets.hornetDead = new boolean[hornets.hornetCount];
        hornets.hornetDeathTimers = new int[hornets.hornetCount];

        for (int i = 0; i < hornets.hornetCount; i++) {
          hornets.hornetStartXs[i] = hornets.hornetXs[i] = levelDataInputStream.readInt();
          // Each hornet keeps its base point and a shot point offset by (5, 18).
          hornets.shotXs[i] = hornets.hornetXs[i] + 5;
          hornets.hornetStartYs[i] = hornets.hornetYs[i] = levelDataInputStream.readInt();
          hornets.shotYs[i] = hornets.hornetYs[i] + 18;
        }
      }

      hornets.swooperCount = levelDataInputStream.readInt();
      if (hornets.swooperCount > 0) {
        hornets.swooperXs = new int[hornets.swooperCount];
        hornets.swooperYs = new int[hornets.swooperCount];
        hornets.swooperMinXs = new int[hornets.swooperCount];
        hornets.swooperMinYs = new int[hornets.swooperCount];
        hornets.swooperMaxXs = new int[hornets.swooperCount];
        hornets.swooperMaxYs = new int[hornets.swooperCount];
        hornets.swooperAnimFrames = new int[hornets.swooperCount];
        hornets.swooperTransforms = new int[hornets.swooperCount];
        hornets.swooperDirXs = new int[hornets.swooperCount];
        hornets.swooperDirYs = new int[hornets.swooperCount];
        hornets.swooperActive = new boolean[hornets.swooperCount];
        hornets.swooperDead = new boolean[hornets.swooperCount];
        hornets.swooperDeathTimers = new int[hornets.swooperCount];
        for (int i = 0; i < hornets.swooperCount; i++) {
          hornets.swooperMinXs[i] = levelDataInputStream.readInt();
          hornets.swooperYs[i] = hornets.swooperMinYs[i] = levelDataInputStream.readInt();
          hornets.swooperMaxXs[i] = levelDataInputStream.readInt();
          hornets.swooperMaxYs[i] = levelDataInputStream.readInt();

          // 根据主角的起点决定方向
          if (hornets.swooperMaxXs[i] > player.x) {
            hornets.swooperXs[i] = hornets.swooperMaxXs[i];
            hornets.swooperDirXs[i] = -1;
            hornets.swooperDirYs[i] = 1;
            hornets.swooperTransforms[i] = 8192;
          } else {
            hornets.swooperXs[i] = hornets.swooperMinXs[i];
            hornets.swooperDirXs[i] = 1;
            hornets.swooperDirYs[i] = 1;
            hornets.swooperTransforms[i] = 0;
          }
        }
      } else if (hornets.hornetCount == 0) {
        hornets = null;
      }

      // items is never set to null here, so later code reads its counts directly.
      items.turtleCount = levelDataInputStream.readInt();
      if (items.turtleCount > 0) {
        items.turtleXs = new int[items.turtleCount];
        items.turtleYs = new int[items.turtleCount];
        items.turtleStates = new int[items.turtleCount];
        items.turtleTimers = new int[items.turtleCount];
        for (int i = 0; i < items.turtleCount; i++) {
          items.turtleXs[i] = levelDataInputStream.readInt();
          items.turtleYs[i] = levelDataInputStream.readInt();
        }
      }

      camera.structureCount = levelDataInputStream.readInt();
      if (camera.structureCount > 0) {

        camera.structureXs = new int[camera.structureCount];
        camera.structureYs = new int[camera.structureCount];

        for (int i = 0; i < camera.structureCount; i++) {
          camera.structureXs[i] = levelDataInputStream.readInt();
          camera.structureYs[i] = levelDataInputStream.readInt();
        }
      }

      camera.fallCount = levelDataInputStream.readInt();
      if (camera.fallCount > 0) {

        camera.fallXs = new int[camera.fallCount];
        camera.fallYs = new int[camera.fallCount];
        camera.fallActive = new boolean[camera.fallCount];
        camera.fallTargetYs = new int[camera.fallCount];
        camera.fallFlags = new int[camera.fallCount];
        camera.fallSpeedSteps = new int[camera.fallCount];

        for (int i = 0; i < camera.fallCount; i++) {
          camera.fallXs[i] = levelDataInputStream.readInt();
          camera.fallYs[i] = levelDataInputStream.readInt();
          camera.fallTargetYs[i] = levelDataInputStream.readInt();
        }
      }

      camera.sinkingPlatformCount = levelDataInputStream.readInt();
      if (camera.sinkingPlatformCount > 0) {
        camera.sinkingPlatformStartXs = new int[camera.sinkingPlatformCount];
        camera.sinkingPlatformRestYs = new int[camera.sinkingPlatformCount];
        camera.sinkingPlatformXs = new int[camera.sinkingPlatformCount];
        camera.sinkingPlatformYs = new int[camera.sinkingPlatformCount];

        camera.sinkingPlatformSpeeds = new int[camera.sinkingPlatformCount];

        camera.sinkingPlatformStandTicks = new int[camera.sinkingPlatformCount];

        camera.sinkingPlatformFlags = new int[camera.sinkingPlatformCount];

        for (int i = 0; i < camera.sinkingPlatformCount; i++) {
          camera.sinkingPlatformXs[i] = camera.sinkingPlatformStartXs[i] = levelDataInputStream.readInt();

          camera.sinkingPlatformYs[i] = camera.sinkingPlatformRestYs[i] = levelDataInputStream.readInt();
        }
      }

      camera.movingPlatformCount = levelDataInputStream.readInt();
      if (camera.movingPlatformCount > 0) {
        camera.movingPlatformXs = new int[camera.movingPlatformCount];
        camera.movingPlatformYs = new int[camera.movingPlatformCount];
        camera.movingPlatformMinXs = new int[camera.movingPlatformCount];
        camera.movingPlatformMaxXs = new int[camera.movingPlatformCount];
        camera.movingPlatformDirs = new int[camera.movingPlatformCount];
        camera.movingPlatformSteps = new int[camera.movingPlatformCount];
        for (int i = 0; i < camera.movingPlatformCount; i++) {
          camera.movingPlatformXs[i] = levelDataInputStream.readInt();
          camera.movingPlatformYs[i] = levelDataInputStream.readInt();
          camera.movingPlatformMinXs[i] = levelDataInputStream.readInt();
          camera.movingPlatformMaxXs[i] = levelDataInputStream.readInt();
        }
      }

      camera.ledgeCount = levelDataInputStream.readInt();
      if (camera.ledgeCount > 0) {
        camera.ledgeXs = new int[camera.ledgeCount];
        camera.ledgeYs = new int[camera.ledgeCount];
        for (int i = 0; i < camera.ledgeCount; i++) {
          camera.ledgeXs[i] = levelDataInputStream.readInt();
          camera.ledgeYs[i] = levelDataInputStream.readInt();
        }
      }

      items.dumplingCount = levelDataInputStream.readInt();
      if (items.dumplingCount > 0) {
        items.dumplingXs = new int[items.dumplingCount];
        items.dumplingYs = new int[items.dumplingCount];
        items.dumplingEaten = new boolean[items.dumplingCount];
        items.dumplingShown = new boolean[items.dumplingCount];
        for (int i = 0; i < items.dumplingCount; i++) {

          items.dumplingXs[i] = levelDataInputStream.readInt();
          items.dumplingYs[i] = levelDataInputStream.readInt();
        }
      }

      items.bowCount = levelDataInputStream.readInt();
      if (items.bowCount > 0) {
        items.bowXs = new int[items.bowCount];
        items.bowYs = new int[items.bowCount];
        items.bowTaken = new boolean[items.bowCount];
        for (int i = 0; i < items.bowCount; i++) {
          items.bowXs[i] = levelDataInputStream.readInt();
          items.bowYs[i] = levelDataInputStream.readInt();
        }
      }

      items.pickupCount = levelDataInputStream.readInt();
      if (items.pickupCount > 0) {
        items.pickupXs = new int[items.pickupCount];
        items.pickupYs = new int[items.pickupCount];
        items.pickupTaken = new boolean[items.pickupCount];
        for (int i = 0; i < items.pickupCount; i++) {
          items.pickupXs[i] = levelDataInputStream.readInt();
          items.pickupYs[i] = levelDataInputStream.readInt();
        }
      }

      items.tomatoBagCount = levelDataInputStream.readInt();
      if (items.tomatoBagCount > 0) {
        items.tomatoBagXs = new int[items.tomatoBagCount];
        items.tomatoBagYs = new int[items.tomatoBagCount];
        items.tomatoBagEmpty = new boolean[items.tomatoBagCount];
        items.tomatoBagRefillTimers = new int[items.tomatoBagCount];
        for (int i = 0; i < items.tomatoBagCount; i++) {
          items.tomatoBagXs[i] = levelDataInputStream.readInt();
          items.tomatoBagYs[i] = levelDataInputStream.readInt();
        }
      }

      items.eggBagCount = levelDataInputStream.readInt();
      if (items.eggBagCount > 0) {
        items.eggBagXs = new int[items.eggBagCount];
        items.eggBagYs = new int[items.eggBagCount];
        items.eggBagEmpty = new boolean[items.eggBagCount];
        items.eggBagRefillTimers = new int[items.eggBagCount];
        for (int i = 0; i < items.eggBagCount; i++) {
          items.eggBagXs[i] = levelDataInputStream.readInt();
          items.eggBagYs[i] = levelDataInputStream.readInt();
        }
      }

      int bossCount = levelDataInputStream.readInt();

      if (bossCount > 0) {

        dog = new Enemy();
        // Each boss path entry is six ints, and the boss starts at the first two values of entry
        // 0.
        dog.pathData = new int[bossCount][6];
        for (int i = 0; i < bossCount; i++) {
          for (int field = 0; field < 6; field++) {
            dog.pathData[i][field] = levelDataInputStream.readInt();
          }
        }
        dog.pathIndex = 0;
        dog.posX = dog.pathData[dog.pathIndex][0];
        dog.posY = dog.pathData[dog.pathIndex][1];
        dog.bulletCount = levelDataInputStream.readInt();
        dog.bulletXs = new int[dog.bulletCount];
        dog.bulletYs = new int[dog.bulletCount];
        dog.bulletDxs = new int[dog.bulletCount];
        dog.bulletDys = new int[dog.bulletCount];
        dog.bulletTypes = new int[dog.bulletCount];
        dog.bulletTimers = new int[dog.bulletCount];
        dog.bulletTransforms = new int[dog.bulletCount];
        dog.bulletDirs = new int[dog.bulletCount];
        dog.bulletActive = new boolean[dog.bulletCount];
        dog.health = levelDataInputStream.readInt();

        // bossStartHealth keeps the boss's starting health.
        bossStartHealth = dog.health;
      } else {
        dog = null;
      }

      //此处释放资源。
      levelDataInputStream.close();

      advanceLoading();

      camera.tileImage = tilesImage;
      camera.waterTileImage = waterTileImage;
      camera.structureImage = structureImage;
      camera.structureImage2 = structureImage2;
      camera.fallingBlockImage = fallingBlockImage;
      advanceLoading();
      player.normalSprite = mickeySprite;
      player.crawlSprite = mickeyCrawlSprite;
      player.throwSprite = mickeyThrowSprite;
      player.hurtSprite = mickeyHurtSprite;
      player.dieSprite = mickeyDieSprite;
      player.heartSprite = heartSprite;
      player.flashLifeImage = flashLifeImage;
      if (snails != null) {
        if (snails.crawlSprite == null)
          snails.crawlSprite = loadSprite(40, 11, 32, "/snail");
        if (snails.climbSprite == null)
          snails.climbSprite = loadSprite(20, 22, 16, "/snail1");
        if (snails.dieSprite == null)
          snails.dieSprite = loadSprite(9, 13, 26, "/sndie");
      }

      if (snakeSet != null) {
        if (snakeSet.bodySprite == null)
          snakeSet.bodySprite = loadSprite(23, 34, 10, "/snake");
        if (snakeSet.shotSprite == null)
          snakeSet.shotSprite = loadSprite(9, 4, 7, "/snake_bl");
        if (snakeSet.dieSprite == null)
          snakeSet.dieSprite = loadSprite(27, 14, 14, "/skdie");
      }


      advanceLoading();


      if (lions != null) {
        if (lions.lionSprite == null)
          lions.lionSprite = loadSprite(32, 64, 32, "/lion");

        if (lions.fireSprite == null)
          lions.fireSprite = loadSprite(26, 84, 18, "/lion_fire");
      }

      advanceLoading();
      if (hornets != null) {
        // Unlike the groups above, these sprites are reloaded on every level load.
        hornets.birdSprite = loadSprite(24, 40, 19, "/bird");
        hornets.birdFireSprite = loadSprite(8, 13, 9, "/bird_fire");
        hornets.dieSprite = loadSprite(23, 19, 16, "/hndie");
      }
      if (items.turtleCount > 0) {
        items.turtleSprite = loadSprite(56, 53, 29, "/turtle");
      }
      camera.sinkingPlatformSprite = sinkingPlatformSprite;
      camera.movingPlatformSprite = movingPlatformSprite;

      advanceLoading();
      camera.ledgeSprite = ledgeSprite;

      if (items.dumplingCount > 0) {
        items.dumplingImage = Image.createImage("/jiaozi.png");
        items.dumplingPanImage = Image.createImage("/jiaozipan.png");
      }

      if (items.bowCount > 0) {
        items.bowSprite = bowSprite;

        items.dragonImages = new Image[2];
        items.dragonImages[0] = dragonImage1;
        items.dragonImages[1] = dragonImage2;
        items.heartPopupImage = heartPopupImage;

      }
      if (items.pickupCount > 0) {
        items.pickupSprite = loadSprite(24, 14, 9, "/sho");
      }
      items.tomatoSprite = tomatoSprite;
      items.tomatoSplashSprite = tomatoSplashSprite;
      items.tomatoBagImage = tomatoBagImage;
      items.tomatoImage = tomatoImage;
      items.tomatoFramesImage = tomatoFramesImage;
      items.eggBagImage = eggBagImage;
      items.eggImage = eggImage;
      items.eggFramesImage = eggFramesImage;
      advanceLoading();
      items.eggSprite = eggSprite;
      items.heldItemBoxImage = heldItemBoxImage;
      items.eggSplashSprite = eggSplashSprite;
      items.thrownEggSprite = thrownEggSprite;
      items.exitSprite = exitSprite;


      if (dog != null) {
        dog.bodySprite = dogSprite;
        dog.hitSprite = dogHitSprite;
        dog.dieSprite = dogDieSprite;
        dog.bossImage = dogPortraitImage;
      }

      advanceLoading();

    } catch (Exception e) {
      mcMain.log("load Exception" + e.getMessage());
    }
  }

  /**
   * Reads colorCount palette ints, then one palette index byte for each of width*height pixels,
   * and returns ARGB4444 pixels. The array is created before the read, so a failed read still
   * returns an array, left 0 (transparent) wherever nothing was read.
   */
  private short[] loadSprite(int width, int height, int colorCount, String filename) {
    DataInputStream tileDataInputStream;

    short pixels[] = new short[width * height];

    try {
      tileDataInputStream = new DataInputStream(getClass().getResourceAsStream(filename));
      int palette[] = new int[colorCount];
      for (int i = 0; i < colorCount; i++) {
        palette[i] = tileDataInputStream.readInt();
      }

      for (int i = 0; i < width * height; i++) {
        // The index byte is signed, so values of 128 and up become negative. Any index outside the
        // palette throws and ends the read.
        byte index = tileDataInputStream.readByte();
        // This colour is the transparency key and maps to 0, fully transparent.
        if (palette[index] == 0xC33FD3)
          pixels[i] = 0;//透明
        else
          // RGB888 转 ARGB4444
          pixels[i] = (short) (((palette[index] & 0xF00000) >> 12) | ((palette[index] & 0xF000) >> 8) | ((palette[index] & 0xF0) >> 4) | 0xF000);
      }

      tileDataInputStream.close();
    } catch (Exception ex) {
      mcMain.log("loadItemRes Exception : " + filename);
      mcMain.log(ex.toString());
    }

    return pixels;
  }

  /**
   * Drops the per-level objects so they can be collected. Images and sprites held by the canvas
   * stay loaded for the next loadLevel.
   */
  private void releaseLevel() {

    camera = null;

    player = null;

    snails = null;

    snakeSet = null;

    lions = null;

    hornets = null;

    items = null;

    dog = null;
  }

  /**
   * Advances the falling blocks once per call, then runs processItems.
   */
  private void processMap() {
    currentRoutine = "processMap";
    for (int n = 0; n < camera.fallCount; n++) {
      if (camera.fallActive[n]) {
        if (camera.fallYs[n] < camera.fallTargetYs[n]) {
          // The cap keeps the index at most 8, the last entry of this nine-entry table.
          if (camera.fallSpeedSteps[n] < 8) {
            camera.fallSpeedSteps[n]++;
          }
          // fallSpeedSteps starts at 4, which is a step of 0, and is raised before each move. A
          // block therefore falls 1, 2, 4, 8, 8... pixels per tick, so from y = 0 it is at 15
          // after four ticks and at 23 after five. The last step is not clamped, so it can pass
          // its target by up to 7 pixels.
          camera.fallYs[n] += speedSteps[camera.fallSpeedSteps[n]];
          // 方块落到位置后写入地图
          if (camera.fallYs[n] >= camera.fallTargetYs[n]) {
            // The landed block is stamped as a 2×4 tile patch from blockTiles. It fills rows
            // target/16+1 to target/16+4 and columns x/16 and x/16+1, using the target rather than
            // the overshot fallYs. Level data must keep those rows and columns inside grid.
            camera.grid[camera.fallTargetYs[n] / 16 + 1][camera.fallXs[n] / 16] = camera.blockTiles[0][0];
            camera.grid[camera.fallTargetYs[n] / 16 + 1][camera.fallXs[n] / 16 + 1] = camera.blockTiles[0][1];
            camera.grid[camera.fallTargetYs[n] / 16 + 2][camera.fallXs[n] / 16] = camera.blockTiles[1][0];
            camera.grid[camera.fallTargetYs[n] / 16 + 2][camera.fallXs[n] / 16 + 1] = camera.blockTiles[1][1];
            camera.grid[camera.fallTargetYs[n] / 16 + 3][camera.fallXs[n] / 16] = camera.blockTiles[2][0];
            camera.grid[camera.fallTargetYs[n] / 16 + 3][camera.fallXs[n] / 16 + 1] = camera.blockTiles[2][1];
            camera.grid[camera.fallTargetYs[n] / 16 + 4][camera.fallXs[n] / 16] = camera.blockTiles[3][0];
            camera.grid[camera.fallTargetYs[n] / 16 + 4][camera.fallXs[n] / 16 + 1] = camera.blockTiles[3][1];
          }
          // The hit box is 32×64 at the block's current position. It is only tested while the
          // block is still above its target, including the tick it lands, so a settled block does
          // no harm.
          if (collidePlayer(camera.fallXs[n], camera.fallXs[n] + 32, camera.fallYs[n], camera.fallYs[n] + 64, 2)) {
            // A speedX of 4 or more takes the knockBackLeft path; anything lower takes knockBackRight.
            if (player.speedX >= 4) {
              knockBackLeft();
            } else {
              knockBackRight();
            }
          }
        }
      } else {
        // 进入屏幕后开始下落
        if (camera.fallXs[n] + 32 + 80 < camera.scrollX + 176) {
          camera.fallActive[n] = true;
          // Index 4 is the zero entry of speedSteps, so the first move uses the next entry, 1
          // pixel.
          camera.fallSpeedSteps[n] = 4;
        }
      }
    }
    processItems();
  }

    private void updateActors() {
        for (int i = 0; i < camera.sinkingPlatformCount; i++) {
            // Actors outside the window from scrollX - 48 to scrollX + 176 get no collision. They
            // rise 2 px a frame (4/2) back to sinkingPlatformRestYs.
            if (camera.sinkingPlatformXs[i] <= camera.scrollX - 48
                || camera.sinkingPlatformXs[i] >= camera.scrollX + 176) {
                camera.sinkingPlatformStandTicks[i] = 0;
                camera.sinkingPlatformSpeeds[i] = 0;
                camera.sinkingPlatformYs[i] -= 4 / 2;
                if (camera.sinkingPlatformYs[i] < camera.sinkingPlatformRestYs[i])
                    camera.sinkingPlatformYs[i] = camera.sinkingPlatformRestYs[i];
                continue;
            }
            if ((player.state & 0x1000) != 0) {
                if (player.sinkingPlatformIndex == i) {
                    camera.sinkingPlatformStandTicks[i]++;
                    // The actor sinks only after more than two frames of standing, gaining one
                    // pixel per frame up to 4: sinks of 1, 2, 3, 4, then 4 each frame.
                    if (camera.sinkingPlatformStandTicks[i] > 2) {
                        if (camera.sinkingPlatformSpeeds[i] < 4)
                            camera.sinkingPlatformSpeeds[i]++;
                        camera.sinkingPlatformYs[i] += camera.sinkingPlatformSpeeds[i];
                        player.y = camera.sinkingPlatformYs[i] - 28;
                        // Once sunk past the map bottom, the frame index drops to the start of its
                        // group of three (8 becomes 6), and only 0x8000 stays set. The return
                        // skips the platform, ledge and structure checks this frame.
                        if (player.y > camera.mapHeightPixels - 28) {
                            if (player.health >= 7
                                && player.health <= 9)
                                player.health = 6;
                            else if (player.health >= 4
                                     && player.health <= 6)
                                player.health = 3;
                            else if (player.health >= 1
                                     && player.health <= 3)
                                player.health = 0;
                            player.holdingItem = false;
                            player.facingTransform = 0;
                            player.state = 0;
                            keyPending = false;
                            player.speedX = 4;
                            player.speedY = 4;
                            player.state |= 0x8000;
                            player.y -= 20;
                            player.invincible = false;
                            return;
                        }
                    }
                } else {
                    camera.sinkingPlatformStandTicks[i] = 0;
                    camera.sinkingPlatformSpeeds[i] = 0;
                    camera.sinkingPlatformYs[i] -= 4;
                    if (camera.sinkingPlatformYs[i] < camera.sinkingPlatformRestYs[i])
                        camera.sinkingPlatformYs[i] = camera.sinkingPlatformRestYs[i];
                }
            } else {
                // Landing needs the feet to cross y = sinkingPlatformYs + 16 (48/3) between previousY and y,
                // with a 10 px margin on each side. Any other case lets the actor rise again.
                if (player.previousY + 28 > camera.sinkingPlatformYs[i] + 48 / 3
                    || player.x <= camera.sinkingPlatformXs[i] - 24 + 10
                    || player.x >= camera.sinkingPlatformXs[i] + 48 - 10
                    || player.y + 28 < camera.sinkingPlatformYs[i] + 48 / 3
                    || (player.state & 0x8000) != 0) {
                    camera.sinkingPlatformStandTicks[i] = 0;
                    camera.sinkingPlatformSpeeds[i] = 0;
                    camera.sinkingPlatformYs[i] -= 4;
                    if (camera.sinkingPlatformYs[i] < camera.sinkingPlatformRestYs[i])
                        camera.sinkingPlatformYs[i] = camera.sinkingPlatformRestYs[i];
                    continue;
                }
                // Assigning rather than OR-ing clears every other state bit, so only one support
                // flag (0x800, 0x1000, 0x2000 or 0x4000) stays set, and a later loop in this frame
                // can replace it.
                player.state = 0;
                player.state |= 0x1000;
                player.jumpStep = 0;
                player.speedX = 4;
                player.speedY = 4;
                player.y = camera.sinkingPlatformYs[i] - 28;
                player.sinkingPlatformIndex = i;
            }
        }

        for (int i = 0; i < camera.movingPlatformCount; i++) {
            int oldX = camera.movingPlatformXs[i];
            // The step is reset to 2 every frame, so the 0 set for a direction of 0 lasts one
            // frame. Movement with direction 0 was already nil.
            camera.movingPlatformSteps[i] = 2;
            camera.movingPlatformXs[i] += camera.movingPlatformSteps[i] * camera.movingPlatformDirs[i];
            if (camera.movingPlatformDirs[i] < 0) {
                if (camera.movingPlatformXs[i] <= camera.movingPlatformMinXs[i]) {
                    camera.movingPlatformXs[i] = camera.movingPlatformMinXs[i];
                    camera.movingPlatformDirs[i] = 1;
                }
            } else if (camera.movingPlatformDirs[i] > 0) {
                if (camera.movingPlatformXs[i] >= camera.movingPlatformMaxXs[i]) {
                    camera.movingPlatformXs[i] = camera.movingPlatformMaxXs[i];
                    camera.movingPlatformDirs[i] = -1;
                }
            } else {
                camera.movingPlatformDirs[i] = 1;
                camera.movingPlatformSteps[i] = 0;
            }
            // While 0x800 is set, no platform can catch the player. The player moves by platform
            // movingPlatformIndex's own shift, measured from oldX.
            if ((player.state & 0x800) != 0) {
                /* Carry the player along with the platform */
                if (player.movingPlatformIndex == i)
                    player.x = player.x + (camera.movingPlatformXs[i] - oldX);
                continue;
            }
            // Unlike actors, platforms catch the feet on the base line itself.
            if (player.previousY + 28 >= camera.movingPlatformYs[i]
                || player.x <= camera.movingPlatformXs[i] - 24
                || player.x >= camera.movingPlatformXs[i] + 48
                || player.y + 28 < camera.movingPlatformYs[i]
                || (player.state & 0x8000) != 0)
                continue;
            player.state = 0;
            player.state |= 0x800;
            player.jumpStep = 0;
            player.speedX = 4;
            player.speedY = 4;
            player.y = camera.movingPlatformYs[i] - 28;
            player.movingPlatformIndex = i;
        }

        // Skipped while already on a ledge. The break keeps the first match, and the feet rest 8
        // px (16/2) below ledgeYs.
        if ((player.state & 0x2000) == 0) {
            for (int i = 0; i < camera.ledgeCount; i++) {
                if (player.x > camera.ledgeXs[i] - 24 + 10
                    && player.x < camera.ledgeXs[i] + 48 - 10
                    && player.previousY + 28 <= camera.ledgeYs[i] + 16 / 2
                    && player.y + 28 >= camera.ledgeYs[i] + 16 / 2
                    && ((player.state & 0x8000) == 0)) {
                    player.state = 0;
                    player.state |= 0x2000;
                    player.jumpStep = 0;
                    player.speedX = 4;
                    player.speedY = 4;
                    player.y = camera.ledgeYs[i] - 28 + 16 / 2;
                    player.ledgeIndex = i;
                    break;
                }
            }
        }

        /* Check player collision with each ladder */
        for (int i = 0; i < camera.structureCount; i++) {
            // A structure spans structureXs + 6 to structureXs + 104. Its top surface is at structureYs + 34 and
            // its underside at structureYs + 70.
            if (player.x > camera.structureXs[i] + 6
                && player.x < camera.structureXs[i] + 9 + 95) {
                if (player.previousY + 28 <= camera.structureYs[i] + 34
                    && player.y + 28 > camera.structureYs[i] + 34) {
                    /* Landed on top */
                    player.state = 0;
                    player.state |= 0x4000;
                    player.jumpStep = 0;
                    player.speedX = 4;
                    player.speedY = 4;
                    player.y = camera.structureYs[i] + 34 - 28;
                    player.structureIndex = i;
                } else if (player.previousY >= camera.structureYs[i] + 70
                           && player.y < camera.structureYs[i] + 70) {
                    /* Hit from below */
                    player.y = camera.structureYs[i] + 70;
                }
            }
            // Between those heights, previousX against x shows which side was crossed.
            if (player.y > camera.structureYs[i] + 34 - 28
                && player.y < camera.structureYs[i] + 70) {
                /* Beside the ladder: push the player out of its sides */
                if (player.previousX <= camera.structureXs[i] + 9
                    && player.x + 24 > camera.structureXs[i] + 9) {
                    player.x = camera.structureXs[i] + 9 - 24;
                } else if (player.previousX >= camera.structureXs[i] + 100
                           && player.x < camera.structureXs[i] + 100) {
                    player.x = camera.structureXs[i] + 100;
                }
            }
        }
    }

	/**
	 * Per-frame player update for the special states in state. Each state that applies returns
	 * early; only when none does, normal handling goes to movePlayer.
	 */
	private void processPlayer()
	{
		currentRoutine = "processMickey";
		// Saves state and position before this frame changes them; the ceiling checks further down
		// restore y from previousY.
		player.previousState = player.state;
		player.previousX = player.x;
		player.previousY = player.y;

		if (player.boosted)
		{
			// When boostTimer runs out, speedX moves one index toward the still index 4, slowing
			// horizontal motion.
			--player.boostTimer;
			if (player.boostTimer <= 0)
			{
				player.boosted = false;
				if (player.speedX > 4)
				{
					--player.speedX;
				}
				else
				{
					if (player.speedX < 4)
					{
						++player.speedX;
					}
				}
			}
		}

		// Respawn drift: for the first 4 frames the player slides horizontally with wall snapping
		// and nothing else runs. It ends after 30 frames once not on the ground.
		if (player.invincible)
		{
			++player.invincibleTimer;
			if (player.invincibleTimer >= 30 && !player.boosted)
			{
				player.invincibleTimer = 0;
				player.invincible = false;
			}

			if (player.invincibleTimer < 4)
			{
				player.x += speedSteps[player.speedX];
				if (player.speedX < 4)
				{
					if (player.isBlockedLeft())
					{
						player.x = player.leftWallX() - 1;
					}
					else
					{
						if (player.isBlockedLeftBottom())
						{
							player.x = player.leftWallXBottom() - 1;
						}
						else
						{
							if (player.isBlockedLeftTop())
							{
								player.x = player.leftWallXTop() - 1;
							}
						}
					}
				}
				else
				{
					if (player.isBlockedRight())
					{
						player.x = player.rightWallX() + 1;
					}
					else
					{
						if (player.isBlockedRightBottom())
						{
							player.x = player.rightWallXBottom() + 1;
						}
						else if (player.isBlockedRightTop())
						{
							player.x = player.rightWallXTop() + 1;
						}
					}
				}
				scrollCamera();
				return;
			}
			if (player.invincibleTimer == 4)
			{
				// Runs once, on the fourth respawn frame, to turn the drift to match the facing
				// stored in facingTransform.
				if (player.facingTransform == 0 && player.speedX < 4 || player.facingTransform == 8192 && player.speedX > 4)
				{
					// Mirrors the step index around the still index 4, so 2 (-2) becomes 6 (+2).
					// The || groups as (facingTransform 0 and moving left) or (facingTransform 8192 and moving
					// right).
					player.speedX = 8 - player.speedX;
				}
			}
		}

		if (player.thrownInFlight)
		{
			--player.thrownTimer;
			player.thrownX += player.thrownSpeedX * player.thrownDirection;
			if (player.thrownKind == 0)
			{
				// Above 20, thrownY grows by the current thrownSpeedY. From 20 down to 1,
				// thrownSpeedY first rises by one, up to 4.
				if (player.thrownTimer > 20)
				{
					player.thrownY += player.thrownSpeedY;
				}
				else if (player.thrownTimer > 0)
				{
					if (player.thrownSpeedY < 4)
					{
						++player.thrownSpeedY;
					}
					player.thrownY += player.thrownSpeedY;
				}
				else
				{
					player.thrownInFlight = false;
				}
			}
			else
			{
				if (player.thrownTimer <= 0)
				{
					player.thrownInFlight = false;
				}
			}
			if (player.thrownKind == 0)
			{
				// Steps thrownTransform through 0, 90, 180 and 270, wrapping to 0 at 360.
				player.thrownTransform += 90;
				if (player.thrownTransform == 360)
				{
					player.thrownTransform = 0;
				}
			}
			else
			{
				if (player.thrownDirection < 0)
				{
					player.thrownTransform = 8192;
				}
				else
				{
					player.thrownTransform = 0;
				}
			}
		}
		if (player.splashActive)
		{
			--player.splashTimer;
			if (player.bounceStep < 0)
			{
				player.splashActive = false;
			}
		}

		// the state flags below are handled in priority order, only one per frame
		if ((player.state & 128) != 0)
		{
			// Counts the frames of this state. The first three copy the position, the fourth sets
			// spriteFrame 1 and thrownInFlight, and from the eighth on state is replaced by stateBeforeThrow.
			player.throwStep++;
			if (player.throwStep < 4)
			{
				if (player.facingTransform == 0)
				{
					player.thrownX = player.x;
				}
				else
				{
					player.thrownX = player.x;
				}
				player.thrownY = player.y;
				player.spriteFrame = 0;
			}
			else if (player.throwStep == 4)
			{
				player.spriteFrame = 1;
				player.thrownInFlight = true;
				if (player.facingTransform == 0)
				{
					player.thrownX = player.x;
				}
				else
				{
					player.thrownX = player.x;
				}
				player.thrownY = player.y + 5;
			}
			else if (player.throwStep >= 8)
			{
				// stateBeforeThrow is consumed so it is applied only once.
				player.state = 0;
				player.state = stateBeforeThrow;
				stateBeforeThrow = 0;
			}
			player.y += speedSteps[player.speedY];
			player.x += speedSteps[player.speedX];
			// The wall tests run in order main, low, high, and only the first hit snaps the
			// position, one pixel clear of the block.
			if (player.speedX > 4)
			{
				if (player.isBlockedRight())
				{
					player.x = player.rightWallX() + 1;
				}
				else
				{
					if (player.isBlockedRightBottom())
					{
						player.x = player.rightWallXBottom() + 1;
					}
					else if (player.isBlockedRightTop())
					{
						player.x = player.rightWallXTop() + 1;
					}
				}
			}
			else if (player.speedX < 4)
			{
				if (player.isBlockedLeft())
				{
					player.x = player.leftWallX() - 1;
				}
				else
				{
					if (player.isBlockedLeftBottom())
					{
						player.x = player.leftWallXBottom() - 1;
					}
					else
					{
						if (player.isBlockedLeftTop())
						{
							player.x = player.leftWallXTop() - 1;
						}
					}
				}
			}
			if (player.speedY > 4)
			{
				if (player.isBlockedBottom())
				{
					player.y = player.floorY() + 1;
				}
				else
				{
					if (player.isBlockedBottomRight())
					{
						player.y = player.floorYRight() + 1;
					}
					else
					{
						if (player.isBlockedBottomLeft())
						{
							player.y = player.floorYLeft() + 1;
						}
					}
				}
			}
			else if (player.speedY < 4)
			{
				if (player.isBlockedTop())
				{
					player.y = player.ceilingY() + 1;
				}
				else
				{
					if (player.isBlockedTopRight())
					{
						player.y = player.ceilingYRight() + 1;
					}
					else
					{
						if (player.isBlockedTopLeft())
						{
							player.y = player.ceilingYLeft() + 1;
						}
					}
				}
			}
			return;
		}
		if ((player.state & 512) != 0)
		{
			player.tickHit++;
			if (player.tickHit >= 20)
			{
				// Each negative mask is the complement of one bit, here ~512, so only that flag
				// clears.
				player.state &= -513;
			}
			if (player.isBlockedBottom() || player.isBlockedBottomLeft() || player.isBlockedBottomRight())
			{
			}
			else
			{
				// Falling speeds up by one step index per frame up to 8. Landing on any of the
				// three ground probes resets it to 4 and snaps onto the block.
				if (player.speedY < 8)
				{
					player.speedY++;
				}
				player.y += speedSteps[player.speedY];
				if (player.isBlockedBottom())
				{
					player.speedY = 4;
					player.y = player.floorY() + 1;
				}
				else if (player.isBlockedBottomRight())
				{
					player.speedY = 4;
					player.y = player.floorYRight() + 1;
				}
				else if (player.isBlockedBottomLeft())
				{
					player.speedY = 4;
					player.y = player.floorYLeft() + 1;
				}
			}
			scrollCamera();
			return;
		}

		// climbing over a ledge along the frame table
		if ((player.state & 64) != 0)
		{
			player.tickCount++;
			if (player.tickCount % 1 == 0)
			{
				if (!player.vaultPaused)
				{
					player.tickCount = 0;
					player.sequenceIndex++;
					// sequenceIndex runs from 1 to vaultFrames.length and indexes at sequenceIndex - 1; passing
					// the end finishes the vault and clears every flag.
					if (player.sequenceIndex > player.vaultFrames.length)
					{
						player.sequenceIndex = 0;
						player.spriteFrame = 0;
						player.state = 0;
						return;
					}
					player.spriteFrame = player.vaultFrames[player.sequenceIndex - 1];
					if (player.facingTransform == 0)
					{
						// Places the player relative to the top point wallTopX/wallTopY by the frame
						// table offset. Facing left mirrors x inside a 24 pixel box, so an offset
						// of 4 becomes 20.
						player.x = player.wallTopX - player.vaultOffsets[player.sequenceIndex - 1][0];
						player.y = player.wallTopY - player.vaultOffsets[player.sequenceIndex - 1][1];
					}
					else
					{
						player.x = player.wallTopX - (24 - player.vaultOffsets[player.sequenceIndex - 1][0]);
						player.y = player.wallTopY - player.vaultOffsets[player.sequenceIndex - 1][1];
					}
				}
			}
			scrollCamera();
			return;
		}

		if ((player.state & 32) != 0)
		{
			if (player.speedY != 4)
			{
				++player.tickCount;
				// Climbing moves only every second frame.
				if (player.tickCount % 2 == 0)
				{
					player.tickCount = 0;
					player.y += speedSteps[player.speedY];
					player.clampY();
					if (player.facingTransform == 0)
					{
						if (player.speedY >= 4)
						{
							if (player.isBlockedBottom())
							{
								player.y = player.floorY() + 1;
								player.state &= -33;
								player.spriteFrame = 0;
								return;
							}

							// probe 8 pixels lower for ground
							player.y += 8;
							if (player.isBlockedBottom())
							{
								player.state &= -33;
								player.state |= 4;
								keyPending = false;
								--player.x;
								player.speedX = 4;
								player.spriteFrame = 5;
								player.facingTransform = 8192;
								player.y -= 8;
								return;
							}

							player.y -= 8;
							if (!player.isBlockedRightBottom())
							{
								player.state &= -33;
								player.state |= 4;
								--player.x;
								player.speedX = 4;
								player.spriteFrame = 5;
								player.facingTransform = 8192;
								player.y -= 8;
								return;
							}
						}
						else
						{
							if (player.isBlockedTop())
							{
								player.state &= -33;
								player.state |= 8;
								mcMain.log("mmc.mkState 1 : " + player.state);
								player.y = player.ceilingY() - 1;
								player.x += 2;
								player.speedY = 4;
								player.speedX = 4;
								player.sequenceIndex = 0;
								player.spriteFrame = player.hangFrames[player.sequenceIndex];
								return;
							}
						}
						// No wall to the upper right means the top of the wall is reached, so the
						// vault state 64 starts.
						if (!player.isBlockedRightTop())
						{
							player.state &= -33;
							player.state |= 64;
							player.vaultPaused = false;
							player.sequenceIndex = 0;
							player.findRightWallTop();
							// keyPending is cleared only when the last key was -1 or 50.
							if (lastKey == -1 || lastKey == 50)
								keyPending = false;
							return;
						}
						else
							if (player.speedX < 4)
							{
								player.state &= -33;
								player.x += speedSteps[player.speedX];
								player.clampX();
								player.spriteFrame = 5;
								player.facingTransform = 8192;
								return;
							}
							else
							{
								// Cycles the climb frames in climbFrames, wrapping to 0 after the last.
								player.sequenceIndex++;
								if (player.sequenceIndex > player.climbFrames.length - 1)
								{
									player.sequenceIndex = 0;
								}
								player.spriteFrame = player.climbFrames[player.sequenceIndex];
							}
					}
					else
					{
						if (player.speedY >= 4)
						{
							if (player.isBlockedBottom())
							{
								player.y = player.floorY() + 1;
								player.state &= -33;
								player.x += 3;
								player.speedX = 4;
								player.spriteFrame = 0;
								return;
							}

							// probe 8 pixels lower for ground
							player.y += 8;
							if (player.isBlockedBottom())
							{
								player.state &= -33;
								player.state |= 4;
								player.x += 3;
								player.speedX = 4;
								player.spriteFrame = 5;
								player.facingTransform = 0;
								player.y -= 8;
								return;
							}

							player.y -= 8;
							if (!player.isBlockedLeftBottom())
							{
								player.state &= -33;
								player.state |= 4;
								player.x += 3;
								player.speedX = 4;
								player.spriteFrame = 5;
								player.facingTransform = 0;
								player.y -= 8;
								return;
							}
						}
						else
						{
							if (player.isBlockedTop())
							{
								player.state &= -33;
								player.state |= 8;
								mcMain.log("mmc.mkState 2 : " + player.state);
								player.y = player.ceilingY() - 1;
								player.x -= 2;
								player.speedY = 4;
								player.speedX = 4;
								player.sequenceIndex = 0;
								player.spriteFrame = player.hangFrames[player.sequenceIndex];
								return;
							}
						}
						if (!player.isBlockedLeftTop())
						{
							player.state &= -33;
							player.state |= 64;
							player.vaultPaused = false;
							player.sequenceIndex = 0;
							player.findLeftWallTop();
							if (lastKey == -1 || lastKey == 50)
								keyPending = false;
							return;
						}
						else
							if (player.speedX > 4)
							{
								player.state &= -33;
								player.x += speedSteps[player.speedX];
								player.clampX();
								player.spriteFrame = 5;
								player.facingTransform = 0;
								return;
							}
							else
							{
								player.sequenceIndex++;
								if (player.sequenceIndex > player.climbFrames.length - 1)
								{
									player.sequenceIndex = 0;
								}
								player.spriteFrame = player.climbFrames[player.sequenceIndex];
							}
					}
				}
			}
			else
			{
				if (player.isBlockedBottom())
				{
					player.y = player.floorY() + 1;
					player.state &= -33;
					player.spriteFrame = 0;
					return;
				}

				// probe 8 pixels lower for ground
				player.y += 8;
				if (player.isBlockedBottom())
				{
					player.state &= -33;
					player.state |= 4;
					if (player.facingTransform == 0)
					{
						--player.x;
						player.speedX = 4;
						player.facingTransform = 8192;
					}
					else
					{
						player.x += 2;
						player.speedX = 4;
						player.facingTransform = 0;
					}
					player.spriteFrame = 5;
					player.y -= 8;
					return;
				}

				if (player.facingTransform == 8192)
				{
					if (player.speedX > 4)
					{
						player.state &= -33;
						player.x += speedSteps[player.speedX];
						player.clampX();
						player.spriteFrame = 5;
						player.facingTransform = 0;
						return;
					}
				}
				else
				{
					if (player.speedX < 4)
					{
						player.state &= -33;
						player.x += speedSteps[player.speedX];
						player.clampX();
						player.spriteFrame = 5;
						player.facingTransform = 8192;
						return;
					}
				}
				player.y -= 8;
			}
			scrollCamera();
			return;
		}

		if ((player.state & 8) != 0)
		{
			// Ground directly below ends this state and switches to state 16 only.
			if (player.isBlockedBottom())
			{
				player.state = 0;
				player.state |= 16;
				return;
			}
			if (player.speedX != 4)
			{
				++player.tickCount;
				if (player.tickCount % 2 == 0)
				{
					player.tickCount = 0;
					if (player.speedX > 4)
					{
						if (player.facingTransform == 0)
						{
							player.x += speedSteps[player.speedX];
							// Once the ceiling ends on the side being moved toward, the player
							// drops with step index 7, 4 pixels lower.
							if (!player.isBlockedTopRight())
							{
								player.state &= -9;
								player.state |= 4;
								player.spriteFrame = 5;
								player.y += 4;
								player.speedY = 7;
								return;
							}
							// A wall in the way turns this into climbing (state 32) from the start
							// of climbFrames.
							if (player.isBlockedRight())
							{
								player.x = player.rightWallX() + 1;
								player.speedX = 4;
								player.state = 0;
								player.state |= 32;
								player.y += 2;
								player.sequenceIndex = 0;
								player.spriteFrame = player.climbFrames[player.sequenceIndex];
								return;
							}
						}
						else
						{
							player.facingTransform = 0;
						}
					}
					else
					{
						if (player.facingTransform == 8192)
						{
							player.x += speedSteps[player.speedX];
							if (!player.isBlockedTopLeft())
							{
								// Unlike the other exits here, this clears every flag, not only
								// bit 8.
								player.state = 0;
								player.state |= 4;
								player.spriteFrame = 5;
								player.y += 4;
								player.speedY = 7;
								return;
							}
							if (player.isBlockedLeft())
							{
								player.x = player.leftWallX() - 2;
								player.speedX = 4;
								player.state = 0;
								player.state |= 32;
								player.y += 2;
								player.sequenceIndex = 0;
								player.spriteFrame = player.climbFrames[player.sequenceIndex];
								player.speedX = 4;
								player.speedY = 4;
								return;
							}
						}
						else
						{
							player.facingTransform = 8192;
						}
					}
					if (player.speedY > 4)
					{
						player.state &= -9;
						player.state |= 4;
						player.spriteFrame = 5;
						return;
					}
					else
					{
						player.sequenceIndex++;
						if (player.sequenceIndex > player.hangFrames.length - 1)
						{
							player.sequenceIndex = 0;
						}
						player.spriteFrame = player.hangFrames[player.sequenceIndex];
					}
				}
			}
			else
			{
				if (!player.isBlockedTopRight())
				{
					player.state &= -9;
					player.state |= 4;
					player.spriteFrame = 5;
					player.y += 4;
					player.speedY = 7;
					return;
				}

				if (!player.isBlockedTopLeft())
				{
					player.state = 0;
					player.state |= 4;
					player.spriteFrame = 5;
					player.y += 4;
					player.speedY = 7;
					return;
				}
				if (player.speedY > 4)
				{
					player.state &= -9;
					player.state |= 4;
					player.spriteFrame = 5;
					return;
				}
			}
			scrollCamera();
			return;
		}

		if ((player.state & 16) != 0)
		{
			if (player.speedX != 4)
			{
				++player.tickCount;
				if (player.tickCount % 2 == 0)
				{
					if (player.speedX > 4)
					{
						if (player.facingTransform == 0)
						{
							player.x += speedSteps[player.speedX];
							player.clampX();
							// Crawling stops at a low wall or at the level edges 0 and
							// camera.mapWidthPixels, landing on the block below.
							if (player.isBlockedRightBottom() || player.x >= camera.mapWidthPixels)
							{
								player.state &= -17;
								player.spriteFrame = 0;
								player.y = player.floorY() + 1;
								return;
							}
						}
						else
						{
							player.facingTransform = 0;
						}
					}
					else
					{
						if (player.facingTransform == 8192)
						{
							player.x += speedSteps[player.speedX];
							player.clampX();
							if (player.isBlockedLeftBottom() || player.x <= 0)
							{
								player.state &= -17;
								player.spriteFrame = 0;
								player.y = player.floorY() + 1;
								return;
							}
						}
						else
						{
							player.facingTransform = 8192;
						}
					}
					// While something is still overhead the crawl continues; otherwise the player
					// stands up.
					if (player.isBlockedTop())
					{
					}
					else
					{
						player.state &= -17;
						player.spriteFrame = 0;
						if (player.isBlockedBottom())
						{
							player.y = player.floorY() + 1;
						}
						else if (player.isBlockedBottomLeft())
						{
							player.y = player.ceilingYLeft() + 1;
						}
						else if (player.isBlockedBottomRight())
						{
							player.y = player.floorYRight() + 1;
						}
						else
						{
							player.state = 0;
						}
						// Standing up under a ceiling or an overhang on the side faced puts the
						// player back in state 16 at the y saved at the start.
						if (player.isBlockedTop())
						{
							player.state |= 16;
							player.y = player.previousY;
						}
						else if (player.isBlockedTopRight() && player.speedX > 4)
						{
							player.state |= 16;
							player.y = player.previousY;
						}
						else if (player.isBlockedTopLeft() && player.speedX < 4)
						{
							player.state |= 16;
							player.y = player.previousY;
						}
						else
						{
							if (player.isBlockedLeftTop())
							{
								player.x = player.leftWallXTop();
							}
							else if (player.isBlockedRightTop())
							{
								player.x = player.rightWallXTop();
							}
							return;
						}
					}
					player.sequenceIndex++;
					if (player.sequenceIndex > player.crawlFrames.length - 1)
					{
						player.sequenceIndex = 0;
					}
					player.spriteFrame = player.crawlFrames[player.sequenceIndex];
				}
			}
			else
			{
				// Standing still with nothing above ends the crawl. Any overhead block puts it
				// back with the saved y.
				if (!player.isBlockedTop())
				{
					player.state &= -17;
					player.spriteFrame = 0;
					player.y = player.floorY() + 1;
					if (player.isBlockedTop() || player.isBlockedTopRight() || player.isBlockedTopLeft())
					{
						player.state |= 16;
						player.y = player.previousY;
					}
					else if (player.isBlockedLeftTop())
					{
						player.x = player.leftWallXTop();
					}
					else if (player.isBlockedRightTop())
					{
						player.x = player.rightWallXTop();
					}
					return;
				}
				else if (player.speedY < 4)
				{
					player.state &= -17;
					player.spriteFrame = 0;
					player.y = player.floorY() + 1;
					if (!player.isBlockedTop())
					{
						if (player.isBlockedLeftTop())
						{
							player.x = player.leftWallXTop();
						}
						else if (player.isBlockedRightTop())
						{
							player.x = player.rightWallXTop();
						}
						return;
					}
					player.state |= 16;
					player.y = player.previousY;
				}
			}
			scrollCamera();
			return;
		}

		if ((player.state & 1024) != 0)
		{
			// Runs for 16 frames, rising 8 pixels each (speedSteps[0] is -8), 128 pixels in
			// total. The flags clear on the 17th frame.
			player.bounceStep++;
			player.spriteFrame = 5;
			if (player.bounceStep > 16)
			{
				player.bounceStep = 0;
				player.state = 0;
			}
			else
			{
				player.x += speedSteps[player.speedX];
				player.y += speedSteps[0];
			}
			scrollCamera();
			return;
		}

		// carried along while inside the object's horizontal range
		if ((player.state & 4096) != 0)
		{
			player.x += speedSteps[player.speedX];
			// Stays carried only while x is within sinkingPlatformXs - 14 to sinkingPlatformXs + 38, e.g. 86 to 138 for
			// sinkingPlatformXs 100.
			if (player.x < camera.sinkingPlatformXs[player.sinkingPlatformIndex] - 24 + 10 || player.x > camera.sinkingPlatformXs[player.sinkingPlatformIndex] + 48 - 10)
			{
				player.state &= -4097;
			}
			scrollCamera();
			advancePlayerFrame();
			// facingTransform holds the facing: 8192 while stepping left, 0 while stepping right, and
			// unchanged when speedX is 4.
			if (player.speedX < 4)
			{
				player.facingTransform = 8192;
			}
			else if (player.speedX > 4)
			{
				player.facingTransform = 0;
			}
			return;
		}

		if ((player.state & 2048) != 0)
		{
			player.x += speedSteps[player.speedX];
			// The range here is movingPlatformXs - 12 to movingPlatformXs + 36.
			if (player.x < camera.movingPlatformXs[player.movingPlatformIndex] - 24 / 2 || player.x > camera.movingPlatformXs[player.movingPlatformIndex] + 48 - 24 / 2)
			{
				player.state &= -2049;
			}
			scrollCamera();
			advancePlayerFrame();
			if (player.speedX < 4)
			{
				player.facingTransform = 8192;
			}
			else if (player.speedX > 4)
			{
				player.facingTransform = 0;
			}
			return;
		}

		if ((player.state & 8192) != 0)
		{
			// The player is held in place while dog is set and bossIntroTimer is still below 100.
			if (dog != null && bossIntroTimer < 100)
			{
				return;
			}
			// No step is taken while facing into a wall on the side the player faces.
			if ((player.isBlockedLeftBottom() || player.isBlockedLeftTop() || player.isBlockedLeft()) && player.facingTransform == 8192 || (player.isBlockedRightBottom() || player.isBlockedRightTop() || player.isBlockedRight()) && player.facingTransform == 0)
			{
			}
			else
			{
				player.x += speedSteps[player.speedX];
			}

			// Same window as the slide, ledgeXs - 14 to ledgeXs + 38. It is checked even when the
			// wall test above has held the player in place.
			if (player.x < camera.ledgeXs[player.ledgeIndex] - 24 + 10
					|| player.x > camera.ledgeXs[player.ledgeIndex] + 48 - 10)
			{
				player.state &= -8193;
			}
			scrollCamera();
			advancePlayerFrame();
			if (player.speedX < 4)
			{
				player.facingTransform = 8192;
			}
			else if (player.speedX > 4)
			{
				player.facingTransform = 0;
			}
			return;
		}

		if ((player.state & 16384) != 0)
		{
			player.x += speedSteps[player.speedX];
			// The range here is structureXs + 7 to structureXs + 104; x equal to structureXs + 6 already
			// leaves it.
			if (player.x <= camera.structureXs[player.structureIndex] + 6 || player.x > camera.structureXs[player.structureIndex] + 9 + 95)
			{
				player.state &= -16385;
			}
			scrollCamera();
			advancePlayerFrame();
			if (player.speedX < 4)
			{
				player.facingTransform = 8192;
			}
			else if (player.speedX > 4)
			{
				player.facingTransform = 0;
			}
			return;
		}

		// falling out of the level: game over or respawn at the nearest checkpoint
		if ((player.state & 0x8000) != 0)
		{
			// Falls at the full 8 pixels per frame until below camera.mapHeightPixels.
			player.speedY = 8;
			player.y += speedSteps[player.speedY];
			if (player.y > camera.mapHeightPixels)
			{
				// With health at zero or below, the death music plays and the game waits on
				// sleep(1000L) before entering state 104.
				if (player.health <= 0)
				{
					stopMusic();
					playMusic("/021_die", 1);
					mcMain.log("Sleep 1000");
					sleep(1000L);
					setGameOver();
					gameState = 104;
					repaint();
					return;
				}
				else
				{
					if (player.checkpointXs.length > 1)
					{
						for (int i = 0; i < player.checkpointXs.length - 1; i++)
						{
							if (player.x < player.checkpointXs[i + 1])
							{
								player.x = player.checkpointXs[i];
								player.y = player.checkpointYs[i];
								break;
							}
							if (i == player.checkpointXs.length - 2)
							{
								player.x = player.checkpointXs[i + 1];
								player.y = player.checkpointYs[i + 1];
							}
						}
					}
					else
					{
						// A single checkpoint is used as is; checkpointXs needs at least one entry or
						// this throws.
						player.x = player.checkpointXs[0];
						player.y = player.checkpointYs[0];
					}
					player.state = 0;
					// Restarts the respawn drift handled at the top of this method.
					player.invincible = true;
					player.invincibleTimer = 0;

				}
			}
			return;
		}

		// The same hold applies when no state flag is set.
		if (player.state == 0 && dog != null && bossIntroTimer < 100)
		{
			return;
		}

		// In state 4 a downward step index of 5 to 7 grows by one per frame. It stops at 8, the
		// fastest fall.
		if ((player.state & 4) != 0 && player.speedY > 4 && player.speedY < 8)
		{
			++player.speedY;
		}
		movePlayer();
	}

    /**
     * Moves the player by one speedSteps step on each axis, clamps to the map, then resolves wall,
     * floor and ceiling contact. Which checks run depends on the dominant axis. Only a path that
     * does not return reaches the camera scroll and state update.
     */
    private void movePlayer()
    {
        // X is clamped to [0, mapWidthPixels - PLAYER_WIDTH] so the whole 24 px sprite stays
        // inside the map.
        player.x += speedSteps[player.speedX];
        if(player.x < 0)
        {
            player.x = 0;
        } else
        {
            if(player.x > (camera.mapWidthPixels - PLAYER_WIDTH))
            {
                player.x = camera.mapWidthPixels - PLAYER_WIDTH;
            }
        }
        player.y += speedSteps[player.speedY];
        // Above the top edge, y is clamped to 0 only when a side point is blocked; otherwise it
        // may stay negative.
        if(player.y < 0)
        {
            if(player.isBlockedRight() || player.isBlockedRightBottom() || player.isBlockedRightTop() || player.isBlockedLeft() || player.isBlockedLeftTop() || player.isBlockedLeftBottom())
            {
                player.y = 0;
            }
            // the results of these two checks are not used
            if(isSolidAt(player.x, player.y + 28))
            {
            }
            if(isSolidAt(player.x + 24, player.y + 28))
            {
            }
        } else
        if(player.y > (camera.mapHeightPixels - PLAYER_HEIGHT))
        {
            // Frame indices 1..9 step down by one band of three (7..9 to 6, 4..6 to 3, 1..3 to 0).
            // Frame 0 and frames above 9 are left as they are.
            if(player.health >= 7 && player.health <= 9)
            {
                player.health = 6;
            } else
            if(player.health >= 4 && player.health <= 6)
            {
                player.health = 3;
            } else
            if(player.health >= 1 && player.health <= 3)
            {
                player.health = 0;
            }
            player.holdingItem = false;
            player.facingTransform = 0;
            player.state = 0;
            keyPending = false;
            player.speedX = 4;
            player.speedY = 4;
            // After the reset, bit 0x8000 is the only bit set.
            player.state = player.state | 0x8000;
            // Moves the player 20 px up, back toward the map's bottom edge.
            player.y -= 20;
            player.invincible = false;
            return;
        }
        // i and j are the absolute step sizes in pixels on each axis. The larger one decides which
        // branch resolves collisions. A tie, including no movement at all (4/4 gives 0 and 0),
        // goes to the horizontal branch.
        int i = speedSteps[player.speedX];
        int j = speedSteps[player.speedY];
        if(i < 0)
        {
            i = -i;
        }
        if(j < 0)
        {
            j = -j;
        }
        // facingTransform tracks horizontal direction: 0 for rightward, 8192 for leftward. It is left
        // unchanged when speedX is 4. The wall cases below set the same two values for right and
        // left walls.
        if(player.speedX > 4)
        {
            player.facingTransform = 0;
        } else
        if(player.speedX < 4)
        {
            player.facingTransform = 8192;
        }
        // Horizontal-dominant or equal movement. With speedX at 4 neither side branch runs, and
        // control falls through to the floor snap at the end of this branch.
        if(i >= j)
        {
            if(player.speedX > 4)
            {
                // Wall and step handling only applies at or below MAX_WALK_SPEED. A faster
                // horizontal step skips straight to the floor snap after this branch.
                if(i <= camera.MAX_WALK_SPEED)
                {
                    if(player.isBlockedRightBottom())
                    {
                        if(player.isBlockedRight())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 3 : ")).append(player.state).toString());
                            if(player.isBlockedRightTop())
                            {
                                player.x = player.rightWallX() + 1;
                                player.speedX = 4;
                                if(player.isBlockedBottom())
                                {
                                    player.y = player.floorY() + 1;
                                }
                                // After this increment, x ends at rightWallX() + 2, not
                                // + 1.
                                player.x++;
                                player.speedX = 4;
                                // Reads the tile at mid-height (y + 14, half of PLAYER_HEIGHT)
                                // just past the right edge (x + 24, PLAYER_WIDTH). Tiles 35
                                // and 36 select the bit 0x20 path; any other tile keeps the
                                // existing flags.
                                if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] != 35) && (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] != 36)) {
                                    player.facingTransform = 0;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                }
                                else
                                {
                                    player.state = 0;
                                    player.state = player.state | 0x20;
                                    player.facingTransform = 0;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                }
                                return;
                            }
                            // Bit 0x40 is ORed into the existing flags here, not set after a
                            // reset. findRightWallTop is called after the flag is set.
                            player.state = player.state | 0x40;
                            player.vaultPaused = false;
                            player.findRightWallTop();
                            player.facingTransform = 0;
                            player.sequenceIndex = 0;
                            // Either of these key codes being the last key clears the pending
                            // action when the player attaches to the wall.
                            if(lastKey == -1 || lastKey == 50)
                            {
                                keyPending = false;
                            }
                            return;
                        }
                        if(!player.isBlockedRightTop())
                        {
                            if(player.speedY >= 4)
                            {
                                if(j <= camera.MAX_WALK_SPEED)
                                {
                                    // Lifts the player 2 px before probing the floor so a low
                                    // ledge can be stepped onto. The bottom-right and
                                    // bottom-center hits then snap the position to the floor.
                                    player.y -= 2;
                                    if(player.isBlockedBottomRight())
                                    {
                                        player.y = player.floorYRight() + 1;
                                        player.speedY = 4;
                                    } else
                                    if(player.isBlockedBottom())
                                    {
                                        player.y = player.floorYRight() + 1;
                                        player.speedY = 4;
                                        player.y += 2;
                                    } else
                                    if(player.isBlockedBottomLeft())
                                    {
                                        player.state = 0;
                                        player.state = player.state | 0x40;
                                        player.vaultPaused = false;
                                        if(lastKey == -1 || lastKey == 50)
                                        {
                                            keyPending = false;
                                        }
                                    }
                                }
                            } else
                            if(player.speedY < 4)
                            {
                                if(j <= camera.MAX_WALK_SPEED)
                                {
                                    if(player.isBlockedTop() || player.isBlockedTopRight() || player.isBlockedTopLeft())
                                    {
                                        // Head hit while rising: stops vertical motion, clears
                                        // bits 4 and 2, sets bit 8, and restarts the hangFrames sequence
                                        // at index 0.
                                        player.y = player.ceilingY() - 2;
                                        player.state = player.state & ~4;
                                        player.state = player.state & ~2;
                                        player.state = player.state | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState 3 : ")).append(player.state).toString());
                                        player.speedY = 4;
                                        player.spriteFrame = player.hangFrames[0];
                                        player.sequenceIndex = 0;
                                        return;

                                    }
                                }
                            }
                        }
                    } else
                    {
                        // Right-bottom is free here. A right-center hit only leads to a wall state
                        // when the mid-height tile is 35 or 36; otherwise it falls through to the
                        // floor probe.
                        if(player.isBlockedRight())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 10 : ")).append(player.state).toString());
                            if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] == 35) || (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] == 36))
                            {
                                if(player.isBlockedRightTop())
                                {
                                    player.state = 0;
                                    player.state = player.state | 0x20;
                                    player.x = player.rightWallX() + 1;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                    if(player.isBlockedBottom())
                                    {
                                        player.y = player.floorY() + 1;
                                    }
                                    player.speedY = 4;
                                    return;
                                } 
                                player.state = player.state | 0x40;
                                player.vaultPaused = false;
                                player.findRightWallTop();
                                player.x = player.rightWallX() + 1;
                                player.facingTransform = 0;
                                player.sequenceIndex = 0;
                                if(lastKey == -1 || lastKey == 50)
                                {
                                    keyPending = false;
                                }
                                if(player.isBlockedBottom())
                                {
                                    player.y = player.floorY() + 1;
                                }
                                player.speedY = 4;
                                return;
                            }
                        } else
                        if(player.isBlockedRightTop() && player.isBlockedBottom())
                        {
                            // Bit 0x10 with spriteFrame 1 and sequenceIndex 1 is used when the
                            // right-top and bottom-center points are both blocked but right-bottom
                            // is not.
                            player.state = player.state | 0x10;
                            player.spriteFrame = 1;
                            player.sequenceIndex = 1;
                            player.y = (player.y + PLAYER_HEIGHT) - 16;
                            player.y = player.floorY() + 1;
                            return;
                        }
                    }
                    // Floor probe for rightward movement, checking the leading edge first:
                    // bottom-right, then center, then left. With none blocked, flags become only
                    // bit 4 and spriteFrame becomes 5.
                    if(((player.speedY >= 4)) & (j <= camera.MAX_WALK_SPEED))
                    {
                        if(player.isBlockedBottomRight())
                        {
                            player.y = player.floorYRight() + 1;
                            player.speedY = 4;
                        } else
                        if(player.isBlockedBottom())
                        {
                            player.y = player.floorY() + 1;
                            player.speedY = 4;
                        }                    
                        else if(player.isBlockedBottomLeft())
                        {
                            player.y = player.floorYLeft() + 1;
                            player.speedY = 4;
                        } 
                        else {
                            player.state = 0;
                            player.state = player.state | 4;
                            player.spriteFrame = 5;
                        }
                    }
                    else
                    if(player.speedY < 4)
                    {
                        if(j <= camera.MAX_WALK_SPEED)
                        {
                            // Only a tile 41 directly above the player's middle moves y and
                            // sets bit 8. Any other ceiling just stops upward motion in place.
                            if(player.isBlockedTop() || player.isBlockedTopLeft() || player.isBlockedTopRight())
                            {
                                // tile 41 above the player's middle
                                if(camera.grid[player.y / camera.TILE_SIZE][(player.x + 12) / camera.TILE_SIZE] == 41)
                                {
                                    player.y = player.ceilingY() - 2;
                                    player.state = player.state & ~4;
                                    player.state = player.state & ~2;
                                    player.state = player.state | 8;
                                    player.speedY = 4;
                                    player.spriteFrame = player.hangFrames[0];
                                    player.sequenceIndex = 0;
                                    mcMain.log((new StringBuffer("mmc.mkState 4 1: ")).append(player.state).toString());
                                    return;
                                }
                                player.speedY = 4;
                                player.spriteFrame = player.hangFrames[0];
                                player.sequenceIndex = 0;
                                mcMain.log((new StringBuffer("mmc.mkState 4 : ")).append(player.state).toString());
                            }
                        }

                    }
                }
            } else
            if(player.speedX < 4)
            {
                if(i <= camera.MAX_WALK_SPEED)
                {
                    if(player.isBlockedLeftBottom())
                    {
                        if(player.isBlockedLeft())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 4 : ")).append(player.state).toString());
                            if(player.isBlockedLeftTop())
                            {
                                player.x = player.leftWallX() - 2;
                                player.speedX = 4;
                                if(player.isBlockedBottom())
                                {
                                    player.y = player.floorY() + 1;
                                }
                                player.speedX = 4;
                                // Mirror of the right-side check: the tile at mid-height on the
                                // player's left edge (x + 0).
                                if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] != 35) && (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] != 36)) {
                                    player.facingTransform = 8192;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                }
                                else
                                {
                                    player.state = 0;
                                    player.state = player.state | 0x20;
                                    player.facingTransform = 8192;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                }
                                return;
                            }
                            player.state = player.state | 0x40;
                            player.vaultPaused = false;
                            player.findLeftWallTop();
                            player.facingTransform = 8192;
                            player.sequenceIndex = 0;
                            if(lastKey == -1 || lastKey == 50)
                            {
                                keyPending = false;
                            }
                            return;
                        }
                        if(!player.isBlockedLeftTop())
                        {
                            if(player.speedY >= 4)
                            {
                                if(j <= camera.MAX_WALK_SPEED)
                                {
                                    // Same 2 px lift as on the right. If there is no floor at
                                    // bottom-left, the lift is undone below.
                                    player.y -= 2;
                                    if(player.isBlockedBottomLeft())
                                    {
                                        player.y = player.floorYLeft() + 1;
                                        player.speedY = 4;
                                    } else
                                    {
                                        player.y += 2;
                                    }
                                }
                            } else
                            if(player.speedY < 4)
                            {
                                if(j <= camera.MAX_WALK_SPEED)
                                {
                                    if(player.isBlockedTop())
                                    {
                                        player.y = player.ceilingY() - 2;
                                        player.state = 0;
                                        player.state = player.state | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState : 5 ")).append(player.state).toString());
                                        player.speedY = 4;
                                        player.spriteFrame = player.hangFrames[0];
                                        player.sequenceIndex = 0;
                                        return;
                                    }
                                    if(player.isBlockedTopLeft())
                                    {
                                        player.y = player.ceilingYLeft() - 2;
                                        player.state = 0;
                                        player.state = player.state | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState 6 : ")).append(player.state).toString());
                                        player.speedY = 4;
                                        player.spriteFrame = player.hangFrames[0];
                                        player.sequenceIndex = 0;
                                        return;
                                    }
                                    if(player.isBlockedTopRight())
                                    {
                                        player.y = player.ceilingYRight() - 2;
                                        player.state = 0;
                                        player.state = player.state | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState 7 : ")).append(player.state).toString());
                                        player.speedY = 4;
                                        player.spriteFrame = player.hangFrames[0];
                                        player.sequenceIndex = 0;
                                        return;
                                    }
                                }
                            }
                        }
                    } else
                    {
                        if(player.isBlockedLeft())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 5 : ")).append(player.state).toString());
                            if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] == 35) || (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] == 36))
                            {
                                if(player.isBlockedLeftTop())
                                {
                                    player.state = 0;
                                    player.state = player.state | 0x20;
                                    player.x = player.leftWallX() - 1;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                    if(player.isBlockedBottom())
                                    {
                                        player.y = player.floorY() + 1;
                                    }
                                    if(player.isBlockedTop())
                                    {
                                        player.y = player.ceilingY();
                                    }
                                    return;
                                } 
                                player.state = 0;
                                player.state = player.state | 0x40;
                                player.vaultPaused = false;
                                player.findLeftWallTop();
                                if(player.isBlockedBottom())
                                {
                                    player.y = player.floorY() + 1;
                                }
                                if(player.isBlockedTop())
                                {
                                    player.y = player.ceilingY();
                                }
                                if(lastKey == -1 || lastKey == 50)
                                {
                                    keyPending = false;
                                }
                                return;
                            }
                        } else
                        if(player.isBlockedLeftTop() && player.isBlockedBottom())
                        {
                            player.state = player.state | 0x10;
                            player.spriteFrame = 1;
                            player.sequenceIndex = 1;
                            player.y = (player.y + PLAYER_HEIGHT) - 16;
                            player.y = player.floorY() + 1;
                            player.speedY = 4;
                            return;
                        }
                    }
                    // Leftward floor probe, mirrored: bottom-left first, then center, then right.
                    // With none blocked, only bit 4 remains set; spriteFrame is not touched here.
                    if(player.speedY >= 4){
                        if(j <= camera.MAX_WALK_SPEED) {
                            if(player.isBlockedBottomLeft()) {
                                player.y = player.floorYLeft() + 1;
                                player.speedY = 4;
                            }
                            else if(player.isBlockedBottom()) {
                                player.y = player.floorY() + 1;
                                player.speedY = 4;
                            }
                            else if(player.isBlockedBottomRight()) {
                                player.y = player.floorYRight() + 1;
                                player.speedY = 4;
                            }
                            else {
                                player.state = 0;
                                player.state = player.state | 4;
                            }
                        }
                    } else
                    if(player.speedY < 4){
                        if(j <= camera.MAX_WALK_SPEED) {
                            if(player.isBlockedTop()) {
                                // tile 41 above the player's middle
                                if(camera.grid[player.y / camera.TILE_SIZE][(player.x + 12) / camera.TILE_SIZE] == 41)
                                {
                                    player.y = player.ceilingY() - 2;
                                    player.state = 0;
                                    player.state = player.state | 8;
                                    player.speedY = 4;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.hangFrames[player.sequenceIndex];
                                    mcMain.log((new StringBuffer("mmc.mkState 8 1: ")).append(player.state).toString());
                                    return;
                                }
                                player.speedY = 4;
                                player.sequenceIndex = 0;
                                player.spriteFrame = player.hangFrames[player.sequenceIndex];
                                mcMain.log((new StringBuffer("mmc.mkState 8 : ")).append(player.state).toString());
                            } else
                            {
                                if(player.isBlockedTopLeft()) {
                                    player.y = player.ceilingYLeft() - 2;
                                    player.state = 0;
                                    player.state = player.state | 8;
                                    mcMain.log((new StringBuffer("mmc.mkState 9 : ")).append(player.state).toString());
                                    player.speedY = 4;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.hangFrames[player.sequenceIndex];
                                    return;
                                }
                                if(player.isBlockedTopRight()) {
                                    player.y = player.ceilingYRight() - 2;
                                    player.state = 0;
                                    player.state = player.state | 8;
                                    mcMain.log((new StringBuffer("mmc.mkState 10 : ")).append(player.state).toString());
                                    player.speedY = 4;
                                    player.sequenceIndex = 0;
                                    player.spriteFrame = player.hangFrames[player.sequenceIndex];
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Final floor snap for the horizontal branch. Reached by any path above that did not
            // return, including zero horizontal movement. It clears bit 4 whenever the player ends
            // up standing.
            if(player.isBlockedBottom())
            {
                player.y = player.floorY() + 1;
                player.speedY = 4;
                player.state = player.state & ~4;
            } else
            if(player.isBlockedBottomLeft())
            {
                player.y = player.floorYLeft() + 1;
                player.speedY = 4;
                player.state = player.state & ~4;
            } else
            if(player.isBlockedBottomRight())
            {
                player.y = player.floorYRight() + 1;
                player.speedY = 4;
                player.state = player.state & ~4;
            }
        } else
        if(j <= camera.MAX_WALK_SPEED)
        {
            // j > i here, so speedY is never 4 in this branch, and ">= 4" means the player is
            // moving down.
            if(player.speedY >= 4)
            {
                if(player.isBlockedBottom())
                {
                    player.y = player.floorY() + 1;
                    player.speedY = 4;
                    player.state = player.state & ~4;
                } else
                {
                    if(player.speedX > 4)
                    {
                        if(player.isBlockedRight())
                        {
                            // A right-center hit on a tile other than 35 or 36 while falling
                            // resets the flags to bit 4 alone and returns, so the camera does not
                            // scroll this frame.
                            if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] != 35) && (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] != 36))
                            {
                                player.state = 0;
                                player.state = player.state | 4;
                                return;
                            }
                            if(player.isBlockedRightTop())
                            {
                                player.state = 0;
                                player.state = player.state | 0x20;
                                player.x = player.rightWallX() + 1;
                                player.speedY = 4;
                                player.sequenceIndex = 0;
                                player.spriteFrame = player.climbFrames[player.sequenceIndex];
                                return;
                            } 
                            player.state = 0;
                            player.state = player.state | 0x40;
                            player.vaultPaused = false;
                            player.findRightWallTop();
                            player.sequenceIndex = 0;
                            if(lastKey == -1 || lastKey == 50)
                            {
                                keyPending = false;
                            }
                            return;
                        }
                    } else
                    if(player.speedX < 4 && player.isBlockedLeft())
                    {
                        mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 7 : ")).append(player.state).toString());
                        if(player.isBlockedLeftTop())
                        {
                            // Bit 0x20 depends on the tile, but the position snap and the climbFrames
                            // restart below always happen.
                            if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] == 35) || (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] == 36))
                            {
                                player.state = 0;
                                player.state = player.state | 0x20;
                            } 
                            player.x = player.leftWallX() - 2;
                            player.speedY = 4;
                            player.sequenceIndex = 0;
                            player.spriteFrame = player.climbFrames[player.sequenceIndex];
                            return;
                        }
                        player.state = 0;
                        player.state = player.state | 0x40;
                        player.vaultPaused = false;
                        player.findLeftWallTop();
                        player.sequenceIndex = 0;
                        if(lastKey == -1 || lastKey == 50)
                        {
                            keyPending = false;
                        }
                        return;
                    }
                    if(player.isBlockedBottomRight())
                    {
                        player.state = 0;
                        player.state = player.state | 0x40;
                        player.vaultPaused = false;
                        // Places y relative to the floor gap by the fighter height minus 6. For
                        // example, a gap of 100 gives 100 + 28 - 5 - 1 = 122.
                        player.y = player.floorYRight() + PLAYER_HEIGHT - 5 - 1;
                        player.x = player.rightWallX() + 1;
                        player.findRightWallTop();
                        player.sequenceIndex = 0;
                        player.facingTransform = 0;
                        player.spriteFrame = player.climbFrames[0];
                        if(lastKey == -1 || lastKey == 50)
                        {
                            keyPending = false;
                        }
                        return;
                    }
                    if(player.isBlockedBottomLeft())
                    {
                        player.state = 0;
                        player.state = player.state | 0x40;
                        player.vaultPaused = false;
                        // Same offset as the right-hand case: gap + 22.
                        player.y = player.floorYLeft() + PLAYER_HEIGHT - 5 - 1;
                        player.x = player.leftWallX() - 1;
                        player.findLeftWallTop();
                        player.sequenceIndex = 0;
                        player.facingTransform = 8192;
                        player.spriteFrame = player.climbFrames[0];
                        if(lastKey == -1 || lastKey == 50)
                        {
                            keyPending = false;
                        }
                        return;
                    }
                }
            } else
            if(player.speedY < 4)
            {
                // Ceiling hit while rising in the vertical branch. Both paths move y to one
                // pixel below the ceiling value and restart hangFrames at index 1. Only a tile 41 above
                // the middle also resets the flags to bit 8.
                if(player.isBlockedTop())
                {
                    // tile 41 above the player's middle
                    if(camera.grid[player.y / camera.TILE_SIZE][(player.x + 12) / camera.TILE_SIZE] == 41)
                    {
                        player.state = 0;
                        player.state = player.state | 8;
                        mcMain.log((new StringBuffer("mmc.mkState 11 : ")).append(player.state).toString());
                        player.y = player.ceilingY() - 1;
                        player.sequenceIndex = 1;
                        player.spriteFrame = player.hangFrames[player.sequenceIndex];
                        return;
                    }
                    mcMain.log((new StringBuffer("mmc.mkState 11 : ")).append(player.state).toString());
                    player.y = player.ceilingY() - 1;
                    player.sequenceIndex = 1;
                    player.spriteFrame = player.hangFrames[player.sequenceIndex];
                } else
                if(player.speedX > 4)
                {
                    // A rising player on a right wall is only stopped when the right-top point is
                    // also blocked.
                    if(player.isBlockedRight())
                    {
                        mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 8 : ")).append(player.state).toString());
                        if(player.isBlockedRightTop())
                        {
                            if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] == 35) || (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 24) / camera.TILE_SIZE] == 36))
                            {
                                player.state = 0;
                                player.state = player.state | 0x20;
                            } 
                            player.x = player.rightWallX() + 1;
                            player.sequenceIndex = 0;
                            player.spriteFrame = player.climbFrames[player.sequenceIndex];
                            player.speedY = 4;
                            return;
                        }
                    }
                } else
                if(player.speedX < 4 && player.isBlockedLeft() && player.isBlockedLeftTop())
                {
                    if((camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] == 35) || (camera.grid[(player.y + 14) / camera.TILE_SIZE][(player.x + 0) / camera.TILE_SIZE] == 36))
                    {
                        player.state = 0;
                        player.state = player.state | 0x20;
                    }
                    mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 9 : ")).append(player.state).toString());
                    player.x = player.leftWallX() - 1;
                    player.sequenceIndex = 0;
                    player.spriteFrame = player.climbFrames[player.sequenceIndex];
                    player.speedY = 4;
                    return;
                }
            }
        }
        // Only runs when no branch above returned, so every early return skips the camera scroll
        // and updatePlayerAnimation for this frame.
        scrollCamera();
        updatePlayerAnimation();
    }

    /**
     * Fighter box size. The collision offsets use these values: +24 and +28 for the far edges, and
     * +12 and +14 for the middle.
     */
    private static final int PLAYER_WIDTH = 24;
    private static final int PLAYER_HEIGHT = 28;

    private void updatePlayerAnimation() {
        // While flag bit 2 or 4 is set, the frame is pinned to 5 and idlePhase goes back to 0, so
        // the speedX 4 cycle resumes at phase 0 afterwards.
        if ((this.player.state & 2) != 0 || (this.player.state & 4) != 0) {
            this.player.spriteFrame = 5;
            this.player.idlePhase = 0;
            return;
        }
        this.advancePlayerFrame();
    }
    
    private void advancePlayerFrame() {
        // When speedX is 4, idlePhase is a phase (0, 1 or 2) that picks the idleFrames frame, and
        // tickCount counts down across all phases. After a reset to 102, phase 0 still shows at
        // 101 and 100, then phase 1 runs from 99 to 80, phase 2 from 79 to 76, phase 1 again from
        // 75 to 60, and so on. When phase 1 reaches 0 it returns to phase 0, which draws a new
        // count on its next call.
        if (this.player.speedX == 4) {
            this.player.sequenceIndex = 0;
            if (this.player.idlePhase == 0) {
                this.player.spriteFrame = this.player.idleFrames[this.player.idlePhase];
                final Random random = new Random();
                if (this.player.tickCount <= 0) {
                    // wait a random number of ticks before the next idle animation
                    int n = random.nextInt() % 5;
                    // Java's % keeps the sign of the dividend, so n starts in -4..4. After
                    // flipping, the reset value is 102, 122, 142, 162 or 182.
                    if (n < 0) {
                        n = -n;
                    }
                    this.player.tickCount = 102 + 20 * n;
                }
                else if (this.player.tickCount % 4 == 0) {
                    this.player.idlePhase = 1;
                }
                --this.player.tickCount;
            }
            else if (this.player.idlePhase == 1) {
                this.player.spriteFrame = this.player.idleFrames[this.player.idlePhase];
                if (this.player.tickCount % 20 == 0) {
                    if (this.player.tickCount == 0) {
                        this.player.idlePhase = 0;
                    }
                    else {
                        this.player.idlePhase = 2;
                    }
                }
                --this.player.tickCount;
            }
            else {
                this.player.spriteFrame = this.player.idleFrames[this.player.idlePhase];
                if (this.player.tickCount % 4 == 0) {
                    if (this.player.tickCount == 0) {
                        this.player.idlePhase = 0;
                    }
                    else {
                        this.player.idlePhase = 1;
                    }
                }
                --this.player.tickCount;
            }
        }
        else {
            this.player.idlePhase = 0;
            // With tickCount and sequenceIndex both starting at 0, the frame moves on calls 1, 3, 4,
            // 6, 7 and so on. Even sequence entries stay up for two calls and odd ones for one.
            // tickCount is forced to 0 and then raised to 1 whenever the frame moves, and
            // spriteFrame keeps its old frame on the other calls.
            if (this.player.tickCount % 2 == 0 || this.player.sequenceIndex % 2 == 0) {
                this.player.tickCount = 0;
                if (this.player.speedX == 0 || this.player.speedX == 8) {
                    if (this.player.sequenceIndex > this.player.runFrames.length - 1) {
                        this.player.sequenceIndex = 0;
                    }
                    this.player.spriteFrame = this.player.runFrames[this.player.sequenceIndex];
                }
                else {
                    if (this.player.sequenceIndex > this.player.walkFrames.length - 1) {
                        this.player.sequenceIndex = 0;
                    }
                    this.player.spriteFrame = this.player.walkFrames[this.player.sequenceIndex];
                }
                ++this.player.sequenceIndex;
            }
            ++this.player.tickCount;
        }
    }
    
    private void scrollCamera() {
        GameCanvas.currentRoutine = "processMickeyAtScreen";
        if (this.player.facingTransform == 0) {
            // Without facingTransform, the player is kept scrollMargin pixels from the left screen edge,
            // with 176 as the visible width. The camera moves at most 16 px per call and snaps to
            // the exact spot if a step overshoots. With scrollMargin 60 and x 100 from scrollX 0,
            // scrollX goes 16, 32, then snaps to 40.
            if (this.player.x - this.camera.scrollX > this.camera.scrollMargin) {
                this.camera.scrollX += 16;
                if (this.player.x - this.camera.scrollX < this.camera.scrollMargin) {
                    this.camera.scrollX = this.player.x - this.camera.scrollMargin;
                }
                // scrollX never exceeds mapWidthPixels - 176, so the view stops at the right end
                // of the map.
                if (this.camera.scrollX > this.camera.mapWidthPixels - 176) {
                    this.camera.scrollX = this.camera.mapWidthPixels - 176;
                }
            }
            else if (this.player.x - this.camera.scrollX < this.camera.scrollMargin && this.camera.scrollX > 0) {
                this.camera.scrollX -= 16;
                if (this.player.x - this.camera.scrollX > this.camera.scrollMargin) {
                    this.camera.scrollX = this.player.x - this.camera.scrollMargin;
                }
                if (this.camera.scrollX < 0) {
                    this.camera.scrollX = 0;
                }
            }
        }
        else if (this.player.x + 24 - this.camera.scrollX < 176 - this.camera.scrollMargin) {
            this.camera.scrollX -= 16;
            if (this.player.x + 24 - this.camera.scrollX > 176 - this.camera.scrollMargin) {
                this.camera.scrollX = this.player.x + 24 - 176 + this.camera.scrollMargin;
            }
            if (this.camera.scrollX < 0) {
                this.camera.scrollX = 0;
            }
        }
        else if (this.player.x + 24 - this.camera.scrollX > 176 - this.camera.scrollMargin && this.camera.scrollX + 176 < this.camera.mapWidthPixels) {
            this.camera.scrollX += 16;
            if (this.player.x + 24 - this.camera.scrollX < 176 - this.camera.scrollMargin) {
                this.camera.scrollX = this.player.x + 24 - 176 + this.camera.scrollMargin;
            }
            if (this.camera.scrollX > this.camera.mapWidthPixels - 176) {
                this.camera.scrollX = this.camera.mapWidthPixels - 176;
            }
        }
        // Vertical scrolling has no step limit. The player sits 30 px below the top of the 208 px
        // view, with scrollY clamped to 0..mapHeightPixels - 208.
        if (this.player.y < 30) {
            this.camera.scrollY = 0;
        }
        else if (this.player.y > this.camera.mapHeightPixels - 208 + 30) {
            this.camera.scrollY = this.camera.mapHeightPixels - 208;
        }
        else {
            this.camera.scrollY = this.player.y - 30;
        }
    }
    
    private void processItems() {
        GameCanvas.currentRoutine = "processItems";
        // Turtles run first, so a landing has already moved y and the camera before the pickup
        // checks below.
        this.processTurtles();
        for (int i = 0; i < this.items.dumplingCount; ++i) {
            // Only dumplings whose 22 px box overlaps the 176 px view are tested. dumplingEaten keeps a
            // dumpling from counting twice.
            if (!this.items.dumplingEaten[i] && this.items.dumplingXs[i] > this.camera.scrollX - 22 && this.items.dumplingXs[i] < this.camera.scrollX + 176 && this.collidePlayer(this.items.dumplingXs[i], this.items.dumplingXs[i] + 22, this.items.dumplingYs[i], this.items.dumplingYs[i] + 12, 0)) {
                this.items.dumplingEaten[i] = true;
                this.player.invincible = false;
                this.player.invincibleTimer = 0;
                // health counts pickups and is capped at 9. Values 1-3 give flashLifeHeart 1, 4-6
                // give 2 and 7-9 give 3, and each pickup restarts flashLifeTimer at 90.
                ++this.player.health;
                if (this.player.health > 9) {
                    this.player.health = 9;
                }
                if (this.player.health >= 7 && this.player.health <= 9) {
                    this.flashLifeHeart = 3;
                    this.flashLifeTimer = 90;
                }
                else if (this.player.health >= 4 && this.player.health <= 6) {
                    this.flashLifeHeart = 2;
                    this.flashLifeTimer = 90;
                }
                else {
                    this.flashLifeHeart = 1;
                    this.flashLifeTimer = 90;
                }
            }
        }
        for (int i = 0; i < this.items.bowCount; ++i) {
            if (!this.items.bowTaken[i] && this.items.bowXs[i] > this.camera.scrollX - 19 && this.items.bowXs[i] < this.camera.scrollX + 176 && this.collidePlayer(this.items.bowXs[i], this.items.bowXs[i] + 19, this.items.bowYs[i], this.items.bowYs[i] + 22, 0)) {
                this.player.invincible = false;
                this.player.invincibleTimer = 0;
                this.items.bowTaken[i] = true;
                ++this.player.health;
                if (this.player.health > 9) {
                    this.player.health = 9;
                }
                if (this.player.health >= 7 && this.player.health <= 9) {
                    this.flashLifeHeart = 3;
                    this.flashLifeTimer = 90;
                }
                else if (this.player.health >= 4 && this.player.health <= 6) {
                    this.flashLifeHeart = 2;
                    this.flashLifeTimer = 90;
                }
                else {
                    this.flashLifeHeart = 1;
                    this.flashLifeTimer = 90;
                }
                this.stageScore += 300;
                this.items.popupTimer = 69;
                this.items.popupX = this.items.bowXs[i];
                this.items.popupY = this.player.y - 25;
                // player.bowCount counts bows toward the per-level target below. Reaching it clears
                // the count and sets bowBonusTimer to 0, which starts the bonus run further down.
                // Levels with no case, such as 2 and 6, have no target, so the count keeps rising.
                ++this.player.bowCount;
                // the number of bows needed per level differs
                switch (GameCanvas.currentLevel) {
                    case 7: {
                        if (this.player.bowCount == 6) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.player.bowCount == 4) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.player.bowCount == 3) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.player.bowCount == 6) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.player.bowCount == 3) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                    case 0: {
                        if (this.player.bowCount == 3) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (this.player.bowCount == 5) {
                            this.player.bowCount = 0;
                            this.player.bowBonusTimer = 0;
                            break;
                        }
                        break;
                    }
                }
                // savedBowCount takes the count after any reset, so it reads 0 on the call where
                // the target is reached.
                this.savedBowCount = this.player.bowCount;
            }
        }
        // After a reset, bowBonusTimer climbs by one per call for 65 calls, moving hudOffset down
        // by 8 each time (520 in all). At exactly 65 the one-time bonus pays 500 and sets
        // flashLifeHeart 4. From 66 on, neither branch runs until bowBonusTimer is reset again.
        if (this.player.bowBonusTimer < 65) {
            ++this.player.bowBonusTimer;
            this.items.hudOffset -= 8;
        }
        else if (this.player.bowBonusTimer == 65) {
            ++this.player.bowBonusTimer;
            this.flashLifeHeart = 4;
            this.flashLifeTimer = 90;
            this.player.health = 9;
            this.stageScore += 500;
        }
        if (this.items.popupTimer > 0) {
            --this.items.popupTimer;
        }
        for (int i = 0; i < this.items.pickupCount; ++i) {
            if (!this.items.pickupTaken[i] && this.items.pickupXs[i] > this.camera.scrollX - 24 && this.items.pickupXs[i] < this.camera.scrollX + 176 && this.collidePlayer(this.items.pickupXs[i], this.items.pickupXs[i] + 24, this.items.pickupYs[i], this.items.pickupYs[i] + 14, 0)) {
                this.player.invincible = false;
                this.player.invincibleTimer = 0;
                this.items.pickupTaken[i] = true;
                // boosted makes later snail contact kill the snail for 100 points instead of
                // knocking the player back.
                this.player.boosted = true;
                this.player.boostTimer = 100;
            }
        }
        if (this.items.hasExit && this.collidePlayer(this.items.exitX, this.items.exitX + 16, this.items.exitY, this.items.exitY + 25, 0)) {
            this.computeStageScore();
            this.gameState = 103;
            if (GameCanvas.currentLevel == 0 || GameCanvas.currentLevel == 3 || GameCanvas.currentLevel == 7) {
                this.stopMusic();
                this.playMusic("/020_pass", 1);
            }
            this.repaint();
        }
        for (int i = 0; i < this.items.tomatoBagCount; ++i) {
            if (this.items.tomatoBagEmpty[i]) {
                --this.items.tomatoBagRefillTimers[i];
                if (this.items.tomatoBagRefillTimers[i] <= 0) {
                    this.items.tomatoBagEmpty[i] = false;
                }
            }
            else if (this.collidePlayer(this.items.tomatoBagXs[i] + 2, this.items.tomatoBagXs[i] + 20, this.items.tomatoBagYs[i], this.items.tomatoBagYs[i] + 13, 0) && !this.player.holdingItem) {
                this.items.tomatoBagEmpty[i] = true;
                this.player.holdingItem = true;
                // heldItemKind is 0 here and 1 for eggs, which is the only difference between the two
                // pickups.
                this.player.heldItemKind = 0;
                this.items.tomatoBagRefillTimers[i] = 100;
            }
        }
        for (int i = 0; i < this.items.eggBagCount; ++i) {
            if (this.items.eggBagEmpty[i]) {
                --this.items.eggBagRefillTimers[i];
                if (this.items.eggBagRefillTimers[i] <= 0) {
                    this.items.eggBagEmpty[i] = false;
                }
            }
            else if (this.collidePlayer(this.items.eggBagXs[i] + 2, this.items.eggBagXs[i] + 20, this.items.eggBagYs[i], this.items.eggBagYs[i] + 13, 0) && !this.player.holdingItem) {
                this.items.eggBagEmpty[i] = true;
                this.player.holdingItem = true;
                this.player.heldItemKind = 1;
                this.items.eggBagRefillTimers[i] = 100;
            }
        }
    }
    
    private void processTurtles() {
        GameCanvas.currentRoutine = "processTurtle";
        for (int i = 0; i < this.items.turtleCount; ++i) {
            // Only turtles overlapping the view are updated. The landing box drops 11 px from the
            // right of the 56 px turtle.
            if (this.items.turtleXs[i] > this.camera.scrollX - 56 && this.items.turtleXs[i] < this.camera.scrollX + 176) {
                if (this.items.turtleStates[i] == 1) {
                    ++this.items.turtleTimers[i];
                    // A turtle that was landed on stays in state 1 for 5 calls, and cannot be
                    // landed on again during that time.
                    if (this.items.turtleTimers[i] >= 5) {
                        this.items.turtleStates[i] = 0;
                    }
                }
                else if ((this.player.state & 0x4) != 0x0 && this.collidePlayer(this.items.turtleXs[i], this.items.turtleXs[i] + 56 - 11, this.items.turtleYs[i], this.items.turtleYs[i] + 24, 0)) {
                    // the player lands on the turtle and stands on its back
                    this.player.invincible = false;
                    this.player.invincibleTimer = 0;
                    this.items.turtleStates[i] = 1;
                    this.items.turtleTimers[i] = 0;
                    // state is replaced by 1024 alone, which clears bit 4 so the landing test
                    // cannot fire again next call. y is set 25 px above turtleYs, and the camera
                    // follows at once.
                    this.player.state = 0;
                    this.player.state |= 1024;
                    this.player.y = this.items.turtleYs[i] - 28 + 3;
                    this.scrollCamera();
                    this.player.bounceStep = 0;
                    this.player.spriteFrame = 0;
                    this.player.jumpStep = 0;
                }
            }
        }
    }
    
    private void processSnails() {
        GameCanvas.currentRoutine = "processSnail";
        if (this.snails == null) {
            return;
        }
        for (int i = 0; i < this.snails.count; ++i) {
            // Dead snails only count deathTimers down to 0. They neither move nor collide.
            if (this.snails.dead[i]) {
                if (this.snails.deathTimers[i] > 0) {
                    --this.snails.deathTimers[i];
                }
            }
            else if (this.snails.xs[i] > this.camera.scrollX - 11 && this.snails.xs[i] < this.camera.scrollX + 176) {
                ++this.snails.stepTimers[i];
                // A snail steps 3 px once every stepDelays calls. Because the test is equality, a
                // stepDelays below 1 never matches and that snail never moves.
                if (this.snails.stepTimers[i] == this.snails.stepDelays[i]) {
                    this.snails.stepTimers[i] = 0;
                    // Equal range bounds select horizontal movement, which ignores the ranges and
                    // uses fixed X bounds: 705..844 on level 5 and 1875..2017 on every other
                    // level.
                    if (this.snails.maxYs[i] == this.snails.minYs[i]) {
                        // horizontal patrol between fixed bounds
                        final int prevY = this.snails.ys[i];
                        this.snails.xs[i] += 3 * this.snails.dirs[i];
                        // heartSprite flips on every step, whatever the direction.
                        this.snails.animFrames[i] = ((this.snails.animFrames[i] == 0) ? 1 : 0);
                        if (this.snails.dirs[i] < 0) {
                            if (this.snails.xs[i] <= ((GameCanvas.currentLevel == 5) ? 705 : 1875)) {
                                this.snails.xs[i] = ((GameCanvas.currentLevel == 5) ? 705 : 1875);
                                this.snails.dirs[i] = 1;
                            }
                            else {
                                // transforms is 0 while moving left and 8192 while moving right. On the
                                // step that hits a bound, it keeps its previous value.
                                this.snails.transforms[i] = 0;
                            }
                        }
                        else if (this.snails.dirs[i] > 0) {
                            if (this.snails.xs[i] >= ((GameCanvas.currentLevel == 5) ? 844 : 2017)) {
                                this.snails.xs[i] = ((GameCanvas.currentLevel == 5) ? 844 : 2017);
                                this.snails.dirs[i] = -1;
                            }
                            else {
                                this.snails.transforms[i] = 8192;
                            }
                        }
                        if (!this.player.invincible) {
                            int top;
                            int bottom;
                            // The box spans both the old and new Y, so a 3 px step cannot skip
                            // over the player. In this branch ys does not change, so the box is
                            // ys + 2 to ys + 16, and xs + 2 to xs + 7 across.
                            if (this.snails.ys[i] < prevY) {
                                top = this.snails.ys[i] + 2;
                                bottom = prevY + 20 - 4;
                            }
                            else {
                                top = prevY + 2;
                                bottom = this.snails.ys[i] + 20 - 4;
                            }
                            if (this.collidePlayer(this.snails.xs[i] + 2, this.snails.xs[i] + 11 - 4, top, bottom, 1)) {
                                if (this.player.boosted) {
                                    this.snails.dead[i] = true;
                                    this.snails.deathTimers[i] = 10;
                                    this.stageScore += 100;
                                }
                                else if (this.player.health % 3 != 0) {
                                    // 11 / 2 and 24 / 2 are integer halves, 5 and 12, so
                                    // knockBackRight runs when the snail's center lies left of the
                                    // player's center.
                                    if (this.snails.xs[i] + 11 / 2 < this.player.x + 24 / 2) {
                                        this.knockBackRight();
                                    }
                                    else {
                                        this.knockBackLeft();
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // vertical patrol between minYs and maxYs
                        final int prevY = this.snails.ys[i];
                        this.snails.ys[i] += 3 * this.snails.dirs[i];
                        this.snails.animFrames[i] = ((this.snails.animFrames[i] == 0) ? 1 : 0);
                        if (this.snails.dirs[i] < 0) {
                            if (this.snails.ys[i] <= this.snails.minYs[i]) {
                                this.snails.ys[i] = this.snails.minYs[i];
                                this.snails.dirs[i] = 1;
                                // Bit 0x4000 is set when the next step goes down (dirs 1) and
                                // cleared when it goes up. 0xFFFFBFFF clears only that bit.
                                this.snails.transforms[i] |= 0x4000;
                            }
                            else {
                                this.snails.transforms[i] &= 0xFFFFBFFF;
                            }
                        }
                        else if (this.snails.dirs[i] > 0) {
                            if (this.snails.ys[i] >= this.snails.maxYs[i]) {
                                this.snails.ys[i] = this.snails.maxYs[i];
                                this.snails.dirs[i] = -1;
                                this.snails.transforms[i] &= 0xFFFFBFFF;
                            }
                            else {
                                this.snails.transforms[i] |= 0x4000;
                            }
                        }
                        if (!this.player.invincible) {
                            int top;
                            int bottom;
                            if (this.snails.ys[i] < prevY) {
                                top = this.snails.ys[i] + 2;
                                bottom = prevY + 20 - 4;
                            }
                            else {
                                top = prevY + 2;
                                bottom = this.snails.ys[i] + 20 - 4;
                            }
                            if (this.collidePlayer(this.snails.xs[i] + 2, this.snails.xs[i] + 11 - 4, top, bottom, 1)) {
                                if (this.player.boosted) {
                                    this.snails.dead[i] = true;
                                    this.snails.deathTimers[i] = 10;
                                    this.stageScore += 100;
                                }
                                else if (this.player.health % 3 != 0) {
                                    if (this.snails.xs[i] + 11 / 2 < this.player.x + 24 / 2) {
                                        this.knockBackRight();
                                    }
                                    else {
                                        this.knockBackLeft();
                                    }
                                }
                            }
                        }
                    }
                }
                // This check runs on every call for a live on-screen snail, not only on move
                // steps, and uses the full 11 x 20 box.
                if (this.collideThrownItem(this.snails.xs[i], this.snails.xs[i] + 11, this.snails.ys[i], this.snails.ys[i] + 20)) {
                    this.snails.dead[i] = true;
                    this.snails.deathTimers[i] = 10;
                    this.stageScore += 100;
                }
            }
        }
    }

private void updateSnakes() {
    // The label names the update that was running last; it is overwritten at the start of each
    // update method.
    currentRoutine = "processSnake";
    
    if (snakeSet == null) return;

    for (int snIdx = 0; snIdx < snakeSet.count; snIdx++) {
        if (snakeSet.dead[snIdx]) {
            if (snakeSet.deathTimers[snIdx] > 0) snakeSet.deathTimers[snIdx]--;
        } else if (snakeSet.xs[snIdx] > camera.scrollX - 23 - 176 && snakeSet.xs[snIdx] < camera.scrollX + 352) {
            if (snakeSet.active[snIdx]) {
                // A snake moves one step every stepDelays frames, by stepSizes pixels in direction dirs.
                snakeSet.stepTimers[snIdx]++;
                if (snakeSet.stepTimers[snIdx] >= snakeSet.stepDelays[snIdx]) {
                    snakeSet.stepTimers[snIdx] = 0;
                    // The hit box below spans from the old to the new position, so a step larger
                    // than the player's width still registers contact.
                    int prevX = snakeSet.xs[snIdx];
                    snakeSet.xs[snIdx] += snakeSet.stepSizes[snIdx]*snakeSet.dirs[snIdx];
                    
                    // Only frames 0 and 1 alternate; any other heartSprite value is left as it is.
                    if (snakeSet.animFrames[snIdx]==0) snakeSet.animFrames[snIdx] = 1;
                    else if (snakeSet.animFrames[snIdx]==1) snakeSet.animFrames[snIdx] = 0;
                    // Boundary check: keep snake within min/max bounds
                    if (snakeSet.dirs[snIdx] < 0) {
                        // Moving left
                        if (snakeSet.xs[snIdx] < snakeSet.minXs[snIdx]) {
                            // An overshoot past minXs is clamped and the snake turns right.
                            // transforms 0 pairs with dirs 1 and 8192 (0x2000) with dirs -1.
                            snakeSet.xs[snIdx] = snakeSet.minXs[snIdx];
                            snakeSet.dirs[snIdx] = 1;  // reverse direction to right
                            snakeSet.transforms[snIdx] = 0;
                        }
                    } else if (snakeSet.dirs[snIdx] > 0) {
                        // Moving right
                        if (snakeSet.xs[snIdx] > snakeSet.maxXs[snIdx]) {
                            snakeSet.xs[snIdx] = snakeSet.maxXs[snIdx];
                            snakeSet.dirs[snIdx] = -1;  // reverse direction to left
                            snakeSet.transforms[snIdx] = 8192;
                        }
                    }
                    if(!player.invincible){
                    	int left;
                    	int right;
                    	if (snakeSet.xs[snIdx]<prevX){
                    		// Example: prevX 100, new xs 92 gives left 94 and right 119, the
                    		// 23-px body minus 2 px on the left and 4 px on the right.
                    		left=snakeSet.xs[snIdx]+2;
                    		right=prevX+23-4;
                    	}else{
                    		left=prevX+2;
                    		right=snakeSet.xs[snIdx]+23-4;
                    	}
                    	if(collidePlayerStep(left,right,snakeSet.ys[snIdx]+2,snakeSet.ys[snIdx]+17-4,1)){
                    		// Touching a snake hurts only when the player is airborne and bit 4 of
                    		// previousState is clear. A grounded or landing player kills it for 200
                    		// points instead.
                    		if(!player.boosted&&!((player.previousState&4)!=0)){
                    			if(player.health%3!=0){
                    				if(snakeSet.xs[snIdx]>player.x)
                    					knockBackLeft();
                    				else
                    					knockBackRight();
                    			}
                    		} else{
                    			snakeSet.dead[snIdx]=true;
                    			snakeSet.deathTimers[snIdx]=10;
                    			stageScore+=200;
                    		}
                    	}
                    }
                }
                // Only one shot per snake is in flight. A right-moving snake fires whenever the
                // player is to its right. A left-moving snake fires when it is at most 128 px
                // right of the player, which also holds when the player is to its right.
                if (!snakeSet.shotFlying[snIdx]) {
                    if (snakeSet.dirs[snIdx] > 0) {
                        if (player.x > snakeSet.xs[snIdx]) {
                            snakeSet.shotFlying[snIdx] = true;
                            snakeSet.shotXs[snIdx] = snakeSet.xs[snIdx] + 23;
                            snakeSet.shotDirs[snIdx] = snakeSet.dirs[snIdx];
                            snakeSet.shotYs[snIdx] = snakeSet.ys[snIdx] + 4;
                            snakeSet.shotTicks[snIdx] = 0;
                            snakeSet.shotTransforms[snIdx] = snakeSet.transforms[snIdx];
                        }
                    } else if (snakeSet.dirs[snIdx] < 0) {
                        if (snakeSet.xs[snIdx] - player.x <= 128) {
                            snakeSet.shotFlying[snIdx] = true;
                            snakeSet.shotXs[snIdx] = snakeSet.xs[snIdx];
                            snakeSet.shotDirs[snIdx] = snakeSet.dirs[snIdx];
                            snakeSet.shotYs[snIdx] = snakeSet.ys[snIdx] + 4;
                            snakeSet.shotTicks[snIdx] = 0;
                            snakeSet.shotTransforms[snIdx] = snakeSet.transforms[snIdx];
                        }
                    }
                }
            } else {
                // A snake entering the window turns toward the player but takes no step until the
                // next frame.
                snakeSet.active[snIdx] = true;
                if (snakeSet.xs[snIdx] > player.x) {
                    snakeSet.dirs[snIdx] = -1;
                    snakeSet.transforms[snIdx] = 8192;
                } else {
                    snakeSet.dirs[snIdx] = 1;
                    snakeSet.transforms[snIdx] = 0;
                }
            }

            // Runs for active and just-activated snakes alike, every frame while in the window.
            if (collideThrownItem(snakeSet.xs[snIdx], snakeSet.xs[snIdx] + 23, snakeSet.ys[snIdx], snakeSet.ys[snIdx] + 17)) {
                snakeSet.dead[snIdx] = true;
                snakeSet.deathTimers[snIdx] = 10;
                stageScore += 200;
            }
        } else {
            snakeSet.active[snIdx] = false;
        }

        // Shots keep flying after their snake dies or leaves the window. They last 49 frames at
        // the snake's speed, or until they touch the player or a block.
        if (snakeSet.shotFlying[snIdx]) {
            snakeSet.shotTicks[snIdx]++;
            if (snakeSet.shotTicks[snIdx] < 50) {
                snakeSet.shotXs[snIdx] += snakeSet.stepSizes[snIdx]*snakeSet.shotDirs[snIdx];
                if(!player.invincible){
                	if(collidePlayer(snakeSet.shotXs[snIdx],snakeSet.shotXs[snIdx]+9,snakeSet.shotYs[snIdx],snakeSet.shotYs[snIdx]+4,1)){
                		snakeSet.shotFlying[snIdx] = false;
                        snakeSet.shotTicks[snIdx] = 0;
                        if(!player.boosted&&player.health%3!=0){
                        	if(snakeSet.shotDirs[snIdx]<0)
                        		knockBackLeft();
                        	else
                        		knockBackRight();
                        }
                	}
                }
                if ( isSolidAt(snakeSet.shotXs[snIdx], snakeSet.shotYs[snIdx])) {
                    snakeSet.shotFlying[snIdx] = false;
                    snakeSet.shotTicks[snIdx] = 0;
                }
            } else {
                snakeSet.shotFlying[snIdx] = false;
                snakeSet.shotTicks[snIdx] = 0;
            }
        }
    }
}
private void knockBackLeft(){
	// Setting state to 0 also clears bits 0x8000 and 16, so the normal 24x28 hit box applies
	// again.
	player.state=0;
    player.x-=8;
    player.speedX=1;
    player.y-=8;
    // The vertical push is resolved before the horizontal one, so the side probes see the
    // corrected height.
    if(player.isBlockedTop())player.y=player.ceilingY()-1;
    else if(player.isBlockedTopRight())player.y=player.ceilingYRight()-1;
    else if(player.isBlockedTopLeft())player.y=player.ceilingYLeft()-1;
    if(player.isBlockedLeftBottom())player.x=player.leftWallXBottom()-1;
    else if(player.isBlockedLeft())player.x=player.leftWallX()-1;
    else if(player.isBlockedLeftTop())player.x=player.leftWallXTop()-1;
    scrollCamera();
}
private void knockBackRight(){

	player.state=0;
    player.x+=8;
    player.speedX=7;
    player.y-=8;
    if(player.isBlockedTop())player.y=player.ceilingY()-1;
    else if(player.isBlockedTopRight())player.y=player.ceilingYRight()-1;
    else if(player.isBlockedTopLeft())player.y=player.ceilingYLeft()-1;
    if(player.isBlockedRightBottom())player.x=player.rightWallXBottom()+1;
    else if(player.isBlockedRight())player.x=player.rightWallX()+1;
    else if(player.isBlockedRightTop())player.x=player.rightWallXTop()+1;
    scrollCamera();
}
	/**
	 * The box test checks only corners, with strict comparisons. Boxes that merely share an edge
	 * do not collide, and an overlap where neither box has a corner inside the other is not
	 * reported.
	 */
	private boolean collidePlayer(int left,int right,int top,int bottom,int damage){
        int x1, y1, x2, y2;


        // While bit 0x8000 is set the player cannot be hit. The branch below sets it, so hits stop
        // until something else clears it.
        if ((player.state&0x8000)!=0) {

            return false;
        }
        x1 = player.x + 2;
        y1 = player.y + 2;
        // the hitbox is wider and lower while flag 16 is set
        if((player.state&16)!=0){
	        x2 = player.x + 34 - 2;
	        y2 = player.y + 16 - 2;
	    }
        else {
            x2 = player.x + 24 - 2;
            y2 = player.y + 28 - 2;
    	}
        if(((left > x1 && left < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((left > x1 && left < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x2 > left && x2 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y2 > top && y2 < bottom))||
    	        ((x2 > left && x2 < right) &&
        	    (y2 > top && y2 < bottom))){
        	// Each of the damage points costs one health while the player is airborne. When
        	// health reaches a multiple of 3 the player is reset and lifted 20 px, and the
        	// remaining points are dropped. Example: health 5 with damage 2 goes 4, then 3, then
        	// reset.
        	for(int j = 0; j < damage; j++) {
                if (!player.boosted) {
                	player.invincible=true;
                    player.health--;
                    if(player.health%3==0){
                    	player.splashActive=false;
                    	player.facingTransform=0;
                    	player.state =0;
                    	keyPending=false;
                    	player.speedX=4;
                    	player.speedY=4;
                        player.state=player.state|0x8000;
                        player.y-=20;
                        player.invincible=false;
                        return true;
                    }
                }else{
                	// A grounded player takes no damage, yet a hit is still reported.
                	player.invincible=false;
                	return true;
                }
            }
            return true;
        }
        return false;
	}
    /**
     * Same as collidePlayer, except damage also needs bit 4 of previousState to be clear.
     */
    private boolean collidePlayerStep(int left,int right,int top,int bottom,int damage){
        int x1, y1, x2, y2;


        if ((player.state&0x8000)!=0) {

            return false;
        }
        x1 = player.x + 2;
        y1 = player.y + 2;
        // the hitbox is wider and lower while flag 16 is set
        if((player.state&16)!=0){
	        x2 = player.x + 34 - 2;
	        y2 = player.y + 16 - 2;
	    }
        else {
            x2 = player.x + 24 - 2;
            y2 = player.y + 28 - 2;
    	}
        if(((left > x1 && left < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((left > x1 && left < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x2 > left && x2 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y2 > top && y2 < bottom))||
    	        ((x2 > left && x2 < right) &&
        	    (y2 > top && y2 < bottom))){
        	for(int j = 0; j < damage; j++) {
                if (!player.boosted&&!((player.previousState&4)!=0)) {
                	player.invincible=true;
                    player.health--;
                    if(player.health%3==0){
                    	player.splashActive=false;
                    	player.facingTransform=0;
                    	player.state =0;
                    	keyPending=false;
                    	player.speedX=4;
                    	player.speedY=4;
                        player.state=player.state|0x8000;
                        player.y-=20;
                        player.invincible=false;
                        return true;
                    }
                }else{


                	player.invincible=false;
                	return true;
                }
            }
            return true;
        }
        return false;
    }
	private boolean collideThrownItem(int left, int right, int top, int bottom) {

        int x1, y1, x2, y2;

        // Clearing thrownInFlight on a hit means later targets in the same pass cannot match until it is
        // set again.
        if (!player.thrownInFlight) return false;

        // This box is 10x10, anchored at thrownX and thrownY.
        x1 = player.thrownX;
        y1 = player.thrownY;
        if(player.thrownKind==0){
            x2 = player.thrownX + 10;
            y2 = player.thrownY + 10;
        }
        else{
            x2 = player.thrownX + 10;
            y2 = player.thrownY + 10;
    	}
        if(((left > x1 && left < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((left > x1 && left < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x2 > left && x2 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y2 > top && y2 < bottom))||
    	        ((x2 > left && x2 < right) &&
        	    (y2 > top && y2 < bottom))){
        	player.thrownInFlight = false;
        	player.thrownTimer=0;
            player.splashKind=player.thrownKind;
            player.splashActive=true;

        	player.splashX=player.thrownX;
            player.splashY=player.thrownY;
            player.splashTimer=3;
            return true;
        }
        return false;

    }
private void updateLions() {
    currentRoutine = "processLion";
    
    if (lions == null) return;

    for (int i = 0; i < lions.count; i++) {
        // Lions act only while xs is from camera.scrollX - 31 to camera.scrollX + 175.
        if (lions.xs[i] > camera.scrollX - 32 && lions.xs[i] < camera.scrollX + 176) {
            // the first two lions of levels 5 and 7 face fixed directions, the others face the player
            if (currentLevel == 5 && (i == 0 || i == 1)) {
                if (i == 0) {
                    lions.transforms[i] = 0;
                } else if (i == 1) {
                    lions.transforms[i] |= 0x2000;
                }
            } else if (currentLevel == 7 && (i == 0 || i == 1)) {
                if (i == 0) {
                    lions.transforms[i] |= 0x2000;
                } else if (i == 1) {
                    lions.transforms[i] = 0;
                }
            } else if (player.x < lions.xs[i]) {
                lions.transforms[i] |= 0x2000;
            } else if (player.x + 24 > lions.xs[i] + 32) {
                lions.transforms[i] &= ~0x2000;
            }
            if (lions.firing[i]) {
                lions.fireTicks[i]++;
                if (lions.fireTicks[i] <= 40) {
                    if (lions.fireTicks[i] > 6) {
                        // lions.stepDelays must be nonzero here or the modulo throws.
                        if (lions.fireTicks[i] % lions.stepDelays[i] == 0) {
                            // During frames 7 to 40 of a firing cycle the lion bobs between minYs
                            // and maxYs. Its 32x32 body deals 2 hits, but only on the frames it
                            // moves.
                            lions.ys[i] += lions.stepSizes[i] * lions.bobDirs[i];
                            if (lions.bobDirs[i] > 0) {
                                if (lions.ys[i] >= lions.maxYs[i]) {
                                    lions.ys[i] = lions.maxYs[i];
                                    lions.bobDirs[i] = -1;
                                }
                            } else if (lions.ys[i] <= lions.minYs[i]) {
                                lions.ys[i] = lions.minYs[i];
                                lions.bobDirs[i] = 1;
                            }
                            if(!player.invincible){
                            	collidePlayer(lions.xs[i],lions.xs[i]+32,lions.ys[i],lions.ys[i]+32,2);
                            }
                        }
                        lions.poseFrames[i] = 0;
                    } else {
                        lions.poseFrames[i] = 1;
                    }
                    // True when the projectile's leading edge is inside a block. The projectile
                    // then stops and its frames advance.
                    boolean fireBlocked = lions.fireDirs[i] == 1 ? isSolidAt(lions.fireXs[i]+ 26, lions.fireYs[i]) : isSolidAt(lions.fireXs[i], lions.fireYs[i]);
                    if (fireBlocked) {
                        // fireFrameIndexes climbs to the last row of fireFrames before the cycle ends.
                        if (lions.fireFrameIndexes[i] < lions.fireFrames.length - 1) {
                            lions.fireFrameIndexes[i]++;
                        } else {
                            lions.fireTicks[i] = 0;
                            lions.fireFrameIndexes[i] = 0;
                            lions.firing[i] = false;
                        }
                    } else {
                        lions.fireXs[i] += 2 * lions.fireDirs[i];
                    }
                    if(!player.invincible){
                    	collidePlayer(lions.fireXs[i]+2,lions.fireXs[i]+26-2*2,lions.fireYs[i]+2,lions.fireYs[i]+10-2*2,2);
                    }
                } else {
                    if (lions.fireFrameIndexes[i] < lions.fireFrames.length - 1) {
                        lions.fireFrameIndexes[i]++;
                    } else {
                        lions.fireTicks[i] = 0;
                        lions.fireFrameIndexes[i] = 0;
                        lions.firing[i] = false;
                    }
                }
            } else if (lions.fireTimer > 30) {
                lions.fireTimer = 0;
                lions.firing[i] = true;
                lions.fireFrameIndexes[i] = 0;
                lions.poseFrames[i] = 1;
                if(lions.transforms[i]==0){
                	// The projectile is 26 px wide and starts level with ys + 20, just outside
                	// the lion's 32-px body on the side it faces.
                	lions.fireXs[i] = lions.xs[i] + 32;
                	lions.fireYs[i] = lions.ys[i]+ 20;
                	lions.fireDirs[i] = 1;
                }else{
                	lions.fireXs[i] = lions.xs[i] - 26;
                	lions.fireYs[i] = lions.ys[i] + 20;
                	lions.fireDirs[i] = -1;
                }
                lions.fireTransforms[i]=lions.transforms[i];
            } else {
                lions.fireTimer++;
            }
        } else {
            // Lions outside the window neither move nor turn, but a projectile already in flight
            // keeps going.
            if (lions.firing[i]) {
            	lions.fireTicks[i]++;
                if (lions.fireTicks[i] <= 40) {
                	boolean fireBlocked = lions.fireDirs[i] == 1 ? isSolidAt(lions.fireXs[i]+ 26, lions.fireYs[i]) : isSolidAt(lions.fireXs[i], lions.fireYs[i]);
                    if (fireBlocked) {
                        if (lions.fireFrameIndexes[i] < lions.fireFrames.length - 1) {
                            lions.fireFrameIndexes[i]++;
                        } else {
                            lions.fireTicks[i] = 0;
                            lions.fireFrameIndexes[i] = 0;
                            lions.firing[i] = false;
                        }
                    } else {
                        lions.fireXs[i] += 2 * lions.fireDirs[i];
                    }
                    if(!player.invincible)
                    	collidePlayer(lions.fireXs[i]+2,lions.fireXs[i]+26-2*2,lions.fireYs[i]+2,lions.fireYs[i]+10-2*2,2);
                } else {
                    if (lions.fireFrameIndexes[i] < lions.fireFrames.length - 1) {
                        lions.fireFrameIndexes[i]++;
                    } else {
                        lions.fireTicks[i] = 0;
                        lions.fireFrameIndexes[i] = 0;
                        lions.firing[i] = false;
                    }
                }
            }
        }
    }
}

    private void processHornets()
    {
        currentRoutine = "processHornet";
        // Without the hornet table there is nothing to update, so the whole pass is skipped.
        if (hornets == null) {
            return;
        }

        // Each hornet carries a projectile: shotXs and shotYs are its position, and hornetXs and hornetYs
        // are the hornet's own.
        for (int i = 0; i < hornets.hornetCount; i++)
        {
            if (hornets.hornetDead[i])
            {
                if (hornets.hornetDeathTimers[i] > 0) {
                    hornets.hornetDeathTimers[i]--;
                }

                // A hit hornet keeps falling until it leaves the screen
                if (!hornets.shotSpent[i])
                {
                    // Falls 3 px per tick; past scrollY + 208 it is flagged shotSpent and hornetRemoved, so
                    // it is never processed again.
                    hornets.shotYs[i] += 3;
                    if (hornets.shotYs[i] > camera.scrollY + 208) {
                        hornets.shotSpent[i] = true;
                        hornets.hornetRemoved[i] = true;
                    } else if (!this.player.invincible && !this.player.boosted) {
                        if (this.collidePlayer(
                            hornets.shotXs[i],
                            hornets.shotXs[i] + 8,
                            hornets.shotYs[i],
                            hornets.shotYs[i] + 13,
                            0))
                        {
                            // A hit also sets hornetRemoved, so each projectile can strike the player at
                            // most once.
                            this.player.state |= 0x200;
                            this.player.tickHit = 0;
                            this.player.invincible = false;
                            hornets.shotSpent[i] = true;
                            hornets.hornetRemoved[i] = true;
                        }
                    }
                }
            }
            else if (hornets.hornetXs[i] > camera.scrollX - 24 - 176 && hornets.hornetXs[i] < camera.scrollX + 176)
            {
                if (!hornets.hornetRemoved[i])
                {
                    hornets.hornetAnimFrames[i] = hornets.hornetAnimFrames[i] == 0 ? 1 : 0;
                    // The hornet always drifts 2 px left. The else branch below adds 2 * hornetDirs, so hornetDirs -1
                    // moves it 4 px per tick and hornetDirs 1 holds it still.
                    hornets.hornetXs[i] -= 2;
                    if (hornets.shotDropped[i]) {
                        // Dropped projectile falls; once off screen it is reset to the hornet
                        if (!hornets.shotSpent[i]) {
                            // A dropped projectile falls at 6 px per tick here, twice the
                            // off-screen rate.
                            hornets.shotYs[i] += 2 * 3;
                            if (hornets.shotYs[i] > camera.scrollY + 208) {
                                // Resetting to the hornet and clearing shotSpent lets the same
                                // projectile drop again.
                                hornets.shotYs[i] = hornets.hornetYs[i];
                                hornets.shotXs[i] = hornets.hornetXs[i];
                                hornets.shotSpent[i] = false;
                            } else if (!this.player.invincible && !this.player.boosted) {
                                if (this.collidePlayer(hornets.shotXs[i], hornets.shotXs[i] + 8, hornets.shotYs[i], hornets.shotYs[i] + 13, 0)) {
                                    this.player.state |= 0x200;
                                    this.player.tickHit = 0;
                                    this.player.invincible = false;
                                    hornets.shotSpent[i] = true;
                                }
                            }
                        }
                    } else if (!hornets.shotSpent[i]) {
                        // Drops only while shotXs lies in (scrollX + 16, scrollX + 160], so it never
                        // starts at the screen edge.
                        if (hornets.shotXs[i] > this.camera.scrollX + 8 * 2 && hornets.shotXs[i] + 8 * 2 <= this.camera.scrollX + 176) {
                            hornets.shotDropped[i] = true;
                        } else {
                            hornets.hornetXs[i] += 2 * hornets.hornetDirs[i];
                            hornets.shotXs[i] += 2 * hornets.hornetDirs[i];
                        }
                    }
                    boolean birdHit = this.collideThrownItem(hornets.hornetXs[i], hornets.hornetXs[i] + 24, hornets.hornetYs[i], hornets.hornetYs[i] + 20);
                    // && binds tighter than ||, so an item hit counts anywhere, but touching the
                    // player counts only while the player is using the wings.
                    if (birdHit || this.collidePlayer(hornets.hornetXs[i], hornets.hornetXs[i] + 24, hornets.hornetYs[i], hornets.hornetYs[i] + 20, 0) && this.player.boosted) {
                        hornets.hornetDead[i] = true;
                        hornets.hornetDeathTimers[i] = 10;
                        this.stageScore += 250;
                    }
                }
            }
            else if (!hornets.hornetRemoved[i])
            {
                if (hornets.shotDropped[i]) {
                    if (!hornets.shotSpent[i]) {
                        hornets.shotYs[i] += 3;
                        if (hornets.shotYs[i] > camera.scrollY + 208) {
                        }
                        if (!this.player.invincible && !this.player.boosted) {
                            if (this.collidePlayer(hornets.shotXs[i], hornets.shotXs[i] + 8, hornets.shotYs[i], hornets.shotYs[i] + 13, 0)) {
                                this.player.state |= 0x200;
                                this.player.tickHit = 0;
                                this.player.invincible = false;
                                hornets.shotSpent[i] = true;
                                hornets.hornetRemoved[i] = true;
                            }
                        }
                    }
                } else if (hornets.hornetXs[i] > camera.scrollX) {
                    // Off screen to the right: face left and place the projectile under it
                    hornets.hornetDirs[i] = -1;
                    hornets.hornetTransforms[i] = 8192;
                    // The offsets mirror each other for an 8 px projectile under a 24 px hornet:
                    // +5 facing left, +11 facing right.
                    hornets.shotXs[i] = hornets.hornetXs[i] + 5;
                    hornets.shotYs[i] = hornets.hornetYs[i] + 18;
                } else {
                    hornets.hornetDirs[i] = 1;
                    hornets.hornetTransforms[i] = 0;
                    hornets.shotXs[i] = hornets.hornetXs[i] + 24 - 5 - 8;
                    hornets.shotYs[i] = hornets.hornetYs[i] + 18;
                }
            }
        }

        // Swoopers swoop down diagonally at 2 px per axis per tick, stop horizontally at swooperMinXs or
        // swooperMaxXs and climb, then swoop back once at swooperMinYs.
        for (int i = 0; i < hornets.swooperCount; i++)
        {
            if (hornets.swooperDead[i]) {
                // Counts down after death in place of the normal update.
                if (hornets.swooperDeathTimers[i] > 0) {
                    hornets.swooperDeathTimers[i]--;
                }
            } else {
                if (hornets.swooperActive[i]) {
                    hornets.swooperAnimFrames[i] = hornets.swooperAnimFrames[i] == 0 ? 1 : 0;
                    hornets.swooperXs[i] += 2 * hornets.swooperDirXs[i];
                    hornets.swooperYs[i] += 2 * hornets.swooperDirYs[i];
                    if (hornets.swooperDirXs[i] < 0) {
                        if (hornets.swooperXs[i] <= hornets.swooperMinXs[i]) {
                            hornets.swooperXs[i] = hornets.swooperMinXs[i];
                            hornets.swooperDirXs[i] = 0;
                            hornets.swooperDirYs[i] = -1;
                        }
                        // Reaching swooperMaxYs ends only the descent; horizontal travel continues.
                        if (hornets.swooperDirYs[i] > 0 && hornets.swooperYs[i] >= hornets.swooperMaxYs[i]) {
                            hornets.swooperYs[i] = hornets.swooperMaxYs[i];
                            hornets.swooperDirYs[i] = 0;
                        }
                    } else if (hornets.swooperDirXs[i] > 0) {
                        if (hornets.swooperXs[i] >= hornets.swooperMaxXs[i]) {
                            hornets.swooperXs[i] = hornets.swooperMaxXs[i];
                            hornets.swooperDirXs[i] = 0;
                            hornets.swooperDirYs[i] = -1;
                        }
                        if (hornets.swooperDirYs[i] > 0 && hornets.swooperYs[i] >= hornets.swooperMaxYs[i]) {
                            hornets.swooperYs[i] = hornets.swooperMaxYs[i];
                            hornets.swooperDirYs[i] = 0;
                        }
                    } else if (hornets.swooperYs[i] <= hornets.swooperMinYs[i]) {
                        // Back at the top: swoop towards the other side
                        if (hornets.swooperXs[i] == hornets.swooperMinXs[i]) {
                            hornets.swooperDirXs[i] = 1;
                            hornets.swooperTransforms[i] = 0;
                            hornets.swooperDirYs[i] = 1;
                        } else if (hornets.swooperXs[i] >= hornets.swooperMaxXs[i]) {
                            hornets.swooperDirXs[i] = -1;
                            // swooperTransforms gets the same 8192 and 0 values as hornetTransforms, with 8192
                            // paired with leftward motion.
                            hornets.swooperTransforms[i] = 8192;
                            hornets.swooperDirYs[i] = 1;
                        }
                    }
                    if (!this.player.invincible) {
                        if (this.collidePlayer(hornets.swooperXs[i], hornets.swooperXs[i] + 24, hornets.swooperYs[i], hornets.swooperYs[i] + 20, 2)) {
                            if (this.player.boosted) {
                                hornets.swooperDead[i] = true;
                                hornets.swooperDeathTimers[i] = 10;
                                this.stageScore += 250;
                            } else if (this.player.health % 3 != 0) {
                                if (hornets.swooperXs[i] > this.player.x) {
                                    this.knockBackLeft();
                                } else {
                                    this.knockBackRight();
                                }
                            }
                        }
                    }
                } else if (hornets.swooperXs[i] > camera.scrollX - 24 && hornets.swooperXs[i] < camera.scrollX + 176) {
                    hornets.swooperActive[i] = true;
                }
                // An item can kill a swooper even before it has become active.
                if (this.collideThrownItem(hornets.swooperXs[i], hornets.swooperXs[i] + 24, hornets.swooperYs[i], hornets.swooperYs[i] + 20)) {
                    hornets.swooperDead[i] = true;
                    hornets.swooperDeathTimers[i] = 10;
                    this.stageScore += 250;
                }
            }
        }
    }

	private void processDog()
	{
		currentRoutine = "processDog";
		// Stages without a dog leave this null.
		if (dog == null) {
			return;
		}
		// Only the first set bit in this chain acts: 1 left, 2 right, 4 up, 8 down, 0x10 throw,
		// 0x20 hurt, 0x40 defeated.
		if ((dog.actionFlags & 1) != 0) {
			// walking left towards the target waypoint
			dog.tick++;
			if (dog.tick % 2 == 0) {
				dog.posX -= 4;
				// Snapping to the waypoint x stops a 4-pixel step from leaving the dog past its
				// target.
				if (dog.posX <= dog.pathData[dog.targetPoint][0]) {
					dog.posX = dog.pathData[dog.targetPoint][0];
					dog.pathIndex = dog.targetPoint;
					dog.actionFlags = 0;
					dog.tick = 0;
					dog.dogAnimFrame = 0;
				} else {
					dog.tick++;
					dog.dogAnimFrame = dog.walkFrames[dog.frameIndex];
					dog.frameIndex++;
					if (dog.frameIndex >= dog.walkFrames.length) {
						dog.frameIndex = 0;
					}
				}
			}
		} else if ((dog.actionFlags & 2) != 0) {
			// walking right towards the target waypoint
			dog.tick++;
			if (dog.tick % 2 == 0) {
				dog.posX += 4;
				if (dog.posX >= dog.pathData[dog.targetPoint][0]) {
					dog.posX = dog.pathData[dog.targetPoint][0];
					dog.pathIndex = dog.targetPoint;
					dog.actionFlags = 0;
					dog.tick = 0;
					dog.dogAnimFrame = 0;
				} else {
					dog.dogAnimFrame = dog.walkFrames[dog.frameIndex];
					dog.frameIndex++;
					if (dog.frameIndex >= dog.walkFrames.length) {
						dog.frameIndex = 0;
					}
				}
			}
		} else if ((dog.actionFlags & 4) != 0) {
			// moving up
			dog.dogAnimFrame = 4;
			dog.posY -= 8;
			if (dog.posY <= dog.pathData[dog.targetPoint][1]) {
				dog.posY = dog.pathData[dog.targetPoint][1];
				dog.pathIndex = dog.targetPoint;
				dog.actionFlags = 0;
				dog.tick = 0;
				dog.dogAnimFrame = 0;
			}
		} else if ((dog.actionFlags & 8) != 0) {
			// moving down
			dog.dogAnimFrame = 4;
			dog.posY += 8;
			if (dog.posY >= dog.pathData[dog.targetPoint][1]) {
				dog.posY = dog.pathData[dog.targetPoint][1];
				dog.pathIndex = dog.targetPoint;
				dog.actionFlags = 0;
				dog.tick = 0;
				dog.dogAnimFrame = 0;
			}
		} else if ((dog.actionFlags & 0x10) != 0) {
			// throwing animation
			dog.tick++;
			if (dog.tick % 3 == 0) {
				if (dog.frameIndex < dog.throwFrames.length) {
					dog.dogAnimFrame = dog.throwFrames[dog.frameIndex];
					if (dog.frameIndex == 1) {
						int i = 0;
						if (i < dog.bulletCount && !dog.bulletActive[i]) {
							dog.bulletActive[i] = true;
						}
					}
				}
				dog.frameIndex++;
				// The test is > and not >=, so one extra step passes with the last throw frame
				// still shown before the dog goes idle.
				if (dog.frameIndex > dog.throwFrames.length) {
					dog.frameIndex = 0;
					dog.actionFlags = 0;
					dog.tick = 0;
				}
			}
		} else if ((dog.actionFlags & 0x20) != 0) {
			// hit: wait, or fall down when defeated
			if (dog.health > 0) {
				dog.hurtTimer--;
				if (dog.hurtTimer <= 0) {
					// This resumes the action that was interrupted by the hit. It was stored at
					// the moment the hit landed.
					dog.actionFlags = dog.savedFlags;
				}
			} else if (currentLevel == 2 && dog.posY < 155) {
				dog.posY += 4;
			} else if (currentLevel == 6 && dog.posY < 130) {
				dog.posY += 4;
			} else if (currentLevel == 9 && dog.posY < 162) {
				dog.posY += 4;
			} else {
				dog.actionFlags = 0;
				dog.actionFlags |= 0x40;
				dog.exitTimer = 6;
			}
			// Returning here also skips the facing update, the collision checks and all bone
			// movement for as long as the dog stays hurt.
			return;
		} else if ((dog.actionFlags & 0x40) != 0) {
			// defeated: runs off to the right and the stage is passed
			if (currentLevel == 2 || currentLevel == 6 || currentLevel == 9) {
				dog.posX += 4;
				dog.dogTransform = 0;
				dog.tick++;
				if (dog.tick % 2 == 0) {
					dog.tick++;
					dog.dogAnimFrame = dog.walkFrames[dog.frameIndex];
					dog.frameIndex++;
					if (dog.frameIndex >= dog.walkFrames.length) {
						dog.frameIndex = 0;
					}
					// The stage ends once the dog is more than 176 pixels right of camera.scrollX.
					// The score is computed before the state change and the save.
					if (dog.posX > camera.scrollX + 176) {
						computeStageScore();
						gameState = 103;
						saveData();
						stopMusic();
						playMusic("/020_pass", 1);
						repaint();
					}
				}
				return;
			}
			dog.exitTimer--;
			if (dog.exitTimer <= 0) {
				dog.exitTimer = 0;
			}
		} else {
			// The dog stays idle for the first 100 ticks. This counter is never reset in this
			// method.
			if (bossIntroTimer < 100) {
				bossIntroTimer++;
				return;
			}
			dog.dogAnimFrame = 0;
			dog.tick++;
			if (dog.tick > 5) {
				Random random = new Random();
				// Odds are about 1 in (11 - currentLevel): 1 in 11 on stage 0 and 1 in 2 on stage 9, so
				// later stages throw more often.
				if (random.nextInt() % (11 - currentLevel) == 0) {
					// throw a bone from the first free slot
					for (int i = 0; i < dog.bulletCount; i++) {
						if (!dog.bulletActive[i]) {
							dog.actionFlags |= 0x10;
							dog.frameIndex = 0;
							dog.tick = 0;
							// Stages 2 and 5 only use straight bones. Other stages choose arc or
							// straight by the sign of nextInt, roughly half each.
							if (currentLevel != 2 && currentLevel != 5) {
								if (random.nextInt() > 0) {
									dog.bulletTypes[i] = 0;
									dog.bulletDxs[i] = 3;
									dog.bulletDys[i] = dog.startVy[0];
									dog.bulletTimers[i] = dog.startLife[0];
								} else {
									dog.bulletTypes[i] = 1;
									dog.bulletDxs[i] = 4;
									dog.bulletDys[i] = 0;
									dog.bulletTimers[i] = 60;
								}
							} else {
								dog.bulletTypes[i] = 1;
								dog.bulletDxs[i] = 4;
								dog.bulletDys[i] = 0;
								dog.bulletTimers[i] = 60;
							}
							// Transform 0 means facing right, so the bone starts at the dog's
							// right edge at posX + 35.
							if (dog.dogTransform == 0) {
								dog.bulletXs[i] = dog.posX + 35;
								dog.bulletDirs[i] = 1;
							} else {
								dog.bulletXs[i] = dog.posX;
								dog.bulletDirs[i] = -1;
							}
							dog.bulletYs[i] = dog.posY;
							break;
						}
					}
				} else {
					// pick a random neighbouring waypoint
					int direction = random.nextInt() % 4;
					if (direction < 0) {
						direction = -direction;
					}
					// Each waypoint row holds x at 0, y at 1 and neighbour indices at 2 to 5 for
					// left, right, up and down. A neighbour equal to the current point means no
					// move that way, so the dog stays idle and decides again next tick.
					dog.targetPoint = dog.pathData[dog.pathIndex][2 + direction];
					if (dog.targetPoint != dog.pathIndex) {
						switch (direction) {
							case 0:
								dog.actionFlags |= 1;
								break;
							case 1:
								dog.actionFlags |= 2;
								break;
							case 2:
								dog.actionFlags |= 4;
								break;
							case 3:
								dog.actionFlags |= 8;
								break;
							default:
								break;
						}
					}
				}
			}
		}
		if (dog.posX > player.x) {
			dog.dogTransform = 8192;
		} else {
			dog.dogTransform = 0;
		}
		if ((dog.actionFlags & 0x40) == 0) {
			if (!player.invincible) {
				// The body box is the 35-pixel width inset by 4 pixels on each side, and 31 pixels
				// tall.
				collidePlayer(dog.posX + 4, dog.posX + 35 - 4, dog.posY, dog.posY + 31, 1);
			}
			// Each hit costs 1 hp and saves the current flags so the action can resume after 10
			// hurt ticks.
			if (collideThrownItem(dog.posX + 4, dog.posX + 35 - 4, dog.posY, dog.posY + 31)) {
				dog.health--;
				dog.savedFlags = dog.actionFlags;
				dog.actionFlags = 0;
				dog.actionFlags |= 0x20;
				dog.hurtTimer = 10;
			}
		}
		for (int i = 0; i < dog.bulletCount; i++) {
			if (dog.bulletActive[i]) {
				dog.bulletTimers[i]--;
				if (dog.bulletTypes[i] == 0) {
					// thrown in an arc
					dog.bulletXs[i] += dog.bulletDxs[i] * dog.bulletDirs[i];
					// The arc holds its starting vy while life is above 35, then vy grows by 1 per
					// tick up to 4. For example, -3 becomes -2, -1, 0, 1 and so on up to 4, and
					// the bone is cleared when life reaches 0.
					if (dog.bulletTimers[i] > 35) {
						dog.bulletYs[i] += dog.bulletDys[i];
					} else if (dog.bulletTimers[i] > 0) {
						if (dog.bulletDys[i] < 4) {
							dog.bulletDys[i]++;
						}
						dog.bulletYs[i] += dog.bulletDys[i];
					} else {
						dog.bulletActive[i] = false;
					}
					if (!player.invincible && dog.bulletActive[i]) {
						if (collidePlayer(dog.bulletXs[i], dog.bulletXs[i] + 10, dog.bulletYs[i], dog.bulletYs[i] + 10, 1)) {
							dog.bulletActive[i] = false;
							if (!player.boosted && player.health % 3 != 0) {
								if (dog.bulletDirs[i] < 0) {
									knockBackLeft();
								} else {
									knockBackRight();
								}
							}
						}
					}
					// The arc bone spins 90 degrees per tick and wraps back to 0 at 360.
					dog.bulletTransforms[i] += 90;
					if (dog.bulletTransforms[i] >= 360) {
						dog.bulletTransforms[i] = 0;
					}
				} else if (dog.bulletTimers[i] > 0) {
					// thrown straight
					dog.bulletXs[i] += dog.bulletDxs[i] * dog.bulletDirs[i];
					if (dog.bulletDirs[i] < 0) {
						dog.bulletTransforms[i] = 8192;
					} else {
						dog.bulletTransforms[i] = 0;
					}
					if (!player.invincible && dog.bulletActive[i]) {
						if (collidePlayer(dog.bulletXs[i], dog.bulletXs[i] + 10, dog.bulletYs[i], dog.bulletYs[i] + 10, 1)) {
							dog.bulletActive[i] = false;
							if (!player.boosted && player.health % 3 != 0) {
								if (dog.bulletDirs[i] < 0) {
									knockBackLeft();
								} else {
									knockBackRight();
								}
							}
						}
					}
				} else {
					dog.bulletActive[i] = false;
				}
			}
		}
	}

	/**
	 * The dog is processed after all other enemies each tick.
	 */
	private void processEnemies()
	{
		currentRoutine = "processEnemys";
		processSnails();
		updateSnakes();
		updateLions();
		processHornets();
		processDog();
	}

	public int solidLeftEdgeAt(int x, int y)
	{
		currentRoutine = "setMapAtLeft";
		int result = y;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (camera.grid[tileY][tileX] != 0) {
			// A tile value n uses tileBounds[n - 1], with entries for left, top, width and height
			// inside the 16-pixel tile. For example, x = 40 gives column 2, and a left bound of 3
			// returns 2 * 16 + 3 = 35.
			result = tileX * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][0];
		}
		return result;
	}

	public int solidRightEdgeAt(int x, int y)
	{
		currentRoutine = "setMapAtRight";
		int result = y;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (camera.grid[tileY][tileX] != 0) {
			result = tileX * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][0] + camera.tileBounds[camera.grid[tileY][tileX] - 1][2];
		}
		return result;
	}

	public int solidTopEdgeAt(int x, int y)
	{
		currentRoutine = "setMapAtTop";
		int result = 7;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (camera.grid[tileY][tileX] != 0) {
			result = tileY * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][1];
		}
		return result;
	}

	public int solidBottomEdgeAt(int x, int y)
	{
		currentRoutine = "setMapAtBottom";
		int result = y;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (camera.grid[tileY][tileX] != 0) {
			result = tileY * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][1] + camera.tileBounds[camera.grid[tileY][tileX] - 1][3];
		}
		return result;
	}

	public boolean isSolidAt(int x, int y)
	{
		currentRoutine = "checkLeft";
		boolean inside = false;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		try {
			// Bounds with a left or top of 16 start at the tile's far edge, so those tiles never
			// count as containing the point.
			if (camera.grid[tileY][tileX] != 0 && camera.tileBounds[camera.grid[tileY][tileX] - 1][0] != 16 && camera.tileBounds[camera.grid[tileY][tileX] - 1][1] != 16) {
				if (tileX * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][0] <= x) {
					if (tileX * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][0] + camera.tileBounds[camera.grid[tileY][tileX] - 1][2] >= x) {
						if (tileY * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][1] <= y) {
							if (tileY * 16 + camera.tileBounds[camera.grid[tileY][tileX] - 1][1] + camera.tileBounds[camera.grid[tileY][tileX] - 1][3] >= y) {
								inside = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			mcMain.log(new StringBuffer().append("mmp.map[syt][sxt] : ").append(camera.grid[tileY][tileX]).toString());
		}
		return inside;
	}

	/**
	 * This keeps out-of-range coordinates on the nearest edge tile so tile lookups stay inside the
	 * map. Integer division truncates toward zero, so x from -15 to -1 already gives column 0.
	 */
	public int clampColumn(int column)
	{
		if (column < 0) {
			return 0;
		}
		if (column >= camera.columnCount) {
			return camera.columnCount - 1;
		}
		return column;
	}

	public int clampRow(int row)
	{
		if (row < 0) {
			return 0;
		}
		if (row >= camera.rowCount) {
			return camera.rowCount - 1;
		}
		return row;
	}

	public void keyPressed(int key)
	{
		if (gameState == 1111) {
			// any key resumes after an interruption
			try {
				if (musicEnabled && music != null) {
					music.start();
				}
			} catch (Exception e) {}
			// The key that resumes play is consumed. Clearing keyPending stops it from also acting in
			// the restored state.
			gameState = resumeState;
			keyPending = false;
			lastKey = 0;
		} else {
			if (gameState == 3) {}
			// Only one key is tracked at a time. A new press replaces the previous code, and
			// releasing any key clears it.
			keyPending = true;
			lastKey = key;
		}
	}

	public void keyReleased(int key)
	{
		keyPending = false;
		lastKey = 0;
	}

	private void setMenu()
	{
		currentRoutine = "setMenu";
		menuItems = new String[6];
		menuItems[0] = "\u5f00\u59cb\u6e38\u620f";
		menuItems[1] = "\u9009\u9879";
		menuItems[2] = "\u9ad8\u5206";
		menuItems[3] = "\u5e2e\u52a9";
		menuItems[4] = "\u5173\u4e8e";
		menuItems[5] = "\u9000\u51fa";
		menuIndex = 0;
		// Returning to the main menu clears the current stage back to -1.
		currentLevel = -1;
	}

	private void setGameOption()
	{
		currentRoutine = "setGameOption";
		menuItems = new String[2];
		menuItems[0] = "\u65b0\u6e38\u620f";
		menuItems[1] = "\u7ee7\u7eed";
		menuIndex = 0;
	}

	private void setWarning()
	{
		currentRoutine = "setWarning";
		messageLines = new String[3];
		messageLines[0] = "\u5f00\u59cb\u65b0\u7684\u6e38\u620f,\u4ee5\u524d";
		messageLines[1] = "\u4fdd\u5b58\u7684\u8fdb\u5ea6\u5c06\u4e22\u5931.";
		messageLines[2] = "\u662f\u5426\u7ee7\u7eed\uff1f";
		menuItems = new String[2];
		menuItems[0] = "\u662f";
		menuItems[1] = "\u5426";
		menuIndex = 0;
	}

	private void computeStageScore()
	{
		// Only stages 0, 2, 3, 6, 7 and 9 fill runStageScores, using slots 0 to 5 in that order.
		// Stages 2, 6 and 9 first add a bonus of 300, 350 or 400.
		switch (currentLevel) {
			case 0:
				// The total is the stage score plus 10 per item plus 100 per remaining life,
				// floored at 0. For example, 500 with 7 items and 2 lives gives 500 + 70 + 200 =
				// 770.
				stageTotalScore = stageScore + levelTimer * 10 + player.health * 100 > 0 ? stageScore + levelTimer * 10 + player.health * 100 : 0;
				runStageScores[0] = stageTotalScore;
				lastClearedLevel = 0;
				break;
			case 2:
				stageScore += 300;
				stageTotalScore = stageScore + levelTimer * 10 + player.health * 100 > 0 ? stageScore + levelTimer * 10 + player.health * 100 : 0;
				runStageScores[1] = stageTotalScore;
				lastClearedLevel = 2;
				break;
			case 3:
				stageTotalScore = stageScore + levelTimer * 10 + player.health * 100 > 0 ? stageScore + levelTimer * 10 + player.health * 100 : 0;
				runStageScores[2] = stageTotalScore;
				lastClearedLevel = 3;
				break;
			case 6:
				stageScore += 350;
				stageTotalScore = stageScore + levelTimer * 10 + player.health * 100 > 0 ? stageScore + levelTimer * 10 + player.health * 100 : 0;
				runStageScores[3] = stageTotalScore;
				lastClearedLevel = 6;
				break;
			case 7:
				stageTotalScore = stageScore + levelTimer * 10 + player.health * 100 > 0 ? stageScore + levelTimer * 10 + player.health * 100 : 0;
				runStageScores[4] = stageTotalScore;
				lastClearedLevel = 7;
				break;
			case 9:
				stageScore += 400;
				stageTotalScore = stageScore + levelTimer * 10 + player.health * 100 > 0 ? stageScore + levelTimer * 10 + player.health * 100 : 0;
				runStageScores[5] = stageTotalScore;
				// -1 marks that there is no stage after stage 9.
				lastClearedLevel = -1;
				break;
			default:
				// Levels 1, 4, 5 and 8 have no slot: their score carries into the level that
				// ends the stage, so the run total must not take the previous stage again.
				return;
		}
		runTotalScore += stageTotalScore;
		runTotalTime += stageTimeAllowance - levelTimer;
	}

	private void setGameOver()
	{
		currentRoutine = "setGameOver";
		menuItems = new String[2];
		menuItems[0] = "\u662f";
		menuItems[1] = "\u5426";
		menuIndex = 0;
		player.bowCount = 0;
		// This is always 0 because the timer is reset just above.
		savedBowCount = player.bowCount;
	}

	private void setAnimation()
	{
		currentRoutine = "setAnimation";
		menuItems = new String[4];
		menuItems[0] = "Bad Pete follows Mickey";
		menuItems[1] = "and Minnie to China and is";
		menuItems[2] = "determined to ruin their";
		menuItems[3] = "vacation for revenge";
		menuIndex = 0;
	}

	private void idle() {}

	private void setGamePause()
	{
		currentRoutine = "setGamePause";
		menuItems = new String[4];
		menuItems[0] = "\u8fd4\u56de\u6e38\u620f";
		menuItems[1] = "\u9009\u9879";
		menuItems[2] = "\u4e3b\u83dc\u5355";
		menuItems[3] = "\u5e2e\u52a9";
		menuIndex = 0;
	}

	private void setSetting()
	{
		currentRoutine = "setSetting";
		menuItems = new String[2];
		menuItems[0] = "\u58f0\u97f3";
		menuItems[1] = "\u63d0\u793a";
		menuIndex = 0;
	}

	private void setAbout()
	{
		currentRoutine = "setAbout";
		menuItems = new String[6];
		menuItems[0] = "\u661f\u6cb3-";
		menuItems[1] = "\u7c73\u5947\u957f\u57ce\u5927\u5192\u9669";
		menuItems[2] = "\u661f\u6cb3\u7248\u6743\u6240\u6709";
		menuItems[3] = "\u5ba2\u670d\u7535\u8bdd:00000000";
		menuItems[4] = "\u5ba2\u670d\u90ae\u7bb1:help@";
		menuItems[5] = "support.example";
	}

	/**
	 * The platform calls this when the canvas is hidden, so play pauses until a key is pressed.
	 */
	public void hideNotify() {
		pauseGame();
	}

	/**
	 * Pauses the game by stopping music and storing the previous state.
	 */
	public void pauseGame() {
		// The guard keeps a second pause from storing 1111 as the state to return to.
		if (gameState != 1111) {
			// Stop background music
			try {
				music.stop();
			} catch (Exception e) {
			}
			// Save current game state and pause
			resumeState = gameState;
			gameState = 1111;
		}
	}

	/** Does nothing when the canvas is shown. */
	public void showNotify() {
	}

	/** Loads music from a MIDI resource and prefetches the player. */
	public void loadMusic(String name, int loopCount) {
		if (musicEnabled) {
			try {
				InputStream stream = getClass().getResourceAsStream(name + ".mid");
				music = Manager.createPlayer(stream, "audio/midi");
				music.prefetch();
				// A loop count of -1 repeats the track indefinitely.
				music.setLoopCount(loopCount);
			} catch (Exception e) {
				music = null;
			}
		}
	}

	/** Starts the specified music file, loading it if necessary. */
	public void playMusic(String name, int loopCount) {
		// Play music if enabled
		if (musicEnabled) {
			try {
				if (music != null) {
					music.start();
				} else {
					// If loading fails, music stays null and start throws, which is swallowed, so
					// nothing plays.
					loadMusic(name, loopCount);
					music.start();
				}
			} catch (Exception e) {
			}
			try {
				// This blocks the calling thread for up to a second, but only when music is
				// enabled.
				synchronized (this) {
					wait(1000L); // Pause for a short duration
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/** Stops and releases the currently playing music. */
	public void stopMusic() {
		try {
			if (music != null) {
				music.close();
				// Clearing the reference makes the next playMusic load a fresh player.
				music = null;
			}
		} catch (Exception e) {
		}
	}

	/** Plays the background music for the current stage. */
	public void playStageMusic() {
		// Music changes only in state 3. A currentLevel outside 0 to 9 leaves the music stopped.
		switch (gameState) {
			case 3:
				stopMusic();
				switch (currentLevel) {
					case 0:
					case 4:
					case 5:
						playMusic("/010_bamboo", -1);
						break;
					case 1:
					case 8:
						playMusic("/011_greatwall", -1);
						break;
					case 2:
					case 6:
					case 9:
						playMusic("/013_boss", -1);
						break;
					case 3:
					case 7:
						playMusic("/012_broken", -1);
						break;
				}
				break;
		}
	}

	/** Opens the persistent record store. */
	private void openRecordStore() {
		try {
			saveStore = RecordStore.openRecordStore("rs", true);
		} catch (Exception e) {
			mcMain.log("rs error!!!");
		}
	}

	/** Closes the record store if open. */
	private void closeRecordStore() {
		try {
			if (saveStore != null)
				saveStore.closeRecordStore();
		} catch (Exception e) {
			mcMain.log("close rs error!!!");
		}
	}

	/** Saves game settings and progress to the record store. */
	private void saveData() {
		try {
			if (saveStore == null)
				saveStore = RecordStore.openRecordStore("rs", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(musicEnabled);
			dos.writeBoolean(hintsOn);
			dos.writeInt(lastClearedLevel);
			// The layout is two booleans, lastClearedLevel, then one bestStageScores/runStageScores pair per
			// slot, then four ints. runStageScores must be at least as long as bestStageScores.
			for (int i = 0; i < bestStageScores.length; i++) {
				dos.writeInt(bestStageScores[i]);
				dos.writeInt(runStageScores[i]);
			}
			dos.writeInt(bestTotalScore);
			dos.writeInt(cooldown);
			dos.writeInt(runTotalScore);
			dos.writeInt(runTotalTime);
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			// An empty store gets its first record added. After that, record 1 is overwritten, so
			// the store holds a single save.
			if (saveStore.getNumRecords() == 0)
				saveStore.addRecord(data, 0, data.length);
			else
				saveStore.setRecord(1, data, 0, data.length);
			data = null;
		} catch (Exception e) {
			mcMain.log("save rs error!!!");
		}
	}

	/** Loads game data from the record store. */
	private void loadData() {
		try {
			if (saveStore == null)
				saveStore = RecordStore.openRecordStore("rs", true);
			if (saveStore.getNumRecords() != 0) {
				// Record 1 is taken to be the one saveData wrote first. Fields are read in exactly
				// the order saveData writes them, so both methods must change together. A short or
				// stale record throws partway, leaving the earlier fields already overwritten.
				byte[] data = saveStore.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				musicEnabled = dis.readBoolean();
				hintsOn = dis.readBoolean();
				lastClearedLevel = dis.readInt();
				for (int i = 0; i < bestStageScores.length; i++) {
					bestStageScores[i] = dis.readInt();
					runStageScores[i] = dis.readInt();
				}
				bestTotalScore = dis.readInt();
				cooldown = dis.readInt();
				runTotalScore = dis.readInt();
				runTotalTime = dis.readInt();
				dis.close();
				bais.close();
				data = null;
			}
		} catch (Exception e) {
			mcMain.log("load rs error!!!");
		}
	}

	/** Resets high-score tracking data. */
	private void resetScores() {
		// bestStageScores, bestTotalScore and cooldown are left unchanged here.
		lastClearedLevel = -1;
		for (int i = 0; i < runStageScores.length; i++)
			runStageScores[i] = 0;
		runTotalScore = 0;
		runTotalTime = 0;
	}

	/** Updates scores and commits new best values to save data. */
	private void updateScores() {
		bestTotalScore = 0;
		for (int i = 0; i < bestStageScores.length; i++) {
			bestTotalScore += bestStageScores[i];
		}
		// If runTotalScore beats the sum, runStageScores becomes the new bestStageScores and is then
		// cleared. For example, bestStageScores {3,4} gives 7; with runTotalScore 9, bestTotalScore becomes
		// 9 and runTotalScore becomes 0.
		if (runTotalScore > bestTotalScore) {
			bestTotalScore = runTotalScore;
			runTotalScore = 0;
			for (int i = 0; i < bestStageScores.length; i++) {
				bestStageScores[i] = runStageScores[i];
				runStageScores[i] = 0;
			}
		}
		saveData();
	}

	/** Draws text with an outline for better readability against backgrounds. */
	private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
		// Draw a shadow/outline
		g.setColor(255, 214, 117); // Lighter edge
		g.drawString(text, x - 1, y - 1, anchor);
		g.setColor(150, 105, 5); // Darker edge
		g.drawString(text, x + 1, y + 1, anchor);
		// Draw main text
		g.setColor(249, 175, 6);
		// The main colour is drawn last so it sits over both offset edges.
		g.drawString(text, x, y, anchor);
	}
}
