import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    
    private final int baseY;
    public int phase;
    public int frameIndex = 0;
    private RecordStore saveStore;
    private int[] bestTimes;
    public Camera level;
    public BirdSet enemies;
    private int timeLeft;               // Timer value in seconds, negative when over time
    private short baseSpeeds[];
    private short tileIndices[];
    private short digitPixels[];        // Pixels for the timer digits
    private Font font;
    private String[] labels;
    /**
     * Holds the draw step in progress, set on entry to each draw method. drawSprites stores
     * "drawItems".
     */
    public static String currentStep = "";
    
    // --- Images ---
    public Image backgroundImage2;
    public Image backgroundImage3;
    private Image backgroundImage4;
    private Image hudImage;
    private Image buttonImage;
    
    private short angles[];
    private Image[] images;
    private int score;

    /**
     * Draws a border (width + 2) rows of 16 px tall, with its top at offsetX. Only the side rows
     * count in width. The frame's left edge is 13, held in y.
     */
    public void drawFrame(Graphics g, int width, int offsetX) {
        int x = 0;
        int y = 13;
        int currentY = offsetX; 

        // Top Row
        x = y;
        // Each piece is cut from backgroundImage3. Translating by minus the source column,
        // clipping at the destination and drawing at x puts source column 23 at screen x 13, 17 px
        // wide. The translate and clip are undone after every piece.
        g.translate(-23, 0); g.setClip(x + 23, currentY, 17, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(23, 0); g.setClip(0, 0, 176, 208); x += 17;

        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-40, 0); g.setClip(x + 40, currentY, 62, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(40, 0); g.setClip(0, 0, 176, 208); x += 62;
        
        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-103, 0); g.setClip(x + 103, currentY, 13, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(103, 0); g.setClip(0, 0, 176, 208); x += 13;
        
        g.translate(-116, 0); g.setClip(x + 116, currentY, 18, 16); g.drawImage(backgroundImage3, x, currentY, 0);
        g.translate(116, 0); g.setClip(0, 0, 176, 208);
        
        // Sides
        for (int i = 0; i < width; i++) {
            currentY += 16;
            g.setClip(y + 2, currentY, 6, 16); g.drawImage(backgroundImage3, y + 2, currentY, 0);
            // Both side pieces show source columns 0 to 5. The right one sits at 13 + 141 = 154.
            g.setClip(y + 17 + 13 + 62 + 13 + 10 + 26, currentY, 6, 16); g.drawImage(backgroundImage3, y + 17 + 13 + 62 + 13 + 10 + 26, currentY, 0);
            g.setClip(0, 0, 176, 208);
        }
        
        // Bottom Row
        currentY += 16;
        int val = 0;
        g.translate(-7, 0); g.setClip(y + 7, currentY, 15, 16); g.drawImage(backgroundImage3, y, currentY, 0);
        g.translate(7, 0); g.setClip(0, 0, 176, 208); y += 15;
        
        // Eight 15 px middle pieces move y from 28 to 148, where the 16 px corner goes.
        for (val = 0; val <= 7; val++) {
            g.translate(-103, 0); g.setClip(y + 103, currentY, 15, 16); g.drawImage(backgroundImage3, y, currentY, 0);
            g.translate(103, 0); g.setClip(0, 0, 176, 208); y += 15;
        }
        
        g.translate(-134, 0); g.setClip(y + 134, currentY, 16, 16); g.drawImage(backgroundImage3, y, currentY, 0);
        g.translate(134, 0); g.setClip(0, 0, 176, 208);
    }
    
    private void drawMap(Graphics g) {
        currentStep = "drawMap";
        // The backdrop scrolls at half the camera speed and repeats every 176 camera pixels.
        // Camera x 300 gives 124, halved to 62, so copies land at -62, 26 and 114.
        int currentX = (level.shellImageB % 176 >> 1);
        if (currentX == 0) {
            g.drawImage(backImage(-1), 0, 0, 0); g.drawImage(backImage(-1), 88, 0, 0);
        } else {
            g.drawImage(backImage(-1), -currentX, 0, 20);
            g.drawImage(backImage(-1), -currentX + 88, 0, 20);
            g.drawImage(backImage(-1), -currentX + 176, 0, 20);
        }
        
        try {
            // First visible tile column and row
            int startX = level.shellImageB / 16;
            int startY = level.maxLevels / 16;
            if (startX < 0) startX = 0;
            if (startY < 0) startY = 0;
            
            // Flips on every map draw, so it alternates frame to frame.
            level.currentPhase = !level.currentPhase;
            
            for (int i = startY; i < level.levelCount; ++i) {
                for (int j = startX; j < level.levelNames; ++j) {
                    if (level.shellImageA[i][j] != 0) {
                        // Edge tests run only on non-empty tiles, and a break leaves only the
                        // column loop, so later rows are still visited.
                        if (j * 16 > level.shellImageB + 176) break;
                        if (i * 16 > level.maxLevels + 208) break;
                        
                        g.setClip(j * 16 - level.shellImageB, i * 16 - level.maxLevels, 16, 16);
                        // Tile value v shows the v-th 16 px cell down the mapData strip. Value 3
                        // draws the strip 32 px higher, so its third cell falls in the clip.
                        g.drawImage(level.mapData, j * 16 - level.shellImageB, i * 16 - level.maxLevels - ((level.shellImageA[i][j] - 1) * 16), 0);
                    }
                }
            }
            g.setClip(0, 0, 176, 208);
        } catch (Exception e) {
            // Any exception from the tile loops is only logged with the row count, and the
            // full-screen clip reset above is skipped.
            System.out.println("mmp.mapLength : " + level.shellImageA.length);
        }
    }

    private void drawTime(DirectGraphics g, Graphics graphics) {
        currentStep = "drawTime";
        
        // Timer Background Box
        g.drawPixels(tileIndices, true, 0, 68, 58, 2, 68, 15, 0, 4444);
        
        // Digits
        if (timeLeft >= 0) {
            // Glyphs are 4x5 blocks of 20 shorts stacked in digitPixels. 125 seconds shows 2, 0,
            // 5, and minutes wrap at 10. 4444 is DirectGraphics' 4444 ARGB type.
            g.drawPixels(digitPixels, true, 4 * 5 * (timeLeft / 60 % 10), 4, 87, 8, 4, 5, 0, 4444);
            g.drawPixels(digitPixels, true, 4 * 5 * (timeLeft % 60 / 10), 4, 96, 8, 4, 5, 0, 4444);
            g.drawPixels(digitPixels, true, 4 * 5 * (timeLeft % 60 % 10), 4, 101, 8, 4, 5, 0, 4444);
        } else {
            // Overtime sign
            graphics.setColor(-1); graphics.setFont(font); graphics.drawString("+", 77, 1, 0);
            
            // Negated first because Java's % keeps a negative dividend's sign, which would give a
            // negative glyph offset.
            g.drawPixels(digitPixels, true, 4 * 5 * (-timeLeft / 60 % 10), 4, 87, 8, 4, 5, 0, 4444);
            g.drawPixels(digitPixels, true, 4 * 5 * (-timeLeft % 60 / 10), 4, 96, 8, 4, 5, 0, 4444);
            g.drawPixels(digitPixels, true, 4 * 5 * (-timeLeft % 60 % 10), 4, 101, 8, 4, 5, 0, 4444);
        }
        
        // Score display
        graphics.setColor(0); graphics.setFont(font); graphics.drawString("" + score, 140, 8, 0);
    }

    private void drawSprites(DirectGraphics g, Graphics g2) {
        currentStep = "drawItems";
        
        for (int l = 0; l < level.scrollData; ++l) {
            // Pickups are culled only horizontally, as a 102 px span starting 9 px right of their
            // x.
            if (level.pickupX[l] + 9 + 102 <= level.shellImageB) continue;
            if (level.pickupX[l] + 9 >= level.shellImageB + 176) continue;
            g2.drawImage(level.recordStore, level.pickupX[l] + 9 - level.shellImageB, level.pickupY[l] - level.maxLevels, 0);
        }

        for (int l = 0; l < enemies.birdCount; ++l) {
            // A sprite is skipped only when wholly outside the 176x208 view, here once its x is 56
            // px or more left of the camera.
            if (enemies.birdX[l] <= level.shellImageB - 56) continue;
            if (enemies.birdX[l] >= level.shellImageB + 176) continue;
            if (enemies.birdY[l] <= level.maxLevels - 24) continue;
            if (enemies.birdY[l] >= level.maxLevels + 208) continue;
            // Bird frames are 56x24 blocks stacked in enemies.score, so frame 2 starts at 2688.
            g.drawPixels(enemies.score, true, enemies.birdFrame[l] * 56 * 24, 56, enemies.birdX[l] - level.shellImageB, enemies.birdY[l] - level.maxLevels, 56, 24, 0, 4444);
        }

        for (int l = 0; l < level.platformCount; ++l) {
            if (level.platformX[l] <= level.shellImageB - 48) continue;
            if (level.platformX[l] >= level.shellImageB + 176) continue;
            if (level.platformY[l] <= level.maxLevels - 16) continue;
            if (level.platformY[l] >= level.maxLevels + 208) continue;
            g.drawPixels(level.platformPixels, true, 0, 48, level.platformX[l] - level.shellImageB, level.platformY[l] - level.maxLevels, 48, 16, 0, 4444);
        }

        // Drawn over a wider horizontal range than the screen
        for (int l = 0; l < level.farPlatformCount; ++l) {
            if (level.farPlatformX[l] <= level.shellImageB - 48 - 176) continue;
            if (level.farPlatformX[l] >= level.shellImageB + 352) continue;
            if (level.farPlatformY[l] <= level.maxLevels - 16) continue;
            if (level.farPlatformY[l] >= level.maxLevels + 208) continue;
            g.drawPixels(level.farPlatformPixels, true, 0, 48, level.farPlatformX[l] - level.shellImageB, level.farPlatformY[l] - level.maxLevels, 48, 16, 0, 4444);
        }

        // Only checked horizontally
        for (int l = 0; l < level.ledgeCount; ++l) {
            if (level.ledgeX[l] <= level.shellImageB - 48) continue;
            if (level.ledgeX[l] >= level.shellImageB + 176) continue;
            g.drawPixels(level.menuImage, true, 0, 48, level.ledgeX[l] - level.shellImageB, level.ledgeY[l] - level.maxLevels, 48, 16, 0, 4444);
        }

        for (int l = 0; l < enemies.bodyCount; ++l) {
            if (enemies.bodyX[l] <= level.shellImageB - 22) continue;
            if (enemies.bodyX[l] >= level.shellImageB + 176) continue;
            if (enemies.bodyY[l] <= level.maxLevels - 12) continue;
            if (enemies.bodyY[l] >= level.maxLevels + 208) continue;
            
            // Drawn 4 px left of the body position, while culling and the overlay use the position
            // itself.
            g.drawImage(enemies.bodyImage, enemies.bodyX[l] - level.shellImageB - 4, enemies.bodyY[l] - level.maxLevels, 0, 0);
            // Overlay, clipped to 30x18
            if (enemies.overlayHidden[l]) continue;
            // The clip is set on g2 but must bound the overlay drawn through g, so both have to
            // draw to the same target.
            g2.setClip(enemies.bodyX[l] - level.shellImageB, enemies.bodyY[l] - level.maxLevels, 30, 18);
            g.drawImage(enemies.overlayImage, enemies.bodyX[l] - level.shellImageB, enemies.bodyY[l] - level.maxLevels, 0, 0);
            g2.setClip(0, 0, 176, 208);
        }

        for (int l = 0; l < enemies.mapData; ++l) {
            if (enemies.currentPhase[l]) continue;
            if (enemies.walkerX[l] <= level.shellImageB - 19) continue;
            if (enemies.walkerX[l] >= level.shellImageB + 176) continue;
            if (enemies.walkerY[l] <= level.maxLevels - 22) continue;
            if (enemies.walkerY[l] >= level.maxLevels + 208) continue;
            g.drawPixels(enemies.walkerPixels, true, 0, 19, enemies.walkerX[l] - level.shellImageB, enemies.walkerY[l] - level.maxLevels, 19, 22, 0, 4444);
        }

        for (int l = 0; l < enemies.blockCount; ++l) {
            if (enemies.blockHidden[l]) continue;
            if (enemies.blockX[l] <= level.shellImageB - 24) continue;
            if (enemies.blockX[l] >= level.shellImageB + 176) continue;
            if (enemies.blockY[l] <= level.maxLevels - 14) continue;
            if (enemies.blockY[l] >= level.maxLevels + 208) continue;
            g.drawPixels(enemies.blockPixels, true, 0, 24, enemies.blockX[l] - level.shellImageB, enemies.blockY[l] - level.maxLevels, 24, 14, 0, 4444);
        }

        // The player is drawn last, on top. These returns end the method, so code added below runs
        // only for a visible, on-screen player.
        if (!enemies.playerVisible) return;
        if (enemies.playerX <= level.shellImageB - 16) return;
        if (enemies.playerX >= level.shellImageB + 176) return;
        if (enemies.playerY <= level.maxLevels - 25) return;
        if (enemies.playerY >= level.maxLevels + 208) return;
        
        g.drawPixels(enemies.playerPixels, true, 0, 16, enemies.playerX - level.shellImageB, enemies.playerY - level.maxLevels, 16, 25, 0, 4444);
    }
    
}
