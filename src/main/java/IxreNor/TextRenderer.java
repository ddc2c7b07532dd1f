package IxreNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Random;

/**
 * Text, image regions and boxes on a MIDP Graphics, and the game's random numbers.
 */
public final class TextRenderer {
    static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Random random = new Random();

    /**
     * Draws s in the palette's colour 1 with the MIDP font; no caller passes a font image.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, Image fontImage) {
        g.setColor(GameTopLevel.backdrop().colors[1]);
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws the w x h part of img at srcX, srcY at x, y, by clip and offset; transform is always
     * 0.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int anchor, int srcX, int srcY, int w, int h, int transform) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, anchor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void fillBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(255, 255, 255);
        g.fillRect(x, y, w, h);
    }

    /**
     * The next int of one java.util.Random; it may be negative.
     */
    public static int nextRandom() {
        return random.nextInt();
    }
}
