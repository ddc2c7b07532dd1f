/*
 * Checks that the high-score scene shows the table saved in the record store from bit 800: six
 * ints that alternate score and level.
 */
package IxreNor;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class HighScoresTest {
    @Test
    public void highScoresComeFromTheRecordStore() throws Exception {
        Phone p = new Phone();
        RecordBitStream bits = p.app.getRecords();
        // Writes 900 down to 400 and saves. Then bit 800 is set to 0 in memory only, so the 900
        // seen later shows that the scene reads the saved copy.
        bits.seekBit(800);
        for (int i = 0; i < 6; i++) {
            bits.writeInt(900 - i * 100);
        }
        bits.save();
        bits.seekBit(800);
        bits.writeInt(0);
        p.choose(2);
        assertTrue(Phone.in(1024));
        Field scores = PuzzleScreen.class.getDeclaredField("highScores");
        Field levels = PuzzleScreen.class.getDeclaredField("highScoreLevels");
        scores.setAccessible(true);
        levels.setAccessible(true);
        // Even entries are scores and odd entries levels, giving three pairs: 900/800, 700/600 and
        // 500/400.
        assertArrayEquals(new int[] {900, 700, 500}, (int[]) scores.get(p.screen()));
        assertArrayEquals(new int[] {800, 600, 400}, (int[]) levels.get(p.screen()));
        p.key(Phone.FIVE);
        p.frames(1);
        assertTrue(p.screen() instanceof MenuScreen);
    }
}
