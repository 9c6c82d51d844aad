/*
 * Writes a save record by hand and has loadData read it. It then opens the high-score screen
 * (state 8) to check that the per-stage bests and the best total come from that record.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoresTest {
    @Test
    public void perStageBestsAndTheBestTotalComeFromTheSavedRecord() throws Exception {
        Game.start();
        // a saved record: settings, continue point, then best/run pairs per stage, totals
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeInt(-1);
        for (int i = 0; i < 6; i++) {
            // Each stage writes its best, then its run score: the bests run from 1000 to 6000 and
            // the run scores are all 0.
            out.writeInt(1000 * (i + 1));
            out.writeInt(0);
        }
        // A best total of 21000, which is the sum of the six bests, followed by three zero ints.
        out.writeInt(21000);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        RecordStore store = RecordStore.openRecordStore("rs", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        // read as a start reads it
        Game.call("loadData");

        GameCanvas c = Game.canvas;
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        assertEquals(8, c.gameState);
        assertArrayEquals(new int[] { 1000, 2000, 3000, 4000, 5000, 6000 }, (int[]) Game.get(c, "bestStageScores"));
        assertEquals(21000, Game.i("bestTotalScore"));
        Game.press(-7);
        assertEquals(2, c.gameState);
    }
}
