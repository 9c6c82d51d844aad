import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
    implements Runnable
{

    /**
     * Per-step pixel offsets indexed by gridCols/gridRows. Index 4 is rest (0), indices above 4
     * move right or down, and indices below 4 move left or up, doubling each step. For example,
     * gridCols 7 gives +4 px per call and gridCols 1 gives -4 px. Valid indices are 0..8; anything
     * else throws ArrayIndexOutOfBoundsException.
     */
    private static final byte accelTable[] = {
        -8, -4, -2, -1, 0, 1, 2, 4, 8
    };
    public static boolean actionTriggered = false;
    public static int lastKey;
    public Camera level;
    public Image overlayImage;
    public Character player;
    public Enemy dog;
    private Image images[];
    private short activeFlags[];
    private short animIndices[];
    private short baseSpeeds[];
    private Image hudImage;
    private int bubbleY;

    /**
     * Moves the player by one accelTable step on each axis, clamps to the map, then resolves wall,
     * floor and ceiling contact. Which checks run depends on the dominant axis. Only a path that
     * does not return reaches the camera scroll and state update.
     */
    private void updatePlayer()
    {
        // X is clamped to [0, mapWidthPixels - FIGHTER_WIDTH] so the whole 24 px sprite stays
        // inside the map.
        player.posX += accelTable[player.gridCols];
        if(player.posX < 0)
        {
            player.posX = 0;
        } else
        {
            if(player.posX > (level.mapWidthPixels - FIGHTER_WIDTH))
            {
                player.posX = level.mapWidthPixels - FIGHTER_WIDTH;
            }
        }
        player.posY += accelTable[player.gridRows];
        // Above the top edge, posY is clamped to 0 only when a side point is blocked; otherwise it
        // may stay negative.
        if(player.posY < 0)
        {
            if(player.isRightCenterBlocked() || player.isRightBottomBlocked() || player.isRightTopBlocked() || player.isLeftCenterBlocked() || player.isLeftTopBlocked() || player.isLeftBottomBlocked())
            {
                player.posY = 0;
            }
            // the results of these two checks are not used
            if(isPointInBlock(player.posX, player.posY + 28))
            {
            }
            if(isPointInBlock(player.posX + 24, player.posY + 28))
            {
            }
        } else
        if(player.posY > (level.mapHeightPixels - FIGHTER_HEIGHT))
        {
            // Frame indices 1..9 step down by one band of three (7..9 to 6, 4..6 to 3, 1..3 to 0).
            // Frame 0 and frames above 9 are left as they are.
            if(player.frameIndex >= 7 && player.frameIndex <= 9)
            {
                player.frameIndex = 6;
            } else
            if(player.frameIndex >= 4 && player.frameIndex <= 6)
            {
                player.frameIndex = 3;
            } else
            if(player.frameIndex >= 1 && player.frameIndex <= 3)
            {
                player.frameIndex = 0;
            }
            player.facingLeft = false;
            player.hitTimer = 0;
            player.stateFlags = 0;
            actionTriggered = false;
            player.gridCols = 4;
            player.gridRows = 4;
            // After the reset, bit 0x8000 is the only bit set.
            player.stateFlags = player.stateFlags | 0x8000;
            // Moves the player 20 px up, back toward the map's bottom edge.
            player.posY -= 20;
            player.mirrored = false;
            return;
        }
        // i and j are the absolute step sizes in pixels on each axis. The larger one decides which
        // branch resolves collisions. A tie, including no movement at all (4/4 gives 0 and 0),
        // goes to the horizontal branch.
        int i = accelTable[player.gridCols];
        int j = accelTable[player.gridRows];
        if(i < 0)
        {
            i = -i;
        }
        if(j < 0)
        {
            j = -j;
        }
        // hitTimer tracks horizontal direction: 0 for rightward, 8192 for leftward. It is left
        // unchanged when gridCols is 4. The wall cases below set the same two values for right and
        // left walls.
        if(player.gridCols > 4)
        {
            player.hitTimer = 0;
        } else
        if(player.gridCols < 4)
        {
            player.hitTimer = 8192;
        }
        // Horizontal-dominant or equal movement. With gridCols at 4 neither side branch runs, and
        // control falls through to the floor snap at the end of this branch.
        if(i >= j)
        {
            if(player.gridCols > 4)
            {
                // Wall and step handling only applies at or below MAX_WALK_SPEED. A faster
                // horizontal step skips straight to the floor snap after this branch.
                if(i <= level.MAX_WALK_SPEED)
                {
                    if(player.isRightBottomBlocked())
                    {
                        if(player.isRightCenterBlocked())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 3 : ")).append((int)player.stateFlags).toString());
                            if(player.isRightTopBlocked())
                            {
                                player.posX = player.getRightCenterGap() + 1;
                                player.gridCols = 4;
                                if(player.isBottomCenterBlocked())
                                {
                                    player.posY = player.getBottomCenterGap() + 1;
                                }
                                // After this increment, posX ends at getRightCenterGap() + 2, not
                                // + 1.
                                player.posX++;
                                player.gridCols = 4;
                                // Reads the tile at mid-height (posY + 14, half of FIGHTER_HEIGHT)
                                // just past the right edge (posX + 24, FIGHTER_WIDTH). Tiles 35
                                // and 36 select the bit 0x20 path; any other tile keeps the
                                // existing flags.
                                if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] != 35) && (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] != 36)) {
                                    player.hitTimer = 0;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqE[player.currentSeq];
                                }
                                else
                                {
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 0x20;
                                    player.hitTimer = 0;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqE[player.currentSeq];
                                }
                                return;
                            }
                            // Bit 0x40 is ORed into the existing flags here, not set after a
                            // reset. alignToRightWall is called after the flag is set.
                            player.stateFlags = player.stateFlags | 0x40;
                            player.dead = false;
                            player.alignToRightWall();
                            player.hitTimer = 0;
                            player.currentSeq = 0;
                            // Either of these key codes being the last key clears the pending
                            // action when the player attaches to the wall.
                            if(lastKey == -1 || lastKey == 50)
                            {
                                actionTriggered = false;
                            }
                            return;
                        }
                        if(!player.isRightTopBlocked())
                        {
                            if(player.gridRows >= 4)
                            {
                                if(j <= level.MAX_WALK_SPEED)
                                {
                                    // Lifts the player 2 px before probing the floor so a low
                                    // ledge can be stepped onto. The bottom-right and
                                    // bottom-center hits then snap the position to the floor.
                                    player.posY -= 2;
                                    if(player.isBottomRightBlocked())
                                    {
                                        player.posY = player.getBottomRightGap() + 1;
                                        player.gridRows = 4;
                                    } else
                                    if(player.isBottomCenterBlocked())
                                    {
                                        player.posY = player.getBottomRightGap() + 1;
                                        player.gridRows = 4;
                                        player.posY += 2;
                                    } else
                                    if(player.isBottomLeftBlocked())
                                    {
                                        player.stateFlags = 0;
                                        player.stateFlags = player.stateFlags | 0x40;
                                        player.dead = false;
                                        if(lastKey == -1 || lastKey == 50)
                                        {
                                            actionTriggered = false;
                                        }
                                    }
                                }
                            } else
                            if(player.gridRows < 4)
                            {
                                if(j <= level.MAX_WALK_SPEED)
                                {
                                    if(player.isTopCenterBlocked() || player.isTopRightBlocked() || player.isTopLeftBlocked())
                                    {
                                        // Head hit while rising: stops vertical motion, clears
                                        // bits 4 and 2, sets bit 8, and restarts the seqF sequence
                                        // at index 0.
                                        player.posY = player.getTopCenterValue() - 2;
                                        player.stateFlags = player.stateFlags & ~4;
                                        player.stateFlags = player.stateFlags & ~2;
                                        player.stateFlags = player.stateFlags | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState 3 : ")).append((int)player.stateFlags).toString());
                                        player.gridRows = 4;
                                        player.attackTimer = player.seqF[0];
                                        player.currentSeq = 0;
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
                        if(player.isRightCenterBlocked())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 10 : ")).append((int)player.stateFlags).toString());
                            if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] == 35) || (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] == 36))
                            {
                                if(player.isRightTopBlocked())
                                {
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 0x20;
                                    player.posX = player.getRightCenterGap() + 1;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqE[player.currentSeq];
                                    if(player.isBottomCenterBlocked())
                                    {
                                        player.posY = player.getBottomCenterGap() + 1;
                                    }
                                    player.gridRows = 4;
                                    return;
                                } 
                                player.stateFlags = player.stateFlags | 0x40;
                                player.dead = false;
                                player.alignToRightWall();
                                player.posX = player.getRightCenterGap() + 1;
                                player.hitTimer = 0;
                                player.currentSeq = 0;
                                if(lastKey == -1 || lastKey == 50)
                                {
                                    actionTriggered = false;
                                }
                                if(player.isBottomCenterBlocked())
                                {
                                    player.posY = player.getBottomCenterGap() + 1;
                                }
                                player.gridRows = 4;
                                return;
                            }
                        } else
                        if(player.isRightTopBlocked() && player.isBottomCenterBlocked())
                        {
                            // Bit 0x10 with attackTimer 1 and currentSeq 1 is used when the
                            // right-top and bottom-center points are both blocked but right-bottom
                            // is not.
                            player.stateFlags = player.stateFlags | 0x10;
                            player.attackTimer = 1;
                            player.currentSeq = 1;
                            player.posY = (player.posY + FIGHTER_HEIGHT) - 16;
                            player.posY = player.getBottomCenterGap() + 1;
                            return;
                        }
                    }
                    // Floor probe for rightward movement, checking the leading edge first:
                    // bottom-right, then center, then left. With none blocked, flags become only
                    // bit 4 and attackTimer becomes 5.
                    if(((player.gridRows >= 4)) & (j <= level.MAX_WALK_SPEED))
                    {
                        if(player.isBottomRightBlocked())
                        {
                            player.posY = player.getBottomRightGap() + 1;
                            player.gridRows = 4;
                        } else
                        if(player.isBottomCenterBlocked())
                        {
                            player.posY = player.getBottomCenterGap() + 1;
                            player.gridRows = 4;
                        }                    
                        else if(player.isBottomLeftBlocked())
                        {
                            player.posY = player.getBottomLeftGap() + 1;
                            player.gridRows = 4;
                        } 
                        else {
                            player.stateFlags = 0;
                            player.stateFlags = player.stateFlags | 4;
                            player.attackTimer = 5;
                        }
                    }
                    else
                    if(player.gridRows < 4)
                    {
                        if(j <= level.MAX_WALK_SPEED)
                        {
                            // Only a tile 41 directly above the player's middle moves posY and
                            // sets bit 8. Any other ceiling just stops upward motion in place.
                            if(player.isTopCenterBlocked() || player.isTopLeftBlocked() || player.isTopRightBlocked())
                            {
                                // tile 41 above the player's middle
                                if(level.tileGrid[player.posY / level.TILE_SIZE][(player.posX + 12) / level.TILE_SIZE] == 41)
                                {
                                    player.posY = player.getTopCenterValue() - 2;
                                    player.stateFlags = player.stateFlags & ~4;
                                    player.stateFlags = player.stateFlags & ~2;
                                    player.stateFlags = player.stateFlags | 8;
                                    player.gridRows = 4;
                                    player.attackTimer = player.seqF[0];
                                    player.currentSeq = 0;
                                    mcMain.log((new StringBuffer("mmc.mkState 4 1: ")).append((int)player.stateFlags).toString());
                                    return;
                                }
                                player.gridRows = 4;
                                player.attackTimer = player.seqF[0];
                                player.currentSeq = 0;
                                mcMain.log((new StringBuffer("mmc.mkState 4 : ")).append((int)player.stateFlags).toString());
                            }
                        }

                    }
                }
            } else
            if(player.gridCols < 4)
            {
                if(i <= level.MAX_WALK_SPEED)
                {
                    if(player.isLeftBottomBlocked())
                    {
                        if(player.isLeftCenterBlocked())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 4 : ")).append((int)player.stateFlags).toString());
                            if(player.isLeftTopBlocked())
                            {
                                player.posX = player.getLeftCenterValue() - 2;
                                player.gridCols = 4;
                                if(player.isBottomCenterBlocked())
                                {
                                    player.posY = player.getBottomCenterGap() + 1;
                                }
                                player.gridCols = 4;
                                // Mirror of the right-side check: the tile at mid-height on the
                                // player's left edge (posX + 0).
                                if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] != 35) && (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] != 36)) {
                                    player.hitTimer = 8192;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqE[player.currentSeq];
                                }
                                else
                                {
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 0x20;
                                    player.hitTimer = 8192;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqE[player.currentSeq];
                                }
                                return;
                            }
                            player.stateFlags = player.stateFlags | 0x40;
                            player.dead = false;
                            player.alignToLeftWall();
                            player.hitTimer = 8192;
                            player.currentSeq = 0;
                            if(lastKey == -1 || lastKey == 50)
                            {
                                actionTriggered = false;
                            }
                            return;
                        }
                        if(!player.isLeftTopBlocked())
                        {
                            if(player.gridRows >= 4)
                            {
                                if(j <= level.MAX_WALK_SPEED)
                                {
                                    // Same 2 px lift as on the right. If there is no floor at
                                    // bottom-left, the lift is undone below.
                                    player.posY -= 2;
                                    if(player.isBottomLeftBlocked())
                                    {
                                        player.posY = player.getBottomLeftGap() + 1;
                                        player.gridRows = 4;
                                    } else
                                    {
                                        player.posY += 2;
                                    }
                                }
                            } else
                            if(player.gridRows < 4)
                            {
                                if(j <= level.MAX_WALK_SPEED)
                                {
                                    if(player.isTopCenterBlocked())
                                    {
                                        player.posY = player.getTopCenterValue() - 2;
                                        player.stateFlags = 0;
                                        player.stateFlags = player.stateFlags | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState : 5 ")).append((int)player.stateFlags).toString());
                                        player.gridRows = 4;
                                        player.attackTimer = player.seqF[0];
                                        player.currentSeq = 0;
                                        return;
                                    }
                                    if(player.isTopLeftBlocked())
                                    {
                                        player.posY = player.getTopLeftValue() - 2;
                                        player.stateFlags = 0;
                                        player.stateFlags = player.stateFlags | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState 6 : ")).append((int)player.stateFlags).toString());
                                        player.gridRows = 4;
                                        player.attackTimer = player.seqF[0];
                                        player.currentSeq = 0;
                                        return;
                                    }
                                    if(player.isTopRightBlocked())
                                    {
                                        player.posY = player.getTopRightValue() - 2;
                                        player.stateFlags = 0;
                                        player.stateFlags = player.stateFlags | 8;
                                        mcMain.log((new StringBuffer("mmc.mkState 7 : ")).append((int)player.stateFlags).toString());
                                        player.gridRows = 4;
                                        player.attackTimer = player.seqF[0];
                                        player.currentSeq = 0;
                                        return;
                                    }
                                }
                            }
                        }
                    } else
                    {
                        if(player.isLeftCenterBlocked())
                        {
                            mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 5 : ")).append((int)player.stateFlags).toString());
                            if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] == 35) || (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] == 36))
                            {
                                if(player.isLeftTopBlocked())
                                {
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 0x20;
                                    player.posX = player.getLeftCenterValue() - 1;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqE[player.currentSeq];
                                    if(player.isBottomCenterBlocked())
                                    {
                                        player.posY = player.getBottomCenterGap() + 1;
                                    }
                                    if(player.isTopCenterBlocked())
                                    {
                                        player.posY = player.getTopCenterValue();
                                    }
                                    return;
                                } 
                                player.stateFlags = 0;
                                player.stateFlags = player.stateFlags | 0x40;
                                player.dead = false;
                                player.alignToLeftWall();
                                if(player.isBottomCenterBlocked())
                                {
                                    player.posY = player.getBottomCenterGap() + 1;
                                }
                                if(player.isTopCenterBlocked())
                                {
                                    player.posY = player.getTopCenterValue();
                                }
                                if(lastKey == -1 || lastKey == 50)
                                {
                                    actionTriggered = false;
                                }
                                return;
                            }
                        } else
                        if(player.isLeftTopBlocked() && player.isBottomCenterBlocked())
                        {
                            player.stateFlags = player.stateFlags | 0x10;
                            player.attackTimer = 1;
                            player.currentSeq = 1;
                            player.posY = (player.posY + FIGHTER_HEIGHT) - 16;
                            player.posY = player.getBottomCenterGap() + 1;
                            player.gridRows = 4;
                            return;
                        }
                    }
                    // Leftward floor probe, mirrored: bottom-left first, then center, then right.
                    // With none blocked, only bit 4 remains set; attackTimer is not touched here.
                    if(player.gridRows >= 4){
                        if(j <= level.MAX_WALK_SPEED) {
                            if(player.isBottomLeftBlocked()) {
                                player.posY = player.getBottomLeftGap() + 1;
                                player.gridRows = 4;
                            }
                            else if(player.isBottomCenterBlocked()) {
                                player.posY = player.getBottomCenterGap() + 1;
                                player.gridRows = 4;
                            }
                            else if(player.isBottomRightBlocked()) {
                                player.posY = player.getBottomRightGap() + 1;
                                player.gridRows = 4;
                            }
                            else {
                                player.stateFlags = 0;
                                player.stateFlags = player.stateFlags | 4;
                            }
                        }
                    } else
                    if(player.gridRows < 4){
                        if(j <= level.MAX_WALK_SPEED) {
                            if(player.isTopCenterBlocked()) {
                                // tile 41 above the player's middle
                                if(level.tileGrid[player.posY / level.TILE_SIZE][(player.posX + 12) / level.TILE_SIZE] == 41)
                                {
                                    player.posY = player.getTopCenterValue() - 2;
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 8;
                                    player.gridRows = 4;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqF[player.currentSeq];
                                    mcMain.log((new StringBuffer("mmc.mkState 8 1: ")).append((int)player.stateFlags).toString());
                                    return;
                                }
                                player.gridRows = 4;
                                player.currentSeq = 0;
                                player.attackTimer = player.seqF[player.currentSeq];
                                mcMain.log((new StringBuffer("mmc.mkState 8 : ")).append((int)player.stateFlags).toString());
                            } else
                            {
                                if(player.isTopLeftBlocked()) {
                                    player.posY = player.getTopLeftValue() - 2;
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 8;
                                    mcMain.log((new StringBuffer("mmc.mkState 9 : ")).append((int)player.stateFlags).toString());
                                    player.gridRows = 4;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqF[player.currentSeq];
                                    return;
                                }
                                if(player.isTopRightBlocked()) {
                                    player.posY = player.getTopRightValue() - 2;
                                    player.stateFlags = 0;
                                    player.stateFlags = player.stateFlags | 8;
                                    mcMain.log((new StringBuffer("mmc.mkState 10 : ")).append((int)player.stateFlags).toString());
                                    player.gridRows = 4;
                                    player.currentSeq = 0;
                                    player.attackTimer = player.seqF[player.currentSeq];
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
            if(player.isBottomCenterBlocked())
            {
                player.posY = player.getBottomCenterGap() + 1;
                player.gridRows = 4;
                player.stateFlags = player.stateFlags & ~4;
            } else
            if(player.isBottomLeftBlocked())
            {
                player.posY = player.getBottomLeftGap() + 1;
                player.gridRows = 4;
                player.stateFlags = player.stateFlags & ~4;
            } else
            if(player.isBottomRightBlocked())
            {
                player.posY = player.getBottomRightGap() + 1;
                player.gridRows = 4;
                player.stateFlags = player.stateFlags & ~4;
            }
        } else
        if(j <= level.MAX_WALK_SPEED)
        {
            // j > i here, so gridRows is never 4 in this branch, and ">= 4" means the player is
            // moving down.
            if(player.gridRows >= 4)
            {
                if(player.isBottomCenterBlocked())
                {
                    player.posY = player.getBottomCenterGap() + 1;
                    player.gridRows = 4;
                    player.stateFlags = player.stateFlags & ~4;
                } else
                {
                    if(player.gridCols > 4)
                    {
                        if(player.isRightCenterBlocked())
                        {
                            // A right-center hit on a tile other than 35 or 36 while falling
                            // resets the flags to bit 4 alone and returns, so the camera does not
                            // scroll this frame.
                            if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] != 35) && (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] != 36))
                            {
                                player.stateFlags = 0;
                                player.stateFlags = player.stateFlags | 4;
                                return;
                            }
                            if(player.isRightTopBlocked())
                            {
                                player.stateFlags = 0;
                                player.stateFlags = player.stateFlags | 0x20;
                                player.posX = player.getRightCenterGap() + 1;
                                player.gridRows = 4;
                                player.currentSeq = 0;
                                player.attackTimer = player.seqE[player.currentSeq];
                                return;
                            } 
                            player.stateFlags = 0;
                            player.stateFlags = player.stateFlags | 0x40;
                            player.dead = false;
                            player.alignToRightWall();
                            player.currentSeq = 0;
                            if(lastKey == -1 || lastKey == 50)
                            {
                                actionTriggered = false;
                            }
                            return;
                        }
                    } else
                    if(player.gridCols < 4 && player.isLeftCenterBlocked())
                    {
                        mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 7 : ")).append((int)player.stateFlags).toString());
                        if(player.isLeftTopBlocked())
                        {
                            // Bit 0x20 depends on the tile, but the position snap and the seqE
                            // restart below always happen.
                            if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] == 35) || (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] == 36))
                            {
                                player.stateFlags = 0;
                                player.stateFlags = player.stateFlags | 0x20;
                            } 
                            player.posX = player.getLeftCenterValue() - 2;
                            player.gridRows = 4;
                            player.currentSeq = 0;
                            player.attackTimer = player.seqE[player.currentSeq];
                            return;
                        }
                        player.stateFlags = 0;
                        player.stateFlags = player.stateFlags | 0x40;
                        player.dead = false;
                        player.alignToLeftWall();
                        player.currentSeq = 0;
                        if(lastKey == -1 || lastKey == 50)
                        {
                            actionTriggered = false;
                        }
                        return;
                    }
                    if(player.isBottomRightBlocked())
                    {
                        player.stateFlags = 0;
                        player.stateFlags = player.stateFlags | 0x40;
                        player.dead = false;
                        // Places posY relative to the floor gap by the fighter height minus 6. For
                        // example, a gap of 100 gives 100 + 28 - 5 - 1 = 122.
                        player.posY = player.getBottomRightGap() + FIGHTER_HEIGHT - 5 - 1;
                        player.posX = player.getRightCenterGap() + 1;
                        player.alignToRightWall();
                        player.currentSeq = 0;
                        player.hitTimer = 0;
                        player.attackTimer = player.seqE[0];
                        if(lastKey == -1 || lastKey == 50)
                        {
                            actionTriggered = false;
                        }
                        return;
                    }
                    if(player.isBottomLeftBlocked())
                    {
                        player.stateFlags = 0;
                        player.stateFlags = player.stateFlags | 0x40;
                        player.dead = false;
                        // Same offset as the right-hand case: gap + 22.
                        player.posY = player.getBottomLeftGap() + FIGHTER_HEIGHT - 5 - 1;
                        player.posX = player.getLeftCenterValue() - 1;
                        player.alignToLeftWall();
                        player.currentSeq = 0;
                        player.hitTimer = 8192;
                        player.attackTimer = player.seqE[0];
                        if(lastKey == -1 || lastKey == 50)
                        {
                            actionTriggered = false;
                        }
                        return;
                    }
                }
            } else
            if(player.gridRows < 4)
            {
                // Ceiling hit while rising in the vertical branch. Both paths move posY to one
                // pixel below the ceiling value and restart seqF at index 1. Only a tile 41 above
                // the middle also resets the flags to bit 8.
                if(player.isTopCenterBlocked())
                {
                    // tile 41 above the player's middle
                    if(level.tileGrid[player.posY / level.TILE_SIZE][(player.posX + 12) / level.TILE_SIZE] == 41)
                    {
                        player.stateFlags = 0;
                        player.stateFlags = player.stateFlags | 8;
                        mcMain.log((new StringBuffer("mmc.mkState 11 : ")).append((int)player.stateFlags).toString());
                        player.posY = player.getTopCenterValue() - 1;
                        player.currentSeq = 1;
                        player.attackTimer = player.seqF[player.currentSeq];
                        return;
                    }
                    mcMain.log((new StringBuffer("mmc.mkState 11 : ")).append((int)player.stateFlags).toString());
                    player.posY = player.getTopCenterValue() - 1;
                    player.currentSeq = 1;
                    player.attackTimer = player.seqF[player.currentSeq];
                } else
                if(player.gridCols > 4)
                {
                    // A rising player on a right wall is only stopped when the right-top point is
                    // also blocked.
                    if(player.isRightCenterBlocked())
                    {
                        mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 8 : ")).append((int)player.stateFlags).toString());
                        if(player.isRightTopBlocked())
                        {
                            if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] == 35) || (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 24) / level.TILE_SIZE] == 36))
                            {
                                player.stateFlags = 0;
                                player.stateFlags = player.stateFlags | 0x20;
                            } 
                            player.posX = player.getRightCenterGap() + 1;
                            player.currentSeq = 0;
                            player.attackTimer = player.seqE[player.currentSeq];
                            player.gridRows = 4;
                            return;
                        }
                    }
                } else
                if(player.gridCols < 4 && player.isLeftCenterBlocked() && player.isLeftTopBlocked())
                {
                    if((level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] == 35) || (level.tileGrid[(player.posY + 14) / level.TILE_SIZE][(player.posX + 0) / level.TILE_SIZE] == 36))
                    {
                        player.stateFlags = 0;
                        player.stateFlags = player.stateFlags | 0x20;
                    }
                    mcMain.log((new StringBuffer("mmc.MKDOMP mmc.mkState 9 : ")).append((int)player.stateFlags).toString());
                    player.posX = player.getLeftCenterValue() - 1;
                    player.currentSeq = 0;
                    player.attackTimer = player.seqE[player.currentSeq];
                    player.gridRows = 4;
                    return;
                }
            }
        }
        // Only runs when no branch above returned, so every early return skips the camera scroll
        // and updatePlayerState for this frame.
        scrollCamera();
        updatePlayerState();
    }

    /**
     * Fighter box size. The collision offsets use these values: +24 and +28 for the far edges, and
     * +12 and +14 for the middle.
     */
    private static final int FIGHTER_WIDTH = 24;
    private static final int FIGHTER_HEIGHT = 28;
}
