/*
 * Runs ResourceLoader against the packaged resources: big-endian reads with rewind, signed bytes,
 * lines of text resources, image sizes, and failure on an absent id. A Phone is built once before
 * all the tests.
 */
package IxreNor;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ResourceLoaderTest {
    @BeforeClass
    public static void start() throws Exception {
        new Phone();
    }

    @Test
    public void streamsReadBigEndianAndRewind() {
        ResourceLoader sounds = ResourceLoader.openStream(2);
        assertEquals(0, sounds.readInt());
        assertEquals(8, sounds.readInt());
        assertEquals(9, sounds.readInt());
        assertArrayEquals(new byte[] {2, 74, 58}, sounds.readBytes(3));
        // After the rewind, the first eight raw bytes are 0,0,0,0 and then 0,0,0,8, the two ints
        // just read, so readInt is big-endian and reset returns to offset 0.
        sounds.reset();
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 8}, sounds.readBytes(8));
        ResourceLoader records = ResourceLoader.openStream(36);
        assertEquals(4 * 13 + 1, records.size());
        records.readBytes(2 * 13 + 8);
        // Signed bytes: the pod's hit offsets are -1.
        assertEquals(-1, records.readByte());
        assertEquals(-1, records.readByte());
    }

    @Test
    public void stringsAreLinesOfTextResources() {
        assertEquals("Select", ResourceLoader.loadString(3, 2));
        assertEquals("Exit", ResourceLoader.loadString(1, 5));
        // A line past the last one returns null rather than throwing.
        assertNull(ResourceLoader.loadString(1, 6));
        // A line that exists but is empty comes back as "", distinct from the null for an absent
        // line.
        assertEquals("", ResourceLoader.loadString(9, 1));
    }

    @Test
    public void imagesHaveTheSizesTheCodeReads() {
        Image sheet = ResourceLoader.loadImage(61);
        assertEquals(77, sheet.getWidth());
        assertEquals(46, sheet.getHeight());
        // 22 * 7 = 154 pixels wide.
        assertEquals(22 * 7, ResourceLoader.loadImage(23).getWidth());
    }

    @Test(expected = RuntimeException.class)
    public void aMissingResourceFails() {
        // An id with no resource behind it throws instead of returning null.
        ResourceLoader.openStream(99);
    }
}
