import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Static, so it always refers to the most recently constructed canvas.
	 */
	public static GameCanvas instance;
	public boolean paused = false;
	public int doodleX = -24;
	public int doodleY = 150;
	public int rabbitX = -41;
	public int updateSnakes = 150;
	public int frameIndex22 = 0;
	public int animFrame22 = 0;
	public int frameCount = 0;
	public int blinkCounter = 0;
	public int blinkPhase = 0;
	public int extraFlag = 0;
	public boolean gameOver = false;
	public int idleTimer;
	public boolean animating = false;
	public boolean levelEnded = false;
	public Image heartImage;
	public Image backgroundImage2;
	public Image backgroundImage3;
	public Image dogImage;
	public Image backgroundImage;
	public Image pauseImage;
	public Image fontImage;
	public Image overlayImage;
	public Image tileImage;
	public int frameIndex = 0;
	private mcMain midlet;
	public int gameState = 0;
	private final int stateMenu = 2;
	private final int stateOption = 3;
	private final int stateHelp = 4;
	private final int viewWidth = 6;
	private final int statePause = 7;
	private final int frameWidth = 8;
	private final int tileSize = 9;
	private final int stateScores = 10;
	private final int stateLoad = 11;
	private final int stateSave = 12;
	private final int maxItems = 13;
	private final int screenWidth = 88;
	private final int keyLeft = 101;
	private final int keyRight = 103;
	private final int canvasHeight = 104;
	private final int keyDown = 105;
	/**
	 * Static, so the value outlives any single canvas and a new canvas does not reset it.
	 */
	private static int currentLevel = -1;
	private int volume;
	private final int baseY = 68;
	private final int keyJump = 15;
	private int levelTimer;
	public Camera camera;
	public Character player;
	public Menu effects;
	public SnakeSet snakeSet;
	public Hud hud;
	public Effects effects2;
	public BirdSet enemies;
	public Enemy dog;
	/**
	 * Symmetric around index 4: mapping[4] is 0, and mapping[4 - k] equals -mapping[4 + k], for
	 * example mapping[0] = -8 and mapping[8] = 8.
	 */
	private static final byte[] mapping = { -8, -4, -2, -1, 0, 1, 2, 4, 8 };
	private String[] messages;
	private int menuIndex;
	private Font font;
	private Font titleFont;
	public static boolean debugMode = false;
	public static int lastKey = 0;
	private Image logoImage;
	private Image[] menuImages;
	private Image[] menuImages1;
	private Image[] gameImages;
	private Image[] gameImages1;
	private Image[] frames;
	private Image[] enemyImages;
	private Image[] offImages;
	private Image[] imgFrames2;
	private Image[] images;
	private Image[] gameImages2;
	private Image[] frames2;
	private boolean isLoaded;
	private int backIndex;
	private Image[] backImages;
	private short[] tileIndices;
	private short[] levelData1;
	private Image tilesImage;
	private Image imageb4;
	public Image imageb3;
	public Image imageb2;
	private Image imageb1;
	private short[] levelData2;
	private short[] decorData2;
	private short[] decorData3;
	private Image bgImage0;
	private Image bgImage1;
	private Image ladderImage;
	private Image cupImage;
	private Image fgImage0;
	private Image ladderImage1;
	private short[] fgroundData1;
	private Image bgImage5;
	private short[] fgroundData6;
	private short[] fgroundData7;
	private short[] fgroundData8;
	private short[] fgroundData9;
	private short[] mkTrFrames;
	private short[] mkHitFrames;
	private short[] mkDieFrames;
	private short[] teeFrames;
	private Image flashLifeImage;
	private short[] mfFrames;
	private short[] fpfFrames;
	private short[] endFrames;
	private short[] bowFrames;
	private Image dragonImage1;
	private Image imghealth1;
	private Image imghealth2;
	private short[] fgroundData11;
	private short[] fgroundData12;
	private short[] fgroundData13;
	private Image nimbus;
	private String[] dialogA;
	private String[] dialogB;
	private String[] dialogC;
	private String[] dialogD;
	private String[] dialogE;
	private String[] dialogF;
	public int helpScroll;
	public int dialogIndex;
	public int collectIndex;
	private boolean[] marks;
	private int markIndex;
	private int frameCounter;
	public int[] animationX;
	public int phase;
	public String statusText;
	public char[] textBuffer;
	private final int randomSeed;
	private int deathTimer;
	private int pointsTotal;
	private int timer;
	private boolean firstFrame;
	private boolean loading;
	private long lastSecondTime;
	private long frameTime;
	private boolean needRedraw;
	private int facing;
	private int deathCount;
	private int comboLevel;
	private int stompFrame;
	private int comboTimer;
	private int lastStompCount;
	private int mapWidthPixels;
	private String[] messageLines;
	private int messageTimer;
	public static Player music;
	public boolean musicEnabled;
	/**
	 * Static, like currentLevel, and shared by every canvas instance.
	 */
	public static String stage = "";
	private RecordStore saveStore;
	private boolean effectsOn;
	private int highlightIndex;
	private int[] buttonStates;
	private int totalScore;
	private int cooldown;
	private int[] bestTimes;
	private int bulletCount;
	private int animFrame;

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
		for (int i = 0; i < menuImages1.length; i++) {
			menuImages1[i] = loadImage("/menu/menu1" + i + ".png");
		}
		for (int i = 0; i < gameImages.length; i++) {
			gameImages[i] = loadImage("/menu/game0" + i + ".png");
		}
		for (int i = 0; i < gameImages1.length; i++) {
			gameImages1[i] = loadImage("/menu/game1" + i + ".png");
		}
		for (int i = 0; i < frames.length; i++) {
			frames[i] = loadImage("/menu/option0" + i + ".png");
		}
		for (int i = 0; i < enemyImages.length; i++) {
			enemyImages[i] = loadImage("/menu/option1" + i + ".png");
		}
		for (int i = 0; i < imgFrames2.length; i++) {
			imgFrames2[i] = loadImage("/menu/on" + i + ".png");
		}
		for (int i = 0; i < offImages.length; i++) {
			offImages[i] = loadImage("/menu/off" + i + ".png");
		}
		// Pause entries 1 and 3 share their images with the main menu
		for (int i = 0; i < images.length; i++) {
			if (i != 1 && i != 3) {
				images[i] = loadImage("/menu/pause0" + i + ".png");
			} else {
				// Relies on menuImages being filled by the loop above; moving this loop earlier
				// would copy nulls into entries 1 and 3.
				images[i] = menuImages[i];
			}
		}
		for (int i = 0; i < gameImages2.length; i++) {
			if (i != 1 && i != 3) {
				gameImages2[i] = loadImage("/menu/pause1" + i + ".png");
			} else {
				// Same reuse as above, taken from menuImages1, which must already be loaded.
				gameImages2[i] = menuImages1[i];
			}
		}
		for (int i = 0; i < frames2.length; i++) {
			frames2[i] = loadImage("/menu/button" + i + ".png");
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
		backgroundImage = loadImage("/lt/b1.png");
		pauseImage = loadImage("/lt/b2.png");
		tileImage = loadImage("/lt/greatwall.png");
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
			tileIndices = loadSprite(68, 15, 14, "/time");
			levelData1 = loadSprite(4, 50, 2, "/numbers");
			tilesImage = Image.createImage("/tiles60.png");
			imageb4 = Image.createImage("/water.png");
			imageb3 = Image.createImage("/fhtb.png");
			imageb2 = Image.createImage("/fhtc.png");
			imageb1 = Image.createImage("/stone.png");
			levelData2 = loadSprite(16, 48, 16, "/bmb");
			decorData2 = loadSprite(10, 10, 11, "/tmt");
			decorData3 = loadSprite(22, 20, 10, "/tmtb");
			bgImage0 = Image.createImage("/tmtBag.png");
			bgImage1 = Image.createImage("/tmt.png");
			ladderImage = Image.createImage("/tmt1.png");
			cupImage = Image.createImage("/eggBag.png");
			fgImage0 = Image.createImage("/egg.png");
			ladderImage1 = Image.createImage("/egg1.png");
			fgroundData1 = loadSprite(10, 10, 6, "/egg");
			bgImage5 = Image.createImage("/bulletsalver.png");
			fgroundData6 = loadSprite(20, 20, 7, "/eggb");
			fgroundData7 = loadSprite(15, 8, 16, "/eggbl");
			fgroundData8 = loadSprite(24, 476, 32, "/mickey");
			fgroundData9 = loadSprite(34, 48, 26, "/mickey_dp");
			mkTrFrames = loadSprite(31, 64, 26, "/mkTr");
			mkHitFrames = loadSprite(32, 56, 32, "/mkHit");
			mkDieFrames = loadSprite(25, 26, 32, "/mkDie");
			teeFrames = loadSprite(16, 26, 8, "/tee");
			flashLifeImage = Image.createImage("/flashlife.png");
			mfFrames = loadSprite(48, 16, 16, "/mf");
			fpfFrames = loadSprite(48, 16, 14, "/fpf");
			endFrames = loadSprite(16, 25, 10, "/end");
			bowFrames = loadSprite(19, 22, 16, "/bow");
			dragonImage1 = Image.createImage("/dragon0.png");
			imghealth1 = Image.createImage("/dragon1.png");
			imghealth2 = Image.createImage("/heart1.png");
			fgroundData11 = loadSprite(35, 217, 32, "/dog");
			fgroundData12 = loadSprite(41, 41, 32, "/dogHited");
			fgroundData13 = loadSprite(36, 37, 29, "/dogDie");
			nimbus = Image.createImage("/peter.png");
		} catch (Exception e) {
			mcMain.log("loadPicRes():" + e.getMessage());
		}
	}

	/**
	 * Every image array must be allocated before loadMenuImages runs, since its loops take their
	 * bounds from the array lengths; an unallocated array would throw there.
	 */
	public GameCanvas(mcMain midlet1) {
		menuIndex = 0;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		menuImages = new Image[6];
		menuImages1 = new Image[6];
		gameImages = new Image[2];
		gameImages1 = new Image[2];
		frames = new Image[2];
		enemyImages = new Image[2];
		offImages = new Image[2];
		imgFrames2 = new Image[2];
		images = new Image[4];
		gameImages2 = new Image[4];
		frames2 = new Image[4];

		isLoaded = false;
		// Starting at 2 means an out-of-range index before any valid call resolves to
		// backImages[2].
		backIndex = 2;
		backImages = new Image[3];

		dialogA = new String[] { "啊！又是坏彼得！", "米奇必须把米妮救", "回来。" };
		dialogB = new String[] { "米奇能看到远处的", "坏彼得了。加油，", "米奇！追上他！" };
		dialogC = new String[] { "真糟糕，又让坏彼", "得跑掉了！米奇绝", "不放弃！" };
		dialogD = new String[] { "坏彼得跑不远的。", "米奇，振作起来！" };
		dialogE = new String[] { "真可惜，又让坏彼", "得溜走了。隐约看", "见长城的尽头……" };
		dialogF = new String[] { "来到长城的尽头。", "米奇加油，救回心", "爱的米妮！" };

		helpScroll = 0;
		dialogIndex = 0;
		collectIndex = 0;
		animationX = new int[150];
		phase = 0;

		statusText = "                 \u5e2e\u52a9    \u7c73\u59ae\u5728\u957f\u57ce\u4e0a\u88ab\u574f\u5f7c\u5f97\u6293\u8d70\u4e86\u3002\u7c73\u5947\u5fc5\u987b\u514b\u670d\u91cd\u91cd\u969c\u788d\uff0c\u6253\u8d25\u5404\u79cd\u654c\u4eba\uff0c\u4ece\u574f\u5f7c\u5f97\u624b\u91cc\u628a\u7c73\u59ae\u6551\u56de\u6765\u3002\u6e38\u620f\u7684\u76ee\u6807\u662f\u6253\u8d25\u654c\u4eba\uff0c\u4e89\u53d6\u6700\u9ad8\u5206\uff0c\u5230\u8fbe\u5173\u5e95\u3002&\u52a8\u4f5c\u63a7\u5236&\u7c73\u5947\u5728\u4e0d\u540c\u60c5\u51b5\u53ef\u4ee5\u6709\u4e0d\u540c\u52a8\u4f5c\u3002&\u8d70\uff1a\u65b9\u5411\u952e\u5de6\u6216\u53f3\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09&\u8df3\uff1a\u65b9\u5411\u952e\u4e0a\u6216\u6570\u5b57\u952e\u201c2\u201d\u3002\u5411\u4e0a\u8df3\u3002\u5728\u7a7a\u4e2d\u53ef\u4ee5\u7528\u5de6\u53f3\u952e\u63a7\u5236\u65b9\u5411\u3002&\u659c\u4e0a\u8df3\uff1a\u6570\u5b57\u952e\u201c1\u201d\u6216\u201c3\u201d\u3002\u5411\u5de6\u4e0a\u6216\u53f3\u4e0a\u8df3\u3002&\u722c\u884c\uff1a\u65b9\u5411\u952e\u5de6\u6216\u53f3\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09\u3002\u5f53\u7c73\u5947\u9047\u5230\u96a7\u9053\u65f6\uff0c\u4ed6\u4f1a\u81ea\u52a8\u722c\u884c\u8fc7\u53bb\u3002&\u6500\u5899\uff1a\u65b9\u5411\u952e\u4e0a\u6216\u4e0b\uff08\u6570\u5b57\u952e\u201c2\u201d\u6216\u201c8\u201d\uff09\u3002\u7c73\u5947\u53ef\u4ee5\u8df3\u5230\u7ad6\u76f4\u7684\u5899\u58c1\u4e0a\u5e76\u4e0a\u4e0b\u6500\u722c\u3002\u5728\u5899\u4e0a\u4f7f\u7528\u5de6\u53f3\u65b9\u5411\u952e\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09\u6216\u6570\u5b57\u952e\u201c1\u201d\u6216\u201c3\u201d\u53ef\u4ee5\u8df3\u79bb\u5899\u9762\u3002&\u60ac\u6302\uff1a\u65b9\u5411\u952e\u5de6\u6216\u53f3\uff08\u6570\u5b57\u952e\u201c4\u201d\u6216\u201c6\u201d\uff09\u3002\u7c73\u5947\u53ef\u4ee5\u60ac\u6302\u5728\u67d0\u4e9b\u77f3\u677f\u4e0b\u9762\u5e76\u80fd\u5de6\u53f3\u79fb\u52a8\u3002\u6309\u65b9\u5411\u952e\u4e0b\uff08\u6570\u5b57\u952e\u201c8\u201d\uff09\u53ef\u4ee5\u8df3\u4e0b\u6765\u3002&\u653b\u51fb\uff1a\u6570\u5b57\u952e\u201c0\u201d\u3002\u7c73\u5947\u53ef\u4ee5\u6361\u8d77\u86cb\u6216\u897f\u7ea2\u67ff\u6765\u6295\u5411\u654c\u4eba\u3002\u4f46\u662f\u6bcf\u6b21\u53ea\u80fd\u643a\u5e26\u5e76\u4f7f\u7528\u4e00\u4e2a\u86cb\u6216\u897f\u7ea2\u67ff\u3002\u7c73\u5947\u4e5f\u53ef\u4ee5\u8df3\u5230\u5c0f\u86c7\u7684\u5934\u4e0a\u628a\u5b83\u8e29\u6655\u3002&\u654c\u4eba&\u6e38\u620f\u4e2d\u6709\u591a\u79cd\u654c\u4eba\u3002\u4e0e\u654c\u4eba\u63a5\u89e6\u6216\u88ab\u654c\u4eba\u53d1\u5c04\u7684\u5b50\u5f39\u5c04\u4e2d\uff0c\u7c73\u5947\u90fd\u4f1a\u53d7\u4f24\u3002\u6709\u4e9b\u654c\u4eba\u662f\u4e0d\u80fd\u6253\u8d25\u7684\u3002\u7c73\u5947\u5fc5\u987b\u5de7\u5999\u5730\u8eb2\u907f\u4ed6\u4eec\u3002&\u7269\u54c1&\u997a\u5b50\uff1a\u6062\u590d\u5f88\u5c11\u7684\u751f\u547d\u3002&\u7c73\u59ae\u7684\u8774\u8776\u7ed3\uff1a\u5956\u52b1\u7279\u522b\u5206\u6570\u5e76\u6062\u590d\u8f83\u591a\u7684\u751f\u547d\u3002\u6536\u96c6\u5b8c\u6bcf\u5173\u6240\u6709\u7684\u8774\u8776\u7ed3\u8fd8\u4f1a\u5f97\u5230\u66f4\u591a\u5956\u52b1\u3002&\u52a0\u901f\u7fc5\u8180\uff1a\u53ef\u4ee5\u8ba9\u7c73\u5947\u5728\u4e00\u5b9a\u7684\u65f6\u95f4\u5185\u884c\u52a8\u901f\u5ea6\u52a0\u5feb\u5e76\u5904\u4e8e\u65e0\u654c\u72b6\u6001\u3002&\u751f\u547d\u503c&\u5c4f\u5e55\u4e0a\u7684\u4e09\u9897\u7ea2\u8272\u7684\u7c73\u5947\u5934\u50cf\u4ee3\u8868\u7c73\u5947\u7684\u4e09\u6761\u547d\u3002\u7c73\u5947\u6700\u591a\u53ea\u80fd\u6709\u4e09\u6761\u547d\u3002\u5f53\u4e00\u4e2a\u5934\u50cf\u7684\u989c\u8272\u5168\u90e8\u53d8\u6210\u9ed1\u8272\u65f6\uff0c\u7c73\u5947\u5c06\u5931\u53bb\u4e00\u6761\u547d\u3002\u5f53\u7c73\u5947\u4e22\u6389\u4e00\u6761\u547d\u65f6\uff0c\u4ed6\u5c06\u4ece\u5f53\u524d\u5173\u6700\u8fd1\u7684\u5b58\u76d8\u70b9\u518d\u751f\u51fa\u6765\u3002 \u5982\u679c\u4e09\u6761\u547d\u90fd\u6d88\u8017\u5b8c\u4e86\uff0c\u6e38\u620f\u5c31\u7ed3\u675f\u4e86\uff0c\u4f60\u53ea\u80fd\u4ece\u8fd9\u5173\u7684\u8d77\u70b9\u91cd\u65b0\u5f00\u59cb\u3002&\u4fdd\u5b58\u548c\u7ee7\u7eed&\u6e38\u620f\u5728\u6bcf\u5173\u5b8c\u6210\u540e\u81ea\u52a8\u4fdd\u5b58\u3002\u4ece\u4e3b\u83dc\u5355\u4e2d\u9009\u62e9\u201c\u5f00\u59cb\u6e38\u620f\u201d\uff0c\u7136\u540e\u9009\u62e9\u201c\u7ee7\u7eed\u201d\uff0c\u6e38\u620f\u5c06\u4ece\u4f60\u4e0a\u6b21\u901a\u8fc7\u7684\u5173\u5361\u540e\u5f00\u59cb\u3002&\u9ad8\u5206\u699c&\u6e38\u620f\u7684\u5206\u6570\u662f\u6839\u636e\u4f60\u6d88\u8017\u7684\u65f6\u95f4\u3001\u6253\u8d25\u7684\u654c\u4eba\u548c\u7279\u6b8a\u7269\u54c1\u7684\u6536\u96c6\u6765\u8ba1\u7b97\u7684\u3002\u5f53\u4f60\u5b8c\u6210\u6e38\u620f\u6240\u6709\u5173\u5361\u540e\uff0c\u4f60\u7684\u603b\u5206\u6570\u548c\u6bcf\u5173\u7684\u5206\u6570\u5c06\u663e\u793a\u5728\u4e3b\u83dc\u5355\u4e2d\u7684\u201c\u9ad8\u5206\u699c\u201d\u4e2d\u3002 \u5f53\u4f60\u518d\u6b21\u5b8c\u6210\u5168\u90e8\u6e38\u620f\u65f6\uff0c\u5982\u679c\u4f60\u7684\u65b0\u7684\u6e38\u620f\u603b\u5206\u8d85\u8fc7\u4e86\u539f\u6765\u7684\u8bb0\u5f55\uff0c\u5b83\u5c06\u88ab\u8bb0\u5f55\u5230\u9ad8\u5206\u699c\u4e2d\u5e76\u5237\u65b0\u4f60\u4ee5\u524d\u7684\u8bb0\u5f55\uff1b\u5982\u679c\u6ca1\u6709\u8d85\u8fc7\uff0c\u9ad8\u5206\u699c\u4e2d\u7684\u8bb0\u5f55\u4ecd\u5c06\u662f\u4f60\u4e0a\u6b21\u7684\u5206\u6570\u3002&\u9009\u9879&\u5728\u4e3b\u83dc\u5355\u201c\u9009\u9879\u201d\u4e2d\uff0c\u4f60\u53ef\u4ee5\u5f00\u542f\u6216\u5173\u95ed\u6e38\u620f\u7684\u97f3\u4e50\u3002&\u6e38\u620f\u4e2d\u53f3\u8f6f\u952e\u6682\u505c\u3002\u795d\u4f60\u65c5\u9014\u6109\u5feb\uff01";
		// The characters are copied from statusText once; later changes to statusText do not
		// update this buffer.
		textBuffer = statusText.toCharArray();

		// randomSeed is a blank final, so every constructor must assign it exactly once.
		randomSeed = 1111;

		loading = false;
		messageLines = null;

		musicEnabled = true;

		saveStore = null;

		effectsOn = true;

		// Starts at -1, which is outside the valid index range of the six-entry buttonStates
		// array.
		highlightIndex = -1;
		buttonStates = new int[6];
		bestTimes = new int[6];

		// instance is published before any loading starts, so code reached from the load calls
		// below can already see this canvas through the static field.
		midlet = midlet1;
		instance = this;
		loadImages();
		loadMenuImages();
		// Called once after each of the three loading stages: menu images, then background and
		// game images, then the record store and saved data.
		midlet1.loader.load();
		loadBackImages();
		loadGameImages();
		midlet1.loader.load();
		openRecordStore();
		loadData();
		midlet1.loader.load();
	}
}
