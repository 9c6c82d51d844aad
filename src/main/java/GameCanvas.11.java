import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable
{
	public static GameCanvas instance;
	public boolean paused = false;
	public int dogX = -41;
	public boolean gameOver = false;
	public boolean fromSettings = false;
	public Image backImage;
	public Image backgroundImage;
	public Image overlayImage;
	public Image fontImage;
	public Image buttonImage;
	public int gameState = 0;
	private final int viewWidth;
	private final int viewHeight;
	private final int viewCenterX;
	private final int viewCenterY;
	private final int marginX;
	private final int marginY;
	private int frameCount;
	private final int statusBarHeight;
	private int cursor;
	public Camera level;
	public Mickey player;
	public Hud hud;
	public Menu menu;
	public Effects effects;
	public Dialog dialog;
	public Enemy dog;
	// movement per direction index; index 4 means standing still
	private static final byte[] directionSteps = { -8, -4, -2, -1, 0, 1, 2, 4, 8 };
	private int animTick;
	public static boolean upKeyHeld = false;
	public static int lastKey = 0;
	private Image[] tileImages;
	private Image[] enemyImages;
	private Image[] itemImages;
	private Image[] playerImages;
	private Image[] effectImages;
	private boolean font2;
	private short[] mapLayer;
	private Image tileImage;
	private Image foregroundImage;
	private short[] foregroundLayer;
	private Image coinImage;
	private Image borderImage;
	private Image borderImage3;
	private short[] springStates;
	private short[] springTimers;
	private short[] springOffsetsX;
	private short[] springOffsetsY;
	private short[] itemStates;
	private short[] itemTimers;
	private Image hudImage;
	private Image digitsImage;
	private short[] decorX;
	private short[] decorY;
	private String[] texts;
	public int menuSelection;
	private boolean[] unlockedLevels;
	private int selectedLevel;
	public int score;
	public char[] nameChars;
	private long lastTime;
	private int pendingFlags;
	private int inputState;
	private int bubbleY;
	public static String stage = "";
	private RecordStore recordStore;
	private int coinCount;
	private int coinTotal;
	private int[] highScores;
	private int scrollOffset;


	/**
	 * Per-frame player update for the special states in flags. Each state that applies returns
	 * early; only when none does, normal handling goes to updatePlayer.
	 */
	private void updatePlayer2()
	{
		stage = "processMickey";
		// Saves flags and position before this frame changes them; the ceiling checks further down
		// restore posY from velY.
		player.bounceTimer = player.flags;
		player.velX = player.posX;
		player.velY = player.posY;

		if (player.onGround)
		{
			// When fallSpeed runs out, gridCols moves one index toward the still index 4, slowing
			// horizontal motion.
			--player.fallSpeed;
			if (player.fallSpeed <= 0)
			{
				player.onGround = false;
				if (player.gridCols > 4)
				{
					--player.gridCols;
				}
				else
				{
					if (player.gridCols < 4)
					{
						++player.gridCols;
					}
				}
			}
		}

		// Respawn drift: for the first 4 frames the player slides horizontally with wall snapping
		// and nothing else runs. It ends after 30 frames once not on the ground.
		if (player.mirrored)
		{
			++player.frameCounter;
			if (player.frameCounter >= 30 && !player.onGround)
			{
				player.frameCounter = 0;
				player.mirrored = false;
			}

			if (player.frameCounter < 4)
			{
				player.posX += directionSteps[player.gridCols];
				if (player.gridCols < 4)
				{
					if (player.isBlockedLeft())
					{
						player.posX = player.leftBlockX() - 1;
					}
					else
					{
						if (player.isBlockedLeftLow())
						{
							player.posX = player.leftLowBlockX() - 1;
						}
						else
						{
							if (player.isBlockedLeftHigh())
							{
								player.posX = player.leftHighBlockX() - 1;
							}
						}
					}
				}
				else
				{
					if (player.isBlockedRight())
					{
						player.posX = player.rightBlockX() + 1;
					}
					else
					{
						if (player.isBlockedRightLow())
						{
							player.posX = player.rightLowBlockX() + 1;
						}
						else if (player.isBlockedRightHigh())
						{
							player.posX = player.rightHighBlockX() + 1;
						}
					}
				}
				scrollCamera();
				return;
			}
			if (player.frameCounter == 4)
			{
				// Runs once, on the fourth respawn frame, to turn the drift to match the facing
				// stored in hitTimer.
				if (player.hitTimer == 0 && player.gridCols < 4 || player.hitTimer == 8192 && player.gridCols > 4)
				{
					// Mirrors the step index around the still index 4, so 2 (-2) becomes 6 (+2).
					// The || groups as (hitTimer 0 and moving left) or (hitTimer 8192 and moving
					// right).
					player.gridCols = 8 - player.gridCols;
				}
			}
		}

		if (player.canJump)
		{
			--player.moveSpeed;
			player.hitStun += player.speedBoost * player.gravity;
			if (player.dashTimer == 0)
			{
				// Above 20, attackCount grows by the current respawnTimer. From 20 down to 1,
				// respawnTimer first rises by one, up to 4.
				if (player.moveSpeed > 20)
				{
					player.attackCount += player.respawnTimer;
				}
				else if (player.moveSpeed > 0)
				{
					if (player.respawnTimer < 4)
					{
						++player.respawnTimer;
					}
					player.attackCount += player.respawnTimer;
				}
				else
				{
					player.canJump = false;
				}
			}
			else
			{
				if (player.moveSpeed <= 0)
				{
					player.canJump = false;
				}
			}
			if (player.dashTimer == 0)
			{
				// Steps lives through 0, 90, 180 and 270, wrapping to 0 at 360.
				player.lives += 90;
				if (player.lives == 360)
				{
					player.lives = 0;
				}
			}
			else
			{
				if (player.gravity < 0)
				{
					player.lives = 8192;
				}
				else
				{
					player.lives = 0;
				}
			}
		}
		if (player.invulnerable)
		{
			--player.frameOffset;
			if (player.stepIndex < 0)
			{
				player.invulnerable = false;
			}
		}

		// the state flags below are handled in priority order, only one per frame
		if ((player.flags & 128) != 0)
		{
			// Counts the frames of this state. The first three copy the position, the fourth sets
			// attackTimer 1 and canJump, and from the eighth on flags is replaced by pendingFlags.
			player.levelIndex++;
			if (player.levelIndex < 4)
			{
				if (player.hitTimer == 0)
				{
					player.hitStun = player.posX;
				}
				else
				{
					player.hitStun = player.posX;
				}
				player.attackCount = player.posY;
				player.attackTimer = 0;
			}
			else if (player.levelIndex == 4)
			{
				player.attackTimer = 1;
				player.canJump = true;
				if (player.hitTimer == 0)
				{
					player.hitStun = player.posX;
				}
				else
				{
					player.hitStun = player.posX;
				}
				player.attackCount = player.posY + 5;
			}
			else if (player.levelIndex >= 8)
			{
				// pendingFlags is consumed so it is applied only once.
				player.flags = 0;
				player.flags = pendingFlags;
				pendingFlags = 0;
			}
			player.posY += directionSteps[player.gridRows];
			player.posX += directionSteps[player.gridCols];
			// The wall tests run in order main, low, high, and only the first hit snaps the
			// position, one pixel clear of the block.
			if (player.gridCols > 4)
			{
				if (player.isBlockedRight())
				{
					player.posX = player.rightBlockX() + 1;
				}
				else
				{
					if (player.isBlockedRightLow())
					{
						player.posX = player.rightLowBlockX() + 1;
					}
					else if (player.isBlockedRightHigh())
					{
						player.posX = player.rightHighBlockX() + 1;
					}
				}
			}
			else if (player.gridCols < 4)
			{
				if (player.isBlockedLeft())
				{
					player.posX = player.leftBlockX() - 1;
				}
				else
				{
					if (player.isBlockedLeftLow())
					{
						player.posX = player.leftLowBlockX() - 1;
					}
					else
					{
						if (player.isBlockedLeftHigh())
						{
							player.posX = player.leftHighBlockX() - 1;
						}
					}
				}
			}
			if (player.gridRows > 4)
			{
				if (player.isBlockedBelow())
				{
					player.posY = player.belowBlockY() + 1;
				}
				else
				{
					if (player.isBlockedBelowRight())
					{
						player.posY = player.belowRightBlockY() + 1;
					}
					else
					{
						if (player.isBlockedBelowLeft())
						{
							player.posY = player.belowLeftBlockY() + 1;
						}
					}
				}
			}
			else if (player.gridRows < 4)
			{
				if (player.isBlockedAbove())
				{
					player.posY = player.aboveBlockY() + 1;
				}
				else
				{
					if (player.isBlockedAboveRight())
					{
						player.posY = player.aboveRightBlockY() + 1;
					}
					else
					{
						if (player.isBlockedAboveLeft())
						{
							player.posY = player.aboveLeftBlockY() + 1;
						}
					}
				}
			}
			return;
		}
		if ((player.flags & 512) != 0)
		{
			player.attackDamage++;
			if (player.attackDamage >= 20)
			{
				// Each negative mask is the complement of one bit, here ~512, so only that flag
				// clears.
				player.flags &= -513;
			}
			if (player.isBlockedBelow() || player.isBlockedBelowLeft() || player.isBlockedBelowRight())
			{
			}
			else
			{
				// Falling speeds up by one step index per frame up to 8. Landing on any of the
				// three ground probes resets it to 4 and snaps onto the block.
				if (player.gridRows < 8)
				{
					player.gridRows++;
				}
				if (player.isBlockedBelow())
				{
					player.gridRows = 4;
					player.posY = player.belowBlockY() + 1;
				}
				else if (player.isBlockedBelowRight())
				{
					player.gridRows = 4;
					player.posY = player.belowRightBlockY() + 1;
				}
				else if (player.isBlockedBelowLeft())
				{
					player.gridRows = 4;
					player.posY = player.belowLeftBlockY() + 1;
				}
			}
			scrollCamera();
			return;
		}

		// climbing over a ledge along the frame table
		if ((player.flags & 64) != 0)
		{
			player.stunTimer++;
			if (player.stunTimer % 1 == 0)
			{
				if (!player.dead)
				{
					player.stunTimer = 0;
					player.currentSeq++;
					// currentSeq runs from 1 to seqD.length and indexes at currentSeq - 1; passing
					// the end finishes the vault and clears every flag.
					if (player.currentSeq > player.seqD.length)
					{
						player.currentSeq = 0;
						player.attackTimer = 0;
						player.flags = 0;
						return;
					}
					player.attackTimer = player.seqD[player.currentSeq - 1];
					if (player.hitTimer == 0)
					{
						// Places the player relative to the ledge point tompX/tompY by the frame
						// table offset. Facing left mirrors x inside a 24 pixel box, so an offset
						// of 4 becomes 20.
						player.posX = player.tompX - player.frameTable[player.currentSeq - 1][0];
						player.posY = player.tompY - player.frameTable[player.currentSeq - 1][1];
					}
					else
					{
						player.posX = player.tompX - (24 - player.frameTable[player.currentSeq - 1][0]);
						player.posY = player.tompY - player.frameTable[player.currentSeq - 1][1];
					}
				}
			}
			scrollCamera();
			return;
		}

		if ((player.flags & 32) != 0)
		{
			if (player.gridRows != 4)
			{
				++player.stunTimer;
				// Climbing moves only every second frame.
				if (player.stunTimer % 2 == 0)
				{
					player.stunTimer = 0;
					player.posY += directionSteps[player.gridRows];
					player.updateClimbFrame();
					if (player.hitTimer == 0)
					{
						if (player.gridRows >= 4)
						{
							if (player.isBlockedBelow())
							{
								player.posY = player.belowBlockY() + 1;
								player.flags &= -33;
								player.attackTimer = 0;
								return;
							}

							// probe 8 pixels lower for ground
							player.posY += 8;
							if (player.isBlockedBelow())
							{
								player.flags &= -33;
								player.flags |= 4;
								upKeyHeld = false;
								--player.posX;
								player.gridCols = 4;
								player.attackTimer = 5;
								player.hitTimer = 8192;
								player.posY -= 8;
								return;
							}

							player.posY -= 8;
							if (!player.isBlockedRightLow())
							{
								player.flags &= -33;
								player.flags |= 4;
								--player.posX;
								player.gridCols = 4;
								player.attackTimer = 5;
								player.hitTimer = 8192;
								player.posY -= 8;
								return;
							}
						}
						else
						{
							if (player.isBlockedAbove())
							{
								player.flags &= -33;
								player.flags |= 8;
								mcMain.log("mmc.mkState 1 : " + player.flags);
								player.posY = player.aboveBlockY() - 1;
								player.posX += 2;
								player.gridRows = 4;
								player.gridCols = 4;
								player.currentSeq = 0;
								player.attackTimer = player.seqF[player.currentSeq];
								return;
							}
						}
						// No wall to the upper right means the top of the wall is reached, so the
						// vault state 64 starts.
						if (!player.isBlockedRightHigh())
						{
							player.flags &= -33;
							player.flags |= 64;
							player.dead = false;
							player.currentSeq = 0;
							player.startVaultRight();
							// upKeyHeld is cleared only when the last key was -1 or 50.
							if (lastKey == -1 || lastKey == 50)
								upKeyHeld = false;
							return;
						}
						else
							if (player.gridCols < 4)
							{
								player.flags &= -33;
								player.posX += directionSteps[player.gridCols];
								player.updateWalkFrame();
								player.attackTimer = 5;
								player.hitTimer = 8192;
								return;
							}
							else
							{
								// Cycles the climb frames in seqE, wrapping to 0 after the last.
								player.currentSeq++;
								if (player.currentSeq > player.seqE.length - 1)
								{
									player.currentSeq = 0;
								}
								player.attackTimer = player.seqE[player.currentSeq];
							}
					}
					else
					{
						if (player.gridRows >= 4)
						{
							if (player.isBlockedBelow())
							{
								player.posY = player.belowBlockY() + 1;
								player.flags &= -33;
								player.posX += 3;
								player.gridCols = 4;
								player.attackTimer = 0;
								return;
							}

							// probe 8 pixels lower for ground
							player.posY += 8;
							if (player.isBlockedBelow())
							{
								player.flags &= -33;
								player.flags |= 4;
								player.posX += 3;
								player.gridCols = 4;
								player.attackTimer = 5;
								player.hitTimer = 0;
								player.posY -= 8;
								return;
							}

							player.posY -= 8;
							if (!player.isBlockedLeftLow())
							{
								player.flags &= -33;
								player.flags |= 4;
								player.posX += 3;
								player.gridCols = 4;
								player.attackTimer = 5;
								player.hitTimer = 0;
								player.posY -= 8;
								return;
							}
						}
						else
						{
							if (player.isBlockedAbove())
							{
								player.flags &= -33;
								player.flags |= 8;
								mcMain.log("mmc.mkState 2 : " + player.flags);
								player.posY = player.aboveBlockY() - 1;
								player.posX -= 2;
								player.gridRows = 4;
								player.gridCols = 4;
								player.currentSeq = 0;
								player.attackTimer = player.seqF[player.currentSeq];
								return;
							}
						}
						if (!player.isBlockedLeftHigh())
						{
							player.flags &= -33;
							player.flags |= 64;
							player.dead = false;
							player.currentSeq = 0;
							player.startVaultLeft();
							if (lastKey == -1 || lastKey == 50)
								upKeyHeld = false;
							return;
						}
						else
							if (player.gridCols > 4)
							{
								player.flags &= -33;
								player.posX += directionSteps[player.gridCols];
								player.updateWalkFrame();
								player.attackTimer = 5;
								player.hitTimer = 0;
								return;
							}
							else
							{
								player.currentSeq++;
								if (player.currentSeq > player.seqE.length - 1)
								{
									player.currentSeq = 0;
								}
								player.attackTimer = player.seqE[player.currentSeq];
							}
					}
				}
			}
			else
			{
				if (player.isBlockedBelow())
				{
					player.posY = player.belowBlockY() + 1;
					player.flags &= -33;
					player.attackTimer = 0;
					return;
				}

				// probe 8 pixels lower for ground
				player.posY += 8;
				if (player.isBlockedBelow())
				{
					player.flags &= -33;
					player.flags |= 4;
					if (player.hitTimer == 0)
					{
						--player.posX;
						player.gridCols = 4;
						player.hitTimer = 8192;
					}
					else
					{
						player.posX += 2;
						player.gridCols = 4;
						player.hitTimer = 0;
					}
					player.attackTimer = 5;
					player.posY -= 8;
					return;
				}

				if (player.hitTimer == 8192)
				{
					if (player.gridCols > 4)
					{
						player.flags &= -33;
						player.posX += directionSteps[player.gridCols];
						player.updateWalkFrame();
						player.attackTimer = 5;
						player.hitTimer = 0;
						return;
					}
				}
				else
				{
					if (player.gridCols < 4)
					{
						player.flags &= -33;
						player.posX += directionSteps[player.gridCols];
						player.updateWalkFrame();
						player.attackTimer = 5;
						player.hitTimer = 8192;
						return;
					}
				}
				player.posY -= 8;
			}
			scrollCamera();
			return;
		}

		if ((player.flags & 8) != 0)
		{
			// Ground directly below ends this state and switches to state 16 only.
			if (player.isBlockedBelow())
			{
				player.flags = 0;
				player.flags |= 16;
				return;
			}
			if (player.gridCols != 4)
			{
				++player.stunTimer;
				if (player.stunTimer % 2 == 0)
				{
					player.stunTimer = 0;
					if (player.gridCols > 4)
					{
						if (player.hitTimer == 0)
						{
							player.posX += directionSteps[player.gridCols];
							// Once the ceiling ends on the side being moved toward, the player
							// drops with step index 7, 4 pixels lower.
							if (!player.isBlockedAboveRight())
							{
								player.flags &= -9;
								player.flags |= 4;
								player.attackTimer = 5;
								player.posY += 4;
								player.gridRows = 7;
								return;
							}
							// A wall in the way turns this into climbing (state 32) from the start
							// of seqE.
							if (player.isBlockedRight())
							{
								player.posX = player.rightBlockX() + 1;
								player.gridCols = 4;
								player.flags = 0;
								player.flags |= 32;
								player.posY += 2;
								player.currentSeq = 0;
								player.attackTimer = player.seqE[player.currentSeq];
								return;
							}
						}
						else
						{
							player.hitTimer = 0;
						}
					}
					else
					{
						if (player.hitTimer == 8192)
						{
							player.posX += directionSteps[player.gridCols];
							if (!player.isBlockedAboveLeft())
							{
								// Unlike the other exits here, this clears every flag, not only
								// bit 8.
								player.flags = 0;
								player.flags |= 4;
								player.attackTimer = 5;
								player.posY += 4;
								player.gridRows = 7;
								return;
							}
							if (player.isBlockedLeft())
							{
								player.posX = player.leftBlockX() - 2;
								player.gridCols = 4;
								player.flags = 0;
								player.flags |= 32;
								player.posY += 2;
								player.currentSeq = 0;
								player.attackTimer = player.seqE[player.currentSeq];
								player.gridCols = 4;
								player.gridRows = 4;
								return;
							}
						}
						else
						{
							player.hitTimer = 8192;
						}
					}
					if (player.gridRows > 4)
					{
						player.flags &= -9;
						player.flags |= 4;
						player.attackTimer = 5;
						return;
					}
					else
					{
						player.currentSeq++;
						if (player.currentSeq > player.seqF.length - 1)
						{
							player.currentSeq = 0;
						}
						player.attackTimer = player.seqF[player.currentSeq];
					}
				}
			}
			else
			{
				if (!player.isBlockedAboveRight())
				{
					player.flags &= -9;
					player.flags |= 4;
					player.attackTimer = 5;
					player.posY += 4;
					player.gridRows = 7;
					return;
				}

				if (!player.isBlockedAboveLeft())
				{
					player.flags = 0;
					player.flags |= 4;
					player.attackTimer = 5;
					player.posY += 4;
					player.gridRows = 7;
					return;
				}
				if (player.gridRows > 4)
				{
					player.flags &= -9;
					player.flags |= 4;
					player.attackTimer = 5;
					return;
				}
			}
			scrollCamera();
			return;
		}

		if ((player.flags & 16) != 0)
		{
			if (player.gridCols != 4)
			{
				++player.stunTimer;
				if (player.stunTimer % 2 == 0)
				{
					if (player.gridCols > 4)
					{
						if (player.hitTimer == 0)
						{
							player.posX += directionSteps[player.gridCols];
							player.updateWalkFrame();
							// Crawling stops at a low wall or at the level edges 0 and
							// level.width, landing on the block below.
							if (player.isBlockedRightLow() || player.posX >= level.width)
							{
								player.flags &= -17;
								player.attackTimer = 0;
								player.posY = player.belowBlockY() + 1;
								return;
							}
						}
						else
						{
							player.hitTimer = 0;
						}
					}
					else
					{
						if (player.hitTimer == 8192)
						{
							player.posX += directionSteps[player.gridCols];
							player.updateWalkFrame();
							if (player.isBlockedLeftLow() || player.posX <= 0)
							{
								player.flags &= -17;
								player.attackTimer = 0;
								player.posY = player.belowBlockY() + 1;
								return;
							}
						}
						else
						{
							player.hitTimer = 8192;
						}
					}
					// While something is still overhead the crawl continues; otherwise the player
					// stands up.
					if (player.isBlockedAbove())
					{
					}
					else
					{
						player.flags &= -17;
						player.attackTimer = 0;
						if (player.isBlockedBelow())
						{
							player.posY = player.belowBlockY() + 1;
						}
						else if (player.isBlockedBelowLeft())
						{
							player.posY = player.aboveLeftBlockY() + 1;
						}
						else if (player.isBlockedBelowRight())
						{
							player.posY = player.belowRightBlockY() + 1;
						}
						else
						{
							player.flags = 0;
						}
						// Standing up under a ceiling or an overhang on the side faced puts the
						// player back in state 16 at the y saved at the start.
						if (player.isBlockedAbove())
						{
							player.flags |= 16;
							player.posY = player.velY;
						}
						else if (player.isBlockedAboveRight() && player.gridCols > 4)
						{
							player.flags |= 16;
							player.posY = player.velY;
						}
						else if (player.isBlockedAboveLeft() && player.gridCols < 4)
						{
							player.flags |= 16;
							player.posY = player.velY;
						}
						else
						{
							if (player.isBlockedLeftHigh())
							{
								player.posX = player.leftHighBlockX();
							}
							else if (player.isBlockedRightHigh())
							{
								player.posX = player.rightHighBlockX();
							}
							return;
						}
					}
					player.currentSeq++;
					if (player.currentSeq > player.seqG.length - 1)
					{
						player.currentSeq = 0;
					}
					player.attackTimer = player.seqG[player.currentSeq];
				}
			}
			else
			{
				// Standing still with nothing above ends the crawl. Any overhead block puts it
				// back with the saved y.
				if (!player.isBlockedAbove())
				{
					player.flags &= -17;
					player.attackTimer = 0;
					player.posY = player.belowBlockY() + 1;
					if (player.isBlockedAbove() || player.isBlockedAboveRight() || player.isBlockedAboveLeft())
					{
						player.flags |= 16;
						player.posY = player.velY;
					}
					else if (player.isBlockedLeftHigh())
					{
						player.posX = player.leftHighBlockX();
					}
					else if (player.isBlockedRightHigh())
					{
						player.posX = player.rightHighBlockX();
					}
					return;
				}
				else if (player.gridRows < 4)
				{
					player.flags &= -17;
					player.attackTimer = 0;
					player.posY = player.belowBlockY() + 1;
					if (!player.isBlockedAbove())
					{
						if (player.isBlockedLeftHigh())
						{
							player.posX = player.leftHighBlockX();
						}
						else if (player.isBlockedRightHigh())
						{
							player.posX = player.rightHighBlockX();
						}
						return;
					}
					player.flags |= 16;
					player.posY = player.velY;
				}
			}
			scrollCamera();
			return;
		}

		if ((player.flags & 1024) != 0)
		{
			// Runs for 16 frames, rising 8 pixels each (directionSteps[0] is -8), 128 pixels in
			// total. The flags clear on the 17th frame.
			player.stepIndex++;
			player.attackTimer = 5;
			if (player.stepIndex > 16)
			{
				player.stepIndex = 0;
				player.flags = 0;
			}
			else
			{
				player.posX += directionSteps[player.gridCols];
				player.posY += directionSteps[0];
			}
			scrollCamera();
			return;
		}

		// carried along while inside the object's horizontal range
		if ((player.flags & 4096) != 0)
		{
			player.posX += directionSteps[player.gridCols];
			// Stays carried only while x is within slideX - 14 to slideX + 38, e.g. 86 to 138 for
			// slideX 100.
			if (player.posX < level.slideX[player.slideIndex] - 24 + 10 || player.posX > level.slideX[player.slideIndex] + 48 - 10)
			{
				player.flags &= -4097;
			}
			scrollCamera();
			advancePlayerFrame();
			// hitTimer holds the facing: 8192 while stepping left, 0 while stepping right, and
			// unchanged when gridCols is 4.
			if (player.gridCols < 4)
			{
				player.hitTimer = 8192;
			}
			else if (player.gridCols > 4)
			{
				player.hitTimer = 0;
			}
			return;
		}

		if ((player.flags & 2048) != 0)
		{
			player.posX += directionSteps[player.gridCols];
			// The range here is streamX - 12 to streamX + 36.
			if (player.posX < level.streamX[player.recoilX] - 24 / 2 || player.posX > level.streamX[player.recoilX] + 48 - 24 / 2)
			{
				player.flags &= -2049;
			}
			scrollCamera();
			advancePlayerFrame();
			if (player.gridCols < 4)
			{
				player.hitTimer = 8192;
			}
			else if (player.gridCols > 4)
			{
				player.hitTimer = 0;
			}
			return;
		}

		if ((player.flags & 8192) != 0)
		{
			// The player is held in place while dog is set and bubbleY is still below 100.
			if (dog != null && bubbleY < 100)
			{
				return;
			}
			// No step is taken while facing into a wall on the side the player faces.
			if ((player.isBlockedLeftLow() || player.isBlockedLeftHigh() || player.isBlockedLeft()) && player.hitTimer == 8192 || (player.isBlockedRightLow() || player.isBlockedRightHigh() || player.isBlockedRight()) && player.hitTimer == 0)
			{
			}
			else
			{
				player.posX += directionSteps[player.gridCols];
			}

			// Same window as the slide, rapidsX - 14 to rapidsX + 38. It is checked even when the
			// wall test above has held the player in place.
			if (player.posX < level.rapidsX[player.recoilY] - 24 + 10
					|| player.posX > level.rapidsX[player.recoilY] + 48 - 10)
			{
				player.flags &= -8193;
			}
			scrollCamera();
			advancePlayerFrame();
			if (player.gridCols < 4)
			{
				player.hitTimer = 8192;
			}
			else if (player.gridCols > 4)
			{
				player.hitTimer = 0;
			}
			return;
		}

		if ((player.flags & 16384) != 0)
		{
			player.posX += directionSteps[player.gridCols];
			// The range here is runwayX + 7 to runwayX + 104; x equal to runwayX + 6 already
			// leaves it.
			if (player.posX <= level.runwayX[player.dialogD] + 6 || player.posX > level.runwayX[player.dialogD] + 9 + 95)
			{
				player.flags &= -16385;
			}
			scrollCamera();
			advancePlayerFrame();
			if (player.gridCols < 4)
			{
				player.hitTimer = 8192;
			}
			else if (player.gridCols > 4)
			{
				player.hitTimer = 0;
			}
			return;
		}

		// falling out of the level: game over or respawn at the nearest checkpoint
		if ((player.flags & 0x8000) != 0)
		{
			// Falls at the full 8 pixels per frame until below level.bottom.
			player.gridRows = 8;
			player.posY += directionSteps[player.gridRows];
			if (player.posY > level.bottom)
			{
				// With frameIndex at zero or below, the death music plays and the game waits on
				// sleep(1000L) before entering state 104.
				if (player.frameIndex <= 0)
				{
					stopMusic();
					playMusic("/021_die", 1);
					mcMain.log("Sleep 1000");
					sleep(1000L);
					initGameOver();
					gameState = 104;
					repaint();
					return;
				}
				else
				{
					if (player.animTimes.length > 1)
					{
						for (int i = 0; i < player.animTimes.length - 1; i++)
						{
							if (player.posX < player.animTimes[i + 1])
							{
								player.posX = player.animTimes[i];
								player.posY = player.animSteps[i];
								break;
							}
							if (i == player.animTimes.length - 2)
							{
								player.posX = player.animTimes[i + 1];
								player.posY = player.animSteps[i + 1];
							}
						}
					}
					else
					{
						// A single checkpoint is used as is; animTimes needs at least one entry or
						// this throws.
						player.posX = player.animTimes[0];
						player.posY = player.animSteps[0];
					}
					player.flags = 0;
					// Restarts the respawn drift handled at the top of this method.
					player.mirrored = true;
					player.frameCounter = 0;

				}
			}
			return;
		}

		// The same hold applies when no state flag is set.
		if (player.flags == 0 && dog != null && bubbleY < 100)
		{
			return;
		}

		// In state 4 a downward step index of 5 to 7 grows by one per frame. It stops at 8, the
		// fastest fall.
		if ((player.flags & 4) != 0 && player.gridRows > 4 && player.gridRows < 8)
		{
			++player.gridRows;
		}
		updatePlayer();
	}
}
