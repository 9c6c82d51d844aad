import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    public Image titleImage;
    public Image backgroundImage;

    public Camera level;
    public Character player;
    public static boolean debugMode = false;

    private Image[] frameImages;
    private Image[] images;

    private short[] animIndices;

    private void updateActors() {
        for (int i = 0; i < level.actorCount; i++) {
            // Actors outside the window from cameraX - 48 to cameraX + 176 get no collision. They
            // rise 2 px a frame (4/2) back to actorMinY.
            if (level.actorX[i] <= level.cameraX - 48
                || level.actorX[i] >= level.cameraX + 176) {
                level.stayCount[i] = 0;
                level.actorAccel[i] = 0;
                level.actorY[i] -= 4 / 2;
                if (level.actorY[i] < level.actorMinY[i])
                    level.actorY[i] = level.actorMinY[i];
                continue;
            }
            if ((player.stateFlags & 0x1000) != 0) {
                if (player.standingActor == i) {
                    level.stayCount[i]++;
                    // The actor sinks only after more than two frames of standing, gaining one
                    // pixel per frame up to 4: sinks of 1, 2, 3, 4, then 4 each frame.
                    if (level.stayCount[i] > 2) {
                        if (level.actorAccel[i] < 4)
                            level.actorAccel[i]++;
                        level.actorY[i] += level.actorAccel[i];
                        player.posY = level.actorY[i] - 28;
                        // Once sunk past the map bottom, the frame index drops to the start of its
                        // group of three (8 becomes 6), and only 0x8000 stays set. The return
                        // skips the platform, spike and ladder checks this frame.
                        if (player.posY > level.mapHeight - 28) {
                            if (player.frameIndex >= 7
                                && player.frameIndex <= 9)
                                player.frameIndex = 6;
                            else if (player.frameIndex >= 4
                                     && player.frameIndex <= 6)
                                player.frameIndex = 3;
                            else if (player.frameIndex >= 1
                                     && player.frameIndex <= 3)
                                player.frameIndex = 0;
                            player.facingLeft = false;
                            player.hitTimer = 0;
                            player.stateFlags = 0;
                            debugMode = false;
                            player.stepX = 4;
                            player.stepY = 4;
                            player.stateFlags |= 0x8000;
                            player.posY -= 20;
                            player.mirrored = false;
                            return;
                        }
                    }
                } else {
                    level.stayCount[i] = 0;
                    level.actorAccel[i] = 0;
                    level.actorY[i] -= 4;
                    if (level.actorY[i] < level.actorMinY[i])
                        level.actorY[i] = level.actorMinY[i];
                }
            } else {
                // Landing needs the feet to cross y = actorY + 16 (48/3) between velY and posY,
                // with a 10 px margin on each side. Any other case lets the actor rise again.
                if (player.velY + 28 > level.actorY[i] + 48 / 3
                    || player.posX <= level.actorX[i] - 24 + 10
                    || player.posX >= level.actorX[i] + 48 - 10
                    || player.posY + 28 < level.actorY[i] + 48 / 3
                    || (player.stateFlags & 0x8000) != 0) {
                    level.stayCount[i] = 0;
                    level.actorAccel[i] = 0;
                    level.actorY[i] -= 4;
                    if (level.actorY[i] < level.actorMinY[i])
                        level.actorY[i] = level.actorMinY[i];
                    continue;
                }
                // Assigning rather than OR-ing clears every other state bit, so only one support
                // flag (0x800, 0x1000, 0x2000 or 0x4000) stays set, and a later loop in this frame
                // can replace it.
                player.stateFlags = 0;
                player.stateFlags |= 0x1000;
                player.fallTimer = 0;
                player.stepX = 4;
                player.stepY = 4;
                player.posY = level.actorY[i] - 28;
                player.standingActor = i;
            }
        }

        for (int i = 0; i < level.platformCount; i++) {
            int oldX = level.platX[i];
            // The step is reset to 2 every frame, so the 0 set for a direction of 0 lasts one
            // frame. Movement with direction 0 was already nil.
            level.platStep[i] = 2;
            level.platX[i] += level.platStep[i] * level.platDir[i];
            if (level.platDir[i] < 0) {
                if (level.platX[i] <= level.platMin[i]) {
                    level.platX[i] = level.platMin[i];
                    level.platDir[i] = 1;
                }
            } else if (level.platDir[i] > 0) {
                if (level.platX[i] >= level.platMax[i]) {
                    level.platX[i] = level.platMax[i];
                    level.platDir[i] = -1;
                }
            } else {
                level.platDir[i] = 1;
                level.platStep[i] = 0;
            }
            // While 0x800 is set, no platform can catch the player. The player moves by platform
            // recoilX's own shift, measured from oldX.
            if ((player.stateFlags & 0x800) != 0) {
                /* Carry the player along with the platform */
                if (player.recoilX == i)
                    player.posX = player.posX + (level.platX[i] - oldX);
                continue;
            }
            // Unlike actors, platforms catch the feet on the base line itself.
            if (player.velY + 28 >= level.platBaseY[i]
                || player.posX <= level.platX[i] - 24
                || player.posX >= level.platX[i] + 48
                || player.posY + 28 < level.platBaseY[i]
                || (player.stateFlags & 0x8000) != 0)
                continue;
            player.stateFlags = 0;
            player.stateFlags |= 0x800;
            player.fallTimer = 0;
            player.stepX = 4;
            player.stepY = 4;
            player.posY = level.platBaseY[i] - 28;
            player.recoilX = i;
        }

        // Skipped while already on a spike. The break keeps the first match, and the feet rest 8
        // px (16/2) below spikeY.
        if ((player.stateFlags & 0x2000) == 0) {
            for (int i = 0; i < level.spikeCount; i++) {
                if (player.posX > level.spikeLeft[i] - 24 + 10
                    && player.posX < level.spikeLeft[i] + 48 - 10
                    && player.velY + 28 <= level.spikeY[i] + 16 / 2
                    && player.posY + 28 >= level.spikeY[i] + 16 / 2
                    && ((player.stateFlags & 0x8000) == 0)) {
                    player.stateFlags = 0;
                    player.stateFlags |= 0x2000;
                    player.fallTimer = 0;
                    player.stepX = 4;
                    player.stepY = 4;
                    player.posY = level.spikeY[i] - 28 + 16 / 2;
                    player.attackTimer = i;
                    break;
                }
            }
        }

        /* Check player collision with each ladder */
        for (int i = 0; i < level.ladderCount; i++) {
            // A ladder spans ladderX + 6 to ladderX + 104. Its top surface is at ladderY + 34 and
            // its underside at ladderY + 70.
            if (player.posX > level.ladderX[i] + 6
                && player.posX < level.ladderX[i] + 9 + 95) {
                if (player.velY + 28 <= level.ladderY[i] + 34
                    && player.posY + 28 > level.ladderY[i] + 34) {
                    /* Landed on top */
                    player.stateFlags = 0;
                    player.stateFlags |= 0x4000;
                    player.fallTimer = 0;
                    player.stepX = 4;
                    player.stepY = 4;
                    player.posY = level.ladderY[i] + 34 - 28;
                    player.blinkTimer = i;
                } else if (player.velY >= level.ladderY[i] + 70
                           && player.posY < level.ladderY[i] + 70) {
                    /* Hit from below */
                    player.posY = level.ladderY[i] + 70;
                }
            }
            // Between those heights, velX against posX shows which side was crossed.
            if (player.posY > level.ladderY[i] + 34 - 28
                && player.posY < level.ladderY[i] + 70) {
                /* Beside the ladder: push the player out of its sides */
                if (player.velX <= level.ladderX[i] + 9
                    && player.posX + 24 > level.ladderX[i] + 9) {
                    player.posX = level.ladderX[i] + 9 - 24;
                } else if (player.velX >= level.ladderX[i] + 100
                           && player.posX < level.ladderX[i] + 100) {
                    player.posX = level.ladderX[i] + 100;
                }
            }
        }
    }

}
