/*
 * Choosing menu item 1 opens a Dialog whose text area holds a pixel brighter than grey 200. The
 * right soft key then returns to the menu and clears dialogActive.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTest {
    @Test
    public void helpShowsItsTextAndBackReturns() throws Exception {
        Phone p = new Phone();
        p.choose(1);
        p.frames(1);
        assertTrue(p.screen() instanceof Dialog);
        assertTrue(p.lightest(4, 40, 168, 100) > 200);
        p.key(Phone.RIGHT_SOFT);
        assertTrue(p.screen() instanceof MenuScreen);
        assertFalse(BaseCanvas.dialogActive);
    }
}
