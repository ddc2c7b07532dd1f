/*
 * Loads tone samples from a resource stream once and plays them on demand as Nokia Sound objects;
 * the shared listener releases each sound when it stops.
 */
package IxreNor;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public final class SoundPlayer implements SoundListener
{
    private static Sound s;
    private static byte[][] data;
    private static SoundPlayer listener;
    
    /**
     * A stopped sound is released, and dropped if it is still the current one; play always builds
     * a new one.
     */
    public void soundStateChanged(Sound sound, int event)
    {
        switch (event)
        {
            case Sound.SOUND_STOPPED:
                sound.release();
                if (sound == s) s = null;
                break;
        }
    }
    
    public static void loadSamples(int start) {
        listener = new SoundPlayer();

        ResourceLoader r = ResourceLoader.openStream(start);

        // The first int is skipped; the second is the sample count, and each sample follows as a
        // length int and that many bytes.
        int word = r.readInt();
        word = r.readInt();

        data = new byte[word][0];

        for (int i = 0; i < data.length; ++i) {
            int len = r.readInt();
            data[i] = new byte[len];

            for (int j = 0; j < data[i].length; ++j) {
                data[i][j] = r.readByte();
            }
        }
    }

    public static void play(int index) {
        if (PuzzleScreen.isSoundOn()) {
            // Each call builds a new tone Sound from the chosen sample and plays it once;
            // loadSamples must have run first.
            s = new Sound(data[index], Sound.FORMAT_TONE);
            s.setSoundListener(listener);
            s.play(1);
        } else {
            stop();
        }
    }
    
    public static void stop()
    {
        if (s != null)
        {
            s.stop();
        }
    }
}
