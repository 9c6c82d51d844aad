import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: engine loop, input, rendering and game logic.
 * Handles states, stage music and saved progress.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	// ======= Game state / mode =======
	public int gameState = 0;
	private static int levelIndex = -1;

	public Enemy dog;

	private Image[] images;
	private Image[] altFrames;

	private short[] levelData;
	private short[] colData;
	private short[] downTiles;
	private short[] baseSpeeds;

	private Image backgroundImage2;
	private short[] bgTiles;

	// State to return to after a pause
	private int deathTimer;
	public static Player music;
	public boolean musicEnabled;

	// ======= Persistence (RecordStore) =======
	private RecordStore saveStore;

	// ======= Saved settings and scores =======
	private boolean effectsOn;
	private int highlightIndex;
	private int[] buttonStates;
	private int totalScore;
	private int cooldown;
	private int[] bestTimes;
	private int bulletCount;
	private int accumulatedBonus;

	/**
	 * Pauses the game by stopping music and storing the previous state.
	 */
	public void pauseGame() {
		// The guard keeps a second pause from storing 1111 as the state to return to.
		if (gameState != 1111) {
			// Stop background music
			try {
				music.stop();
			} catch (Exception e) {
			}
			// Save current game state and pause
			deathTimer = gameState;
			gameState = 1111;
		}
	}

	/** Does nothing when the canvas is shown. */
	public void showNotify() {
	}

	/** Loads music from a MIDI resource and prefetches the player. */
	public void loadMusic(String name, int loopCount) {
		if (musicEnabled) {
			try {
				InputStream stream = getClass().getResourceAsStream(name + ".mid");
				music = Manager.createPlayer(stream, "audio/midi");
				music.prefetch();
				// A loop count of -1 repeats the track indefinitely.
				music.setLoopCount(loopCount);
			} catch (Exception e) {
				music = null;
			}
		}
	}

	/** Starts the specified music file, loading it if necessary. */
	public void playMusic(String name, int loopCount) {
		// Play music if enabled
		if (musicEnabled) {
			try {
				if (music != null) {
					music.start();
				} else {
					// If loading fails, music stays null and start throws, which is swallowed, so
					// nothing plays.
					loadMusic(name, loopCount);
					music.start();
				}
			} catch (Exception e) {
			}
			try {
				// This blocks the calling thread for up to a second, but only when music is
				// enabled.
				synchronized (this) {
					wait(1000L); // Pause for a short duration
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/** Stops and releases the currently playing music. */
	public void stopMusic() {
		try {
			if (music != null) {
				music.close();
				// Clearing the reference makes the next playMusic load a fresh player.
				music = null;
			}
		} catch (Exception e) {
		}
	}

	/** Plays the background music for the current stage. */
	public void playStageMusic() {
		// Music changes only in state 3. A levelIndex outside 0 to 9 leaves the music stopped.
		switch (gameState) {
			case 3:
				stopMusic();
				switch (levelIndex) {
					case 0:
					case 4:
					case 5:
						playMusic("/010_bamboo", -1);
						break;
					case 1:
					case 8:
						playMusic("/011_greatwall", -1);
						break;
					case 2:
					case 6:
					case 9:
						playMusic("/013_boss", -1);
						break;
					case 3:
					case 7:
						playMusic("/012_broken", -1);
						break;
				}
				break;
		}
	}

	/** Opens the persistent record store. */
	private void openRecordStore() {
		try {
			saveStore = RecordStore.openRecordStore("rs", true);
		} catch (Exception e) {
			mcMain.log("rs error!!!");
		}
	}

	/** Closes the record store if open. */
	private void closeRecordStore() {
		try {
			if (saveStore != null)
				saveStore.closeRecordStore();
		} catch (Exception e) {
			mcMain.log("close rs error!!!");
		}
	}

	/** Saves game settings and progress to the record store. */
	private void saveData() {
		try {
			if (saveStore == null)
				saveStore = RecordStore.openRecordStore("rs", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(musicEnabled);
			dos.writeBoolean(effectsOn);
			dos.writeInt(highlightIndex);
			// The layout is two booleans, highlightIndex, then one buttonStates/bestTimes pair per
			// slot, then four ints. bestTimes must be at least as long as buttonStates.
			for (int i = 0; i < buttonStates.length; i++) {
				dos.writeInt(buttonStates[i]);
				dos.writeInt(bestTimes[i]);
			}
			dos.writeInt(totalScore);
			dos.writeInt(cooldown);
			dos.writeInt(bulletCount);
			dos.writeInt(accumulatedBonus);
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			// An empty store gets its first record added. After that, record 1 is overwritten, so
			// the store holds a single save.
			if (saveStore.getNumRecords() == 0)
				saveStore.addRecord(data, 0, data.length);
			else
				saveStore.setRecord(1, data, 0, data.length);
			data = null;
		} catch (Exception e) {
			mcMain.log("save rs error!!!");
		}
	}

	/** Loads game data from the record store. */
	private void loadData() {
		try {
			if (saveStore == null)
				saveStore = RecordStore.openRecordStore("rs", true);
			if (saveStore.getNumRecords() != 0) {
				// Record 1 is taken to be the one addAll wrote first. Fields are read in exactly
				// the order saveData writes them, so both methods must change together. A short or
				// stale record throws partway, leaving the earlier fields already overwritten.
				byte[] data = saveStore.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				musicEnabled = dis.readBoolean();
				effectsOn = dis.readBoolean();
				highlightIndex = dis.readInt();
				for (int i = 0; i < buttonStates.length; i++) {
					buttonStates[i] = dis.readInt();
					bestTimes[i] = dis.readInt();
				}
				totalScore = dis.readInt();
				cooldown = dis.readInt();
				bulletCount = dis.readInt();
				accumulatedBonus = dis.readInt();
				dis.close();
				bais.close();
				data = null;
			}
		} catch (Exception e) {
			mcMain.log("load rs error!!!");
		}
	}

	/** Resets high-score tracking data. */
	private void resetScores() {
		// buttonStates, totalScore and cooldown are left unchanged here.
		highlightIndex = -1;
		for (int i = 0; i < bestTimes.length; i++)
			bestTimes[i] = 0;
		bulletCount = 0;
		accumulatedBonus = 0;
	}

	/** Updates scores and commits new best values to save data. */
	private void updateScores() {
		totalScore = 0;
		for (int i = 0; i < buttonStates.length; i++) {
			totalScore += buttonStates[i];
		}
		// If bulletCount beats the sum, bestTimes becomes the new buttonStates and is then
		// cleared. For example, buttonStates {3,4} gives 7; with bulletCount 9, totalScore becomes
		// 9 and bulletCount becomes 0.
		if (bulletCount > totalScore) {
			totalScore = bulletCount;
			bulletCount = 0;
			for (int i = 0; i < buttonStates.length; i++) {
				buttonStates[i] = bestTimes[i];
				bestTimes[i] = 0;
			}
		}
		saveData();
	}

	/** Draws text with an outline for better readability against backgrounds. */
	private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
		// Draw a shadow/outline
		g.setColor(255, 214, 117); // Lighter edge
		g.drawString(text, x - 1, y - 1, anchor);
		g.setColor(150, 105, 5); // Darker edge
		g.drawString(text, x + 1, y + 1, anchor);
		// Draw main text
		g.setColor(249, 175, 6);
		// The main colour is drawn last so it sits over both offset edges.
		g.drawString(text, x, y, anchor);
	}
}
