/*
 * Reads the game's numbered resources from the JAR root: images through Image.createImage, text as
 * UTF-8 lines, and raw bytes buffered whole into an instance that readByte, readBytes and readInt
 * then consume from one shared position. beginLoad and endLoad only set and clear
 * BaseCanvas.loading, which Dialog.paint checks to paint the base canvas in place of its box.
 * Every read failure, from a missing resource or an IOException, is rethrown as a RuntimeException
 * naming the resource id.
 */
package IxreNor;

import javax.microedition.lcdui.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's resources: each is one file in the JAR, named by its number. A stream from
 * openStream holds the resource's bytes and reads them from its position.
 */
public final class ResourceLoader {
    public static String recordStoreName = "IxreNor";
    private final byte[] data;
    private int position;

    /**
     * Private, so every instance comes from openStream and holds all of one resource's bytes.
     */
    private ResourceLoader(byte[] data) {
        this.data = data;
    }

    public static void beginLoad() {
        BaseCanvas.loading = true;
    }

    public static void endLoad() {
        BaseCanvas.loading = false;
    }

    public static Image loadImage(int id) {
        try {
            return Image.createImage("/" + id);
        } catch (IOException e) {
            throw new RuntimeException("image " + id + ": " + e.getMessage());
        }
    }

    /**
     * Line index of text resource table (UTF-8, one entry a line), or null past the last line.
     */
    public static String loadString(int table, int index) {
        // The whole resource is reopened and decoded on each call, so Dialog's loop over indexes
        // 0, 1, 2 and so on reads the file once per line.
        String text;
        try {
            text = new String(openStream(table).data, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("text " + table + ": " + e.getMessage());
        }
        int start = 0;
        // Skips index newlines. For "a\nb" and index 1, indexOf finds 1, so start becomes 2 and
        // "b" is returned. For index 2, the second search from 2 finds none, start becomes -1 and
        // the loop stops.
        for (int i = 0; i < index && start >= 0; i++) {
            start = text.indexOf('\n', start);
            if (start >= 0) {
                start++;
            }
        }
        // start equal to the length covers a trailing newline: for "a\n", index 1 gives start 2,
        // so no empty last line is returned. Empty text gives null even for index 0.
        if (start < 0 || start >= text.length()) {
            return null;
        }
        // A last line with no newline runs to the end of the text, and any '\r' before a newline
        // stays in the line.
        int end = text.indexOf('\n', start);
        return text.substring(start, end < 0 ? text.length() : end);
    }

    public static ResourceLoader openStream(int id) {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + id);
        if (in == null) {
            throw new RuntimeException("no resource " + id);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("resource " + id + ": " + e.getMessage());
        }
        return new ResourceLoader(out.toByteArray());
    }

    public int size() {
        return data.length;
    }

    /**
     * Rewinds so the same bytes can be read again from the start.
     */
    public void reset() {
        position = 0;
    }

    /**
     * If n runs past the data, arraycopy throws before position moves.
     */
    public byte[] readBytes(int n) {
        byte[] bytes = new byte[n];
        System.arraycopy(data, position, bytes, 0, n);
        position += n;
        return bytes;
    }

    public byte readByte() {
        return data[position++];
    }

    /**
     * Big-endian.
     */
    public int readInt() {
        // Example: bytes 00 00 01 02 give 258. The & 0xFF keeps a byte such as 0xFF from
        // sign-extending over the bits already shifted in.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }
}
