import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas; the drawing code assumes a 176 by 208 screen and resets the clip to that
 * full area after each clipped draw.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public boolean paused = false;
    public boolean gameOver = false;

    public int gameState = 0;
    private final int tileSize;
    private final int canvasHeight;
    /**
     * Static, so every instance shares it; the starting -1 matches none of the level cases (4, 7,
     * 9) tested below.
     */
    private static int levelIndex = -1;
    private final int maxLevels;
    private int levelCount;

    public Camera level;
    public Menu effects;
    public SnakeSet missiles;
    public Hud hud;
    public Effects effects2;
    public BirdSet enemies;
    public Enemy dog;

    public Image backImage;
    public Image backgroundImage;
    public Image overlayImage;
    public Image fontImage;
    public Image buttonImage;
    private Image[] imgMonsterFrames;
    private Image[] images;
    private Image[] altFrames;
    private boolean loaded;
    private short[] tileIndices;
    private Image backgroundImage4;
    private Image cloudImage;
    private short[] levelData;
    private Image hudImage2;
    private Image cloudImage2;
    private short[] activeFlags;
    private short[] mkDieSprite;
    private short[] animIndices;
    private Image backgroundImage2;
    private Image fontImage2;
    private short[] dogSprite;
    private short[] angles;

    public int score2;
    private int lives;
    public int phase;

    private int animFrame;
    private int pointsTotal;
    private int timer;

    private int bubbleY;

    private String[] menuItems;
    private String[] dialogB;
    private String[] dialogC;

    private String[] messageLines;
    // name of the draw step in progress, for tracing
    public static String currentStep = "";

    private int[] bestTimes;

    /**
     * Draws every sprite group in a fixed order, so later groups paint over earlier ones. Pixels
     * are 16-bit ARGB 4444 shorts and are drawn with transparency on.
     */
    private void drawEnemys(DirectGraphics graphics) {
        currentStep = "drawEnemys";

        if (effects != null) {
            for (int i = 0; i < effects.enemyCount; i++) {

                if (!effects.enemyActive[i]) {

                    // A sprite is drawn while any part of it may be on screen: from one sprite
                    // width left of the camera up to the 176-pixel right edge.
                    if (effects.enemyX[i] > level.cameraX - effects.W2 && effects.enemyX[i] < level.cameraX + 176) {

                        if (effects.enemyFrame[i] == effects.baseFrame[i]) {

                            // Frames are stacked in the sheet, each 20 by 11 shorts, so frame n
                            // starts at n * 220. Frame 2 starts at offset 440, with a scan length
                            // of 20.
                            graphics.drawPixels(effects.wideSheet, true, effects.enemyAnimFrame[i] * 20 * 11, 20, effects.enemyX[i] - level.cameraX, effects.enemyY[i] - level.cameraY, 20, 11, effects.enemyTransform[i], 4444);
                        } else {
                            graphics.drawPixels(effects.tallSheet, true, effects.enemyAnimFrame[i] * effects.W2 * effects.H2, effects.W2, effects.enemyX[i] - level.cameraX, effects.enemyY[i] - level.cameraY, effects.W2, effects.H2, effects.enemyTransform[i], 4444);
                        }
                    }
                } else if (effects.enemyKind[i] % 2 == 1) {
                    // drawn on odd frames only, so the sprite blinks

                    if (effects.enemyX[i] > level.cameraX - effects.W2 && effects.enemyX[i] < level.cameraX + 176) {

                        graphics.drawPixels(effects.smallSheet, true, 0, effects.W3, effects.enemyX[i] - level.cameraX, effects.enemyY[i] - level.cameraY, effects.W3, effects.H3, effects.enemyTransform[i], 4444);
                    }
                }
            }
        }

        if (missiles != null) {
            for (int i = 0; i < missiles.snakeCount; i++) {

                if (!missiles.snakeActive[i]) {

                    if (missiles.snakeX[i] > level.cameraX - missiles.W1 && missiles.snakeX[i] < level.cameraX + 176) {

                        graphics.drawPixels(missiles.snakeSheet, true, missiles.snakeFrame[i] * missiles.W1 * missiles.H1, missiles.W1, missiles.snakeX[i] - level.cameraX, missiles.snakeY[i] - level.cameraY, missiles.W1, missiles.H1, missiles.snakeTransform[i], 4444);
                    }
                } else if (missiles.snakeKind[i] % 2 == 1) {

                    if (missiles.snakeX[i] > level.cameraX - missiles.W1 && missiles.snakeX[i] < level.cameraX + 176) {

                        // Raised by the tall sprite's height, then lowered by tailExtra, so its
                        // bottom lines up near the normal sprite's feet.
                        graphics.drawPixels(missiles.longSheet, true, 0, missiles.W2, missiles.snakeX[i] - level.cameraX, missiles.snakeY[i] - level.cameraY - missiles.H2 + missiles.tailExtra, missiles.W2, missiles.H2, missiles.snakeTransform[i], 4444);
                    }
                }

                // The tail has no on-screen check; the clip keeps off-screen parts from showing.
                if (missiles.snakeHasTail[i]) {
                    graphics.drawPixels(missiles.tailSheet, true, 0, missiles.W3, missiles.tailX[i] - level.cameraX, missiles.tailY[i] - level.cameraY, missiles.W3, missiles.H3, missiles.tailTransform[i], 4444);
                }
            }
        }

        if (hud != null) {
            for (int i = 0; i < hud.hudCount; i++) {

                if (hud.hudX[i] > level.cameraX - hud.W1 && hud.hudX[i] < level.cameraX + 176) {

                    graphics.drawPixels(hud.hudSheet, true, hud.hudFrame[i] * hud.W1 * hud.H1, hud.W1, hud.hudX[i] - level.cameraX, hud.hudY[i] - level.cameraY, hud.W1, hud.H1, hud.hudTransform[i], 4444);
                }

                if (hud.hudVisible[i]) {
                    // table row gives the frame column and the height, centred vertically
                    graphics.drawPixels(hud.hudSheet2, true, hud.W2 * hud.hudTable[hud.hudIndex[i]][1], hud.W2, hud.hudX2[i] - level.cameraX, hud.hudY2[i] - level.cameraY - hud.hudTable[hud.hudIndex[i]][3] / 2, hud.W2, hud.hudTable[hud.hudIndex[i]][3], hud.hudTransform2[i], 4444);
                }
            }
        }

        if (effects2 != null) {
            for (int i = 0; i < effects2.effectCount; i++) {

                if (!effects2.effectFlagged[i]) {

                    if (!effects2.effectHidden[i]) {

                        if (effects2.effectX[i] > level.cameraX - effects2.W1 && effects2.effectX[i] < level.cameraX + 176) {

                            graphics.drawPixels(effects2.effectSheetB, true, effects2.effectFrame[i] * effects2.W1 * effects2.H1, effects2.W1, effects2.effectX[i] - level.cameraX, effects2.effectY[i] - level.cameraY, effects2.W1, effects2.H1, effects2.effectTransform[i], 4444);
                        }
                    }
                } else if (effects2.effectKind[i] % 2 == 1) {

                    if (effects2.effectX[i] > level.cameraX - effects2.W1 && effects2.effectX[i] < level.cameraX + 176) {

                        graphics.drawPixels(effects2.effectSheetA, true, 0, effects2.W2, effects2.effectX[i] - level.cameraX, effects2.effectY[i] - level.cameraY, effects2.W2, effects2.H2, effects2.effectTransform[i], 4444);
                    }
                }

                // Marks are culled with their own width, W3, and are drawn even when the effect
                // itself is flagged.
                if (effects2.markX[i] > level.cameraX - effects2.W3 && effects2.markX[i] < level.cameraX + 176) {

                    if (effects2.markOn[i] && !effects2.markHidden[i]) {

                        graphics.drawPixels(effects2.markSheet, true, 0, effects2.W3, effects2.markX[i] - level.cameraX, effects2.markY[i] - level.cameraY, effects2.W3, effects2.H3, 0, 4444);
                    }
                }
            }
        }

        // Pending entries use the same sheets and sizes as the effects above, and have no mark.
        if (effects2 != null) {
            for (int i = 0; i < effects2.pendingCount; i++) {

                if (!effects2.pendingFlag[i]) {

                    if (effects2.pendingX[i] > level.cameraX - effects2.W1 && effects2.pendingX[i] < level.cameraX + 176) {

                        graphics.drawPixels(effects2.effectSheetB, true, effects2.pendingFrame[i] * effects2.W1 * effects2.H1, effects2.W1, effects2.pendingX[i] - level.cameraX, effects2.pendingY[i] - level.cameraY, effects2.W1, effects2.H1, effects2.pendingTransform[i], 4444);
                    }
                } else if (effects2.pendingKind[i] % 2 == 1) {

                    if (effects2.pendingX[i] > level.cameraX - effects2.W1 && effects2.pendingX[i] < level.cameraX + 176) {
                        graphics.drawPixels(effects2.effectSheetA, true, 0, effects2.W2, effects2.pendingX[i] - level.cameraX, effects2.pendingY[i] - level.cameraY, effects2.W2, effects2.H2, effects2.pendingTransform[i], 4444);
                    }
                }
            }
        }

        if (dog != null) {

            // The flags are checked in order, so flying wins over hurt. The hurt sprite appears
            // only on level 9. On other levels a hurt dog falls through to the normal sprite.
            if ((dog.dogFlags & dog.FLAG_FLYING) != 0) {
                graphics.drawPixels(dog.dogSheetBig, true, 0, dog.W1, dog.dogX - level.cameraX, dog.dogY - level.cameraY - dog.H1 + dog.dogHeightExtra, dog.W1, dog.H1, dog.dogTransform, 4444);

            } else if ((dog.dogFlags & dog.FLAG_HURT) != 0 && levelIndex == 9) {

                if (dog.dogFrame % 2 == 1) {
                    graphics.drawPixels(dog.dogSheetHit, true, 0, dog.W3, dog.dogX - level.cameraX, dog.dogY - level.cameraY - dog.H3 + dog.dogHeightExtra, dog.W3, dog.H3, dog.dogTransform, 4444);
                }

            } else {

                // While bubbleY is below 100 the normal sprite is forced to 8192, the
                // horizontal-flip value, instead of the dog's own transform.
                if (bubbleY < 100) {
                    graphics.drawPixels(dog.dogSheet, true, dog.dogAnimFrame * dog.W2 * dog.H2, dog.W2, dog.dogX - level.cameraX, dog.dogY - level.cameraY, dog.W2, dog.H2, 8192, 4444);
                } else {
                    graphics.drawPixels(dog.dogSheet, true, dog.dogAnimFrame * dog.W2 * dog.H2, dog.W2, dog.dogX - level.cameraX, dog.dogY - level.cameraY, dog.W2, dog.H2, dog.dogTransform, 4444);
                }

                // Minions are drawn only in this branch, so they vanish while the dog is flying or
                // shown hurt.
                for (int i = 0; i < dog.minionCount; i++) {

                    if (dog.minionActive[i]) {

                        if (dog.minionKind[i] == 0) {
                            // Minion images come from enemies, so enemies must be set whenever the
                            // dog has active minions.
                            graphics.drawPixels(enemies.pixelsA, true, 0, enemies.W1, dog.minionX[i] - level.cameraX, dog.minionY[i] - level.cameraY, enemies.W1, enemies.H1, dog.minionTransform[i], 4444);

                        } else {
                            graphics.drawPixels(enemies.pixelsB, true, 0, enemies.W2, dog.minionX[i] - level.cameraX, dog.minionY[i] - level.cameraY, enemies.W2, enemies.H2, dog.minionTransform[i], 4444);
                        }
                    }
                }
            }
        }
    }

    private void drawWorld(Graphics graphics) {

        if (levelIndex == 4) {

            // on alternate frames, redraw one tile column with its animated cell
            if (level.flip) {

                for (int i = 4; i <= 12; i++) {
                    graphics.setClip(level.TILE * 17 - level.cameraX, i * level.TILE - level.cameraY, level.TILE, level.TILE);

                    // blockImage is a vertical strip of tile cells, and the cell index is the grid
                    // value minus 10. For a value of 12 the image moves up 2 * TILE, so the third
                    // cell falls inside the clip.
                    graphics.drawImage(level.blockImage, level.TILE * 17 - level.cameraX, i * level.TILE - level.cameraY - ((level.tileGrid[i][17] - 10) * level.TILE), 0);

                    graphics.setClip(0, 0, 176, 208);
                }
            }
            // Toggled on every call, so the column is redrawn only every second frame.
            level.flip = !level.flip;

        } else if (levelIndex == 7) {

            if (level.flip) {

                for (int i = 0; i <= 12; i++) {
                    // Same animated column as level 4, but at column 77 and covering rows 0 to 12.
                    graphics.setClip(level.TILE * 77 - level.cameraX, i * level.TILE - level.cameraY, level.TILE, level.TILE);
                    graphics.drawImage(level.blockImage, level.TILE * 77 - level.cameraX, i * level.TILE - level.cameraY - (level.TILE * (level.tileGrid[i][77] - 10)), 0);
                    graphics.setClip(0, 0, 176, 208);
                }
            }
            level.flip = !level.flip;
        }

        for (int i = 0; i < level.ropeCount; i++) {

            // Rope y is not offset by cameraY; only the right screen edge and the rope's limit are
            // checked.
            if (level.ropeX[i] < level.cameraX + 176 && level.ropeY[i] < level.ropeLimit[i]) {
                graphics.drawImage(level.ropeImage, level.ropeX[i] - level.cameraX, level.ropeY[i], 0);
            }

            if (level.ropeFlag[i]) {
                graphics.drawImage(level.ropeImage, level.ropeX[i] - level.cameraX, level.ropeY[i], 0);
            }
        }

        for (int i = 0; i < enemies.birdCount; i++) {

            if (enemies.birdX[i] > level.cameraX - 25 && enemies.birdX[i] < level.cameraX + 176) {
                graphics.drawImage(enemies.birdImage, enemies.birdX[i] - level.cameraX, enemies.birdY[i] - level.cameraY, 0);

                if (!enemies.birdHit[i]) {
                    graphics.drawImage(enemies.birdShadow, enemies.birdX[i] - level.cameraX + 3, enemies.birdY[i] - level.cameraY + 1, 0);

                    // three-cell strip, each cell shown for three ticks
                    switch (pointsTotal % 9) {
                        case 0:
                        case 1:
                        case 2:
                            graphics.setClip(enemies.birdX[i] - level.cameraX + 7, enemies.birdY[i] - level.cameraY - 6, 10, 13);
                            graphics.drawImage(enemies.heartImage, enemies.birdX[i] - level.cameraX + 7, enemies.birdY[i] - level.cameraY - 6, 0);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // The cells sit side by side at widths 10, 8 and 12 (starting at 0, 10
                            // and 18). Shifting the image left by a cell's start puts that cell in
                            // the clip, and the clip's x offset (7, 8 or 6) centres cells of
                            // different widths.
                            graphics.setClip(enemies.birdX[i] - level.cameraX + 8, enemies.birdY[i] - level.cameraY - 6, 8, 13);
                            graphics.drawImage(enemies.heartImage, enemies.birdX[i] - level.cameraX + 8 - 10, enemies.birdY[i] - level.cameraY - 6, 0);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            graphics.setClip(enemies.birdX[i] - level.cameraX + 6, enemies.birdY[i] - level.cameraY - 6, 12, 13);
                            graphics.drawImage(enemies.heartImage, enemies.birdX[i] - level.cameraX + 6 - 18, enemies.birdY[i] - level.cameraY - 6, 0);
                            break;
                        default:
                            break;
                    }
                    // Resets the clip so the next drawImage is not cut to the heart cell.
                    graphics.setClip(0, 0, 176, 208);

                    pointsTotal++;

                    // The wrap happens at 101, which is not a multiple of 9. Values 99 and 100
                    // already show cell 0, so after the reset cell 0 stays up for five ticks.
                    if (pointsTotal > 100) {
                        pointsTotal = 0;
                    }
                }
            }
        }

        for (int i = 0; i < enemies.stoneCount; i++) {

            // The 34-pixel left margin lets a stone partly off the left edge still be drawn.
            if (enemies.stoneX[i] > level.cameraX - 34 && enemies.stoneX[i] < level.cameraX + 176) {
                graphics.drawImage(enemies.stoneImage, enemies.stoneX[i] - level.cameraX, enemies.stoneY[i] - level.cameraY, 0);

                if (!enemies.stoneHit[i]) {
                    graphics.drawImage(enemies.stoneShadow, enemies.stoneX[i] - level.cameraX + 8, enemies.stoneY[i] - level.cameraY + 2, 0);

                    switch (animFrame % 9) {
                        case 0:
                        case 1:
                        case 2:
                            graphics.setClip(enemies.stoneX[i] - level.cameraX + 8, enemies.stoneY[i] - level.cameraY - 8, 22, 21);
                            graphics.drawImage(enemies.starImage, enemies.stoneX[i] - level.cameraX + 8, enemies.stoneY[i] - level.cameraY - 8, 0);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // Star cells are 22, 13 and 19 wide, starting at 0, 22 and 35 in the
                            // strip. Each offset pulls the chosen cell under the clip at x + 8, +
                            // 13 or + 10.
                            graphics.setClip(enemies.stoneX[i] - level.cameraX + 13, enemies.stoneY[i] - level.cameraY - 8, 13, 21);
                            graphics.drawImage(enemies.starImage, enemies.stoneX[i] - level.cameraX + 13 - 22, enemies.stoneY[i] - level.cameraY - 8, 0);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            graphics.setClip(enemies.stoneX[i] - level.cameraX + 10, enemies.stoneY[i] - level.cameraY - 8, 19, 21);
                            graphics.drawImage(enemies.starImage, enemies.stoneX[i] - level.cameraX + 10 - 35, enemies.stoneY[i] - level.cameraY - 8, 0);
                            break;
                        default:
                            break;
                    }
                    graphics.setClip(0, 0, 176, 208);
                    // Like pointsTotal, this advances per visible, unhit stone and wraps at 101,
                    // so cell 0 also runs five ticks across the wrap.
                    animFrame++;

                    if (animFrame > 100) {
                        animFrame = 0;
                    }
                }
            }
        }
    }

}
