import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that drives the game. gameState selects the loop: 3 is play, 4 is level
 * loading, and 2, 6, 7 and 13 are left to other screens. Key codes follow the Nokia FullCanvas
 * values for arrows and soft keys and the character codes for the keypad, so each action is bound
 * to both. For example, right arrow -4 and keypad '6' 54 do the same thing.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public boolean paused = false;
    /**
     * endLevel sets this to 0 before loading, and each advanceLoading adds 10.
     */
    public int loadingProgress = -41;
    public int loadingStep = 0;
    public int frameCount = 0;
    public int idleTimer;
    public boolean animating = false;
    public boolean fromSettings = false;
    public Image bg;
    public Image bg2;
    public int gameState = 0;
    private final int canvasWidth;
    private final int canvasHeight;
    private final int centerX;
    private final int centerY;
    /**
     * Static and starting at -1, so the first endLevel call loads level 0.
     */
    private static int levelIndex = -1;
    private int timeLeft;
    public Camera level;
    public Character player;
    public Menu effects;
    public BirdSet enemies;
    private String[] menuItems;
    private int menuIndex;
    public static boolean keyPressed = false;
    public static int lastKey = 0;
    private Image[] tiles;
    private Image[] fxImages;
    private short[] tileIndices;
    private Image backgroundImage;
    private short[] levelData;
    private Image overlayImage;
    private short[] layerTiles;
    private short[] layerFlags;
    private short[] objectData;
    private short[] objectOrder;
    private Image loadingImage;
    private Image loadingImage2;
    private String[] dialogTexts;
    public int scrollX;
    public int creditsOffset;
    private boolean[] dialogSeen;
    private int dialogIndex;
    public int textRow;
    public char[] textBuffer;
    private boolean pauseMenuActive;
    private long lastTickTime;
    private long lastUpPressTime;
    private boolean dialogActive;
    private int facing;
    private int stateCounter;
    private int scrollY;
    private String[] messages;
    public static String currentRoutine = "";
    private int itemCount;

    /**
     * Runs play until gameState leaves 3. Some checks return straight out of this method instead
     * of breaking out of the switch, and those returns leave keyPressed as it was.
     */
    private void processGame() {
        currentRoutine = "processGame";
        if (paused) {
            // coming back from a pause opens the pause menu again
            keyPressed = true;
            lastKey = -7;
        } else {
            pauseMenuActive = false;
        }
        while (gameState == 3) {
            if (dialogActive) {
                // an open dialog waits for the centre key
                if (keyPressed && lastKey == 53) {
                    dialogActive = false;
                    dialogSeen[dialogIndex] = true;
                }
            } else {
                // Only one second is taken off per pass, and the reference time is reset to now
                // rather than moved forward by 1000.
                if (System.currentTimeMillis() - lastTickTime >= 1000L) {
                    lastTickTime = System.currentTimeMillis();
                    timeLeft--;
                }
                if (keyPressed) {
                    switch (lastKey) {
                        case -11:
                        case -7:
                            pauseMenuActive = true;
                            stopMusic();
                            resetPositions();
                            initPauseMenu();
                            // The pause menu runs its own loop at about 20 ticks a second because
                            // of the 50 ms sleep. keyPressed is cleared on every tick, so each
                            // press is handled once.
                            while (pauseMenuActive) {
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
                                updatePauseMenu();
                                if (keyPressed) {
                                    switch (lastKey) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            resetPositions();
                                            // menuIndex 0 resumes play. The break only leaves the
                                            // switch, but the loop then ends because
                                            // pauseMenuActive is false.
                                            if (menuIndex == 0) {
                                                pauseMenuActive = false;
                                                paused = false;
                                                keyPressed = false;
                                                playStageMusic();
                                                break;
                                            }
                                            // Leaves play for state 2 and puts levelIndex back to
                                            // 0.
                                            if (menuIndex == 2) {
                                                resetLevel();
                                                levelIndex = 0;
                                                stopMusic();
                                                playMusic("/000_theme", -1);
                                                keyPressed = false;
                                                initMenu();
                                                gameState = 2;
                                                paused = false;
                                                fromSettings = false;
                                                repaint();
                                                pauseMenuActive = false;
                                                return;
                                            }
                                            // Leaves for state 6. fromSettings marks that the
                                            // screen was opened from the pause menu.
                                            if (menuIndex == 1) {
                                                stopMusic();
                                                playMusic("/000_theme", -1);
                                                keyPressed = false;
                                                initSettingMenu();
                                                gameState = 6;
                                                repaint();
                                                pauseMenuActive = false;
                                                fromSettings = true;
                                                return;
                                            }
                                            // Leaves for state 7 with the credits scrolled back to
                                            // the top.
                                            if (menuIndex == 3) {
                                                keyPressed = false;
                                                creditsOffset = 0;
                                                gameState = 7;
                                                pauseMenuActive = false;
                                                repaint();
                                                fromSettings = true;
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
                                keyPressed = false;
                                repaint();
                                sleep(50L);
                            }
                            break;
                        case -5:
                        case 53:
                            keyPressed = false;
                            lastKey = 0;
                            break;
                        case -4:
                        case 54:
                            // This is checked before gridCols moves, so only the step that leaves
                            // the centre column 4 resets stunTimer and currentSeq.
                            if (player.gridCols == 4) {
                                player.stunTimer = 0;
                                player.currentSeq = 0;
                            }
                            // Columns range over 0..8 when onGround is set and 1..7 otherwise.
                            // Only the step is limited, so a value already outside the range stays
                            // where it is.
                            if (player.onGround) {
                                if (player.gridCols < 8) {
                                    player.gridCols++;
                                }
                            } else if (player.gridCols < 7) {
                                player.gridCols++;
                            }
                            // While nothing below is blocked, bit 4 is set and rows fall toward 8.
                            // Otherwise rows snap back to 4.
                            if ((player.flags & 8) == 0 && (player.flags & 0x20) == 0) {
                                if (!player.isBottomCenterBlocked() && !player.isBottomRightBlocked()
                                        && !player.isBottomLeftBlocked()) {
                                    player.flags |= 4;
                                    if (player.gridRows < 8) {
                                        player.gridRows++;
                                    }
                                } else {
                                    player.gridRows = 4;
                                    player.flags &= ~4;
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            if (player.gridCols == 4) {
                                player.stunTimer = 0;
                                player.currentSeq = 0;
                            }
                            if (player.onGround) {
                                if (player.gridCols > 0) {
                                    player.gridCols--;
                                }
                            } else if (player.gridCols > 1) {
                                player.gridCols--;
                            }
                            if ((player.flags & 8) == 0 && (player.flags & 0x20) == 0) {
                                if (!player.isBottomCenterBlocked() && !player.isBottomRightBlocked()
                                        && !player.isBottomLeftBlocked()) {
                                    player.flags |= 4;
                                    if (player.gridRows < 8) {
                                        player.gridRows++;
                                    }
                                } else {
                                    player.gridRows = 4;
                                    player.flags &= ~4;
                                }
                            }
                            break;
                        case -2:
                        case 56:
                            // A blocked bottom-centre cell swallows the key without moving.
                            if (player.isBottomCenterBlocked()) {
                                keyPressed = false;
                                break;
                            }
                            if (player.onGround) {
                                if (player.gridRows < 8) {
                                    player.gridRows++;
                                }
                                break;
                            }
                            if (player.gridRows < 7) {
                                player.gridRows++;
                            }
                            break;
                        case -1:
                        case 50:
                            if ((player.flags & 0x20) == 0) {
                                // ignore repeated presses within 100 ms
                                if (System.currentTimeMillis() - lastUpPressTime < 100L) {
                                    lastUpPressTime = System.currentTimeMillis();
                                    return;
                                }
                                lastUpPressTime = System.currentTimeMillis();
                                if ((player.flags & 0x10) != 0) {
                                    return;
                                }
                                // The timed action starts only when one isn't running (bit 2) and
                                // the player isn't falling (bit 4). It also needs ground contact
                                // below or one of flags 0x800 to 0x4000.
                                if ((player.flags & 2) == 0 && (player.flags & 4) == 0
                                        && (player.isBottomCenterBlocked() || player.isBottomRightBlocked()
                                                || player.isBottomLeftBlocked()
                                                || (player.flags & 0x1000) != 0
                                                || (player.flags & 0x800) != 0
                                                || (player.flags & 0x2000) != 0
                                                || (player.flags & 0x4000) != 0)) {
                                    // Assigning 0 wipes every other flag, including 4, 8, 0x20 and
                                    // 0x80, before bit 2 is set.
                                    player.flags = 0;
                                    player.flags |= 2;
                                    if (player.onGround) {
                                        player.gridRows = player.flagNone;
                                        player.comboIndex = 0;
                                        // Sets the length of the action in idle passes: 5 when
                                        // onGround is set, 4 otherwise. See the countdown below.
                                        player.knockback = 5;
                                    } else {
                                        player.gridRows = player.flagNone;
                                        player.comboIndex = 0;
                                        player.knockback = 4;
                                    }
                                }
                                keyPressed = false;
                                lastKey = 0;
                                break;
                            } else {
                                // With flag 0x20 set, up moves a row up instead. The floor is row
                                // 0 when onGround is set and row 1 otherwise.
                                if (player.onGround) {
                                    if (player.gridRows > 0) {
                                        player.gridRows--;
                                    }
                                    break;
                                }
                                if (player.gridRows > 1) {
                                    player.gridRows--;
                                }
                            }
                            break;
                        case 35:
                            keyPressed = false;
                            lastKey = 0;
                            break;
                        case 42:
                            // Toggles onGround and swaps the tile set to match. This changes the
                            // column and row limits used above.
                            if (!player.onGround) {
                                player.onGround = true;
                                player.upgradeTiles();
                            } else {
                                player.onGround = false;
                                player.downgradeTiles();
                            }
                            keyPressed = false;
                            lastKey = 0;
                            break;
                        case 48:
                            // Runs only when facingLeft is set and isBossFx is not. facingLeft is
                            // cleared here, so the key cannot fire again until something sets it.
                            if (player.facingLeft && !player.isBossFx) {
                                if ((player.flags & 0x10) == 0 && (player.flags & 0x20) == 0) {
                                    player.phase = 0;
                                    // Keeps the flags as they were before bit 0x80 is added.
                                    facing = player.flags;
                                    player.flags |= 0x80;
                                    player.facingLeft = false;
                                    player.dashTimer = player.moveWait;
                                    // A moveWait of 0 gives the slower variant: speed 4, horiSpeed
                                    // 32 and actionTimer -5. Any other value gives speed 5,
                                    // horiSpeed 60 and actionTimer 0.
                                    if (player.dashTimer == 0) {
                                        player.currentSpeed = 4;
                                        player.actionTimer = -5;
                                        player.horiSpeed = 32;
                                    } else {
                                        player.currentSpeed = 5;
                                        player.actionTimer = 0;
                                        player.horiSpeed = 60;
                                    }
                                    if (player.upDown == 0) {
                                        player.vertiSpeed = 1;
                                    } else {
                                        player.vertiSpeed = -1;
                                    }
                                }
                            }
                            keyPressed = false;
                            break;
                        case 49:
                            if ((player.flags & 0x10) != 0) {
                                return;
                            }
                            if ((player.flags & 2) == 0) {
                                // If the player is in the air with none of the blocking flags set,
                                // the key is just consumed. With flag 0x20 set, an upDown of 0
                                // skips this and lets the action start.
                                if (!player.isBottomCenterBlocked() && !player.isBottomLeftBlocked()
                                        && !player.isBottomRightBlocked()
                                        && ((player.flags & 0x20) == 0 || player.upDown != 0)
                                        && (player.flags & 0x1000) == 0
                                        && (player.flags & 0x800) == 0
                                        && (player.flags & 0x2000) == 0
                                        && (player.flags & 0x4000) == 0) {
                                    keyPressed = false;
                                    lastKey = 0;
                                } else if (!player.isLeftCenterBlocked()) {
                                    player.flags = 0;
                                    player.flags |= 2;
                                    if (player.onGround) {
                                        player.gridRows = player.flagNone;
                                        player.comboIndex = 0;
                                        player.knockback = 5;
                                    } else {
                                        player.gridRows = player.flagNone;
                                        player.comboIndex = 0;
                                        player.knockback = 4;
                                    }
                                    player.gridCols = 1;
                                }
                            }
                            keyPressed = false;
                            break;
                        case 51:
                            if ((player.flags & 0x10) != 0) {
                                return;
                            }
                            if ((player.flags & 2) == 0) {
                                if (!player.isBottomCenterBlocked() && !player.isBottomLeftBlocked()
                                        && !player.isBottomRightBlocked()
                                        && ((player.flags & 0x20) == 0 || player.upDown != 8192)
                                        && (player.flags & 0x1000) == 0
                                        && (player.flags & 0x800) == 0
                                        && (player.flags & 0x2000) == 0
                                        && (player.flags & 0x4000) == 0) {
                                    keyPressed = false;
                                    lastKey = 0;
                                } else if (!player.isRightCenterBlocked()) {
                                    player.flags = 0;
                                    player.flags |= 2;
                                    if (player.onGround) {
                                        player.gridRows = player.flagNone;
                                        player.comboIndex = 0;
                                        player.knockback = 5;
                                    } else {
                                        player.gridRows = player.flagNone;
                                        player.comboIndex = 0;
                                        player.knockback = 4;
                                    }
                                    // Pins the column to 7, on the right.
                                    player.gridCols = 7;
                                }
                            }
                            keyPressed = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    // The action countdown advances only on passes with no key pressed. With
                    // knockback 5, comboIndex goes 0 to 4 over four passes and bit 2 clears on the
                    // fifth.
                    if ((player.flags & 2) != 0) {
                        if (player.comboIndex < player.knockback - 1) {
                            player.comboIndex++;
                        } else {
                            player.flags &= ~2;
                        }
                    } else {
                        if (!player.isBottomCenterBlocked() && !player.isBottomLeftBlocked()
                                && !player.isBottomRightBlocked()
                                && (player.flags & 8) == 0
                                && (player.flags & 0x20) == 0
                                && (player.flags & 0x1000) == 0
                                && (player.flags & 0x800) == 0
                                && (player.flags & 0x2000) == 0
                                && (player.flags & 0x4000) == 0) {
                            player.flags |= 4;
                        } else {
                            player.flags &= ~4;
                        }
                        if ((player.flags & 4) != 0) {
                            if (player.gridRows < 8) {
                                player.gridRows++;
                            }
                        } else {
                            // drift back to the centre cell
                            player.gridRows = 4;
                            // Columns drift one step per pass toward 4, so column 7 is back in the
                            // centre after three passes.
                            if (player.gridCols > 4) {
                                player.gridCols--;
                            } else if (player.gridCols < 4) {
                                player.gridCols++;
                            }
                            player.flags &= ~4;
                        }
                    }
                }
                // A pass that left state 3 skips the updates but still repaints once before the
                // loop ends.
                if (gameState == 3) {
                    updatePlayer();
                    updateEnemies();
                    updateObjects();
                    updateGame();
                }
            }
            repaint();
            serviceRepaints();
        }
    }

    private void initPlayer() {
        player.frameIndex = 9;
    }

    /**
     * Moves to the next level. Levels 0..9 are loaded, and after the tenth the game goes to state
     * 13.
     */
    private void endLevel() {
        stopMusic();
        scrollX = 0;
        scrollY = 0;
        resetLevel();
        mcMain.log("endLevel() method excuted! level : " + levelIndex);
        levelIndex++;
        if (levelIndex <= 9) {
            gameState = 4;
            resetPositions();
            // Progress goes 0, then 10 after the first step, then 20 after level setup.
            loadingProgress = 0;
            loadingStep = 0;
            advanceLoading();
            initLevelState();
            // A fresh set of six flags per level. dialogIndex must stay below 6.
            dialogSeen = new boolean[6];
            initPlayer();
            advanceLoading();
            gameState = 3;
            // Levels share music tracks; for example, 0, 4 and 5 use the same one.
            switch (levelIndex) {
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
            // Back to -1, so the next endLevel call starts again at level 0.
            levelIndex = -1;
        }
    }

    /**
     * serviceRepaints forces the paint to happen now, so the bar updates even though loading runs
     * on this thread.
     */
    private void advanceLoading() {
        loadingProgress += 10;
        repaint();
        serviceRepaints();
    }
}
