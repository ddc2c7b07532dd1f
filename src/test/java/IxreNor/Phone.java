package IxreNor;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Starts the suite in MicroEmulator's Headless runner, stops its frame loop and then steps the
 * frames itself, so that each key lands in a known frame.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIVE = 53, STAR = 42, POUND = 35;
    final GameTopLevel app;

    Phone(String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--propertiesjad", System.getProperty("suite.jad"),
                "--appclassloader", "system", "IxreNor.GameTopLevel"});
        app = GameTopLevel.getApp();
        Thread loop = app.loop;
        MIDletBridge.getMIDletAccess(app).pauseApp();
        loop.join();
        sync();
    }

    Phone() throws Exception {
        this("memory");
    }

    /** Presses and releases a key, and waits until the screen has taken both. */
    void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        sync();
    }

    /** Waits until the screen has taken every event queued so far. */
    void sync() throws InterruptedException {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(app).callSerially(() -> {
                synchronized (done) {
                    done.notify();
                }
            });
            done.wait(10000);
        }
    }

    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            sync();
            app.frame();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Steps frames until the condition holds, at most max of them. */
    void until(Condition condition, int max) throws Exception {
        for (int i = 0; !condition.holds(); i++) {
            if (i == max) {
                fail("not reached in " + max + " frames");
            }
            frames(1);
        }
    }

    Displayable screen() throws InterruptedException {
        sync();
        return Display.getDisplay(app).getCurrent();
    }

    static boolean in(int scene) {
        return BaseCanvas.getState() == PuzzleScreen.encodeState(scene);
    }

    int pixel(int x, int y) {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** The grey level (0 to 255) of the box's lightest pixel: text drawn in white shows here. */
    int lightest(int x, int y, int w, int h) {
        int max = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                int c = pixel(i, j);
                max = Math.max(max, ((c >> 16) + (c >> 8 & 0xFF) + (c & 0xFF)) / 3);
            }
        }
        return max;
    }

    /** Past the splash, opens the menu and takes its item. */
    void choose(int item) throws Exception {
        frames(60);
        key(LEFT_SOFT);
        for (int i = 0; i < item; i++) {
            key(DOWN);
        }
        key(LEFT_SOFT);
    }

    /** New game, normal, level 1's briefing, start, until the level has loaded. */
    void startGame() throws Exception {
        choose(0);
        frames(1);
        key(FIVE);
        frames(1);
        key(LEFT_SOFT);
        until(() -> PuzzleScreen.stage == 92, 20);
    }

    /** Shoots every raider that has stopped in its slot, until the level is over. */
    void clearLevel() throws Exception {
        until(() -> {
            if (!in(1010)) {
                return true;
            }
            for (Sprite s : PuzzleScreen.sprites) {
                if (s.kind != 0 && s.posX == s.targetX && s.posY == s.targetY) {
                    for (int slot = 0; slot < 9; slot++) {
                        if (s.touches(slot)) {
                            key('1' + slot);
                            return false;
                        }
                    }
                }
            }
            return false;
        }, 3000);
    }

    int[] highScores() {
        RecordBitStream bits = app.getRecords();
        bits.load();
        bits.seekBit(800);
        int[] table = new int[6];
        for (int i = 0; i < 6; i++) {
            table[i] = bits.readInt();
        }
        return table;
    }

    void stop() throws Exception {
        MIDletBridge.getMIDletAccess(app).destroyApp(true);
    }
}
