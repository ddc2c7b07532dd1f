package IxreNor;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the suite in MicroEmulator's Headless runner, stops its frame loop and then steps the
 * frames itself, so that each key lands in a known frame.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;
    final GameTopLevel app;

    Phone(String rms) throws InterruptedException {
        Headless.main(new String[] {"--rms", rms, "--propertiesjad", System.getProperty("suite.jad"),
                "--appclassloader", "system", "IxreNor.GameTopLevel"});
        app = GameTopLevel.getApp();
        Thread loop = app.loop;
        MIDletBridge.getMIDletAccess().pauseApp();
        loop.join();
        sync();
    }

    Phone() throws InterruptedException {
        this("memory");
    }

    /** Presses and releases a key, and waits until the screen has taken both. */
    void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        sync();
    }

    /** Waits until the screen has taken every event queued so far. */
    void sync() throws InterruptedException {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(app).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait();
        }
    }

    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            sync();
            app.frame();
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Steps frames until the condition holds, at most max of them. */
    void until(Condition condition, int max) throws InterruptedException {
        for (int i = 0; !condition.holds(); i++) {
            if (i == max) {
                fail("not reached in " + max + " frames");
            }
            sync();
            app.frame();
        }
    }

    void stop() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }
}
