import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable
{
	public boolean started = false;
	public int sleepTime = 150;
	public boolean initialized = false;
	public Image titleImage;
	public Image menuImage;
	public Image fontImage;
	public Image helpImage;
	public Image aboutImage;
	/**
	 * The value 1111 marks an interruption. keyPressed returns from it to previousState.
	 */
	public int gameState = 0;
	private final int screenWidth;
	private final int screenHeight;
	private static int stage = -1;
	private int stageScore;
	private int itemCount;
	public MapManager map;
	public Mickey mickey;
	public EnemyManager enemies;
	public Projectiles projectiles;
	public Dog dog;
	private String[] menuItems;
	private int menuIndex;
	public static boolean keyDown = false;
	public static int keyCode = 0;
	private Image[] spriteImages;
	private Image[] iconImages;
	private Image[] frameImages;
	private boolean hintsOn;
	private short[] spriteFrames;
	private Image mickeyImage;
	private Image enemyImage;
	private Image itemImage;
	private short[] mickeyFrames;
	private short[] mickeyOffsets;
	private short[] enemyFrames;
	private short[] enemyOffsets;
	private short[] itemFrames;
	private Image dogImage;
	private Image effectImage;
	private Image backgroundImage;
	private short[] dogFrames;
	private short[] dogOffsets;
	private short[] effectFrames;
	private String[] helpLines;
	private String[] storyLines;
	public int timer;
	private int counter;
	public int offsetX;
	private int previousState;
	private long lastTime;
	private int frameCount;
	private int stageTime;
	private int savedGameOverTimer;
	private int startDelay;
	private String[] warningLines;
	private int stageTotal;
	public static Player musicPlayer;
	public boolean musicOn;
	// name of the step currently running, kept for error reports
	public static String currentStep = "";
	private int nextStage;
	private int selectedItem;
	private int[] stageScores;
	private int totalScore;
	private int totalTime;

	private void processDog()
	{
		currentStep = "processDog";
		// Stages without a dog leave this null.
		if (dog == null) {
			return;
		}
		// Only the first set bit in this chain acts: 1 left, 2 right, 4 up, 8 down, 0x10 throw,
		// 0x20 hurt, 0x40 defeated.
		if ((dog.actionFlags & 1) != 0) {
			// walking left towards the target waypoint
			dog.tick++;
			if (dog.tick % 2 == 0) {
				dog.posX -= 4;
				// Snapping to the waypoint x stops a 4-pixel step from leaving the dog past its
				// target.
				if (dog.posX <= dog.waypoints[dog.targetPoint][0]) {
					dog.posX = dog.waypoints[dog.targetPoint][0];
					dog.currentPoint = dog.targetPoint;
					dog.actionFlags = 0;
					dog.tick = 0;
					dog.frame = 0;
				} else {
					dog.tick++;
					dog.frame = dog.walkFrames[dog.frameIndex];
					dog.frameIndex++;
					if (dog.frameIndex >= dog.walkFrames.length) {
						dog.frameIndex = 0;
					}
				}
			}
		} else if ((dog.actionFlags & 2) != 0) {
			// walking right towards the target waypoint
			dog.tick++;
			if (dog.tick % 2 == 0) {
				dog.posX += 4;
				if (dog.posX >= dog.waypoints[dog.targetPoint][0]) {
					dog.posX = dog.waypoints[dog.targetPoint][0];
					dog.currentPoint = dog.targetPoint;
					dog.actionFlags = 0;
					dog.tick = 0;
					dog.frame = 0;
				} else {
					dog.frame = dog.walkFrames[dog.frameIndex];
					dog.frameIndex++;
					if (dog.frameIndex >= dog.walkFrames.length) {
						dog.frameIndex = 0;
					}
				}
			}
		} else if ((dog.actionFlags & 4) != 0) {
			// moving up
			dog.frame = 4;
			dog.posY -= 8;
			if (dog.posY <= dog.waypoints[dog.targetPoint][1]) {
				dog.posY = dog.waypoints[dog.targetPoint][1];
				dog.currentPoint = dog.targetPoint;
				dog.actionFlags = 0;
				dog.tick = 0;
				dog.frame = 0;
			}
		} else if ((dog.actionFlags & 8) != 0) {
			// moving down
			dog.frame = 4;
			dog.posY += 8;
			if (dog.posY >= dog.waypoints[dog.targetPoint][1]) {
				dog.posY = dog.waypoints[dog.targetPoint][1];
				dog.currentPoint = dog.targetPoint;
				dog.actionFlags = 0;
				dog.tick = 0;
				dog.frame = 0;
			}
		} else if ((dog.actionFlags & 0x10) != 0) {
			// throwing animation
			dog.tick++;
			if (dog.tick % 3 == 0) {
				if (dog.frameIndex < dog.throwFrames.length) {
					dog.frame = dog.throwFrames[dog.frameIndex];
					if (dog.frameIndex == 1) {
						int i = 0;
						if (i < dog.boneCount && !dog.boneActive[i]) {
							dog.boneActive[i] = true;
						}
					}
				}
				dog.frameIndex++;
				// The test is > and not >=, so one extra step passes with the last throw frame
				// still shown before the dog goes idle.
				if (dog.frameIndex > dog.throwFrames.length) {
					dog.frameIndex = 0;
					dog.actionFlags = 0;
					dog.tick = 0;
				}
			}
		} else if ((dog.actionFlags & 0x20) != 0) {
			// hit: wait, or fall down when defeated
			if (dog.hp > 0) {
				dog.hurtTimer--;
				if (dog.hurtTimer <= 0) {
					// This resumes the action that was interrupted by the hit. It was stored at
					// the moment the hit landed.
					dog.actionFlags = dog.savedFlags;
				}
			} else if (stage == 2 && dog.posY < 155) {
				dog.posY += 4;
			} else if (stage == 6 && dog.posY < 130) {
				dog.posY += 4;
			} else if (stage == 9 && dog.posY < 162) {
				dog.posY += 4;
			} else {
				dog.actionFlags = 0;
				dog.actionFlags |= 0x40;
				dog.exitTimer = 6;
			}
			// Returning here also skips the facing update, the collision checks and all bone
			// movement for as long as the dog stays hurt.
			return;
		} else if ((dog.actionFlags & 0x40) != 0) {
			// defeated: runs off to the right and the stage is passed
			if (stage == 2 || stage == 6 || stage == 9) {
				dog.posX += 4;
				dog.transform = 0;
				dog.tick++;
				if (dog.tick % 2 == 0) {
					dog.tick++;
					dog.frame = dog.walkFrames[dog.frameIndex];
					dog.frameIndex++;
					if (dog.frameIndex >= dog.walkFrames.length) {
						dog.frameIndex = 0;
					}
					// The stage ends once the dog is more than 176 pixels right of map.scrollX.
					// The score is computed before the state change and the save.
					if (dog.posX > map.scrollX + 176) {
						computeStageScore();
						gameState = 103;
						saveGame();
						playSound("/020_pass", 1);
						repaint();
					}
				}
				return;
			}
			dog.exitTimer--;
			if (dog.exitTimer <= 0) {
				dog.exitTimer = 0;
			}
		} else {
			// The dog stays idle for the first 100 ticks. This counter is never reset in this
			// method.
			if (startDelay < 100) {
				startDelay++;
				return;
			}
			dog.frame = 0;
			dog.tick++;
			if (dog.tick > 5) {
				Random random = new Random();
				// Odds are about 1 in (11 - stage): 1 in 11 on stage 0 and 1 in 2 on stage 9, so
				// later stages throw more often.
				if (random.nextInt() % (11 - stage) == 0) {
					// throw a bone from the first free slot
					for (int i = 0; i < dog.boneCount; i++) {
						if (!dog.boneActive[i]) {
							dog.actionFlags |= 0x10;
							dog.frameIndex = 0;
							dog.tick = 0;
							// Stages 2 and 5 only use straight bones. Other stages choose arc or
							// straight by the sign of nextInt, roughly half each.
							if (stage != 2 && stage != 5) {
								if (random.nextInt() > 0) {
									dog.boneType[i] = 0;
									dog.boneSpeed[i] = 3;
									dog.boneVy[i] = dog.startVy[0];
									dog.boneLife[i] = dog.startLife[0];
								} else {
									dog.boneType[i] = 1;
									dog.boneSpeed[i] = 4;
									dog.boneVy[i] = 0;
									dog.boneLife[i] = 60;
								}
							} else {
								dog.boneType[i] = 1;
								dog.boneSpeed[i] = 4;
								dog.boneVy[i] = 0;
								dog.boneLife[i] = 60;
							}
							// Transform 0 means facing right, so the bone starts at the dog's
							// right edge at posX + 35.
							if (dog.transform == 0) {
								dog.boneX[i] = dog.posX + 35;
								dog.boneDir[i] = 1;
							} else {
								dog.boneX[i] = dog.posX;
								dog.boneDir[i] = -1;
							}
							dog.boneY[i] = dog.posY;
							break;
						}
					}
				} else {
					// pick a random neighbouring waypoint
					int direction = random.nextInt() % 4;
					if (direction < 0) {
						direction = -direction;
					}
					// Each waypoint row holds x at 0, y at 1 and neighbour indices at 2 to 5 for
					// left, right, up and down. A neighbour equal to the current point means no
					// move that way, so the dog stays idle and decides again next tick.
					dog.targetPoint = dog.waypoints[dog.currentPoint][2 + direction];
					if (dog.targetPoint != dog.currentPoint) {
						switch (direction) {
							case 0:
								dog.actionFlags |= 1;
								break;
							case 1:
								dog.actionFlags |= 2;
								break;
							case 2:
								dog.actionFlags |= 4;
								break;
							case 3:
								dog.actionFlags |= 8;
								break;
							default:
								break;
						}
					}
				}
			}
		}
		if (dog.posX > mickey.posX) {
			dog.transform = 8192;
		} else {
			dog.transform = 0;
		}
		if ((dog.actionFlags & 0x40) == 0) {
			if (!mickey.invincible) {
				// The body box is the 35-pixel width inset by 4 pixels on each side, and 31 pixels
				// tall.
				hitsMickey(dog.posX + 4, dog.posX + 35 - 4, dog.posY, dog.posY + 31, 1);
			}
			// Each hit costs 1 hp and saves the current flags so the action can resume after 10
			// hurt ticks.
			if (isHitByAttack(dog.posX + 4, dog.posX + 35 - 4, dog.posY, dog.posY + 31)) {
				dog.hp--;
				dog.savedFlags = dog.actionFlags;
				dog.actionFlags = 0;
				dog.actionFlags |= 0x20;
				dog.hurtTimer = 10;
			}
		}
		for (int i = 0; i < dog.boneCount; i++) {
			if (dog.boneActive[i]) {
				dog.boneLife[i]--;
				if (dog.boneType[i] == 0) {
					// thrown in an arc
					dog.boneX[i] += dog.boneSpeed[i] * dog.boneDir[i];
					// The arc holds its starting vy while life is above 35, then vy grows by 1 per
					// tick up to 4. For example, -3 becomes -2, -1, 0, 1 and so on up to 4, and
					// the bone is cleared when life reaches 0.
					if (dog.boneLife[i] > 35) {
						dog.boneY[i] += dog.boneVy[i];
					} else if (dog.boneLife[i] > 0) {
						if (dog.boneVy[i] < 4) {
							dog.boneVy[i]++;
						}
						dog.boneY[i] += dog.boneVy[i];
					} else {
						dog.boneActive[i] = false;
					}
					if (!mickey.invincible && dog.boneActive[i]) {
						if (hitsMickey(dog.boneX[i], dog.boneX[i] + 10, dog.boneY[i], dog.boneY[i] + 10, 1)) {
							dog.boneActive[i] = false;
							if (!mickey.knockedBack && mickey.lives % 3 != 0) {
								if (dog.boneDir[i] < 0) {
									knockMickeyLeft();
								} else {
									knockMickeyRight();
								}
							}
						}
					}
					// The arc bone spins 90 degrees per tick and wraps back to 0 at 360.
					dog.boneTransform[i] += 90;
					if (dog.boneTransform[i] >= 360) {
						dog.boneTransform[i] = 0;
					}
				} else if (dog.boneLife[i] > 0) {
					// thrown straight
					dog.boneX[i] += dog.boneSpeed[i] * dog.boneDir[i];
					if (dog.boneDir[i] < 0) {
						dog.boneTransform[i] = 8192;
					} else {
						dog.boneTransform[i] = 0;
					}
					if (!mickey.invincible && dog.boneActive[i]) {
						if (hitsMickey(dog.boneX[i], dog.boneX[i] + 10, dog.boneY[i], dog.boneY[i] + 10, 1)) {
							dog.boneActive[i] = false;
							if (!mickey.knockedBack && mickey.lives % 3 != 0) {
								if (dog.boneDir[i] < 0) {
									knockMickeyLeft();
								} else {
									knockMickeyRight();
								}
							}
						}
					}
				} else {
					dog.boneActive[i] = false;
				}
			}
		}
	}

	/**
	 * The dog is processed after all other enemies each tick.
	 */
	private void processEnemies()
	{
		currentStep = "processEnemys";
		processWalkers();
		processFlyers();
		processShooters();
		processTraps();
		processDog();
	}

	public int setMapAtLeft(int x, int y)
	{
		currentStep = "setMapAtLeft";
		int result = y;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (map.tiles[tileY][tileX] != 0) {
			// A tile value n uses tileBounds[n - 1], with entries for left, top, width and height
			// inside the 16-pixel tile. For example, x = 40 gives column 2, and a left bound of 3
			// returns 2 * 16 + 3 = 35.
			result = tileX * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][0];
		}
		return result;
	}

	public int setMapAtRight(int x, int y)
	{
		currentStep = "setMapAtRight";
		int result = y;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (map.tiles[tileY][tileX] != 0) {
			result = tileX * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][0] + map.tileBounds[map.tiles[tileY][tileX] - 1][2];
		}
		return result;
	}

	public int setMapAtTop(int x, int y)
	{
		currentStep = "setMapAtTop";
		int result = 7;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (map.tiles[tileY][tileX] != 0) {
			result = tileY * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][1];
		}
		return result;
	}

	public int setMapAtBottom(int x, int y)
	{
		currentStep = "setMapAtBottom";
		int result = y;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		if (map.tiles[tileY][tileX] != 0) {
			result = tileY * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][1] + map.tileBounds[map.tiles[tileY][tileX] - 1][3];
		}
		return result;
	}

	public boolean checkLeft(int x, int y)
	{
		currentStep = "checkLeft";
		boolean inside = false;
		int column = x / 16;
		int row = y / 16;
		int tileX = clampColumn(column);
		int tileY = clampRow(row);
		try {
			// Bounds with a left or top of 16 start at the tile's far edge, so those tiles never
			// count as containing the point.
			if (map.tiles[tileY][tileX] != 0 && map.tileBounds[map.tiles[tileY][tileX] - 1][0] != 16 && map.tileBounds[map.tiles[tileY][tileX] - 1][1] != 16) {
				if (tileX * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][0] <= x) {
					if (tileX * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][0] + map.tileBounds[map.tiles[tileY][tileX] - 1][2] >= x) {
						if (tileY * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][1] <= y) {
							if (tileY * 16 + map.tileBounds[map.tiles[tileY][tileX] - 1][1] + map.tileBounds[map.tiles[tileY][tileX] - 1][3] >= y) {
								inside = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			mcMain.log(new StringBuffer().append("mmp.map[syt][sxt] : ").append(map.tiles[tileY][tileX]).toString());
		}
		return inside;
	}

	/**
	 * This keeps out-of-range coordinates on the nearest edge tile so tile lookups stay inside the
	 * map. Integer division truncates toward zero, so x from -15 to -1 already gives column 0.
	 */
	public int clampColumn(int column)
	{
		if (column < 0) {
			return 0;
		}
		if (column >= map.columns) {
			return map.columns - 1;
		}
		return column;
	}

	public int clampRow(int row)
	{
		if (row < 0) {
			return 0;
		}
		if (row >= map.rows) {
			return map.rows - 1;
		}
		return row;
	}

	public void keyPressed(int key)
	{
		if (gameState == 1111) {
			// any key resumes after an interruption
			try {
				if (musicOn && musicPlayer != null) {
					musicPlayer.start();
				}
			} catch (Exception e) {}
			// The key that resumes play is consumed. Clearing keyDown stops it from also acting in
			// the restored state.
			gameState = previousState;
			keyDown = false;
			keyCode = 0;
		} else {
			if (gameState == 3) {}
			// Only one key is tracked at a time. A new press replaces the previous code, and
			// releasing any key clears it.
			keyDown = true;
			keyCode = key;
		}
	}

	public void keyReleased(int key)
	{
		keyDown = false;
		keyCode = 0;
	}

	private void setMenu()
	{
		currentStep = "setMenu";
		menuItems = new String[6];
		menuItems[0] = "\u5f00\u59cb\u6e38\u620f";
		menuItems[1] = "\u9009\u9879";
		menuItems[2] = "\u9ad8\u5206";
		menuItems[3] = "\u5e2e\u52a9";
		menuItems[4] = "\u5173\u4e8e";
		menuItems[5] = "\u9000\u51fa";
		menuIndex = 0;
		// Returning to the main menu clears the current stage back to -1.
		stage = -1;
	}

	private void setGameOption()
	{
		currentStep = "setGameOption";
		menuItems = new String[2];
		menuItems[0] = "\u65b0\u6e38\u620f";
		menuItems[1] = "\u7ee7\u7eed";
		menuIndex = 0;
	}

	private void setWarning()
	{
		currentStep = "setWarning";
		warningLines = new String[3];
		warningLines[0] = "\u5f00\u59cb\u65b0\u7684\u6e38\u620f,\u4ee5\u524d";
		warningLines[1] = "\u4fdd\u5b58\u7684\u8fdb\u5ea6\u5c06\u4e22\u5931.";
		warningLines[2] = "\u662f\u5426\u7ee7\u7eed\uff1f";
		menuItems = new String[2];
		menuItems[0] = "\u662f";
		menuItems[1] = "\u5426";
		menuIndex = 0;
	}

	private void computeStageScore()
	{
		// Only stages 0, 2, 3, 6, 7 and 9 fill stageScores, using slots 0 to 5 in that order.
		// Stages 2, 6 and 9 first add a bonus of 300, 350 or 400.
		switch (stage) {
			case 0:
				// The total is the stage score plus 10 per item plus 100 per remaining life,
				// floored at 0. For example, 500 with 7 items and 2 lives gives 500 + 70 + 200 =
				// 770.
				stageTotal = stageScore + itemCount * 10 + mickey.lives * 100 > 0 ? stageScore + itemCount * 10 + mickey.lives * 100 : 0;
				stageScores[0] = stageTotal;
				nextStage = 0;
				break;
			case 2:
				stageScore += 300;
				stageTotal = stageScore + itemCount * 10 + mickey.lives * 100 > 0 ? stageScore + itemCount * 10 + mickey.lives * 100 : 0;
				stageScores[1] = stageTotal;
				nextStage = 2;
				break;
			case 3:
				stageTotal = stageScore + itemCount * 10 + mickey.lives * 100 > 0 ? stageScore + itemCount * 10 + mickey.lives * 100 : 0;
				stageScores[2] = stageTotal;
				nextStage = 3;
				break;
			case 6:
				stageScore += 350;
				stageTotal = stageScore + itemCount * 10 + mickey.lives * 100 > 0 ? stageScore + itemCount * 10 + mickey.lives * 100 : 0;
				stageScores[3] = stageTotal;
				nextStage = 6;
				break;
			case 7:
				stageTotal = stageScore + itemCount * 10 + mickey.lives * 100 > 0 ? stageScore + itemCount * 10 + mickey.lives * 100 : 0;
				stageScores[4] = stageTotal;
				nextStage = 7;
				break;
			case 9:
				stageScore += 400;
				stageTotal = stageScore + itemCount * 10 + mickey.lives * 100 > 0 ? stageScore + itemCount * 10 + mickey.lives * 100 : 0;
				stageScores[5] = stageTotal;
				// -1 marks that there is no stage after stage 9.
				nextStage = -1;
				break;
			default:
				break;
		}
		totalScore += stageTotal;
		totalTime += stageTime;
	}

	private void setGameOver()
	{
		currentStep = "setGameOver";
		menuItems = new String[2];
		menuItems[0] = "\u662f";
		menuItems[1] = "\u5426";
		menuIndex = 0;
		mickey.gameOverTimer = 0;
		// This is always 0 because the timer is reset just above.
		savedGameOverTimer = mickey.gameOverTimer;
	}

	private void setAnimation()
	{
		currentStep = "setAnimation";
		menuItems = new String[4];
		menuItems[0] = "Bad Pete follows Mickey";
		menuItems[1] = "and Minnie to China and is";
		menuItems[2] = "determined to ruin their";
		menuItems[3] = "vacation for revenge";
		menuIndex = 0;
	}

	private void idle() {}

	private void setGamePause()
	{
		currentStep = "setGamePause";
		menuItems = new String[4];
		menuItems[0] = "\u8fd4\u56de\u6e38\u620f";
		menuItems[1] = "\u9009\u9879";
		menuItems[2] = "\u4e3b\u83dc\u5355";
		menuItems[3] = "\u5e2e\u52a9";
		menuIndex = 0;
	}

	private void setSetting()
	{
		currentStep = "setSetting";
		menuItems = new String[2];
		menuItems[0] = "\u58f0\u97f3";
		menuItems[1] = "\u63d0\u793a";
		menuIndex = 0;
	}

	private void setAbout()
	{
		currentStep = "setAbout";
		menuItems = new String[6];
		menuItems[0] = "\u661f\u6cb3-";
		menuItems[1] = "\u7c73\u5947\u957f\u57ce\u5927\u5192\u9669";
		menuItems[2] = "\u661f\u6cb3\u7248\u6743\u6240\u6709";
		menuItems[3] = "\u5ba2\u670d\u7535\u8bdd:00000000";
		menuItems[4] = "\u5ba2\u670d\u90ae\u7bb1:help@";
		menuItems[5] = "support.example";
	}

	/**
	 * The platform calls this when the canvas is hidden, so play pauses until a key is pressed.
	 */
	public void hideNotify() {
		pauseGame();
	}
}
