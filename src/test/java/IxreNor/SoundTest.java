package IxreNor;

import java.lang.reflect.Field;

import com.nokia.mid.sound.Sound;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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
        // A sound that stops after the next has begun releases itself, not the one playing.
        Sound shot = (Sound) sound.get(null);
        SoundPlayer.play(0);
        Object next = sound.get(null);
        shot.stop();
        assertSame(next, sound.get(null));
        SoundPlayer.stop();
        assertNull(sound.get(null));
    }
}
