import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
    public Image backImage;
    public Image backgroundImage;
    public Image overlayImage;
    public Image fontImage;
    private final int tileSize;
    private int score;
    private final int baseY;
    public Camera level;
    public Character player;
    public Menu effects;
    public Hud hud;
    public Effects effects2;
    private String[] menuItems;
    private Image[] enemyImages;
    private Image[] images;
    private Image[] altFrames;
    private short[] tileIndices;
    private Image backgroundImage4;
    private Image cloudImage;
    private short[] levelData;
    private Image cloudImage2;
    private short[] coinPixels;
    private short[] leverData;
    private short[] animIndices;
    private short[] baseSpeeds;
    private Image hudImage;
    private Image backgroundImage2;
    private Image fontImage2;
    private short[] dogSprite;
    private String[] dialogB;
    public int score2;
    private int lives;
    public int phase;
    private long frameStamp;
    private int timer;
    private int bubbleY;
    private String[] messageLines;
    public static String stage = "";

    private void processHornets()
    {
        stage = "processHornet";
        // Without the hornet table there is nothing to update, so the whole pass is skipped.
        if (effects2 == null) {
            return;
        }

        // Each hornet carries a projectile: x and travel are its position, and trackX and homeY
        // are the hornet's own.
        for (int i = 0; i < effects2.chunkCount; i++)
        {
            if (effects2.alive[i])
            {
                if (effects2.frameTimer[i] > 0) {
                    effects2.frameTimer[i]--;
                }

                // A hit hornet keeps falling until it leaves the screen
                if (!effects2.finished[i])
                {
                    // Falls 3 px per tick; past baseY + 208 it is flagged finished and removed, so
                    // it is never processed again.
                    effects2.travel[i] += 3;
                    if (effects2.travel[i] > level.baseY + 208) {
                        effects2.finished[i] = true;
                        effects2.removed[i] = true;
                    } else if (!this.player.mirrored && !this.player.onGround) {
                        if (this.collidePlayer(
                            effects2.x[i],
                            effects2.travel[i],
                            effects2.x[i] + 8,
                            effects2.travel[i] + 13,
                            0))
                        {
                            // A hit also sets removed, so each projectile can strike the player at
                            // most once.
                            this.player.flags |= 0x200;
                            this.player.attackDamage = 0;
                            this.player.mirrored = false;
                            effects2.finished[i] = true;
                            effects2.removed[i] = true;
                        }
                    }
                }
            }
            else if (effects2.trackX[i] > level.cameraX - 24 - 176 && effects2.trackX[i] < level.cameraX + 176)
            {
                if (!effects2.removed[i])
                {
                    effects2.hornetFrame[i] = effects2.hornetFrame[i] == 0 ? 1 : 0;
                    // The hornet always drifts 2 px left. Line 113 adds 2 * speed, so speed -1
                    // moves it 4 px per tick and speed 1 holds it still.
                    effects2.trackX[i] -= 2;
                    if (effects2.reversed[i]) {
                        // Dropped projectile falls; once off screen it is reset to the hornet
                        if (!effects2.finished[i]) {
                            // A dropped projectile falls at 6 px per tick here, twice the
                            // off-screen rate.
                            effects2.travel[i] += 2 * 3;
                            if (effects2.travel[i] > level.baseY + 208) {
                                // Resetting to the hornet and clearing finished lets the same
                                // projectile drop again.
                                effects2.travel[i] = effects2.homeY[i];
                                effects2.x[i] = effects2.trackX[i];
                                effects2.finished[i] = false;
                            } else if (!this.player.mirrored && !this.player.onGround) {
                                boolean playerHit = this.collidePlayer(effects2.x[i], effects2.travel[i], effects2.x[i] + 8, effects2.travel[i] + 13, 0);
                                if (playerHit) {
                                    this.player.flags |= 0x200;
                                    this.player.attackDamage = 0;
                                    this.player.mirrored = false;
                                    effects2.finished[i] = true;
                                }
                            }
                        }
                    } else if (!effects2.finished[i]) {
                        // Drops only while x lies in (cameraX + 16, cameraX + 160], so it never
                        // starts at the screen edge.
                        if (effects2.x[i] > this.level.cameraX + 8 * 2 && effects2.x[i] + 8 * 2 <= this.level.cameraX + 176) {
                            effects2.reversed[i] = true;
                        } else {
                            effects2.trackX[i] += 2 * effects2.speed[i];
                            effects2.x[i] += 2 * effects2.speed[i];
                        }
                    }
                    boolean birdHit = this.collideBird(effects2.trackX[i], effects2.trackX[i] + 24, effects2.homeY[i], effects2.homeY[i] + 20);
                    // && binds tighter than ||, so a bird hit counts anywhere, but touching the
                    // player counts only while the player is on the ground.
                    if (birdHit || this.collidePlayer(effects2.trackX[i], effects2.trackX[i] + 24, effects2.homeY[i], effects2.homeY[i] + 20, 0) && this.player.onGround) {
                        effects2.alive[i] = true;
                        effects2.frameTimer[i] = 10;
                        this.score += 250;
                    }
                }
            }
            else if (!effects2.removed[i])
            {
                if (effects2.reversed[i]) {
                    if (!effects2.finished[i]) {
                        effects2.travel[i] += 3;
                        if (effects2.travel[i] > level.baseY + 208) {
                        }
                        if (!this.player.mirrored && !this.player.onGround) {
                            if (this.collidePlayer(effects2.x[i], effects2.travel[i], effects2.x[i] + 8, effects2.travel[i] + 13, 0)) {
                                this.player.flags |= 0x200;
                                this.player.attackDamage = 0;
                                this.player.mirrored = false;
                                effects2.finished[i] = true;
                                effects2.removed[i] = true;
                            }
                        }
                    }
                } else if (effects2.trackX[i] > level.cameraX) {
                    // Off screen to the right: face left and place the projectile under it
                    effects2.speed[i] = -1;
                    effects2.hornetFlip[i] = 8192;
                    // The offsets mirror each other for an 8 px projectile under a 24 px hornet:
                    // +5 facing left, +11 facing right.
                    effects2.x[i] = effects2.trackX[i] + 5;
                    effects2.travel[i] = effects2.homeY[i] + 18;
                } else {
                    effects2.speed[i] = 1;
                    effects2.hornetFlip[i] = 0;
                    effects2.x[i] = effects2.trackX[i] + 24 - 5 - 8;
                    effects2.travel[i] = effects2.homeY[i] + 18;
                }
            }
        }

        // Patrollers swoop down diagonally at 2 px per axis per tick, stop horizontally at minX or
        // maxX and climb, then swoop back once at minY.
        for (int i = 0; i < effects2.patrolCount; i++)
        {
            if (effects2.dead[i]) {
                // Counts down after death in place of the normal update.
                if (effects2.cooldown[i] > 0) {
                    effects2.cooldown[i]--;
                }
            } else {
                if (effects2.active[i]) {
                    effects2.patrolFrame[i] = effects2.patrolFrame[i] == 0 ? 1 : 0;
                    effects2.posX[i] += 2 * effects2.direction[i];
                    effects2.posY[i] += 2 * effects2.vertDir[i];
                    if (effects2.direction[i] < 0) {
                        if (effects2.posX[i] <= effects2.minX[i]) {
                            effects2.posX[i] = effects2.minX[i];
                            effects2.direction[i] = 0;
                            effects2.vertDir[i] = -1;
                        }
                        // Reaching maxY ends only the descent; horizontal travel continues.
                        if (effects2.vertDir[i] > 0 && effects2.posY[i] >= effects2.maxY[i]) {
                            effects2.posY[i] = effects2.maxY[i];
                            effects2.vertDir[i] = 0;
                        }
                    } else if (effects2.direction[i] > 0) {
                        if (effects2.posX[i] >= effects2.maxX[i]) {
                            effects2.posX[i] = effects2.maxX[i];
                            effects2.direction[i] = 0;
                            effects2.vertDir[i] = -1;
                        }
                        if (effects2.vertDir[i] > 0 && effects2.posY[i] >= effects2.maxY[i]) {
                            effects2.posY[i] = effects2.maxY[i];
                            effects2.vertDir[i] = 0;
                        }
                    } else if (effects2.posY[i] <= effects2.minY[i]) {
                        // Back at the top: swoop towards the other side
                        if (effects2.posX[i] == effects2.minX[i]) {
                            effects2.direction[i] = 1;
                            effects2.angle[i] = 0;
                            effects2.vertDir[i] = 1;
                        } else if (effects2.posX[i] >= effects2.maxX[i]) {
                            effects2.direction[i] = -1;
                            // angle gets the same 8192 and 0 values as hornetFlip, with 8192
                            // paired with leftward motion.
                            effects2.angle[i] = 8192;
                            effects2.vertDir[i] = 1;
                        }
                    }
                    if (!this.player.mirrored) {
                        if (this.collidePlayer(effects2.posX[i], effects2.posX[i] + 24, effects2.posY[i], effects2.posY[i] + 20, 2)) {
                            if (this.player.onGround) {
                                effects2.dead[i] = true;
                                effects2.cooldown[i] = 10;
                                this.score += 250;
                            } else if (this.player.frameIndex % 3 != 0) {
                                if (effects2.posX[i] > this.player.posX) {
                                    this.knockBackLeft();
                                } else {
                                    this.knockBackRight();
                                }
                            }
                        }
                    }
                } else if (effects2.posX[i] > level.cameraX - 24 && effects2.posX[i] < level.cameraX + 176) {
                    effects2.active[i] = true;
                }
                // The bird can kill a patroller even before it has become active.
                if (this.collideBird(effects2.posX[i], effects2.posX[i] + 24, effects2.posY[i], effects2.posY[i] + 20)) {
                    effects2.dead[i] = true;
                    effects2.cooldown[i] = 10;
                    this.score += 250;
                }
            }
        }
    }

}
