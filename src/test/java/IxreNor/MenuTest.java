package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    static final int BACKDROP = 0x141E46, BLACK = 0, RED = 0xB52100;

    @Test
    public void popUpMenuOpensMovesChoosesHidesAndShowsInfo() throws Exception {
        Phone p = new Phone();
        p.frames(60);
        p.key(Phone.LEFT_SOFT);
        p.frames(1);
        assertEquals(BLACK, p.pixel(42, 135));
        assertEquals(RED, p.pixel(66, 100));
        // Down moves the cursor to the shorter "Help", which scrolls to the top row.
        p.key(Phone.DOWN);
        p.frames(1);
        assertEquals(BLACK, p.pixel(66, 100));
        assertEquals(RED, p.pixel(75, 99));
        p.key(Phone.RIGHT_SOFT);
        p.frames(1);
        assertEquals(BACKDROP, p.pixel(42, 135));
        // With the menu closed the right soft key shows the suite's name and version.
        p.key(Phone.RIGHT_SOFT);
        p.frames(1);
        assertEquals(RED, p.pixel(41, 100));
        assertEquals("IxreNor", p.app.infoTitle);
        assertEquals("1.0", p.app.infoText);
        assertTrue(p.lightest(42, 94, 92, 12) > 200);
        p.key(Phone.RIGHT_SOFT);
        p.key(Phone.LEFT_SOFT);
        // The cursor stayed on "Help" while the menu was closed.
        p.key(Phone.DOWN);
        p.key(Phone.UP);
        p.key(Phone.DOWN);
        p.key(Phone.LEFT_SOFT);
        assertTrue(Phone.in(1024));
    }
}
