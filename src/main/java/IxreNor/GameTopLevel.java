package IxreNor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The suite's MIDlet. It starts the game, runs the frame loop and switches the screens by the
 * codes that they return: plain 2 opens the menu (or takes the choice made there), plain 7 ends
 * the suite, PuzzleScreen.encodeState codes open a scene and Dialog.dialogCode codes a dialog.
 */
public final class GameTopLevel extends MIDlet implements Runnable {
    /**
     * Menus at least this tall get a shorter box in MenuScreen.showMenu.
     */
    public static int largeScreenHeight = 208;
    public static int screenWidth;
    public static int screenHeight;
    private static GameTopLevel app;
    private static BaseCanvas current;
    private static final Palette palette = new Palette();
    public String infoTitle;
    public String infoText;
    private RecordBitStream records;
    volatile Thread loop;

    /**
     * The text colours: setColor changes an entry, apply makes the entries take effect. Entry 1 is
     * the colour TextRenderer.drawText uses.
     */
    public static final class Palette {
        private final int[] entries = new int[2];
        int[] colors = new int[2];

        public void setColor(int index, int r, int g, int b) {
            entries[index] = (r << 16) | (g << 8) | b;
        }

        public void apply() {
            System.arraycopy(entries, 0, colors, 0, entries.length);
        }
    }

    protected void startApp() {
        if (app != this) {
            app = this;
            records = new RecordBitStream();
            infoTitle = getAppProperty("MIDlet-Name");
            infoText = getAppProperty("MIDlet-Version");
            PuzzleScreen.levelBase = 0;
            PuzzleScreen.maxLevel = 1;
            Canvas screen = new FullCanvas() {
                protected void paint(Graphics g) {
                }
            };
            screenWidth = screen.getWidth();
            screenHeight = screen.getHeight();
            PuzzleScreen.startGame();
        }
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        loop = null;
    }

    /**
     * Stops the loop and releases the screen, whose state is static and so would outlive the
     * suite.
     */
    protected void destroyApp(boolean unconditional) {
        loop = null;
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /**
     * About 20 frames a second until the loop is stopped.
     */
    public void run() {
        while (loop == Thread.currentThread()) {
            frame();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One frame: the current screen paints, then takes its step.
     */
    void frame() {
        BaseCanvas screen = current;
        // None once the suite has ended while this frame was due.
        if (screen == null) {
            return;
        }
        screen.repaint();
        screen.serviceRepaints();
        screen.refresh();
    }

    public static synchronized void switchScene(int code) {
        // The selection starts at 0 before the first menu, so only a choice made on the menu
        // shown now counts.
        if (code == 2 && current instanceof MenuScreen && MenuScreen.getSelection() != -1) {
            code = MenuScreen.takeSelection();
            if ((code & 0xFFFF) == 0) {
                PuzzleScreen.showTutorial(code);
                return;
            }
        }
        if (code == 7) {
            app.destroyApp(true);
            app.notifyDestroyed();
            return;
        }
        if (BaseCanvas.highHalf(code) == 1001) {
            return;
        }
        if (current != null) {
            current.release();
        }
        if (code == 2) {
            current = new MenuScreen(code);
        } else if ((code & 0xFFFF) == 1) {
            current = new PuzzleScreen(code);
        } else {
            current = new Dialog(code);
        }
        Display.getDisplay(app).setCurrent(current);
    }

    public static GameTopLevel getApp() {
        return app;
    }

    public RecordBitStream getRecords() {
        return records;
    }

    public static int fontWidth() {
        return TextRenderer.font.charWidth('M');
    }

    public static int fontHeight() {
        return TextRenderer.font.getHeight();
    }

    public static Palette backdrop() {
        return palette;
    }
}
