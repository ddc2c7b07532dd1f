/*
 * Follows the start-up by sampling screen colours: the title at (88,110), then the logo, then the
 * backdrop, while the soft-key label stays dark until after the splash. A key pressed during the
 * splash leaves the menu closed.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
    static final int TITLE = 0xB52100, LOGO = 0xC8C8C8, BACKDROP = 0x141E46;

    @Test
    public void splashThenSoftKeyLabel() throws Exception {
        Phone p = new Phone();
        assertTrue(p.screen() instanceof MenuScreen);
        p.frames(1);
        assertEquals(TITLE, p.pixel(88, 110));
        p.key(Phone.LEFT_SOFT);
        p.until(() -> p.pixel(88, 110) == LOGO, 25);
        p.until(() -> p.pixel(88, 110) == BACKDROP, 25);
        // The 44 x 12 box from (0,208) holds the left soft-key label.
        assertTrue(p.lightest(0, 208, 44, 12) < 100);
        p.until(() -> p.lightest(0, 208, 44, 12) > 200, 25);
        // The key pressed during the splash was ignored: the menu is still closed.
        assertEquals(BACKDROP, p.pixel(42, 135));
    }
}
