/*
 * From menu item 0, checks the difficulty choice on scene 1017, the briefing dialog 9, and the
 * start of scene 1010. Loading stays set until stage 92 and is clear afterwards.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewGameTest {
    @Test
    public void difficultyBriefingStartAndLoad() throws Exception {
        Phone p = new Phone();
        p.choose(0);
        assertTrue(Phone.in(1017));
        // Down and Up move PuzzleScreen.menuSelection between 0 and 1. FIVE takes the choice, and
        // 0 is the one taken here.
        p.key(Phone.DOWN);
        p.frames(1);
        assertEquals(1, PuzzleScreen.menuSelection);
        p.key(Phone.UP);
        p.frames(1);
        assertEquals(0, PuzzleScreen.menuSelection);
        p.key(Phone.FIVE);
        p.frames(1);
        assertTrue(p.screen() instanceof Dialog);
        assertEquals(Dialog.dialogCode(9), BaseCanvas.getState());
        assertTrue(BaseCanvas.dialogActive);
        p.key(Phone.LEFT_SOFT);
        assertTrue(Phone.in(1010));
        assertFalse(BaseCanvas.dialogActive);
        assertTrue(BaseCanvas.loading);
        p.until(() -> PuzzleScreen.stage == 92, 10);
        assertFalse(BaseCanvas.loading);
        // A fresh level has 3 waves, energy 100 and 9 sprites, one for each slot that clearLevel
        // reaches with keys '1' to '9'.
        assertEquals(3, PuzzleScreen.wavesLeft);
        assertEquals(100, PuzzleScreen.energy);
        assertEquals(9, PuzzleScreen.sprites.length);
    }
}
