/*
 * Covers the end of a stage in two ways. The first test walks level 0 onto its exit, checks the
 * score screen, reads back the record saved in the "rs" store, and follows on into level 1. The
 * second calls computeStageScore directly on levels 0 to 9 with fixed inputs. It uses slot, bonus
 * and next-level tables to check which levels count toward the run and what each one leaves as the
 * last cleared level.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelEndTest {
    @Test
    public void theExitScoresTheStageSavesAndLeadsOn() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        Game.set(c, "hintsOn", false);
        Game.teleport(c.items.exitX - 40);
        Game.walkTo(c.items.exitX);
        // Reaching the exit must put the game in state 103 within three seconds.
        assertTrue(Game.waitFor(() -> c.gameState == 103, 3000));
        // The total is the stage score plus 10 per timer unit left plus 100 per health point; for
        // example 1000, 20 and 6 give 1000 + 200 + 600 = 1800.
        int total = Game.i("stageScore") + Game.i("levelTimer") * 10 + c.player.health * 100;
        assertEquals(total, Game.i("stageTotalScore"));
        assertEquals(total, ((int[]) Game.get(c, "runStageScores"))[0]);
        assertEquals(0, Game.i("lastClearedLevel"));
        assertTrue(Game.waitFor(Game::musicStarted, 3000));

        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 101, 3000));
        // Record 1 is read field by field: two booleans, then an int that must be 0 (the cleared
        // level), an int that is skipped, and an int that must equal the stage total.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("rs", false).getRecord(1)));
        saved.readBoolean();
        saved.readBoolean();
        assertEquals(0, saved.readInt());
        saved.readInt();
        assertEquals(total, saved.readInt());
        // After the save the level still reads 0; only the next fire press loads level 1.
        assertEquals(0, Game.level());
        Game.press(-5);
        assertTrue(Game.waitFor(() -> c.gameState == 3 && Game.level() == 1, 5000));
    }

    @Test
    public void stageScoresFillTheirSlotsWithTheBossBonuses() throws Exception {
        Game.start();
        Game.startLevel(0);
        GameCanvas c = Game.canvas;
        int[] levels = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        // slot is the runStageScores index each level fills, with -1 for none; bonus is the extra
        // on levels 2, 6 and 9; next is the lastClearedLevel each level leaves, where -9 means the
        // value set before the call is kept.
        int[] slot = { 0, -1, 1, 2, -1, -1, 3, 4, -1, 5 };
        int[] bonus = { 0, 0, 300, 0, 0, 0, 350, 0, 0, 400 };
        int[] next = { 0, -9, 2, 3, -9, -9, 6, 7, -9, -1 };
        Game.set(c, "runTotalScore", 0);
        int run = 0;
        for (int k = 0; k < levels.length; k++) {
            Game.set(GameCanvas.class, "currentLevel", levels[k]);
            Game.set(c, "stageScore", 1000);
            Game.set(c, "levelTimer", 20);
            c.player.health = 6;
            Game.set(c, "lastClearedLevel", -9);
            Game.set(c, "runStageScores", new int[6]);
            Game.call("computeStageScore");
            // For level 6 this is 1000 + 350 + 20*10 + 6*100 = 2150.
            int total = 1000 + bonus[k] + 200 + 600;
            if (slot[k] >= 0) {
                run += total;
                assertEquals(total, Game.i("stageTotalScore"));
                assertEquals(total, ((int[]) Game.get(c, "runStageScores"))[slot[k]]);
            } else {
                assertArrayEquals(new int[6], (int[]) Game.get(c, "runStageScores"));
            }
            assertEquals(next[k], Game.i("lastClearedLevel"));
            // runTotalScore is set to 0 only once before the loop, so it must grow by each slotted
            // total.
            assertEquals(run, Game.i("runTotalScore"));
        }
        // far over time the stage scores nothing
        Game.set(GameCanvas.class, "currentLevel", 3);
        // With the stage score still 1000 and health 6, this gives 1000 - 5000 + 600 = -3400,
        // which must come out as 0.
        Game.set(c, "levelTimer", -500);
        Game.call("computeStageScore");
        assertEquals(0, Game.i("stageTotalScore"));
    }
}
