package IxreNor;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SoundTest {
    @Test
    public void effectsPlayThroughSoundPlayer() throws Exception {
        Phone p = new Phone();
        Field samples = SoundPlayer.class.getDeclaredField("data");
        Field sound = SoundPlayer.class.getDeclaredField("s");
        samples.setAccessible(true);
        sound.setAccessible(true);
        byte[][] data = (byte[][]) samples.get(null);
        assertEquals(8, data.length);
        assertEquals(9, data[7].length);
        // The start-up sound is playing; a shot stops it and plays its own.
        Object startUp = sound.get(null);
        assertNotNull(startUp);
        p.startGame();
        p.key('5');
        p.frames(1);
        assertNotNull(sound.get(null));
        SoundPlayer.stop();
        assertNull(sound.get(null));
    }
}
