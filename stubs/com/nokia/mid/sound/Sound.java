// Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's tone player, silent
// here. A stop reports SOUND_STOPPED to its listener.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_STOPPED = 1;
    private SoundListener listener;
    private boolean playing;

    public Sound(byte[] data, int type) {
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        if (playing) {
            playing = false;
            if (listener != null) {
                listener.soundStateChanged(this, SOUND_STOPPED);
            }
        }
    }

    public void release() {
        playing = false;
    }
}
