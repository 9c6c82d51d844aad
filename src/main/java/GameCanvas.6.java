import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable {
   public int extraFlag = 0;
   public boolean gameOver = false;
   public static boolean debugMode = false;
   public static String currentStep = "";
   public static Player music;

   public Camera level;

   public PlayerCharacter player;
   public BirdSet enemies;
   public Hud hud;
   private int tickCount;
   public Image overlayImage;
   public Image backImage;
   public Image fontImage;
   public int frameIndex = 0;

   private final int frameWidth;
   private final int tileSize;
   private final int screenWidth;
   private final int canvasHeight;
   private final int baseY;
   private final int keyDown;
   private short[] coinPixels;
   private short[] downTiles;
   private short[] animIndices;
   private short[] tileIndices;
   private Image backgroundImage4;
   private Image hudImage2;
   private Image backgroundImage2;
   private Image fontImage2;
   private boolean loaded;
   private long nextTick;
   private long lastTime;
   private int facing;
   private int deathCount;
   private int comboLevel;
   private int comboTimer;
   private Image[] digitImages;
   private Image[] offImages;
   private Image[] images;
   public int phase;

   /**
    * Draws the player sprite, the three-heart panel with its combo animation, hit overlays above
    * on-screen birds, and the status markers. World coordinates become screen coordinates by
    * subtracting level.scrollX and level.scrollY. The view is 176 by 208.
    */
   private void drawMickey(DirectGraphics directGraphics, Graphics graphics) {
      // Records which drawing stage is running in the shared currentStep string.
      currentStep = "drawMickey";

      try {
         // Branch order is priority. Flag 128 overrides mirrored, onGround and every other flag,
         // so reordering changes which sprite wins.
         if((this.player.flags & 128) != 0) {
            // Offsets select one frame from strips stored frame after frame. Here a frame is 31*32
            // = 992 shorts, so attackTimer 2 starts at 1984. The scanlength equals the frame
            // width. Format 4444 is 16-bit ARGB.
            directGraphics.drawPixels(this.player.spriteCollision, true, this.player.attackTimer * 31 * 32, 31, this.player.posX - this.level.scrollX - 4, this.player.posY - this.level.scrollY + 2, 31, 32, this.player.hitTimer, 4444);
            if(this.player.attackTimer == 0 && this.player.dashTimer == 0) {
               // The marker overlays this sprite only while both attackTimer and dashTimer are
               // zero.
               directGraphics.drawPixels(this.enemies.markerPixels, true, 0, 10, this.player.hitStun - this.level.scrollX, this.player.attackCount - this.level.scrollY, 10, 10, this.player.lives, 4444);
            }
         } else if((this.player.flags & 32768) != 0) {
            directGraphics.drawPixels(this.player.tileRowsA, true, 0, 25, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 25, 26, this.player.hitTimer, 4444);
         } else if(this.player.mirrored) {
            // While mirrored, frameCounter below 3 shows the first tileRowsB frame. After that the
            // sprite is drawn only on even counts, so it blinks.
            if(this.player.frameCounter < 3) {
               directGraphics.drawPixels(this.player.tileRowsB, true, 0, 32, this.player.posX - this.level.scrollX - 4, this.player.posY - this.level.scrollY + 2, 32, 28, this.player.hitTimer, 4444);
            } else if(this.player.frameCounter % 2 == 0) {
               if((this.player.flags & 16) != 0) {
                  // Flag 16 selects the 34x16 secondary strip. Flag 8 uses the primary strip
                  // raised 2 px. Otherwise the primary strip draws at posY.
                  directGraphics.drawPixels(this.player.tilesSecondary, true, 34 * 16 * this.player.attackTimer, 34, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 34, 16, this.player.hitTimer, 4444);
               } else if((this.player.flags & 8) != 0) {
                  directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY - 2, 24, 28, this.player.hitTimer, 4444);
               } else {
                  directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 24, 28, this.player.hitTimer, 4444);
               }
            }
         } else if(this.player.onGround) {
            // On ground, the sprite is drawn only when fallSpeed is odd, giving the same blink.
            if(this.player.fallSpeed % 2 != 0) {
               if((this.player.flags & 16) != 0) {
                  directGraphics.drawPixels(this.player.tilesSecondary, true, 34 * 16 * this.player.attackTimer, 34, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 34, 16, this.player.hitTimer, 4444);
               } else if((this.player.flags & 8) != 0) {
                  directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY - 2, 24, 28, this.player.hitTimer, 4444);
               } else {
                  directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 24, 28, this.player.hitTimer, 4444);
               }
            }
         } else if((this.player.flags & 16) != 0) {
            directGraphics.drawPixels(this.player.tilesSecondary, true, 34 * 16 * this.player.attackTimer, 34, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 34, 16, this.player.hitTimer, 4444);
         } else if((this.player.flags & 8) != 0) {
            directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY - 2, 24, 28, this.player.hitTimer, 4444);
         } else if((this.player.flags & 512) != 0) {
            // Offset 32*28 = 896 is the second tileRowsB frame. Line 65 uses the first.
            directGraphics.drawPixels(this.player.tileRowsB, true, 32 * 28, 32, this.player.posX - this.level.scrollX - 4, this.player.posY - this.level.scrollY, 32, 28, this.player.hitTimer, 4444);
         } else if((this.player.flags & 8192) != 0) {
            directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY, 24, 28, this.player.hitTimer, 4444);
         } else {
            // The fallback pose draws 5 px lower than the other primary-strip poses.
            directGraphics.drawPixels(this.player.tilesPrimary, true, 24 * 28 * this.player.attackTimer, 24, this.player.posX - this.level.scrollX, this.player.posY - this.level.scrollY + 5, 24, 28, this.player.hitTimer, 4444);
         }

         // three hearts in the top-left corner; the combo animation is stepped once per heart
         for(int heart = 1; heart <= 3; ++heart) {
            directGraphics.drawPixels(this.player.frameData, true, 0, 16, 2 + (16 + 4) * (heart - 1), 6, 16, 13, 0, 4444);
            // frameIndex counts lost thirds across the hearts. Heart n gets a fill of n*3 -
            // frameIndex, capped at 3, drawn over the empty frame. For frameIndex 4: heart 1 gets
            // none, heart 2 gets fill 2 (13*2/3 = 8 px tall), heart 3 is full.
            if(heart * 3 > this.player.frameIndex) {
               int fill = heart * 3 - this.player.frameIndex;
               if(fill > 3) {
                  fill = 3;
               }

               // Offset 16*13 = 208 selects the second 16x13 frame of frameData, the filled heart,
               // cropped to the fill height.
               directGraphics.drawPixels(this.player.frameData, true, 16 * 13, 16, 2 + (16 + 4) * (heart - 1), 6, 16, 13 * fill / 3, 0, 4444);
            }

            // This sits inside the heart loop, so comboTimer can drop by up to 3 per paint and a
            // 10-step band lasts about four paints. Bands alternate between two heart poses. A
            // timer above 90 matches no band and is not decremented here.
            if(this.comboTimer <= 90 && this.comboTimer > 80) {
               // comboLevel 4 animates all three hearts. Any other level animates only slot
               // comboLevel - 1: levels 1, 2 and 3 clip at x 1, 21 and 41, over the hearts drawn
               // at 2, 22 and 42.
               if(this.comboLevel == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.comboLevel - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1 + 20 * (this.comboLevel - 1), 3, 0, 0);
               }

               --this.comboTimer;

               // Birds inside the view plus a margin (22 px left, 12 px above), active and not yet
               // shot, get a hit frame. The clip is an 18 px strip above the bird. Shifting
               // hitImage left by 30 shows its columns 30 to 60.
               for(int bird = 0; bird < this.enemies.birdCount; ++bird) {
                  if(this.enemies.birdX[bird] > this.level.scrollX - 22 && this.enemies.birdX[bird] < this.level.scrollX + 176 && this.enemies.birdY[bird] > this.level.scrollY - 12 && this.enemies.birdY[bird] < this.level.scrollY + 208 && this.enemies.birdActive[bird] && !this.enemies.birdShot[bird]) {
                     graphics.setClip(this.enemies.birdX[bird] - this.level.scrollX, this.enemies.birdY[bird] - this.level.scrollY - 18, 31, 18);
                     directGraphics.drawImage(this.enemies.hitImage, this.enemies.birdX[bird] - this.level.scrollX - 30, this.enemies.birdY[bird] - this.level.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.comboTimer <= 80 && this.comboTimer > 70) {
               // Second pose: a 20x17 clip at 20 * (level - 1), with the sheet drawn 18 px left of
               // the clip. For level 2 the clip starts at 20, the sheet at 2, and sheet columns 18
               // to 37 show.
               if(this.comboLevel == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.comboLevel - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 20 * (this.comboLevel - 1) - 18, 4, 0, 0);
               }

               --this.comboTimer;

               for(int bird = 0; bird < this.enemies.birdCount; ++bird) {
                  if(this.enemies.birdX[bird] > this.level.scrollX - 22 && this.enemies.birdX[bird] < this.level.scrollX + 176 && this.enemies.birdY[bird] > this.level.scrollY - 12 && this.enemies.birdY[bird] < this.level.scrollY + 208 && this.enemies.birdActive[bird] && !this.enemies.birdShot[bird]) {
                     graphics.setClip(this.enemies.birdX[bird] - this.level.scrollX, this.enemies.birdY[bird] - this.level.scrollY - 18, 31, 18);
                     directGraphics.drawImage(this.enemies.hitImage, this.enemies.birdX[bird] - this.level.scrollX - 30, this.enemies.birdY[bird] - this.level.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.comboTimer <= 70 && this.comboTimer > 60) {
               if(this.comboLevel == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.comboLevel - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1 + 20 * (this.comboLevel - 1), 3, 0, 0);
               }

               --this.comboTimer;

               for(int bird = 0; bird < this.enemies.birdCount; ++bird) {
                  if(this.enemies.birdX[bird] > this.level.scrollX - 22 && this.enemies.birdX[bird] < this.level.scrollX + 176 && this.enemies.birdY[bird] > this.level.scrollY - 12 && this.enemies.birdY[bird] < this.level.scrollY + 208 && this.enemies.birdActive[bird] && !this.enemies.birdShot[bird]) {
                     graphics.setClip(this.enemies.birdX[bird] - this.level.scrollX, this.enemies.birdY[bird] - this.level.scrollY - 18, 31, 18);
                     // A shift of 61 with the same 31 px clip shows the next frame, columns 61 to
                     // 91.
                     directGraphics.drawImage(this.enemies.hitImage, this.enemies.birdX[bird] - this.level.scrollX - 61, this.enemies.birdY[bird] - this.level.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.comboTimer <= 60 && this.comboTimer > 50) {
               if(this.comboLevel == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.comboLevel - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 20 * (this.comboLevel - 1) - 18, 4, 0, 0);
               }

               --this.comboTimer;

               for(int bird = 0; bird < this.enemies.birdCount; ++bird) {
                  if(this.enemies.birdX[bird] > this.level.scrollX - 22 && this.enemies.birdX[bird] < this.level.scrollX + 176 && this.enemies.birdY[bird] > this.level.scrollY - 12 && this.enemies.birdY[bird] < this.level.scrollY + 208 && this.enemies.birdActive[bird] && !this.enemies.birdShot[bird]) {
                     graphics.setClip(this.enemies.birdX[bird] - this.level.scrollX, this.enemies.birdY[bird] - this.level.scrollY - 18, 31, 18);
                     directGraphics.drawImage(this.enemies.hitImage, this.enemies.birdX[bird] - this.level.scrollX - 61, this.enemies.birdY[bird] - this.level.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.comboTimer <= 50 && this.comboTimer > 40) {
               if(this.comboLevel == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.comboLevel - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1 + 20 * (this.comboLevel - 1), 3, 0, 0);
               }

               --this.comboTimer;

               for(int bird = 0; bird < this.enemies.birdCount; ++bird) {
                  if(this.enemies.birdX[bird] > this.level.scrollX - 22 && this.enemies.birdX[bird] < this.level.scrollX + 176 && this.enemies.birdY[bird] > this.level.scrollY - 12 && this.enemies.birdY[bird] < this.level.scrollY + 208 && this.enemies.birdActive[bird] && !this.enemies.birdShot[bird]) {
                     // The clip widens to 36 and the shift to 92, showing columns 92 to 127.
                     graphics.setClip(this.enemies.birdX[bird] - this.level.scrollX, this.enemies.birdY[bird] - this.level.scrollY - 18, 36, 18);
                     directGraphics.drawImage(this.enemies.hitImage, this.enemies.birdX[bird] - this.level.scrollX - 92, this.enemies.birdY[bird] - this.level.scrollY - 18, 0, 0);
                  }
               }
            } else if(this.comboTimer <= 40 && this.comboTimer > 30) {
               if(this.comboLevel == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.comboLevel - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 20 * (this.comboLevel - 1) - 18, 4, 0, 0);
               }

               --this.comboTimer;

               for(int bird = 0; bird < this.enemies.birdCount; ++bird) {
                  if(this.enemies.birdX[bird] > this.level.scrollX - 22 && this.enemies.birdX[bird] < this.level.scrollX + 176 && this.enemies.birdY[bird] > this.level.scrollY - 12 && this.enemies.birdY[bird] < this.level.scrollY + 208 && this.enemies.birdActive[bird] && !this.enemies.birdShot[bird]) {
                     graphics.setClip(this.enemies.birdX[bird] - this.level.scrollX, this.enemies.birdY[bird] - this.level.scrollY - 18, 36, 18);
                     directGraphics.drawImage(this.enemies.hitImage, this.enemies.birdX[bird] - this.level.scrollX - 92, this.enemies.birdY[bird] - this.level.scrollY - 18, 0, 0);
                     // comboTimer has already been decremented, so it reads 31 only in the step
                     // that came down from 32. Each visible, unshot bird is marked shot exactly
                     // once, and the bands below 31 never draw the bird overlay.
                     if(this.comboTimer == 31) {
                        this.enemies.birdShot[bird] = true;
                     }
                  }
               }
            } else if(this.comboTimer <= 30 && this.comboTimer > 20) {
               if(this.comboLevel == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.comboLevel - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1 + 20 * (this.comboLevel - 1), 3, 0, 0);
               }

               --this.comboTimer;
            } else if(this.comboTimer <= 20 && this.comboTimer > 10) {
               if(this.comboLevel == 4) {
                  graphics.setClip(40, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 22, 4, 0, 0);
                  graphics.setClip(20, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 2, 4, 0, 0);
                  graphics.setClip(0, 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, -18, 4, 0, 0);
               } else {
                  graphics.setClip(20 * (this.comboLevel - 1), 4, 20, 17);
                  directGraphics.drawImage(this.player.spriteSheet, 20 * (this.comboLevel - 1) - 18, 4, 0, 0);
               }

               --this.comboTimer;
            } else if(this.comboTimer <= 10 && this.comboTimer > 0) {
               if(this.comboLevel == 4) {
                  graphics.setClip(41, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 41, 3, 0, 0);
                  graphics.setClip(21, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 21, 3, 0, 0);
                  graphics.setClip(1, 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1, 3, 0, 0);
               } else {
                  graphics.setClip(1 + 20 * (this.comboLevel - 1), 5, 18, 15);
                  directGraphics.drawImage(this.player.spriteSheet, 1 + 20 * (this.comboLevel - 1), 3, 0, 0);
               }

               --this.comboTimer;
            }

            // The combo and bird branches leave a narrow clip behind. This restores the full
            // screen before the next heart and the markers below.
            graphics.setClip(0, 0, 176, 208);
         }

         // The warning icon blinks on even fallSpeed values below 6 and stays on from 6 up.
         if(this.player.onGround) {
            if(this.player.fallSpeed < 6) {
               if(this.player.fallSpeed % 2 == 0) {
                  directGraphics.drawPixels(this.enemies.warningPixels, true, 0, 24, 1, 20, 24, 14, 0, 4444);
               }
            } else {
               directGraphics.drawPixels(this.enemies.warningPixels, true, 0, 24, 1, 20, 24, 14, 0, 4444);
            }
         }

         // At the same point as the marker, a dashTimer of zero shows the 10x10 marker. Otherwise
         // the 15x8 hit sprite shows.
         if(this.player.canJump) {
            if(this.player.dashTimer == 0) {
               directGraphics.drawPixels(this.enemies.markerPixels, true, 0, 10, this.player.hitStun - this.level.scrollX, this.player.attackCount - this.level.scrollY, 10, 10, this.player.lives, 4444);
            } else {
               directGraphics.drawPixels(this.enemies.hitPixels, true, 0, 15, this.player.hitStun - this.level.scrollX, this.player.attackCount - this.level.scrollY, 15, 8, this.player.lives, 4444);
            }
         }

         // The extra sprite at stepDelay and damageTaken needs both invulnerable and a positive
         // frameOffset. chargeLevel 0 picks the arrow, any other value the tail.
         if(this.player.invulnerable && this.player.frameOffset > 0) {
            if(this.player.chargeLevel == 0) {
               directGraphics.drawPixels(this.enemies.arrowPixels, true, 0, 22, this.player.stepDelay - this.level.scrollX, this.player.damageTaken - this.level.scrollY, 22, 20, this.player.lives, 4444);
            } else {
               directGraphics.drawPixels(this.enemies.tailPixels, true, 0, 20, this.player.stepDelay - this.level.scrollX, this.player.damageTaken - this.level.scrollY, 20, 20, this.player.lives, 4444);
            }
         }
      } catch (Exception e) {
         // Any exception ends drawing for this paint, skipping the steps after it. attackTimer is
         // reported because it sets the pixel offset in most of the sprite calls above.
         mcMain.reportError(e.toString() + " : " + this.player.attackTimer);
      }

   }
}
