/*
 * Base for the game's full-screen canvases: the static loading flag makes paint show a loading
 * screen, getGameAction maps raw key codes, and one packed state int is shared by all subclasses
 * through the static setState and getState.
 */
package IxreNor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends FullCanvas {
    public static volatile boolean loading = false;
    /**
     * True while a Dialog is up; cleared when it closes, before its result is handed on.
     */
    public static volatile boolean dialogActive = false;
    private static volatile int state;

    protected void paint(Graphics graphics) {
        if (loading) {
            TextRenderer.fillBox(graphics, 0, 0, super.getWidth(), super.getHeight());
            TextRenderer.drawText(graphics, "Loading...", 0, 0, 20, null);
        }

    }

    /**
     * Keypad 2/4/6/8 and codes -1 to -4 become directions, keypad 5 becomes FIRE, -5 and -7 give
     * 257 and -6 gives 256; any other code is returned unchanged.
     */
    public int getGameAction(int key) {
        if (getClass().toString().equals("javax.microedition.lcdui.Canvas")) {
            return getGameAction(key);
        }

        switch (key) {
            case Canvas.KEY_NUM4:
            case -3:
                return LEFT;

            case Canvas.KEY_NUM6:
            case -4:
                return RIGHT;

            case Canvas.KEY_NUM2:
            case -1:
                return UP;

            case Canvas.KEY_NUM5:
                return FIRE;

            case Canvas.KEY_NUM8:
            case -2:
                return DOWN;

            case -5:
            case -7:
                return 257;

            case -6:
                return 256;

            default:
                return key;
        }
    }

    public abstract void release();

    public abstract void refresh();

    public static void setState(int s) {
        state = s;
    }

    /**
     * Upper 16 bits of the shared state, unsigned: 0x00030002 gives 3, and -1 gives 65535 because
     * of the mask.
     */
    protected int getStateHigh() {
        return (state >> 16) & 0xFFFF;
    }

    /**
     * Releases each BaseCanvas entry, then nulls every slot; a null array is ignored.
     */
    protected void releaseAll(Object[] objects) {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i] instanceof BaseCanvas) {
                    ((BaseCanvas)objects[i]).release();
                }

                objects[i] = null;
            }

        }
    }

    public static int getState() {
        return state;
    }

    protected static int highHalf(int value) {
        return (value >> 16) & 0xFFFF;
    }

}
