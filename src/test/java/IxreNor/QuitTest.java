/*
 * Checks that the right soft key during play opens a dialog, that the left soft key then returns
 * to the menu, and that quitting straight after the start leaves all six high scores at zero.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuitTest {
    @Test
    public void rightSoftKeyInPlayQuitsToTheMenu() throws Exception {
        Phone p = new Phone();
        p.startGame();
        p.key(Phone.RIGHT_SOFT);
        p.frames(1);
        assertTrue(p.screen() instanceof Dialog);
        assertEquals(Dialog.dialogCode(59), BaseCanvas.getState());
        p.key(Phone.LEFT_SOFT);
        assertTrue(p.screen() instanceof MenuScreen);
        assertArrayEquals(new int[6], p.highScores());
    }
}
