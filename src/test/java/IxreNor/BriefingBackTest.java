/*
 * Clears level 1, lets 41 frames tally the score, then shows the right soft key on the next screen
 * returning to the menu after writing the score with level 1 as the first high-score entry.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class BriefingBackTest {
    @Test
    public void backOnTheNextBriefingRecordsTheScore() throws Exception {
        Phone p = new Phone();
        p.startGame();
        p.clearLevel();
        p.frames(41);
        p.key(Phone.FIVE);
        p.frames(1);
        p.key(Phone.RIGHT_SOFT);
        assertTrue(p.screen() instanceof MenuScreen);
        assertTrue(PuzzleScreen.score > 0);
        assertArrayEquals(new int[] {PuzzleScreen.score, 1, 0, 0, 0, 0}, p.highScores());
    }
}
