/*
 * Plays two levels through: the tally after level 1, briefing dialog 10, the start of the next
 * level, then scene 1018 with the score saved for level 2, end dialog 64 and the return to the
 * menu.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelCompleteTest {
    @Test
    public void tallyNextBriefingThenEndAndScoreTable() throws Exception {
        Phone p = new Phone();
        p.startGame();
        p.clearLevel();
        assertTrue(Phone.in(1012));
        // Read on scene 1012 before the tally runs: after 41 frames the score must equal the bonus
        // plus 10 points per remaining energy.
        int expected = PuzzleScreen.bonus + PuzzleScreen.energy * 10;
        assertTrue(PuzzleScreen.bonus > 0);
        p.frames(41);
        assertEquals(expected, PuzzleScreen.score);
        p.key(Phone.FIVE);
        p.frames(1);
        assertEquals(Dialog.dialogCode(10), BaseCanvas.getState());

        p.key(Phone.LEFT_SOFT);
        p.until(() -> PuzzleScreen.stage == 92, 10);
        // The second level has index 1 and scroll direction 1.
        assertEquals(1, PuzzleScreen.level);
        assertEquals(1, PuzzleScreen.scrollDirection);
        p.clearLevel();
        p.frames(41);
        p.key(Phone.FIVE);
        p.frames(1);
        assertTrue(Phone.in(1018));
        // Level 2 is recorded because the game ended after the second level.
        assertArrayEquals(new int[] {PuzzleScreen.score, 2, 0, 0, 0, 0}, p.highScores());
        p.key(Phone.FIVE);
        p.frames(1);
        assertEquals(Dialog.dialogCode(64), BaseCanvas.getState());
        p.key(Phone.LEFT_SOFT);
        assertTrue(p.screen() instanceof MenuScreen);
    }
}
