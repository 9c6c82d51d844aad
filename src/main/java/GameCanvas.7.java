import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas driven by its own thread. run() ticks about every 20 ms, and 176x208 is the
 * full clip that every block below restores.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public boolean paused = false;
    public int cursorX = -24;
    public int cursorY = 150;
    public int dogX = -41;
    public int updateSnakes = 150;
    public int frameIndex2 = 0;
    public int animFrame2 = 0;
    public int frameCount = 0;
    public int blinkFrame = 0;
    public boolean gameOver = false;
    public int idleTimer;
    public boolean animating = false;
    public boolean fromSettings = false;
    public Image backgroundImage;
    public Image fontImage;
    public Image overlayImage;
    private mcMain midlet;
    /**
     * Selects the handler that run() dispatches to: 2 processMenu, 3 processGame, 6 settings, 7
     * help, 8 rank, 9 about, 10 level select, 11 warning, 12 startGame, 13 exitToMenu, 88 final,
     * 101 result, 103 ending, 104 game over, 105 credits, 1111 suspended.
     */
    public int gameState = 0;
    private final int screenWidth;
    private final int screenHeight;
    private static int levelIndex = -1;
    private int stepCount;
    public Level level;
    public Hero player;
    public Scene scene;
    public Enemies enemies;
    private String[] menuItems;
    private int menuIndex;
    public static boolean actionTriggered = false;
    public static int lastKey = 0;
    private Image[] frameImages;
    private Image[] altFrames;
    private boolean spritesReady;
    private Image cloudImage2;
    private Image backgroundImage4;
    private Image cloudImage;
    private short[] dogSprite;
    private short[] colData;
    private short[] downTiles;
    private short[] animIndices;
    private short[] tileData;
    private Image backgroundImage2;
    private short[] upTiles;
    private short[] bgTiles;
    private short[] angles;
    private String[] aboutLines;
    public int lives;
    public int helpScroll;
    public int inputDelay;
    private int textOffset;
    private boolean firstFrame;
    private long lastTime;
    private String[] messageLines;
    public static Player music;
    public boolean musicEnabled;
    public static String screenName = "";
    private boolean effectsOn;
    private int highlightIndex;
    private int[] bestTimes;

    /**
     * Draws items, the HUD box, the countdown frame and the fire effect. Every clip set here is
     * put back to the full screen before the next block draws.
     */
    private void drawFrame(DirectGraphics dg, Graphics g) {
        for (int k = 0; k < level.itemCount; k++) {
            // Items are treated as 102 pixels wide with a 9 pixel offset and culled against the
            // 176 pixel view. Example: scrollX 200 and scrollData 100 give 211 > 200 and 109 <
            // 376, so the item is drawn at x -91.
            if (level.scrollData[k] + 9 + 102 > level.scrollX
                    && level.scrollData[k] + 9 < level.scrollX + 176) {
                g.drawImage(level.itemImage,
                        level.scrollData[k] + 9 - level.scrollX,
                        level.itemY[k] - level.scrollY, 0);
            }
        }

        if (player.lives) {
            g.drawImage(enemies.hudFrame, 1, 180, 0);
            if (player.paused == 0) {
                // raw 10x10 pixel block in 4444 ARGB format
                dg.drawPixels(enemies.pixels, true, 0,
                        10, 5, 185,
                        10, 10, 0, 4444);
            } else {
                // Only a 19x21 window of faceImage shows; the -34 offset decides which part of the
                // image falls inside it.
                g.setClip(1, 178, 19, 21);
                g.drawImage(enemies.faceImage, -34, 178, 0);
                // Restores the full clip; later drawing assumes nothing is clipped.
                g.setClip(0, 0, 176, 208);
            }
        }
        if (enemies.countdown > 0) {
            // Clip coordinates in this block are relative to the translated origin, which follows
            // textX across the screen as the level scrolls.
            g.translate(enemies.textX - level.scrollX - 40, 0);
            // countdown % 10 picks one of five frames, each held for two consecutive values, so
            // the sequence repeats every ten counts. Each frame is cut out of digitImage by a clip
            // and a negative image offset.
            switch (enemies.countdown % 10) {
                case 0: /* FALLTHROUGH */
                case 1:
                    g.setClip(18, enemies.textY - level.scrollY, 44, 42);
                    g.drawImage(enemies.digitImage, -(57 * 1) - 19,
                            enemies.textY - level.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 2: /* FALLTHROUGH */
                case 3:
                    g.setClip(31, enemies.textY - level.scrollY, 18, 42);
                    g.drawImage(enemies.digitImage, -(57 * 1) + 12,
                            enemies.textY - level.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 4: /* FALLTHROUGH */
                case 5:
                    g.setClip(33, enemies.textY - level.scrollY, 14, 42);
                    g.drawImage(enemies.digitImage, -(57 * 1) + 28,
                            enemies.textY - level.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 6: /* FALLTHROUGH */
                case 7:
                    g.setClip(31, enemies.textY - level.scrollY, 18, 42);
                    g.drawImage(enemies.digitImage, -(57 * 1) + 44,
                            enemies.textY - level.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
                case 8: /* FALLTHROUGH */
                case 9:
                    g.setClip(18, enemies.textY - level.scrollY, 44, 42);
                    g.drawImage(enemies.digitImage, 57 - 39,
                            enemies.textY - level.scrollY, 0);
                    g.setClip(0, 0, 176, 208);
                    break;
            }
            // Must undo the translate exactly, or everything drawn later in the frame shifts.
            g.translate(-(enemies.textX - level.scrollX - 40), 0);
            g.setClip(0, 0, 176, 208);
        }

        if (player.fireCooldown < 65) {
            int baseX = 95, baseY = 140;
            // fireCooldown below 65 gives an index of 0 to 12, each held for five values, and the
            // cases pair indices so each picture lasts ten values. Example: 27 gives 5, drawn by
            // case 4/5. Case 13 is never reached from below 65. Values -1 to -4 truncate to 0;
            // lower values match no case and draw nothing.
            switch (player.fireCooldown / 5) {
                case 0:
                    g.setClip(baseX - 40, baseY - 50, 126, 80);
                    // The -314 and +314 cancel, so the image's left edge sits on the clip's left
                    // edge at x 55.
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 314
                            + 314, (baseY - 50) - 40, 0);
                    break;
                case 1:
                    g.setClip(baseX - 60, baseY - 100, 77, 120);
                    g.drawImage(enemies.digitImages[0], (baseX - 60) - 440
                            + 314, (baseY - 100), 0);
                    break;
                case 2: /* FALLTHROUGH */
                case 3:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 40);
                    g.drawImage(enemies.digitImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 50, 0);
                    g.setClip(baseX - 30, baseY - 60, 24, 25);
                    g.drawImage(enemies.digitImages[1], (baseX - 30) - 29,
                            (baseY - 60) - 8, 0);
                    break;
                case 4: /* FALLTHROUGH */
                case 5:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 40);
                    g.drawImage(enemies.digitImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 50, 0);
                    g.setClip(baseX - 30, baseY - 65, 29, 33);
                    g.drawImage(enemies.digitImages[1], baseX - 30, baseY - 65,
                            0);
                    break;
                case 6: /* FALLTHROUGH */
                case 7:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(enemies.digitImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 65, baseY - 95, 24, 25);
                    g.drawImage(enemies.digitImages[1], (baseX - 65) - 29,
                            (baseY - 95) - 8, 0);
                    break;
                case 8: /* FALLTHROUGH */
                case 9:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(enemies.digitImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 65, baseY - 95, 29, 33);
                    g.drawImage(enemies.digitImages[1], baseX - 65, baseY - 95,
                            0);
                    break;
                case 10: /* FALLTHROUGH */
                case 11:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(enemies.digitImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 80, baseY - 135, 24, 25);
                    g.drawImage(enemies.digitImages[1], (baseX - 80) - 29,
                            (baseY - 135) - 8, 0);
                    break;
                case 12: /* FALLTHROUGH */
                case 13:
                    g.setClip(baseX - 40, baseY - 90, 74, 101);
                    g.drawImage(enemies.digitImages[0], (baseX - 40) - 517
                            + 314, (baseY - 90) - 19, 0);
                    g.setClip(baseX - 30, baseY - 80, 30, 30);
                    g.drawImage(enemies.digitImages[0], (baseX - 30) - 591
                            + 314, (baseY - 80) - 90, 0);
                    g.setClip(baseX - 80, baseY - 135, 29, 33);
                    g.drawImage(enemies.digitImages[1], baseX - 80, baseY - 135,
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
        initMenu();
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
                    updateScroll();
                    processSetting();
                    break;
                case 7:
                    updateScroll();
                    processHelp();
                    break;
                case 8:
                    updateScroll();
                    processRank();
                    break;
                case 9:
                    updateScroll();
                    processAbout();
                    break;
                case 10:
                    updateScroll();
                    processLevelSelect();
                    break;
                case 11:
                    updateScroll();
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
                    advanceDemo();
                    processResult();
                    break;
                case 103:
                    updateScroll();
                    processEnding();
                    break;
                case 104:
                    processGameOver();
                    break;
                case 105:
                    updateScroll();
                    processCredits();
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

    private void updateScroll() {
        // The menu waits 120 frames and then steps every third frame; other screens step every
        // frame once frameCount reaches 20.
        if (gameState == 2 ? frameCount >= 120 && frameCount % 3 == 0 : frameCount >= 20) {
            frameIndex2++;
            if (frameIndex2 > 3) {
                frameIndex2 = 0;
            }
            animFrame2++;
            if (animFrame2 > 3) {
                animFrame2 = 0;
            }
            // dogX moves 15 per step; from -41 it passes 176 after 15 steps (184), and only then
            // does cursorX start moving.
            dogX += 15;
            updateSnakes = 150;
            if (dogX >= 176) {
                cursorX += 15;
                cursorY = 160;
            }
            // Once both are past the right edge they restart at -41 and frameCount returns to 0,
            // so the starting delay applies again before the next pass.
            if (dogX >= 176 && cursorX >= 176) {
                dogX = -41;
                cursorX = -41;
                frameCount = 0;
            }
        }
    }

    /**
     * Same sweep as updateScroll for the result screen, at y 75 and without the 120 frame wait.
     */
    private void advanceDemo() {
        // Frames follow frameCount directly instead of being counted up, so they stay in step with
        // it.
        frameIndex2 = frameCount % 4;
        animFrame2 = frameCount % 4;

        if (frameCount >= 20) {
            dogX += 15;
            updateSnakes = 65;
            if (dogX >= 176) {
                cursorX += 15;
                cursorY = 75;
            }
            if (dogX >= 176 && cursorX >= 176) {
                dogX = -41;
                cursorX = -41;
                frameCount = 0;
            }
        }
    }

    /**
     * Blocks until gameState leaves 2, handling keys, animation and painting itself. menuIndex
     * wraps in both directions.
     */
    private void processMenu() {
        screenName = "processMenu";
        helpScroll = 0;
        int n = 0;

        while (gameState == 2) {
            if (actionTriggered) {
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
                        resetPositions();
                        switch (menuIndex) {
                            case 0:
                                initGameOptionMenu();
                                gameState = 10;
                                break;
                            case 1:
                                initSettingMenu();
                                gameState = 6;
                                break;
                            case 2:
                                gameState = 8;
                                break;
                            case 3:
                                gameState = 7;
                                break;
                            case 4:
                                initAboutText();
                                gameState = 9;
                                break;
                            case 5:
                                stopMusic();
                                saveData();
                                closeRecordStore();
                                gameOver = true;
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

            updateScroll();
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
        }
    }

    public void resetPositions() {
        cursorX = -24;
        cursorY = 150;
        dogX = -41;
        updateSnakes = 150;
        frameCount = 0;
        // In state 101 the sweep starts part-way and frameCount starts at 20, so advanceDemo moves
        // from the first tick instead of waiting 20 frames.
        if (gameState == 101) {
            cursorX = -16;
            cursorY = 75;
            dogX = 20;
            updateSnakes = 65;
            frameCount = 20;
        }
    }

    private void processLevelSelect() {
        screenName = "processMenu";

        if (actionTriggered) {
            switch (lastKey) {
                case -2:
                case '8':
                    // With highlightIndex -1, up and down do not move the selection; the wrap
                    // checks only pull an out-of-range menuIndex back.
                    if (highlightIndex != -1) {
                        menuIndex++;
                    }
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case -1:
                case '2':
                    if (highlightIndex != -1) {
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
                            // With a highlightIndex set, this entry goes through the warning
                            // screen (state 11) first; otherwise it starts at once in state 12.
                            if (highlightIndex != -1) {
                                initWarning();
                                gameState = 11;
                                break;
                            }

                            initAnimation();
                            gameState = 12;
                            break;
                        case 1:
                            stopMusic();
                            // levelIndex is static; it starts at -1 and is set back to -1 after
                            // the last ending.
                            levelIndex = highlightIndex;
                            skipSetup();
                            gameState = 101;
                            // gameState becomes 101 first so resetPositions picks the in-level
                            // start positions.
                            resetPositions();
                            break;
                    }
                    break;
                case -11:
                case -7:
                    initMenu();
                    gameState = 2;
                    break;
            }
            keyReleased(lastKey);
            idleTimer = 49;
        }
    }

    private void processWarning() {
        screenName = "processWarning";

        if (actionTriggered) {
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
                    resetPositions();
                    switch (menuIndex) {
                        case 0:
                            resetScores();
                            initAnimation();
                            gameState = 12;
                            break;
                        case 1:
                            initMenu();
                            gameState = 2;
                            break;
                    }
                    break;
                case -11:
                case -7:
                    initMenu();
                    gameState = 2;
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
        // resetPositions reads gameState, so it must run after gameState is set to 101. Called
        // earlier, it would load the menu positions instead of cursorX -16, dogX 20, frameCount
        // 20.
        resetPositions();
        inputDelay = 0;
        repaint();
        serviceRepaints();
        midlet.hideLoading();
    }

    private void processResult() {
        if (actionTriggered) {
            switch (lastKey) {
                case -1:
                case '2':
                    // Only clamps: up raises a negative lives to 0, down caps it at 7 (11 - 4).
                    // Example: lives 9 gives 4 + 9 = 13, so it becomes 7.
                    if (lives <= -1) {
                        lives = 0;
                    }
                    inputDelay = 0;
                    break;
                case -2:
                case '8':
                    if (4 + lives >= 11) {
                        lives = 11 - 4;
                    }
                    inputDelay = 0;
                    break;
                case -6:
                case -5:
                case '5':
                    resetPositions();
                    endLevel2();
                    break;
            }
            keyReleased(lastKey);
        }
    }

    private void processEnding() {
        // For levels 1, 4, 5 and 8, endLevel2 runs on every tick without waiting for a key.
        if (levelIndex == 1 || levelIndex == 4 || levelIndex == 5 || levelIndex == 8) {

            endLevel2();
        } else {
            if (actionTriggered) {
                switch (lastKey) {
                    case -6:
                    case -5:
                    case '5':
                        resetPositions();
                        // Level 9 plays the ending tune, goes to state 13 and clears levelIndex to
                        // -1. Any other level saves and goes on through skipSetup.
                        if (levelIndex == 9) {
                            stopMusic();
                            playMusic("/030_ending", 1);
                            prepareLevel();
                            gameState = 13;
                            levelIndex = -1;
                        } else {
                            saveData();
                            skipSetup();
                            // Same order as startGame: state first, then resetPositions.
                            gameState = 101;
                            resetPositions();
                        }
                        break;
                }
                keyReleased(lastKey);
            }
        }
    }

    private void processCredits() {
        if (actionTriggered) {
            switch (lastKey) {
                case -6:
                case -5:
                case '5':
                    resetPositions();
                    updateScores();
                    initMenu();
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
        blinkFrame = frameCount % 2;

        screenName = "processGameOver";

        if (actionTriggered) {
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
                            levelIndex--;
                            skipSetup();
                            // State is set before resetPositions so the in-level positions are
                            // used.
                            gameState = 101;
                            resetPositions();
                            break;
                        case 1:
                            saveData();
                            initMenu();
                            gameState = 2;
                            stopMusic();
                            playMusic("/000_theme", -1);
                            break;
                    }
                    break;
                case -11:
                case -7:
                    initMenu();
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
        screenName = "processSetting";

        if (actionTriggered) {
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
                            effectsOn = !effectsOn;
                            break;
                    }
                    break;
                case -11:
                case -7:
                    resetPositions();

                    // When settings were opened from a game, back returns to state 3 paused with
                    // music stopped. fromSettings is cleared so a later visit from the menu
                    // returns to the menu.
                    if (fromSettings) {
                        stopMusic();
                        paused = true;
                        fromSettings = false;
                        gameState = 3;
                    } else {
                        initMenu();
                        gameState = 2;
                    }
                    break;
            }
            keyReleased(lastKey);
            idleTimer = 49;
        }
    }

    private void processHelp() {
        screenName = "processHelp";

        if (actionTriggered) {
            switch (lastKey) {
                case -2:
                case '8':
                    helpScroll += 1;
                    // helpScroll stays within 0 to 120.
                    if (helpScroll >= 120) {
                        helpScroll = 120;
                    }
                    inputDelay = 0;
                    break;
                case -1:
                case '2':
                    helpScroll -= 1;
                    if (helpScroll <= -1) {
                        helpScroll = 0;
                    }
                    inputDelay = 0;
                    break;
                case -11:
                case -7:
                    resetPositions();
                    // As in settings, a visit opened from a game returns to it paused and clears
                    // fromSettings.
                    if (fromSettings) {
                        paused = true;
                        fromSettings = false;
                        gameState = 3;
                        repaint();
                    } else {
                        initMenu();
                        gameState = 2;
                    }

            }
            keyReleased(lastKey);
        }
    }

    private void processAbout() {
        screenName = "processAbout";

        if (actionTriggered) {
            switch (lastKey) {
                case -11:
                case -7:
                    resetPositions();
                    initMenu();
                    gameState = 2;
                    break;
            }

            keyReleased(lastKey);
        }
    }

    private void processRank() {
        screenName = "processRank";

        if (actionTriggered) {
            switch (lastKey) {
                case -11:
                case -7:
                    resetPositions();
                    initMenu();
                    gameState = 2;
                    break;
            }

            keyReleased(lastKey);
        }
    }

    private void processFinal() {
        screenName = "processFinal";

        // menuItems is rebuilt on every tick while this screen shows; any key returns to the main
        // menu with the theme restarted.
        menuItems = new String[1];
        menuItems[0] = "congratulation!";

        if (actionTriggered) {
            initMenu();
            gameState = 2;
            stopMusic();
            playMusic("/000_theme", -1);
            keyReleased(lastKey);

        }
    }
}
