package IxreNor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

/**
 * A dialog over the whole screen: the box, title and image set by showDialog, the lines of text
 * resource n, and the two soft-key labels at the bottom. The left soft key is button 1 and the
 * right one button 2; either closes it and hands (code, button) to PuzzleScreen.handleDialogResult.
 */
public final class Dialog extends BaseCanvas {
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static String title;
    private static String[] keys;
    private static Image image;
    private final int code;
    private final Vector lines = new Vector();

    /**
     * Dialog n's code: n in the high half, and a low half of 0, unlike scene codes (1) and the
     * plain codes.
     */
    public static int dialogCode(int n) {
        return n << 16;
    }

    public static void showDialog(int x, int y, int w, int h, String dialogTitle, boolean flag, String[] softKeys, Image dialogImage) {
        boxX = x;
        boxY = y;
        boxWidth = w;
        boxHeight = h;
        title = dialogTitle;
        keys = softKeys;
        image = dialogImage;
        BaseCanvas.dialogActive = true;
    }

    public Dialog(int state) {
        BaseCanvas.setState(state);
        code = state;
        String line;
        for (int i = 0; (line = ResourceLoader.loadString(highHalf(state), i)) != null; i++) {
            lines.addElement(line);
        }
    }

    protected void paint(Graphics g) {
        if (BaseCanvas.loading) {
            super.paint(g);
            return;
        }
        // The box takes the colour opposite the text, so the text reads on either palette.
        g.setColor(~GameTopLevel.backdrop().colors[1] & 0xFFFFFF);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(181, 33, 0);
        g.drawRect(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);
        int y = boxY + 4;
        TextRenderer.drawText(g, title, boxX + 4, y, 20, null);
        y += GameTopLevel.fontHeight();
        if (image != null) {
            g.drawImage(image, boxX + (boxWidth - image.getWidth() >> 1), y, 20);
            y += image.getHeight();
        }
        for (int i = 0; i < lines.size(); i++) {
            TextRenderer.drawText(g, (String) lines.elementAt(i), boxX + 4, y + i * GameTopLevel.fontHeight(), 20, null);
        }
        // The soft-key labels, as MenuScreen paints its own.
        int posY = boxY + boxHeight - 12;
        TextRenderer.drawText(g, keys[0], boxX, posY, 20, null);
        TextRenderer.drawText(g, keys[1], boxX + boxWidth - GameTopLevel.fontWidth() * keys[1].length(), posY, 20, null);
    }

    protected void keyPressed(int key) {
        int action = getGameAction(key);
        if (action == 256 || action == 257) {
            BaseCanvas.dialogActive = false;
            PuzzleScreen.handleDialogResult(code, action == 256 ? 1 : 2);
        }
    }

    public void release() {
    }

    public void refresh() {
    }
}
