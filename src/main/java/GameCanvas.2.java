import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for a fixed 176x208 display. All drawing coordinates assume that size.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public int cursorX = -24;
    public int cursorY = 150;
    public int offsetY = -41;
    public int offsetX = 150;
    public int frameIndex2 = 0;
    public int animFrame2 = 0;
    public Image dogImage;
    public Image backImage;
    public Image backgroundImage;
    public Image backgroundImage3;
    public Image overlayImage;
    public Image buttonImage;
    public Image heartImage;
    public Image tileImage;
    private mcMain midlet;
    public int gameState = 0;
    private final int tileSize;
    /**
     * Static, so it is shared by every canvas. -1 selects the intro background and the dialogA
     * text.
     */
    private static int levelIndex = -1;
    private int score;
    private int timeLeft;
    public Character player;
    public Hud hud;
    public Enemy dog;
    private Font font;
    private Font titleFont;
    private Image[] images;
    private Image[] altFrames;
    private Image[] buttonImages;
    private short[] tileIndices;
    private Image backgroundImage4;
    private Image hudImage2;
    private short[] animIndices;
    private short[] baseSpeeds;
    private String[] dialogA;
    private String[] dialogB;
    private String[] dialogC;
    private String[] dialogD;
    private String[] dialogE;
    private String[] dialogF;
    public int score2;
    public int inputDelay;
    private boolean[] collected;
    private int lives;
    private boolean needRedraw;
    private int deathCount;
    private int timer;
    private int bubbleY;
    private int messageTimer;
    private int bulletCount;
    private int accumulatedBonus;

    private void loadImages() {
        this.backImage = this.loadImage("/lt/mickey.png");
        this.dogImage = this.loadImage("/lt/dog&m.png");
        this.backgroundImage = this.loadImage("/lt/icon1.png");
        this.backgroundImage3 = this.loadImage("/lt/bk.png");
        this.buttonImage = this.loadImage("/lt/fail.png");
        this.heartImage = this.loadImage("/lt/mk2.png");
    }

    private void paintWorld(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Background drawing is limited to the play area, x 15 to 160 and y 1 to 108.
        g.setClip(15, 1, 146, 108);
        // Levels -1, 3, 4 and 5 use background 2 raised 70 px. Levels 2 and 6 use background 1
        // raised 30 px. All others use background 0.
        switch (levelIndex) {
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
            g.drawImage(this.tileImage, 15 + i * 16, 80, 0);
        }
        // The tile is drawn at y = 53 but clipped to y 98 to 110. Only the part 45 to 57 px below
        // the tile's top shows in this strip.
        g.setClip(15, 98, 146, 12);
        for (int j = 0; j < 10; ++j) {
            g.drawImage(this.tileImage, 15 + j * 16, 53, 0);
        }
        g.setColor(255);
        // show one 41px-wide frame of the sprite sheet
        g.translate(-this.frameIndex2 * 41, 0);
        // After the translate, this clip is in shifted space. It maps to a 41x40 window at screen
        // (offsetY, offsetX), and the shifted sheet puts frame frameIndex2 exactly there. Here
        // offsetY is the x coordinate and offsetX the y.
        g.setClip(this.offsetY + this.frameIndex2 * 41, this.offsetX, 41, 40);
        g.drawImage(this.dogImage, this.offsetY, this.offsetX, 0);
        // Undo the shift before the next clip, or every later coordinate would be off by
        // frameIndex2 * 41.
        g.translate(this.frameIndex2 * 41, 0);
        // Restore the full 176x208 screen clip for the next sprite.
        g.setClip(0, 0, 176, 208);
        // Same trick vertically: shift the sheet up by animFrame2 * 28 so one 24x28 frame of
        // backImage lands at (cursorX, cursorY).
        g.translate(0, -this.animFrame2 * 28);
        g.setClip(this.cursorX, this.cursorY + this.animFrame2 * 28, 24, 28);
        g.drawImage(this.backImage, this.cursorX, this.cursorY, 0);
        g.translate(0, this.animFrame2 * 28);
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        // The sprite clips above allow the full screen width, so sprites past the play area (x 15
        // to 160) spill out. These black side bars hide that spill and must be drawn after the
        // sprites.
        g.fillRect(0, 0, 15, 208);
        g.fillRect(161, 0, 15, 208);
        this.drawFrame(g, 4, 108);
        g.drawImage(this.buttonImages[0], 2, 192, 0);
        switch (levelIndex) {
            case -1: {
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = 0; n < this.dialogA.length; ++n) {
                    // Levels -1 and 6 draw every line at once, spaced font height + 3 px from y =
                    // 126.
                    g.drawString(this.dialogA[n], 25, 126 + n * (this.font.getHeight() + 3), 0x10 | 4);
                }
                break;
            }
            case 0: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                // Shows a 3-line window starting at line score2. inputDelay serves as the row slot
                // and must be 0 on entry.
                for (int n = this.score2; n < this.score2 + 3; ++n) {
                    if ((n >= 0 & n < this.dialogB.length) != false) {
                        g.drawString(this.dialogB[n], 25, 130 + this.inputDelay * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    // The slot advances even when an index is skipped. So score2 = -1 leaves the
                    // first row blank and puts line 0 on the second row.
                    ++this.inputDelay;
                }
                // Reset so the next paint starts at row 0 again.
                this.inputDelay = 0;
                break;
            }
            case 2: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = this.score2; n < this.score2 + 3; ++n) {
                    if ((n >= 0 & n < this.dialogC.length) != false) {
                        g.drawString(this.dialogC[n], 25, 130 + this.inputDelay * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    ++this.inputDelay;
                }
                this.inputDelay = 0;
                break;
            }
            case 3: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = this.score2; n < this.score2 + 3; ++n) {
                    if ((n >= 0 & n < this.dialogD.length) != false) {
                        g.drawString(this.dialogD[n], 25, 130 + this.inputDelay * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    ++this.inputDelay;
                }
                this.inputDelay = 0;
                break;
            }
            case 6: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = 0; n < this.dialogE.length; ++n) {
                    g.drawString(this.dialogE[n], 25, 126 + n * (this.font.getHeight() + 3), 0x10 | 4);
                }
                break;
            }
            case 7: {
                g.setColor(0);
                g.setColor(0x00FFFFFF);
                g.setFont(this.font);
                for (int n = this.score2; n < this.score2 + 3; ++n) {
                    if ((n >= 0 & n < this.dialogF.length) != false) {
                        g.drawString(this.dialogF[n], 25, 130 + this.inputDelay * (this.font.getHeight() + 3), 0x10 | 4);
                    }
                    ++this.inputDelay;
                }
                this.inputDelay = 0;
                break;
            }
            case 1: 
            case 4: 
            case 5: 
            case 8: 
            case 9: {
                // Levels with no dialog list call endLevel2 from paint instead of drawing text.
                this.endLevel2();
                break;
            }
        }
    }

    private void paintStageClear(Graphics g) {
        // Only these six levels draw a summary. For the rest this method draws nothing.
        switch (levelIndex) {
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
                g.drawString(" " + this.score, 100, 51, 4 | 0x10);
                g.drawString("\u65f6\u95f4 : ", 20, 70, 4 | 0x10);
                // The time shown is timer - timeLeft. The time bonus is timeLeft * 10, so 25 left
                // shows 250. The life bonus is player.frameIndex * 100.
                g.drawString(" " + (this.timer - this.timeLeft), 100, 71, 4 | 0x10);
                g.drawString("\u65f6\u95f4\u5956\u52b1 : ", 20, 90, 4 | 0x10);
                g.drawString(" " + this.timeLeft * 10, 100, 91, 4 | 0x10);
                g.drawString("\u751f\u547d\u5956\u52b1 : ", 20, 110, 4 | 0x10);
                g.drawString(" " + this.player.frameIndex * 100, 100, 111, 4 | 0x10);
                g.drawString("\u5408\u8ba1 : ", 20, 130, 0);
                // The total shows messageTimer as it stands; it is not computed from the lines
                // above.
                g.drawString(" " + this.messageTimer, 100, 131, 0);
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
        g.drawString(new StringBuffer().append("\u6e38\u620f\u603b\u5206 : ").append(this.bulletCount).toString(), 20, 50, 4 | 0x10);
        g.drawString(new StringBuffer().append("\u6e38\u620f\u65f6\u95f4 : ").append(this.accumulatedBonus).toString(), 20, 70, 4 | 0x10);
    }

    private void paintDialog(Graphics g) {
        // Nothing is drawn while there is no dog.
        if (this.dog != null) {
            // Both ranges are exclusive. A bubbleY of exactly 50, 5 or below, or 100 or above
            // draws no bubble, but the portrait and bar are still drawn.
            if (this.bubbleY < 50 && this.bubbleY > 5) {
                if (levelIndex == 2) {
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(1, 122, 132, 32);
                    g.fillTriangle(23, 165, 36, 154, 51, 154);
                    g.setColor(0, 0, 0);
                    g.fillRect(2, 123, 130, 30);
                    g.fillTriangle(25, 163, 40, 153, 50, 153);
                    g.setColor(-1);
                    g.setFont(this.font);
                    g.drawString("\u7ad9\u4f4f! \u653e\u5f00\u7c73\u59ae!", 6, 128, 4 | 0x10);
                } else if (levelIndex == 6) {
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
            } else if (this.bubbleY < 100 && this.bubbleY > 50) {
                if (levelIndex == 2) {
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
                } else if (levelIndex == 6) {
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
            g.drawImage(this.dog.portrait, 102, 22, 0);
            g.setColor(0);
            // The frame width follows deathCount (8 px per point) and the red fill follows
            // dog.health. With deathCount 5 the frame is 44 px, the grey 42 px and a full fill 40
            // px. A health above deathCount overruns the frame.
            g.fillRect(127, 26, this.deathCount * 8 + 4, 10);
            g.setColor(170, 170, 170);
            g.fillRect(128, 27, this.deathCount * 8 + 2, 8);
            g.setColor(255, 0, 0);
            g.fillRect(129, 28, this.dog.health * 8, 6);
        }
    }

    private void checkTipTriggers(Graphics g) {
        // Levels 2, 7, 8 and -1 have no tips.
        switch (levelIndex) {
            case 0: {
                // Each trigger needs x strictly inside a 9-value window and y exactly equal. A
                // player passing above or below at another height never sees the tip.
                if (this.player.posX > 70 && this.player.posX < 80 && this.player.posY == 155) {
                    // lives is reused here as the tip index into collected. It is set whenever the
                    // position matches, even if that tip was already seen.
                    this.lives=0;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u7c73\u59ae\u7684\u8774\u8776\u7ed3\u53ef\u4ee5\u5956\u52b1\u4f60\u5206\u6570\u5e76\u6062\u590d\u4f60\u7684\u751f\u547d\u3002\u6536\u96c6\u5230\u672c\u5173\u6240\u6709\u7684\u8774\u8776\u7ed3\u540e\uff0c\u4f1a\u6709\u60ca\u559c\u7b49\u5f85\u4f60\u3002", g);
                    }
                    // Return after the first match, so at most one tip is drawn per paint. The tip
                    // is redrawn on every paint while the player stays in the window.
                    return;
                }
                if (this.player.posX > 400 && this.player.posX < 410 && this.player.posY == 139) {
                    this.lives=1;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u4f60\u53ef\u4ee5\u7a7f\u8fc7\u70fd\u706b\u53f0\u4e5f\u53ef\u4ee5\u7ad9\u5728\u9876\u4e0a\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 750 && this.player.posX < 760 && this.player.posY == 155) {
                    this.lives=2;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u4f20\u7edf\u7684\u4e2d\u56fd\u77f3\u72ee\u3002\u4f60\u53ef\u4ee5\u8df3\u5230\u77f3\u72ee\u524d\u9762\u7684\u5e73\u53f0\u4e0a\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 840 && this.player.posX < 850 && this.player.posY == 78) {
                    this.lives=3;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u6c34\u5e73\u79fb\u52a8\u7684\u5e73\u53f0\u3002\u5c0f\u5fc3\u522b\u6389\u4e0b\u53bb\u54e6\uff01", g);
                    }
                    return;
                }
                if (this.player.posX > 1076 && this.player.posX < 1086 && this.player.posY == 120) {
                    this.lives=4;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u5c0f\u86c7\u4f1a\u5410\u51fa\u6bd2\u4e38\u653b\u51fb\u4f60\u3002\u53ef\u4ee5\u8df3\u5230\u5b83\u5934\u4e0a\u8e29\u6655\u5b83\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 1150 && this.player.posX < 1160 && this.player.posY == 155) {
                    // Level 0 uses indices up to 5, so collected needs at least 6 entries here.
                    this.lives=5;
                    if (this.collected[this.lives]) break;
                    this.needRedraw = true;
                    this.drawTip("\u5403\u9971\u997a\u5b50\u53ef\u4ee5\u6062\u590d\u4f53\u529b\u3002", g);
                }
                break;
            }
            case 1: {
                if (this.player.posX > 38 && this.player.posX < 48 && this.player.posY == 155) {
                    this.lives=0;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u7a9d\u91cc\u7684\u86cb\u53ef\u4ee5\u7528\u6765\u6253\u51fb\u654c\u4eba\u3002\u7528'0'\u952e\u6295\u63b7\u3002\u4f46\u4e00\u6b21\u53ea\u80fd\u7528\u4e00\u4e2a\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 1005 && this.player.posX < 1015 && this.player.posY == 46) {
                    this.lives=1;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u5c0f\u5fc3\u98de\u6765\u7684\u871c\u8702\u54e6\u3002\u5b83\u4eec\u4f1a\u91c7\u53d6\u4e0d\u540c\u7684\u653b\u51fb\u65b9\u5f0f\u3002", g);
                    }
                    return;
                }
                break;
            }
            case 3: {
                if (this.player.posX > 264 && this.player.posX < 274 && this.player.posY == 79) {
                    this.lives=0;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u524d\u9762\u7684\u7af9\u6392\u770b\u8d77\u6765\u4e0d\u662f\u5f88\u7262\u9760\u554a\uff01", g);
                    }
                    return;
                }
                if (this.player.posX > 460 && this.player.posX < 470 && this.player.posY == 155) {
                    this.lives=1;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u6709\u4e9b\u5899\u58c1\u662f\u53ef\u4ee5\u6500\u722c\u7684\uff0c\u4f60\u53ea\u8981\u8df3\u4e0a\u53bb\u5c31\u53ef\u4ee5\u3002", g);
                    }
                    return;
                }
                // This trigger accepts x 536 to 538 inclusive and any y from 101 to 109, unlike
                // the single-height checks above.
                if (this.player.posX > 538 || this.player.posX < 536 || this.player.posY >= 110 || this.player.posY <= 100) break;
                this.lives=2;
                if (!this.collected[this.lives]) {
                    this.needRedraw = true;
                    this.drawTip("\u5728\u5899\u4e0a\u7684\u65f6\u5019\u53ef\u4ee5\u6309'1'\u6216'3'\u53cd\u5411\u8df3\u8dc3\u3002", g);
                }
                break;
            }
            case 4: {
                if (this.player.posX > 362 && this.player.posX < 372 && this.player.posY == 88) {
                    this.lives=0;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u5c0f\u5fc3\u55b7\u706b\u7684\u72ee\u5b50\u5934\uff0c\u4ed6\u4eec\u662f\u65e0\u654c\u7684\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 806 && this.player.posX < 816 && this.player.posY == 44) {
                    this.lives=1;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u52a0\u901f\u7fc5\u8180\u4f1a\u8ba9\u4f60\u5728\u4e00\u5b9a\u65f6\u95f4\u5185\u52a0\u901f\u5e76\u5904\u4e8e\u65e0\u654c\u72b6\u6001\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 1063 && this.player.posX < 1073 && this.player.posY == 44) {
                    this.lives=2;
                    if (this.collected[this.lives]) break;
                    this.needRedraw = true;
                    this.drawTip("\u4e4c\u9f9f\u662f\u61a8\u539a\u7684\u670b\u53cb\uff0c\u4f46\u62e5\u6709\u8d85\u5f39\u529b\u80cc\u58f3\u3002\u8bd5\u8bd5\u770b\uff1f", g);
                }
                break;
            }
            case 5: {
                if (this.player.posX > 165 && this.player.posX < 175 && this.player.posY == 165) {
                    this.lives=0;
                    if (!this.collected[this.lives]) {
                        this.needRedraw = true;
                        this.drawTip("\u5c0f\u5fc3\u60ac\u5728\u7a7a\u4e2d\u7684\u5de8\u77f3\uff0c\u4f60\u53ef\u4ee5\u5229\u7528\u52a0\u901f\u7fc5\u8180\u5728\u5b83\u4e0b\u843d\u524d\u901a\u8fc7\u3002", g);
                    }
                    return;
                }
                if (this.player.posX > 671 && this.player.posX < 681 && this.player.posY == 61) {
                    this.lives=1;
                    if (this.collected[this.lives]) break;
                    this.needRedraw = true;
                    this.drawTip("\u4f60\u53ef\u4ee5\u60ac\u6302\u5728\u67d0\u4e9b\u77f3\u677f\u4e0b\u9762\uff0c\u4f46\u8981\u6ce8\u610f\u5728\u4e0a\u9762\u884c\u8d70\u7684\u8717\u725b\u3002", g);
                }
                break;
            }
            case 6: {
                if (this.player.posX > 16 && this.player.posX < 26 && this.player.posY == 165) {
                    this.lives=0;
                    if (this.collected[this.lives]) break;
                    this.needRedraw = true;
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
}
