import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable {

    public boolean paused = false;
    public int offsetX = 150, extraFlag = 0;
	
	public boolean gameOver = false;
    public boolean levelEnded = false;
	
	public  Image backImage;
    public  Image backgroundImage;
    public int frameIndex = 0;
    public int lives = 0;
    private final int tileSize;
    private final int screenWidth;
    private static int currentLevel = -1;
    private int score;
    private int levelTimer;
    public Camera camera;
    public Character player;
    public SnakeSet missiles;
    public Hud hud;
    public BirdSet enemies;
    public static boolean actionTriggered = false;
	private  Image[] frames;
	private  Image[] images;
	private  boolean loaded;
	private  short[] tileIndices;
    private Image tilesImage;
    private Image itemsImage;
    private  short[] levelData;
    private Image backgroundImage4;
    private  short[] coinPixels;
    private  short[] animIndices;
    private  short[] baseSpeeds;
    private Image hudImage;
    private Image backgroundImage2;
    private Image overlayImage;
    public int score2;
    private int stepCounter;
    public int phase;
    private long lastTick;
    private int facing;
    private int delayCounter;
	public static Player music;
    public static  String currentStep = "";
    private int[] bestTimes;


private void updateSnakes() {
    // The label names the update that was running last; it is overwritten at the start of each
    // update method.
    currentStep = "processSnake";
    
    if (missiles == null) return;

    for (int snIdx = 0; snIdx < missiles.count; snIdx++) {
        if (missiles.dead[snIdx]) {
            if (missiles.deathTimer[snIdx] > 0) missiles.deathTimer[snIdx]--;
        } else if (missiles.posX[snIdx] > camera.X - 23 - 176 && missiles.posX[snIdx] < camera.X + 352) {
            if (missiles.active[snIdx]) {
                // A snake moves one step every moveDelay frames, by speed pixels in direction dir.
                missiles.moveTick[snIdx]++;
                if (missiles.moveTick[snIdx] >= missiles.moveDelay[snIdx]) {
                    missiles.moveTick[snIdx] = 0;
                    // The hit box below spans from the old to the new position, so a step larger
                    // than the player's width still registers contact.
                    int prevX = missiles.posX[snIdx];
                    missiles.posX[snIdx] += missiles.speed[snIdx]*missiles.dir[snIdx];
                    
                    // Only frames 0 and 1 alternate; any other frame value is left as it is.
                    if (missiles.frame[snIdx]==0) missiles.frame[snIdx] = 1;
                    else if (missiles.frame[snIdx]==1) missiles.frame[snIdx] = 0;
                    // Boundary check: keep snake within min/max bounds
                    if (missiles.dir[snIdx] < 0) {
                        // Moving left
                        if (missiles.posX[snIdx] < missiles.minX[snIdx]) {
                            // An overshoot past minX is clamped and the snake turns right.
                            // Transform 0 pairs with dir 1 and 8192 (0x2000) with dir -1.
                            missiles.posX[snIdx] = missiles.minX[snIdx];
                            missiles.dir[snIdx] = 1;  // reverse direction to right
                            missiles.transform[snIdx] = 0;
                        }
                    } else if (missiles.dir[snIdx] > 0) {
                        // Moving right
                        if (missiles.posX[snIdx] > missiles.maxX[snIdx]) {
                            missiles.posX[snIdx] = missiles.maxX[snIdx];
                            missiles.dir[snIdx] = -1;  // reverse direction to left
                            missiles.transform[snIdx] = 8192;
                        }
                    }
                    if(!player.mirrored){
                    	int left;
                    	int right;
                    	if (missiles.posX[snIdx]<prevX){
                    		// Example: prevX 100, new posX 92 gives left 94 and right 119, the
                    		// 23-px body minus 2 px on the left and 4 px on the right.
                    		left=missiles.posX[snIdx]+2;
                    		right=prevX+23-4;
                    	}else{
                    		left=prevX+2;
                    		right=missiles.posX[snIdx]+23-4;
                    	}
                    	if(collidePlayerStep(left,right,missiles.posY[snIdx]+2,missiles.posY[snIdx]+17-4,1)){
                    		// Touching a snake hurts only when the player is airborne and bit 4 of
                    		// landingTimer is clear. A grounded or landing player kills it for 200
                    		// points instead.
                    		if(!player.onGround&&!((player.landingTimer&4)!=0)){
                    			if(player.frameIndex%3!=0){
                    				if(missiles.posX[snIdx]>player.posX)
                    					knockBackLeft();
                    				else
                    					knockBackRight();
                    			}
                    		} else{
                    			missiles.dead[snIdx]=true;
                    			missiles.deathTimer[snIdx]=10;
                    			score+=200;
                    		}
                    	}
                    }
                }
                // Only one shot per snake is in flight. A right-moving snake fires whenever the
                // player is to its right. A left-moving snake fires when it is at most 128 px
                // right of the player, which also holds when the player is to its right.
                if (!missiles.shotActive[snIdx]) {
                    if (missiles.dir[snIdx] > 0) {
                        if (player.posX > missiles.posX[snIdx]) {
                            missiles.shotActive[snIdx] = true;
                            missiles.shotX[snIdx] = missiles.posX[snIdx] + 23;
                            missiles.shotDir[snIdx] = missiles.dir[snIdx];
                            missiles.shotY[snIdx] = missiles.posY[snIdx] + 4;
                            missiles.shotTicks[snIdx] = 0;
                            missiles.shotTransform[snIdx] = missiles.transform[snIdx];
                        }
                    } else if (missiles.dir[snIdx] < 0) {
                        if (missiles.posX[snIdx] - player.posX <= 128) {
                            missiles.shotActive[snIdx] = true;
                            missiles.shotX[snIdx] = missiles.posX[snIdx];
                            missiles.shotDir[snIdx] = missiles.dir[snIdx];
                            missiles.shotY[snIdx] = missiles.posY[snIdx] + 4;
                            missiles.shotTicks[snIdx] = 0;
                            missiles.shotTransform[snIdx] = missiles.transform[snIdx];
                        }
                    }
                }
            } else {
                // A snake entering the window turns toward the player but takes no step until the
                // next frame.
                missiles.active[snIdx] = true;
                if (missiles.posX[snIdx] > player.posX) {
                    missiles.dir[snIdx] = -1;
                    missiles.transform[snIdx] = 8192;
                } else {
                    missiles.dir[snIdx] = 1;
                    missiles.transform[snIdx] = 0;
                }
            }

            // Runs for active and just-activated snakes alike, every frame while in the window.
            if (collideBird(missiles.posX[snIdx], missiles.posX[snIdx] + 23, missiles.posY[snIdx], missiles.posY[snIdx] + 17)) {
                missiles.dead[snIdx] = true;
                missiles.deathTimer[snIdx] = 10;
                score += 200;
            }
        } else {
            missiles.active[snIdx] = false;
        }

        // Shots keep flying after their snake dies or leaves the window. They last 49 frames at
        // the snake's speed, or until they touch the player or a block.
        if (missiles.shotActive[snIdx]) {
            missiles.shotTicks[snIdx]++;
            if (missiles.shotTicks[snIdx] < 50) {
                missiles.shotX[snIdx] += missiles.speed[snIdx]*missiles.shotDir[snIdx];
                if(!player.mirrored){
                	if(collidePlayer(missiles.shotX[snIdx],missiles.shotX[snIdx]+9,missiles.shotY[snIdx],missiles.shotY[snIdx]+4,1)){
                		missiles.shotActive[snIdx] = false;
                        missiles.shotTicks[snIdx] = 0;
                        if(!player.onGround&&player.frameIndex%3!=0){
                        	if(missiles.shotDir[snIdx]<0)
                        		knockBackLeft();
                        	else
                        		knockBackRight();
                        }
                	}
                }
                if ( isPointInBlock(missiles.shotX[snIdx], missiles.shotY[snIdx])) {
                    missiles.shotActive[snIdx] = false;
                    missiles.shotTicks[snIdx] = 0;
                }
            } else {
                missiles.shotActive[snIdx] = false;
                missiles.shotTicks[snIdx] = 0;
            }
        }
    }
}
private void knockBackLeft(){
	// Setting lastTick to 0 also clears bits 0x8000 and 16, so the normal 24x28 hit box applies
	// again.
	player.lastTick=0;
    player.posX-=8;
    player.gridCols=1;
    player.posY-=8;
    // The vertical push is resolved before the horizontal one, so the side probes see the
    // corrected height.
    if(player.isTopCenterBlocked())player.posY=player.getTopCenterValue()-1;
    else if(player.isTopRightBlocked())player.posY=player.getTopRightValue()-1;
    else if(player.isTopLeftBlocked())player.posY=player.getTopLeftValue()-1;
    if(player.isLeftBottomBlocked())player.posX=player.getLeftBottomValue()-1;
    else if(player.isLeftCenterBlocked())player.posX=player.getLeftCenterValue()-1;
    else if(player.isLeftTopBlocked())player.posX=player.getLeftTopValue()-1;
    scrollCamera();
}
private void knockBackRight(){

	player.lastTick=0;
    player.posX+=8;
    player.gridCols=7;
    player.posY-=8;
    if(player.isTopCenterBlocked())player.posY=player.getTopCenterValue()-1;
    else if(player.isTopRightBlocked())player.posY=player.getTopRightValue()-1;
    else if(player.isTopLeftBlocked())player.posY=player.getTopLeftValue()-1;
    if(player.isRightBottomBlocked())player.posX=player.getRightBottomGap()+1;
    else if(player.isRightCenterBlocked())player.posX=player.getRightCenterGap()+1;
    else if(player.isRightTopBlocked())player.posX=player.getRightTopGap()+1;
    scrollCamera();
}
	/**
	 * The box test checks only corners, with strict comparisons. Boxes that merely share an edge
	 * do not collide, and an overlap where neither box has a corner inside the other is not
	 * reported.
	 */
	private boolean collidePlayer(int left,int right,int top,int bottom,int hp){
        int x1, y1, x2, y2;


        // While bit 0x8000 is set the player cannot be hit. The branch below sets it, so hits stop
        // until something else clears it.
        if ((player.lastTick&0x8000)!=0) {

            return false;
        }
        x1 = player.posX + 2;
        y1 = player.posY + 2;
        // the hitbox is wider and lower while flag 16 is set
        if((player.lastTick&16)!=0){
	        x2 = player.posX + 34 - 2;
	        y2 = player.posY + 16 - 2;
	    }
        else {
            x2 = player.posX + 24 - 2;
            y2 = player.posY + 28 - 2;
    	}
        if(((left > x1 && left < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((left > x1 && left < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x2 > left && x2 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y2 > top && y2 < bottom))||
    	        ((x2 > left && x2 < right) &&
        	    (y2 > top && y2 < bottom))){
        	// Each of the hp points costs one frameIndex while the player is airborne. When
        	// frameIndex reaches a multiple of 3 the player is reset and lifted 20 px, and the
        	// remaining points are dropped. Example: frameIndex 5 with hp 2 goes 4, then 3, then
        	// reset.
        	for(int j = 0; j < hp; j++) {
                if (!player.onGround) {
                	player.mirrored=true;
                    player.frameIndex--;
                    if(player.frameIndex%3==0){
                    	player.invulnerable=false;
                    	player.hitTimer=0;
                    	player.lastTick =0;
                    	actionTriggered=false;
                    	player.gridCols=4;
                    	player.gridRows=4;
                        player.lastTick=player.lastTick|0x8000;
                        player.posY-=20;
                        player.mirrored=false;
                        return true;
                    }
                }else{
                	// A grounded player takes no damage, yet a hit is still reported.
                	player.mirrored=false;
                	return true;
                }
            }
            return true;
        }
        return false;
	}
    /**
     * Same as collidePlayer, except damage also needs bit 4 of landingTimer to be clear.
     */
    private boolean collidePlayerStep(int left,int right,int top,int bottom,int hp){
        int x1, y1, x2, y2;


        if ((player.lastTick&0x8000)!=0) {

            return false;
        }
        x1 = player.posX + 2;
        y1 = player.posY + 2;
        // the hitbox is wider and lower while flag 16 is set
        if((player.lastTick&16)!=0){
	        x2 = player.posX + 34 - 2;
	        y2 = player.posY + 16 - 2;
	    }
        else {
            x2 = player.posX + 24 - 2;
            y2 = player.posY + 28 - 2;
    	}
        if(((left > x1 && left < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (top > y1 && top < y2)) ||
    	        ((left > x1 && left < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((right > x1 && right < x2) &&
    	        (bottom > y1 && bottom < y2)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x2 > left && x2 < right) &&
    	        (y1 > top && y1 < bottom)) ||
    	        ((x1 > left && x1 < right) &&
    	        (y2 > top && y2 < bottom))||
    	        ((x2 > left && x2 < right) &&
        	    (y2 > top && y2 < bottom))){
        	for(int j = 0; j < hp; j++) {
                if (!player.onGround&&!((player.landingTimer&4)!=0)) {
                	player.mirrored=true;
                    player.frameIndex--;
                    if(player.frameIndex%3==0){
                    	player.invulnerable=false;
                    	player.hitTimer=0;
                    	player.lastTick =0;
                    	actionTriggered=false;
                    	player.gridCols=4;
                    	player.gridRows=4;
                        player.lastTick=player.lastTick|0x8000;
                        player.posY-=20;
                        player.mirrored=false;
                        return true;
                    }
                }else{


                	player.mirrored=false;
                	return true;
                }
            }
            return true;
        }
        return false;
    }
	private boolean collideBird(int x1_, int x2_, int y1_, int y2_) {

        int x1, y1, x2, y2;

        // Clearing canJump on a hit means later targets in the same pass cannot match until it is
        // set again.
        if (!player.canJump) return false;

        // This box is 10x10, anchored at hitStun and attackCount.
        x1 = player.hitStun;
        y1 = player.attackCount;
        if(player.dashTimer==0){
            x2 = player.hitStun + 10;
            y2 = player.attackCount + 10;
        }
        else{
            x2 = player.hitStun + 10;
            y2 = player.attackCount + 10;
    	}
        if(((x1_ > x1 && x1_ < x2) &&
    	        (y1_ > y1 && y1_ < y2)) ||
    	        ((x2_ > x1 && x2_ < x2) &&
    	        (y1_ > y1 && y1_ < y2)) ||
    	        ((x1_ > x1 && x1_ < x2) &&
    	        (y2_ > y1 && y2_ < y2)) ||
    	        ((x2_ > x1 && x2_ < x2) &&
    	        (y2_ > y1 && y2_ < y2)) ||
    	        ((x1 > x1_ && x1 < x2_) &&
    	        (y1 > y1_ && y1 < y2_)) ||
    	        ((x2 > x1_ && x2 < x2_) &&
    	        (y1 > y1_ && y1 < y2_)) ||
    	        ((x1 > x1_ && x1 < x2_) &&
    	        (y2 > y1_ && y2 < y2_))||
    	        ((x2 > x1_ && x2 < x2_) &&
        	    (y2 > y1_ && y2 < y2_))){
        	player.canJump = false;
        	player.moveSpeed=0;
            player.chargeLevel=player.dashTimer;
            player.hitEffect=true;

        	player.stepDelay=player.hitStun;
            player.damageTaken=player.attackCount;
            player.frameOffset=3;
            return true;
        }
        return false;

    }
private void updateLions() {
    currentStep = "processLion";
    
    if (hud == null) return;

    for (int i = 0; i < hud.count; i++) {
        // Lions act only while posX is from camera.X - 31 to camera.X + 175.
        if (hud.posX[i] > camera.X - 32 && hud.posX[i] < camera.X + 176) {
            // the first two lions of levels 5 and 7 face fixed directions, the others face the player
            if (currentLevel == 5 && (i == 0 || i == 1)) {
                if (i == 0) {
                    hud.transform[i] = 0;
                } else if (i == 1) {
                    hud.transform[i] |= 0x2000;
                }
            } else if (currentLevel == 7 && (i == 0 || i == 1)) {
                if (i == 0) {
                    hud.transform[i] |= 0x2000;
                } else if (i == 1) {
                    hud.transform[i] = 0;
                }
            } else if (player.posX < hud.posX[i]) {
                hud.transform[i] |= 0x2000;
            } else if (player.posX + 24 > hud.posX[i] + 32) {
                hud.transform[i] &= ~0x2000;
            }
            if (hud.firing[i]) {
                hud.fireTicks[i]++;
                if (hud.fireTicks[i] <= 40) {
                    if (hud.fireTicks[i] > 6) {
                        // hud.moveDelay must be nonzero here or the modulo throws.
                        if (hud.fireTicks[i] % hud.moveDelay[i] == 0) {
                            // During frames 7 to 40 of a firing cycle the lion bobs between minY
                            // and maxY. Its 32x32 body deals 2 hits, but only on the frames it
                            // moves.
                            hud.posY[i] += hud.speed[i] * hud.dirY[i];
                            if (hud.dirY[i] > 0) {
                                if (hud.posY[i] >= hud.maxY[i]) {
                                    hud.posY[i] = hud.maxY[i];
                                    hud.dirY[i] = -1;
                                }
                            } else if (hud.posY[i] <= hud.minY[i]) {
                                hud.posY[i] = hud.minY[i];
                                hud.dirY[i] = 1;
                            }
                            if(!player.mirrored){
                            	collidePlayer(hud.posX[i],hud.posX[i]+32,hud.posY[i],hud.posY[i]+32,2);
                            }
                        }
                        hud.pose[i] = 0;
                    } else {
                        hud.pose[i] = 1;
                    }
                    // True when the projectile's leading edge is inside a block. The projectile
                    // then stops and its frames advance.
                    boolean canFire = hud.fireDir[i] == 1 ? isPointInBlock(hud.fireX[i]+ 26, hud.fireY[i]) : isPointInBlock(hud.fireX[i], hud.fireY[i]);
                    if (canFire) {
                        // fireFrame climbs to fireFrames.length before the cycle ends.
                        if (hud.fireFrame[i] < hud.fireFrames.length) {
                            hud.fireFrame[i]++;
                        } else {
                            hud.fireTicks[i] = 0;
                            hud.fireFrame[i] = 0;
                            hud.firing[i] = false;
                        }
                    } else {
                        hud.fireX[i] += 2 * hud.fireDir[i];
                    }
                    if(!player.mirrored){
                    	collidePlayer(hud.fireX[i]+2,hud.fireX[i]+26-2*2,hud.fireY[i]+2,hud.fireY[i]+10-2*2,2);
                    }
                } else {
                    if (hud.fireFrame[i] < hud.fireFrames.length) {
                        hud.fireFrame[i]++;
                    } else {
                        hud.fireTicks[i] = 0;
                        hud.fireFrame[i] = 0;
                        hud.firing[i] = false;
                    }
                }
            } else if (hud.fireTimer > 30) {
                hud.fireTimer = 0;
                hud.firing[i] = true;
                hud.fireFrame[i] = 0;
                hud.pose[i] = 1;
                if(hud.transform[i]==0){
                	// The projectile is 26 px wide and starts level with posY + 20, just outside
                	// the lion's 32-px body on the side it faces.
                	hud.fireX[i] = hud.posX[i] + 32;
                	hud.fireY[i] = hud.posY[i]+ 20;
                	hud.fireDir[i] = 1;
                }else{
                	hud.fireX[i] = hud.posX[i] - 26;
                	hud.fireY[i] = hud.posY[i] + 20;
                	hud.fireDir[i] = -1;
                }
                hud.fireTransform[i]=hud.transform[i];
            } else {
                hud.fireTimer++;
            }
        } else {
            // Lions outside the window neither move nor turn, but a projectile already in flight
            // keeps going.
            if (hud.firing[i]) {
            	hud.fireTicks[i]++;
                if (hud.fireTicks[i] <= 40) {
                	boolean canFire = hud.fireDir[i] == 1 ? isPointInBlock(hud.fireX[i]+ 26, hud.fireY[i]) : isPointInBlock(hud.fireX[i], hud.fireY[i]);
                    if (canFire) {
                        if (hud.fireFrame[i] < hud.fireFrames.length) {
                            hud.fireFrame[i]++;
                        } else {
                            hud.fireTicks[i] = 0;
                            hud.fireFrame[i] = 0;
                            hud.firing[i] = false;
                        }
                    } else {
                        hud.fireX[i] += 2 * hud.fireDir[i];
                    }
                    if(!player.mirrored)
                    	collidePlayer(hud.fireX[i]+2,hud.fireX[i]+26-2*2,hud.fireY[i]+2,hud.fireY[i]+10-2*2,2);
                } else {
                    if (hud.fireFrame[i] < hud.fireFrames.length) {
                        hud.fireFrame[i]++;
                    } else {
                        hud.fireTicks[i] = 0;
                        hud.fireFrame[i] = 0;
                        hud.firing[i] = false;
                    }
                }
            }
        }
    }
}
}
