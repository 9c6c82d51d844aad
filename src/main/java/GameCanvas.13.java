import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that holds the level objects and runs as a Runnable. The methods shown update
 * the player animation, camera, pickups, turtles and snails once per call.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public boolean paused = false;
    public boolean levelEnded = false;
    public Image overlayImage;
    public Image backImage;
    public Image fontImage;
    public Image buttonImage;
    public Image sparkleImage;
    public int gameState = 0;
    private final int frameWidth;
    private final int stateLoad;
    private final int maxItems;
    private final int baseY;
    private static int levelIndex = -1;
    private int score;
    private final int keyDown;
    private final int keyJump;
    public Camera level;
    public Player player;
    public SnailSet snailSet;
    public Hud hud;
    public Effects effects;
    public BirdSet enemies;
    private int menuIndex;
    public static boolean actionTriggered = false;
    private Image[] digitImages;
    private Image[] enemyImages;
    private Image[] imgMonsterFrames;
    private Image[] images;
    private Image[] altFrames;
    private short[] tileIndices;
    private Image backgroundImage4;
    private Image hudImage2;
    private Image cloudImage2;
    private short[] coinPixels;
    private short[] mkDieSprite;
    private short[] downTiles;
    private short[] animIndices;
    private short[] baseSpeeds;
    private Image hudImage;
    private Image backgroundImage2;
    private Image fontImage2;
    private short[] dogSprite;
    private short[] bgTiles;
    private short[] angles;
    private String[] dialogA;
    private String[] dialogB;
    private String[] dialogF;
    public int score2;
    private int lives;
    public int phase;
    public String helpText;
    private int blinkFrame;
    private int deathCount;
    private int comboLevel;
    private int comboTimer;
    private int lastStompCount;
    private int bubbleY;
    public static String currentStep = "";
    private int[] bestTimes;
    
    private void updatePlayerState() {
        // While flag bit 2 or 4 is set, the frame is pinned to 5 and idleTimer goes back to 0, so
        // the gridCols 4 cycle resumes at phase 0 afterwards.
        if ((this.player.flags & 2) != 0 || (this.player.flags & 4) != 0) {
            this.player.attackTimer = 5;
            this.player.idleTimer = 0;
            return;
        }
        this.advancePlayerFrame();
    }
    
    private void advancePlayerFrame() {
        // When gridCols is 4, idleTimer is a phase (0, 1 or 2) that picks the seqA frame, and
        // stunTimer counts down across all phases. After a reset to 102, phase 0 still shows at
        // 101 and 100, then phase 1 runs from 99 to 80, phase 2 from 79 to 76, phase 1 again from
        // 75 to 60, and so on. When phase 1 reaches 0 it returns to phase 0, which draws a new
        // count on its next call.
        if (this.player.gridCols == 4) {
            this.player.currentSeq = 0;
            if (this.player.idleTimer == 0) {
                this.player.attackTimer = this.player.seqA[this.player.idleTimer];
                final Random random = new Random();
                if (this.player.stunTimer <= 0) {
                    // wait a random number of ticks before the next idle animation
                    int n = random.nextInt() % 5;
                    // Java's % keeps the sign of the dividend, so n starts in -4..4. After
                    // flipping, the reset value is 102, 122, 142, 162 or 182.
                    if (n < 0) {
                        n = -n;
                    }
                    this.player.stunTimer = 102 + 20 * n;
                }
                else if (this.player.stunTimer % 4 == 0) {
                    this.player.idleTimer = 1;
                }
                --this.player.stunTimer;
            }
            else if (this.player.idleTimer == 1) {
                this.player.attackTimer = this.player.seqA[this.player.idleTimer];
                if (this.player.stunTimer % 20 == 0) {
                    if (this.player.stunTimer == 0) {
                        this.player.idleTimer = 0;
                    }
                    else {
                        this.player.idleTimer = 2;
                    }
                }
                --this.player.stunTimer;
            }
            else {
                this.player.attackTimer = this.player.seqA[this.player.idleTimer];
                if (this.player.stunTimer % 4 == 0) {
                    if (this.player.stunTimer == 0) {
                        this.player.idleTimer = 0;
                    }
                    else {
                        this.player.idleTimer = 1;
                    }
                }
                --this.player.stunTimer;
            }
        }
        else {
            this.player.idleTimer = 0;
            // With stunTimer and currentSeq both starting at 0, the frame moves on calls 1, 3, 4,
            // 6, 7 and so on. Even sequence entries stay up for two calls and odd ones for one.
            // stunTimer is forced to 0 and then raised to 1 whenever the frame moves, and
            // attackTimer keeps its old frame on the other calls.
            if (this.player.stunTimer % 2 == 0 || this.player.currentSeq % 2 == 0) {
                this.player.stunTimer = 0;
                if (this.player.gridCols == 0 || this.player.gridCols == 8) {
                    if (this.player.currentSeq > this.player.seqC.length - 1) {
                        this.player.currentSeq = 0;
                    }
                    this.player.attackTimer = this.player.seqC[this.player.currentSeq];
                }
                else {
                    if (this.player.currentSeq > this.player.seqB.length - 1) {
                        this.player.currentSeq = 0;
                    }
                    this.player.attackTimer = this.player.seqB[this.player.currentSeq];
                }
                ++this.player.currentSeq;
            }
            ++this.player.stunTimer;
        }
    }
    
    private void scrollCamera() {
        GameCanvas.currentStep = "processMickeyAtScreen";
        if (this.player.hitTimer == 0) {
            // Without hitTimer, the player is kept marginLeft pixels from the left screen edge,
            // with 176 as the visible width. The camera moves at most 16 px per call and snaps to
            // the exact spot if a step overshoots. With marginLeft 60 and posX 100 from scrollX 0,
            // scrollX goes 16, 32, then snaps to 40.
            if (this.player.posX - this.level.scrollX > this.level.marginLeft) {
                final Camera level = this.level;
                level.scrollX += 16;
                if (this.player.posX - this.level.scrollX < this.level.marginLeft) {
                    this.level.scrollX = this.player.posX - this.level.marginLeft;
                }
                // scrollX never exceeds mapWidthPixels - 176, so the view stops at the right end
                // of the map.
                if (this.level.scrollX > this.level.mapWidthPixels - 176) {
                    this.level.scrollX = this.level.mapWidthPixels - 176;
                }
            }
            else if (this.player.posX - this.level.scrollX < this.level.marginLeft && this.level.scrollX > 0) {
                final Camera level2 = this.level;
                level2.scrollX -= 16;
                if (this.player.posX - this.level.scrollX > this.level.marginLeft) {
                    this.level.scrollX = this.player.posX - this.level.marginLeft;
                }
                if (this.level.scrollX < 0) {
                    this.level.scrollX = 0;
                }
            }
        }
        else if (this.player.posX + 24 - this.level.scrollX < 176 - this.level.marginLeft) {
            final Camera level3 = this.level;
            level3.scrollX -= 16;
            if (this.player.posX + 24 - this.level.scrollX > 176 - this.level.marginLeft) {
                this.level.scrollX = this.player.posX + 24 - 176 + this.level.marginLeft;
            }
            if (this.level.scrollX < 0) {
                this.level.scrollX = 0;
            }
        }
        else if (this.player.posX + 24 - this.level.scrollX > 176 - this.level.marginLeft && this.level.scrollX + 176 < this.level.mapWidthPixels) {
            final Camera level4 = this.level;
            level4.scrollX += 16;
            if (this.player.posX + 24 - this.level.scrollX < 176 - this.level.marginLeft) {
                this.level.scrollX = this.player.posX + 24 - 176 + this.level.marginLeft;
            }
            if (this.level.scrollX > this.level.mapWidthPixels - 176) {
                this.level.scrollX = this.level.mapWidthPixels - 176;
            }
        }
        // Vertical scrolling has no step limit. The player sits 30 px below the top of the 208 px
        // view, with scrollY clamped to 0..mapHeightPixels - 208.
        if (this.player.posY < 30) {
            this.level.scrollY = 0;
        }
        else if (this.player.posY > this.level.mapHeightPixels - 208 + 30) {
            this.level.scrollY = this.level.mapHeightPixels - 208;
        }
        else {
            this.level.scrollY = this.player.posY - 30;
        }
    }
    
    private void processItems() {
        GameCanvas.currentStep = "processItems";
        // Turtles run first, so a landing has already moved posY and the camera before the pickup
        // checks below.
        this.processTurtles();
        for (int i = 0; i < this.enemies.coinCount; ++i) {
            // Only coins whose 22 px box overlaps the 176 px view are tested. coinTaken keeps a
            // coin from counting twice.
            if (!this.enemies.coinTaken[i] && this.enemies.posX[i] > this.level.scrollX - 22 && this.enemies.posX[i] < this.level.scrollX + 176 && this.collidePlayer(this.enemies.posX[i], this.enemies.posX[i] + 22, this.enemies.posY[i], this.enemies.posY[i] + 12, 0)) {
                this.enemies.coinTaken[i] = true;
                this.player.mirrored = false;
                this.player.frameCounter = 0;
                final Player player = this.player;
                // frameIndex counts pickups and is capped at 9. Values 1-3 give comboLevel 1, 4-6
                // give 2 and 7-9 give 3, and each pickup restarts comboTimer at 90.
                ++player.frameIndex;
                if (this.player.frameIndex > 9) {
                    this.player.frameIndex = 9;
                }
                if (this.player.frameIndex >= 7 && this.player.frameIndex <= 9) {
                    this.comboLevel = 3;
                    this.comboTimer = 90;
                }
                else if (this.player.frameIndex >= 4 && this.player.frameIndex <= 6) {
                    this.comboLevel = 2;
                    this.comboTimer = 90;
                }
                else {
                    this.comboLevel = 1;
                    this.comboTimer = 90;
                }
            }
        }
        for (int i = 0; i < this.enemies.birdCount; ++i) {
            if (!this.enemies.birdTaken[i] && this.enemies.birdX[i] > this.level.scrollX - 19 && this.enemies.birdX[i] < this.level.scrollX + 176 && this.collidePlayer(this.enemies.birdX[i], this.enemies.birdX[i] + 19, this.enemies.birdY[i], this.enemies.birdY[i] + 22, 0)) {
                this.player.mirrored = false;
                this.player.frameCounter = 0;
                this.enemies.birdTaken[i] = true;
                final Player player2 = this.player;
                ++player2.frameIndex;
                if (this.player.frameIndex > 9) {
                    this.player.frameIndex = 9;
                }
                if (this.player.frameIndex >= 7 && this.player.frameIndex <= 9) {
                    this.comboLevel = 3;
                    this.comboTimer = 90;
                }
                else if (this.player.frameIndex >= 4 && this.player.frameIndex <= 6) {
                    this.comboLevel = 2;
                    this.comboTimer = 90;
                }
                else {
                    this.comboLevel = 1;
                    this.comboTimer = 90;
                }
                this.score += 300;
                this.enemies.popupTimer = 69;
                this.enemies.popupX = this.enemies.birdX[i];
                this.enemies.popupY = this.player.posY - 25;
                final Player player3 = this.player;
                // player.lives counts birds toward the per-level target below. Reaching it clears
                // the count and sets fireCooldown to 0, which starts the bonus run further down.
                // Levels with no case, such as 2 and 6, have no target, so the count keeps rising.
                ++player3.lives;
                // the number of birds needed per level differs
                switch (GameCanvas.levelIndex) {
                    case 7: {
                        if (this.player.lives == 6) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.player.lives == 4) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.player.lives == 3) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.player.lives == 6) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.player.lives == 3) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 0: {
                        if (this.player.lives == 3) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (this.player.lives == 5) {
                            this.player.lives = 0;
                            this.player.fireCooldown = 0;
                            break;
                        }
                        break;
                    }
                }
                // lastStompCount takes the count after any reset, so it reads 0 on the call where
                // the target is reached.
                this.lastStompCount = this.player.lives;
            }
        }
        // After a reset, fireCooldown climbs by one per call for 65 calls, moving hudOffset down
        // by 8 each time (520 in all). At exactly 65 the one-time bonus pays 500 and sets
        // comboLevel 4. From 66 on, neither branch runs until fireCooldown is reset again.
        if (this.player.fireCooldown < 65) {
            final Player player4 = this.player;
            ++player4.fireCooldown;
            this.enemies.hudOffset -= 8;
        }
        else if (this.player.fireCooldown == 65) {
            final Player player5 = this.player;
            ++player5.fireCooldown;
            this.comboLevel = 4;
            this.comboTimer = 90;
            this.player.frameIndex = 9;
            this.score += 500;
        }
        if (this.enemies.popupTimer > 0) {
            final BirdSet enemies = this.enemies;
            --enemies.popupTimer;
        }
        for (int i = 0; i < this.enemies.leverCount; ++i) {
            if (!this.enemies.leverOn[i] && this.enemies.leverX[i] > this.level.scrollX - 24 && this.enemies.leverX[i] < this.level.scrollX + 176 && this.collidePlayer(this.enemies.leverX[i], this.enemies.leverX[i] + 24, this.enemies.leverY[i], this.enemies.leverY[i] + 14, 0)) {
                this.player.mirrored = false;
                this.player.frameCounter = 0;
                this.enemies.leverOn[i] = true;
                // hasKey makes later snail contact kill the snail for 100 points instead of
                // knocking the player back.
                this.player.hasKey = true;
                this.player.fallSpeed = 100;
            }
        }
        if (this.enemies.exitOpen && this.collidePlayer(this.enemies.exitX, this.enemies.exitX + 16, this.enemies.exitY, this.enemies.exitY + 25, 0)) {
            this.addStageScore();
            this.gameState = 103;
            if (GameCanvas.levelIndex == 0 || GameCanvas.levelIndex == 3 || GameCanvas.levelIndex == 7) {
                this.stopMusic();
                this.playMusic("/020_pass", 1);
            }
            this.repaint();
        }
        for (int i = 0; i < this.enemies.gemCount; ++i) {
            if (this.enemies.gemTaken[i]) {
                final int[] gemTimers = this.enemies.gemTimers;
                --gemTimers[i];
                if (this.enemies.gemTimers[i] <= 0) {
                    this.enemies.gemTaken[i] = false;
                }
            }
            else if (this.collidePlayer(this.enemies.gemX[i] + 2, this.enemies.gemX[i] + 20, this.enemies.gemY[i], this.enemies.gemY[i] + 13, 0) && !this.player.facingLeft) {
                this.enemies.gemTaken[i] = true;
                this.player.facingLeft = true;
                // jumpTimer is 0 here and 1 for orbs, which is the only difference between the two
                // pickups.
                this.player.jumpTimer = 0;
                this.enemies.gemTimers[i] = 100;
            }
        }
        for (int i = 0; i < this.enemies.orbCount; ++i) {
            if (this.enemies.orbTaken[i]) {
                final int[] orbTimers = this.enemies.orbTimers;
                --orbTimers[i];
                if (this.enemies.orbTimers[i] <= 0) {
                    this.enemies.orbTaken[i] = false;
                }
            }
            else if (this.collidePlayer(this.enemies.orbX[i] + 2, this.enemies.orbX[i] + 20, this.enemies.orbY[i], this.enemies.orbY[i] + 13, 0) && !this.player.facingLeft) {
                this.enemies.orbTaken[i] = true;
                this.player.facingLeft = true;
                this.player.jumpTimer = 1;
                this.enemies.orbTimers[i] = 100;
            }
        }
    }
    
    private void processTurtles() {
        GameCanvas.currentStep = "processTurtle";
        for (int i = 0; i < this.enemies.turtleCount; ++i) {
            // Only turtles overlapping the view are updated. The landing box drops 11 px from the
            // right of the 56 px turtle.
            if (this.enemies.turtleX[i] > this.level.scrollX - 56 && this.enemies.turtleX[i] < this.level.scrollX + 176) {
                if (this.enemies.turtleState[i] == 1) {
                    final int[] turtleTimer = this.enemies.turtleTimer;
                    ++turtleTimer[i];
                    // A turtle that was landed on stays in state 1 for 5 calls, and cannot be
                    // landed on again during that time.
                    if (this.enemies.turtleTimer[i] >= 5) {
                        this.enemies.turtleState[i] = 0;
                    }
                }
                else if ((this.player.flags & 0x4) != 0x0 && this.collidePlayer(this.enemies.turtleX[i], this.enemies.turtleX[i] + 56 - 11, this.enemies.turtleY[i], this.enemies.turtleY[i] + 24, 0)) {
                    // the player lands on the turtle and stands on its back
                    this.player.mirrored = false;
                    this.player.frameCounter = 0;
                    this.enemies.turtleState[i] = 1;
                    this.enemies.turtleTimer[i] = 0;
                    // flags is replaced by 1024 alone, which clears bit 4 so the landing test
                    // cannot fire again next call. posY is set 25 px above turtleY, and the camera
                    // follows at once.
                    this.player.flags = 0;
                    final Player player = this.player;
                    player.flags |= 1024;
                    this.player.posY = this.enemies.turtleY[i] - 28 + 3;
                    this.scrollCamera();
                    this.player.stepIndex = 0;
                    this.player.attackTimer = 0;
                    this.player.jumpStep = 0;
                }
            }
        }
    }
    
    private void processSnails() {
        GameCanvas.currentStep = "processSnail";
        if (this.snailSet == null) {
            return;
        }
        for (int i = 0; i < this.snailSet.count; ++i) {
            // Dead snails only count deadTimer down to 0. They neither move nor collide.
            if (this.snailSet.dead[i]) {
                if (this.snailSet.deadTimer[i] > 0) {
                    final int[] deadTimer = this.snailSet.deadTimer;
                    --deadTimer[i];
                }
            }
            else if (this.snailSet.posX[i] > this.level.scrollX - 11 && this.snailSet.posX[i] < this.level.scrollX + 176) {
                final int[] frameTimer = this.snailSet.frameTimer;
                ++frameTimer[i];
                // A snail steps 3 px once every frameDelay calls. Because the test is equality, a
                // frameDelay below 1 never matches and that snail never moves.
                if (this.snailSet.frameTimer[i] == this.snailSet.frameDelay[i]) {
                    this.snailSet.frameTimer[i] = 0;
                    // Equal range bounds select horizontal movement, which ignores the ranges and
                    // uses fixed X bounds: 705..844 on level 5 and 1875..2017 on every other
                    // level.
                    if (this.snailSet.rangeEnd[i] == this.snailSet.rangeStart[i]) {
                        // horizontal patrol between fixed bounds
                        final int prevY = this.snailSet.posY[i];
                        final int[] posX = this.snailSet.posX;
                        posX[i] += 3 * this.snailSet.speed[i];
                        // facing flips on every step, whatever the direction.
                        this.snailSet.facing[i] = ((this.snailSet.facing[i] == 0) ? 1 : 0);
                        if (this.snailSet.speed[i] < 0) {
                            if (this.snailSet.posX[i] <= ((GameCanvas.levelIndex == 5) ? 705 : 1875)) {
                                this.snailSet.posX[i] = ((GameCanvas.levelIndex == 5) ? 705 : 1875);
                                this.snailSet.speed[i] = 1;
                            }
                            else {
                                // flags is 0 while moving left and 8192 while moving right. On the
                                // step that hits a bound, it keeps its previous value.
                                this.snailSet.flags[i] = 0;
                            }
                        }
                        else if (this.snailSet.speed[i] > 0) {
                            if (this.snailSet.posX[i] >= ((GameCanvas.levelIndex == 5) ? 844 : 2017)) {
                                this.snailSet.posX[i] = ((GameCanvas.levelIndex == 5) ? 844 : 2017);
                                this.snailSet.speed[i] = -1;
                            }
                            else {
                                this.snailSet.flags[i] = 8192;
                            }
                        }
                        if (!this.player.mirrored) {
                            int top;
                            int bottom;
                            // The box spans both the old and new Y, so a 3 px step cannot skip
                            // over the player. In this branch posY does not change, so the box is
                            // posY + 2 to posY + 16, and posX + 2 to posX + 7 across.
                            if (this.snailSet.posY[i] < prevY) {
                                top = this.snailSet.posY[i] + 2;
                                bottom = prevY + 20 - 4;
                            }
                            else {
                                top = prevY + 2;
                                bottom = this.snailSet.posY[i] + 20 - 4;
                            }
                            if (this.collidePlayer(this.snailSet.posX[i] + 2, this.snailSet.posX[i] + 11 - 4, top, bottom, 1)) {
                                if (this.player.hasKey) {
                                    this.snailSet.dead[i] = true;
                                    this.snailSet.deadTimer[i] = 10;
                                    this.score += 100;
                                }
                                else if (this.player.frameIndex % 3 != 0) {
                                    // 11 / 2 and 24 / 2 are integer halves, 5 and 12, so
                                    // knockBackRight runs when the snail's center lies left of the
                                    // player's center.
                                    if (this.snailSet.posX[i] + 11 / 2 < this.player.posX + 24 / 2) {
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
                        // vertical patrol between rangeStart and rangeEnd
                        final int prevY = this.snailSet.posY[i];
                        final int[] posY = this.snailSet.posY;
                        posY[i] += 3 * this.snailSet.speed[i];
                        this.snailSet.facing[i] = ((this.snailSet.facing[i] == 0) ? 1 : 0);
                        if (this.snailSet.speed[i] < 0) {
                            if (this.snailSet.posY[i] <= this.snailSet.rangeStart[i]) {
                                this.snailSet.posY[i] = this.snailSet.rangeStart[i];
                                this.snailSet.speed[i] = 1;
                                // Bit 0x4000 is set when the next step goes down (speed 1) and
                                // cleared when it goes up. 0xFFFFBFFF clears only that bit.
                                final int[] flags3 = this.snailSet.flags;
                                flags3[i] |= 0x4000;
                            }
                            else {
                                final int[] flags4 = this.snailSet.flags;
                                flags4[i] &= 0xFFFFBFFF;
                            }
                        }
                        else if (this.snailSet.speed[i] > 0) {
                            if (this.snailSet.posY[i] >= this.snailSet.rangeEnd[i]) {
                                this.snailSet.posY[i] = this.snailSet.rangeEnd[i];
                                this.snailSet.speed[i] = -1;
                                final int[] flags5 = this.snailSet.flags;
                                flags5[i] &= 0xFFFFBFFF;
                            }
                            else {
                                final int[] flags6 = this.snailSet.flags;
                                flags6[i] |= 0x4000;
                            }
                        }
                        if (!this.player.mirrored) {
                            int top;
                            int bottom;
                            if (this.snailSet.posY[i] < prevY) {
                                top = this.snailSet.posY[i] + 2;
                                bottom = prevY + 20 - 4;
                            }
                            else {
                                top = prevY + 2;
                                bottom = this.snailSet.posY[i] + 20 - 4;
                            }
                            if (this.collidePlayer(this.snailSet.posX[i] + 2, this.snailSet.posX[i] + 11 - 4, top, bottom, 1)) {
                                if (this.player.hasKey) {
                                    this.snailSet.dead[i] = true;
                                    this.snailSet.deadTimer[i] = 10;
                                    this.score += 100;
                                }
                                else if (this.player.frameIndex % 3 != 0) {
                                    if (this.snailSet.posX[i] + 11 / 2 < this.player.posX + 24 / 2) {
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
                if (this.collideBird(this.snailSet.posX[i], this.snailSet.posX[i] + 11, this.snailSet.posY[i], this.snailSet.posY[i] + 20)) {
                    this.snailSet.dead[i] = true;
                    this.snailSet.deadTimer[i] = 10;
                    this.score += 100;
                }
            }
        }
    }
}
