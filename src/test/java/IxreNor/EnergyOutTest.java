/*
 * Lets energy run out after a single hit, then checks that dialog 60 leads through scene 1019 to
 * the menu, and that the 10 points scored are saved with level 1.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EnergyOutTest {
    @Test
    public void energyOutLeadsToGameOverWhichRecordsTheScore() throws Exception {
        Phone p = new Phone();
        p.startGame();
        // One hit for 10 bonus points, then no more shots.
        Sprite s = PuzzleScreen.sprites[0];
        // Waits until sprite 0 is active and has reached its target column, so that key '2' hits
        // it.
        p.until(() -> s.kind != 0 && s.posX == s.targetX, 60);
        p.key('2');
        // No further keys are pressed: the raiders' fire alone drains energy within 2000 frames.
        p.until(() -> BaseCanvas.getState() == Dialog.dialogCode(60), 2000);
        assertTrue(PuzzleScreen.energy <= 0);
        p.key(Phone.LEFT_SOFT);
        assertTrue(Phone.in(1019));
        p.frames(1);
        p.key(Phone.FIVE);
        p.frames(1);
        assertTrue(p.screen() instanceof MenuScreen);
        assertEquals(10, PuzzleScreen.score);
        assertArrayEquals(new int[] {10, 1, 0, 0, 0, 0}, p.highScores());
    }
}
