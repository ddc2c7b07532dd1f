/*
 * Shows that the sound option on scene 1025 is saved into PuzzleScreen.isSoundOn and that
 * SoundPlayer.play obeys it.
 */
package IxreNor;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OptionsTest {
    @Test
    public void soundOptionIsStoredAndObeyed() throws Exception {
        Phone p = new Phone();
        // SoundPlayer's private static field s is read by reflection. It stays null after play
        // while sound is off, and is set once sound is on again.
        Field sound = SoundPlayer.class.getDeclaredField("s");
        sound.setAccessible(true);
        p.choose(3);
        assertTrue(Phone.in(1025));
        // Down then FIVE turns sound off. Up then FIVE on the reopened options turns it back on.
        p.key(Phone.DOWN);
        p.frames(1);
        p.key(Phone.FIVE);
        p.frames(1);
        assertTrue(p.screen() instanceof MenuScreen);
        assertFalse(PuzzleScreen.isSoundOn());
        SoundPlayer.play(3);
        assertNull(sound.get(null));

        p.choose(3);
        p.key(Phone.UP);
        p.frames(1);
        p.key(Phone.FIVE);
        p.frames(1);
        assertTrue(PuzzleScreen.isSoundOn());
        SoundPlayer.play(3);
        assertTrue(sound.get(null) != null);
    }
}
